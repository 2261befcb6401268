package com.fusepowered.a;

import android.app.AlertDialog;
import android.util.Log;

import com.fusepowered.b.af;
import com.fusepowered.b.k;
import com.fusepowered.fuseactivities.FuseApiAdBrowser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Fuse Powered SDK (not rebuilt): logs what it is told. Its game values are
 * empty unless a test fills them.
 */
public class b
{
  public static final Map<String, String> values = new HashMap<String, String>();

  public static void a(String eventName)
  {
    Log.i("Fuse", "event " + eventName);
  }

  public static void a(AlertDialog.Builder builder)
  {
    Log.i("Fuse", "notifications");
  }

  public static void a(FuseApiAdBrowser browser, k listener)
  {
    Log.i("Fuse", "ad");
  }

  public static String b(String key)
  {
    return values.get(key);
  }

  public static void a(af purchase)
  {
    Log.i("Fuse", "purchase " + purchase);
  }
}
