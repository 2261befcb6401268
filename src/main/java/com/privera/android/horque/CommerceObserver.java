/*
 * Turns store callbacks into messages for native code and keeps the activity's record of store
 * availability current. An availability result goes to native code, except during a silent check,
 * when it only calls activity.onCommerceReady on success. Purchase failures and completed
 * purchases are reported by name with their request or receipt data.
 */
package com.privera.android.horque;

class CommerceObserver extends CommerceListener
{
  final HorqueActivity activity;

  public CommerceObserver(HorqueActivity activity)
  {
    super(activity);
    this.activity = activity;
  }

  @Override
  public void onCommerceAvailable(boolean available)
  {
    // A silent check reports nothing to native code and clears the flag, so the next check is
    // reported.
    if(activity.silentCommerceCheck == true)
    {
      if(available == true)
        activity.onCommerceReady();

      activity.silentCommerceCheck = false;
    }
    else
    {
      NativeBindings.SendNativeMessage("COMMERCE_CHECK_AVAILABLE_COMPLETED", available);
    }

    activity.commerceAvailable = available;
  }

  @Override
  public void onBillingEvent(BillingEvent event, ResultCode resultCode) { }

  @Override
  public void onPurchaseResult(PurchaseRequest request, ResultCode resultCode)
  {
    if(resultCode != ResultCode.RESULT_OK)
    {
      // A user cancellation reports failed=false; any other non-OK code reports true.
      boolean failed = (resultCode != ResultCode.RESULT_USER_CANCELED);
      NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", request.requestId, failed);
    }
  }

  @Override
  public void onTransaction(TransactionState transactionState, String transactionId, String marketItemId, String marketOrderId, long purchaseTime, String signedData, String signature, String itemType)
  {
    if(transactionState == TransactionState.PURCHASED)
    {
      NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_COMPLETED", marketItemId, signedData, signature, itemType);
      com.fusepowered.a.b.a(new com.fusepowered.b.af(transactionState.name(), transactionId, marketItemId, marketOrderId, purchaseTime, signedData));
    }
  }
}
