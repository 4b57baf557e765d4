/*
 * Carries only the code and message inherited from Envelope.
 */
package com.obbedex.services.api.envelope;

public class AdsEnvelope extends Envelope {}
