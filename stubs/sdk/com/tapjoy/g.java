package com.tapjoy;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Tapjoy SDK (not rebuilt): logs what it is told.
 */
public class g
{
  private static final g instance = new g();

  public static g a()
  {
    return instance;
  }

  public void a(String currencyId)
  {
    Log.i("Tapjoy", "currency " + currencyId);
  }

  public void b()
  {
    Log.i("Tapjoy", "offers");
  }

  public void a(Context context)
  {
    Log.i("Tapjoy", "check currency");
  }

  public void b(String actionId)
  {
    Log.i("Tapjoy", "action complete " + actionId);
  }

  public void a(int amount, Context context)
  {
    Log.i("Tapjoy", "spend " + amount);
  }
}
