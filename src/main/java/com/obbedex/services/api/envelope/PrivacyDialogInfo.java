package com.obbedex.services.api.envelope;

/**
 * Carries the code and message of Envelope and nothing more.
 */
public class PrivacyDialogInfo extends Envelope {}
