package com.obbedex.services.api.envelope;

/**
 * Holds only the inherited code and message of the server's answer.
 */
public class MessageEnvelop extends Envelope {}
