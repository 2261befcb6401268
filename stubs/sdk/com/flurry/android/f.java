package com.flurry.android;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK (not rebuilt): logs what it is told.
 */
public class f
{
  public static void a(String eventId, Map parameters)
  {
    Log.i("Flurry", "event " + eventId + " " + parameters);
  }

  public static void a(byte gender)
  {
    Log.i("Flurry", "gender " + gender);
  }

  public static void a(int age)
  {
    Log.i("Flurry", "age " + age);
  }

  public static void c(String userId)
  {
    Log.i("Flurry", "user " + userId);
  }
}
