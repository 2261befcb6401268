package com.chartboost.sdk;

import android.util.Log;

/**
 * Stand-in for the Chartboost SDK (not rebuilt): logs what it is told.
 */
public class Chartboost
{
  public static void showInterstitial(String location)
  {
    Log.i("Chartboost", "interstitial " + location);
  }
}
