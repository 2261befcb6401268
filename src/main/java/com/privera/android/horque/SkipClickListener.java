package com.privera.android.horque;

import android.content.DialogInterface;

/**
 * The Skip button of SHOW_MESSAGEBOX answers 1 to native code and removes the dialog count added
 * when the box was shown.
 */
class SkipClickListener implements DialogInterface.OnClickListener
{
  final HorqueMessageHandler owner;

  SkipClickListener(HorqueMessageHandler owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    NativeBindings.PostNativeResult(1); // Result is the button pressed being mapped to an int.

    dialog.dismiss();

    owner.activity.openDialogCount--;
  }
}
