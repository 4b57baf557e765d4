package com.obbedex.services.api.envelope;

/**
 * The ball's popups: a red dot when showRedDot is 2, a page to open, and the tips' bubble text.
 */
public class PopupsBubblesEnvelope extends Envelope {
  public int showRedDot;
  public String popupUrl;
  public String bubbleText;
}
