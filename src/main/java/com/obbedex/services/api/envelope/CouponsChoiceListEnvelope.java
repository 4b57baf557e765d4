/*
 * No fields of its own; code 0 still means success here.
 */
package com.obbedex.services.api.envelope;

public class CouponsChoiceListEnvelope extends Envelope {}
