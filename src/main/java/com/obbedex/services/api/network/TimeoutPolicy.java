/*
 * Holds the connect and read timeouts, in milliseconds, that ApiClient.Builder applies.
 */
package com.obbedex.services.api.network;

public class TimeoutPolicy {
  final int connectMs;
  final int readMs;

  public TimeoutPolicy(int connectMs, int readMs) {
    this.connectMs = connectMs;
    this.readMs = readMs;
  }
}
