/*
 * Adds no fields; Gson fills only Envelope's code and message here.
 */
package com.obbedex.services.api.envelope;

public class ConfigsEnvelop extends Envelope {}
