/*
 * Adds nothing to Envelope; only its code and message are decoded.
 */
package com.obbedex.services.api.envelope;

public class CaptchaEnvelope extends Envelope {}
