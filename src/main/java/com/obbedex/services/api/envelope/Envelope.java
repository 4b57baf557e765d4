package com.obbedex.services.api.envelope;

/**
 * The services server's answer: code 0 is a success, any other code a failure that message tells.
 */
public class Envelope {
  public int code;
  public String message;

  public boolean isSuccess() {
    return code == 0;
  }
}
