package com.zm.DragonMarket.Activity;

import android.content.DialogInterface;

import com.zm.DragonMarket.model.GoodsInfo;

/**
 * Opens the item's download URL, then closes the settings screen regardless of which
 * button was pressed.
 */
class ConfirmAndFinishListener implements DialogInterface.OnClickListener
{
    private final GoodsInfo item;
    final SettingActivity activity;
    
    ConfirmAndFinishListener(final SettingActivity activity, final GoodsInfo item)
    {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
	public void onClick(final DialogInterface dialog, final int clickedButton)
    {
        this.activity.openUpdateUrl( this.item.getDownloadUrl() );
        this.activity.finish();
    }
}
