package com.obbedex.services.api.envelope;

/**
 * Decodes just code and message; isSuccess is true only for code 0.
 */
public class WechatVerifyEnvelope extends Envelope {}
