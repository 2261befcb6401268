package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Stand-in for Flurry's AppCircle (not rebuilt): logs what it is told and has an offer for every
 * hook, each with a new id.
 */
public class b
{
  private long lastOfferId = 0;

  public void a(Context context, String hook)
  {
    Log.i("Flurry", "offer wall " + hook);
  }

  public c a(String hook)
  {
    lastOfferId++;
    Log.i("Flurry", "offer " + lastOfferId + " for " + hook);
    return new c(lastOfferId, hook, new a("Offer " + lastOfferId, new byte[] { 1, 2, 3 }));
  }

  public boolean a()
  {
    return true;
  }

  public void a(Context context, long offerId)
  {
    Log.i("Flurry", "accepted " + offerId);
  }

  public void a(List offerIds)
  {
    Log.i("Flurry", "rejected " + offerIds);
  }
}
