package com.obbedex.services.api.envelope;

public class HeartBeatResultEnvelope extends Envelope {
  public Data data;

  public static class Data {
    /** Seconds until the next beat. */
    public int ttl;
  }
}
