package com.privera.android.horque;

/**
 * Shows Chartboost interstitials for SHOW_CHARTBOOST_AD.
 */
class ChartboostAds
{
  static void show(String location)
  {
    com.chartboost.sdk.Chartboost.showInterstitial(location);
  }
}
