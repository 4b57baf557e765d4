package com.obbedex.services.api.envelope;

/**
 * An Envelope without extra fields, so only code and message decode.
 */
public class NormalConsumeHistoryOrdersEnvelope extends Envelope {}
