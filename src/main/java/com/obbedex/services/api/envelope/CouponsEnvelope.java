/*
 * Holds only Envelope's code and message, with no extra data fields.
 */
package com.obbedex.services.api.envelope;

public class CouponsEnvelope extends Envelope {}
