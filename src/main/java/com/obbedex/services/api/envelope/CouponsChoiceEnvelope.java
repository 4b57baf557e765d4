/*
 * Carries the inherited code and message, so isSuccess works on it.
 */
package com.obbedex.services.api.envelope;

public class CouponsChoiceEnvelope extends Envelope {}
