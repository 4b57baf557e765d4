package com.obbedex.services.api.envelope;

/**
 * Only Envelope's code and message are filled when this is decoded.
 */
public class PayMethodEnvelope extends Envelope {}
