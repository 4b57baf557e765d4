/*
 * An Envelope with no fields of its own beyond code and message.
 */
package com.obbedex.services.api.envelope;

public class CheckPayPasswordEnvelope extends Envelope {}
