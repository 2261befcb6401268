/*
 * Handles the keyboard dialog's submit button: it sends the text typed into the host's input field
 * to native code, then closes the dialog and updates the same activity state as the cancel path.
 */
package com.privera.android.horque;

import android.content.DialogInterface;

//==============================================================================
// KeyboardSubmitListener Class
//==============================================================================

class KeyboardSubmitListener implements DialogInterface.OnClickListener
{
    final HorqueMessageHandler m_host;

    //--------------------------------------------------------------------------
    
    KeyboardSubmitListener(HorqueMessageHandler host)
    {
        m_host = host;
    }

    //--------------------------------------------------------------------------

    @Override
    public void onClick(DialogInterface dialog, int id) 
    {
        // The text is read before dismissing, and an empty field still sends a completion message,
        // with an empty string.
        NativeBindings.SendNativeMessage("KEYBOARD_COMPLETED", m_host.inputField.getText().toString());

        dialog.dismiss();
        m_host.activity.openDialogCount--;
        m_host.activity.keyboardDialog = null;
    }

    //--------------------------------------------------------------------------
}

//==============================================================================
