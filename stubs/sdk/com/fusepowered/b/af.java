package com.fusepowered.b;

import java.util.Arrays;

/**
 * Stand-in for a Fuse Powered purchase record (not rebuilt).
 */
public class af
{
  private final String text;

  public af(String state, String transactionId, String productId, String orderId, long purchaseTime, String signedData)
  {
    text = Arrays.asList(state, transactionId, productId, orderId, purchaseTime, signedData).toString();
  }

  @Override
  public String toString()
  {
    return text;
  }
}
