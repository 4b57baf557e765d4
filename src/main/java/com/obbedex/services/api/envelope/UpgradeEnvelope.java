package com.obbedex.services.api.envelope;

/**
 * Adds nothing; only the shared code and message reach the caller.
 */
public class UpgradeEnvelope extends Envelope {}
