/*
 * Carries just the code and message; isSuccess tests code against 0.
 */
package com.obbedex.services.api.envelope;

public class GiftEnvelope extends Envelope {}
