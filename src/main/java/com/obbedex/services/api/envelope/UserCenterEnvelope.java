/*
 * Adds a decoded checkScreenTime flag, returned by isCheckScreenTime, to the code and message of
 * Envelope.
 */
package com.obbedex.services.api.envelope;

public class UserCenterEnvelope extends Envelope {
  public boolean checkScreenTime;

  public boolean isCheckScreenTime() {
    return checkScreenTime;
  }
}
