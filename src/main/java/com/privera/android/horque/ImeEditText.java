package com.privera.android.horque;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

//==============================================================================
// ImeEditText Class
//==============================================================================

//------------------------------------------------------------------------------
// This is used by the keyboard form to detect if the user pressed the back 
// button and dismiss the keyboard dialog.
//------------------------------------------------------------------------------

class ImeEditText extends EditText
{
    final HorqueMessageHandler m_host;

    //--------------------------------------------------------------------------
    
    ImeEditText(HorqueMessageHandler host, Context context)
    {
        super(context);
        m_host = host;
    }

    //--------------------------------------------------------------------------

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) 
    {
        boolean result;

        // Acts only on the release of Back, so the matching press takes the else branch and one
        // tap closes the dialog once.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            NativeBindings.SendNativeMessage("KEYBOARD_CANCELED");

            m_host.activity.keyboardDialog.dismiss();
            // Each of the three close paths decrements openDialogCount once and then clears
            // keyboardDialog.
            m_host.activity.openDialogCount--;
            m_host.activity.keyboardDialog = null;

            // Returning true consumes Back here, before the input method sees it.
            result = true;
        }
        else
        {
            result = super.onKeyPreIme(keyCode, event);
        }

        return result;
    }
}

//==============================================================================
