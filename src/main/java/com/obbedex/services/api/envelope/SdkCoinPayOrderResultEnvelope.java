package com.obbedex.services.api.envelope;

/**
 * Carries only code and message; any other body field is dropped.
 */
public class SdkCoinPayOrderResultEnvelope extends Envelope {}
