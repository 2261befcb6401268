/*
 * Dialog button handler that dismisses the dialog, decrements the activity's open-dialog count and
 * then finishes the activity.
 */
package com.privera.android.horque;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener
{
  final HorqueActivity activity;

  FinishOnClickListener(HorqueActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();

    activity.openDialogCount--;

    activity.finish();
  }
}
