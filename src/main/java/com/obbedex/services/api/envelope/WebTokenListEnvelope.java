package com.obbedex.services.api.envelope;

import java.util.List;

/**
 * The web tokens of the H5 pages: for each domain, the cookie that it takes.
 */
public class WebTokenListEnvelope extends Envelope {
  public List<WebToken> web_tokens;

  public static class WebToken {
    public String domain;
    public String all;
  }
}
