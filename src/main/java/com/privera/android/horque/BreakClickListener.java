package com.privera.android.horque;

import android.content.DialogInterface;

/**
 * The Break button of SHOW_MESSAGEBOX answers 0 to native code and removes the dialog count added
 * when the box was shown.
 */
class BreakClickListener implements DialogInterface.OnClickListener
{
  final HorqueMessageHandler owner;

  BreakClickListener(HorqueMessageHandler owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    NativeBindings.PostNativeResult(0); // Result is the button pressed being mapped to an int.

    dialog.dismiss();

    owner.activity.openDialogCount--;
  }
}
