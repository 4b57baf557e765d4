/*
 * Adds nothing to Envelope; callers see only its code and message.
 */
package com.obbedex.services.api.envelope;

public class DeviceEnvelope extends Envelope {}
