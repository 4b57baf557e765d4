package com.obbedex.services.api.envelope;

/**
 * Carries only Envelope's code and message, with no config fields decoded.
 */
public class WalletConfigEnvelope extends Envelope {}
