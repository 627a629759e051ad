/*
 * Click handler for the male choice in the gender popup: sets the activity's gender code to 1,
 * shows the male label and closes the popup.
 */
package com.zm.DragonMarket.Activity;

import android.view.View;

import com.zm.DragonMarket.R;

class MaleSelectListener implements View.OnClickListener
{
    final UpdatePersonalInfoActivity activity;
    
    MaleSelectListener(final UpdatePersonalInfoActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
	public void onClick(final View v)
    {
        this.activity.gender = 1;
        this.activity.genderText.setText( R.string.male );
        this.activity.genderPopup.dismiss();
    }
}
