/*
 * Dialog button listener that only dismisses the dialog; its click handler never uses the held
 * SettingActivity.
 */
package com.zm.DragonMarket.Activity;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener
{
    final SettingActivity activity;
    
    DismissDialogListener2(final SettingActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
	public void onClick(final DialogInterface dialog, final int clickedButton)
    {
        dialog.dismiss();
    }
}
