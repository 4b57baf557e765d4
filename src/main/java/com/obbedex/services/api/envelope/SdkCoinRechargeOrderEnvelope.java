package com.obbedex.services.api.envelope;

/**
 * An Envelope with only its inherited code and message fields.
 */
public class SdkCoinRechargeOrderEnvelope extends Envelope {}
