/*
 * Handles the keyboard dialog's cancel button: it reports the cancellation to native code, closes
 * the dialog, and undoes the open-dialog bookkeeping on the host's activity, which is the same
 * shared state the back key and submit paths change.
 */
package com.privera.android.horque;

import android.content.DialogInterface;

//==============================================================================
// KeyboardCancelListener Class
//==============================================================================

class KeyboardCancelListener implements DialogInterface.OnClickListener
{
    final HorqueMessageHandler m_host;

    //--------------------------------------------------------------------------
    
    KeyboardCancelListener(HorqueMessageHandler host)
    {
        m_host = host;
    }

    //--------------------------------------------------------------------------

    @Override
    public void onClick(DialogInterface dialog, int id) 
    {
        NativeBindings.SendNativeMessage("KEYBOARD_CANCELED");

        dialog.dismiss();
        // Keeps openDialogCount in step with the number of dialogs still shown.
        m_host.activity.openDialogCount--;
        m_host.activity.keyboardDialog = null;
    }

    //--------------------------------------------------------------------------
}

//==============================================================================
