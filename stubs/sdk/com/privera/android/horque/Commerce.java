package com.privera.android.horque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Google Play billing service, which is not rebuilt here. The store is always
 * available and answers every purchase unpaid, as a user who cancels; only a test's own call sets
 * paid, and then it completes purchases.
 */
class Commerce
{
  static boolean paid = false;

  final CommerceListener listener;

  Commerce(CommerceListener listener)
  {
    this.listener = listener;
  }

  void checkAvailable()
  {
    listener.onCommerceAvailable(true);
  }

  boolean purchase(String productId, String requestId)
  {
    CommerceListener.PurchaseRequest request = new CommerceListener.PurchaseRequest(productId, requestId);

    if(!paid)
    {
      listener.onPurchaseResult(request, CommerceListener.ResultCode.RESULT_USER_CANCELED);
      return true;
    }

    long purchaseTime = System.currentTimeMillis();
    String signedData;
    try
    {
      signedData = new JSONObject().put("productId", productId).put("developerPayload", requestId).put("purchaseTime", purchaseTime).toString();
    }
    catch(JSONException e)
    {
      return false;
    }

    listener.onPurchaseResult(request, CommerceListener.ResultCode.RESULT_OK);
    listener.onTransaction(CommerceListener.TransactionState.PURCHASED, requestId, productId, "order-" + requestId, purchaseTime, signedData, "", "inapp");
    return true;
  }
}
