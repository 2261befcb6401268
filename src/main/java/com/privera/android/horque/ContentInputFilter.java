/*
 * Rejects an entire insertion when any inserted character is a backslash, a double quote, a line
 * feed, a carriage return or one of four other listed code points.
 */
package com.privera.android.horque;

import android.text.InputFilter;
import android.text.Spanned;

class ContentInputFilter implements InputFilter
{
  final HorqueMessageHandler owner;

  ContentInputFilter(HorqueMessageHandler owner)
  {
    this.owner = owner;
  }

  @Override
  public CharSequence filter(
    CharSequence source,
    int start,
    int end,
    Spanned dest,
    int dstart,
    int dend)
  {
    for (int i = start; i < end; i++)
    {
      char c = source.charAt(i);
      // Returning "" drops the whole insertion, so pasting ab"c inserts nothing; null keeps the
      // text unchanged.
      if(c == '\\' || c == '"' || c == 0x2022 || c == 0xA5 || c == 0xA3 || c == 0x20AC || c == 0x0A || c == 0x0D)
        return "";
    }

    return null;
  }
}
