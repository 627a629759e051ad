/*
 * Reacts to the hour wheel in PostOrderActivity by asking the activity to pick the delivery time
 * again, but only when the new index is inside hourItems.
 */
package com.zm.DragonMarket.Activity;

import android.util.Log;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

class HourWheelListener implements OnWheelChangedListener
{
    final PostOrderActivity activity;
    
    HourWheelListener(final PostOrderActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
	public void onChanged(final WheelView wheel, final int oldValue, final int newValue)
    {
        Log.d( "tag", "hour oldValue : " + oldValue + " , newValue : " + newValue );
        System.out.println( "hour oldValue : " + oldValue + " , newValue : " + newValue );
        
        // An empty hourItems, as when the date listener's start hour passes 18, lets no index
        // through.
        if (newValue >= 0 && newValue < this.activity.hourItems.size())
        {
            this.activity.pickDeliverTime();
        }
    }
}
