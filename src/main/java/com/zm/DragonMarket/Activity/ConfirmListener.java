/*
 * Dialog button listener that passes the held GoodsInfo's download URL to
 * SettingActivity.openUpdateUrl on any button press, since clickedButton is never checked.
 */
package com.zm.DragonMarket.Activity;

import android.content.DialogInterface;

import com.zm.DragonMarket.model.GoodsInfo;

/**
 * Opens the item's download URL but leaves the screen open, unlike
 * ConfirmAndFinishListener.
 */
class ConfirmListener implements DialogInterface.OnClickListener
{
    private final GoodsInfo item;
    final SettingActivity activity;
    
    ConfirmListener(final SettingActivity activity, final GoodsInfo item)
    {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
	public void onClick(final DialogInterface dialog, final int clickedButton)
    {
        this.activity.openUpdateUrl( this.item.getDownloadUrl() );
    }
}
