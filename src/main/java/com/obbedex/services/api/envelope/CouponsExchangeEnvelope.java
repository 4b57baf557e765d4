/*
 * Decodes only the code and message shared by every Envelope.
 */
package com.obbedex.services.api.envelope;

public class CouponsExchangeEnvelope extends Envelope {}
