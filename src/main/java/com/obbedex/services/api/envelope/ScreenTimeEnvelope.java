package com.obbedex.services.api.envelope;

/**
 * Adds no fields to Envelope; only code and message are decoded.
 */
public class ScreenTimeEnvelope extends Envelope {}
