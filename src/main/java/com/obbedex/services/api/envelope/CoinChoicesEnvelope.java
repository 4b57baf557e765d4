/*
 * Holds just the inherited code and message of a server answer.
 */
package com.obbedex.services.api.envelope;

public class CoinChoicesEnvelope extends Envelope {}
