package com.privera.android.horque;

import android.app.Activity;

/**
 * What the store tells the game: whether it is available, and how each purchase ends.
 */
abstract class CommerceListener
{
  enum BillingEvent
  {
  }

  enum ResultCode
  {
    RESULT_OK,
    RESULT_USER_CANCELED
  }

  enum TransactionState
  {
    PURCHASED,
    CANCELED
  }

  /**
   * One purchase as the game asked for it; requestId is the id native code got for it.
   */
  static class PurchaseRequest
  {
    final String productId;
    final String requestId;

    PurchaseRequest(String productId, String requestId)
    {
      this.productId = productId;
      this.requestId = requestId;
    }
  }

  CommerceListener(Activity activity)
  {
  }

  public abstract void onCommerceAvailable(boolean available);

  public abstract void onBillingEvent(BillingEvent event, ResultCode resultCode);

  public abstract void onPurchaseResult(PurchaseRequest request, ResultCode resultCode);

  public abstract void onTransaction(TransactionState transactionState, String transactionId, String marketItemId, String marketOrderId, long purchaseTime, String signedData, String signature, String itemType);
}
