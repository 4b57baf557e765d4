/*
 * Only the code and message of Envelope are decoded into this.
 */
package com.obbedex.services.api.envelope;

public class ConsumeLimitEnvelope extends Envelope {}
