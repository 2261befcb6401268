package com.flurry.android;

/**
 * Stand-in for a Flurry AppCircle offer (not rebuilt).
 */
public class c
{
  private final long id;
  private final String hook;
  private final a cachedAd;

  c(long id, String hook, a cachedAd)
  {
    this.id = id;
    this.hook = hook;
    this.cachedAd = cachedAd;
  }

  public long a()
  {
    return id;
  }

  public String b()
  {
    return hook;
  }

  public int c()
  {
    return 0;
  }

  public a d()
  {
    return cachedAd;
  }
}
