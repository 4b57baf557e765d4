package com.obbedex.services.api.envelope;

/**
 * Holds just the inherited code and message of one answer.
 */
public class SdkCoinHistoryOrdersEnvelope extends Envelope {}
