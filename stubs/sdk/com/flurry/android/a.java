package com.flurry.android;

/**
 * Stand-in for a locally cached Flurry ad (not rebuilt): its text and image.
 */
public class a
{
  private final String text;
  private final byte[] image;

  a(String text, byte[] image)
  {
    this.text = text;
    this.image = image;
  }

  public String a()
  {
    return text;
  }

  public byte[] b()
  {
    return image;
  }
}
