package com.obbedex.services.api.envelope;

/**
 * A login's answer: the user token that later calls send.
 */
public class LoginEnvelope extends Envelope {
  public String token;

  public static class GameTokenEnvelope extends Envelope {}
}
