/*
 * Dialog button listener that finishes the held SettingActivity whichever button was pressed.
 */
package com.zm.DragonMarket.Activity;

import android.content.DialogInterface;

class FinishListener implements DialogInterface.OnClickListener
{
    final SettingActivity activity;
    
    FinishListener(final SettingActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
	public void onClick(final DialogInterface dialog, final int clickedButton)
    {
        this.activity.finish();
    }
}
