package com.obbedex.services.api.envelope;

/**
 * Decodes only Envelope's code and message, with no data of its own.
 */
public class SdkCoinPayOrderEnvelope extends Envelope {}
