/*
 * Rebuilds PostOrderActivity's hour list whenever the date wheel moves. Hours always run up to 18.
 * They start at 9, except for the first date entry before 18:00, where they start at the current
 * hour plus getHourOffset(). The hour wheel is then reset to its first entry and the delivery time
 * picked again.
 */
package com.zm.DragonMarket.Activity;

import android.util.Log;

import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

class DateWheelListener implements OnWheelChangedListener
{
    final PostOrderActivity activity;
    
    DateWheelListener(final PostOrderActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
	public void onChanged(final WheelView wheel, final int oldValue, final int newValue)
    {
        Log.d( "tag", "date oldValue : " + oldValue + " , newValue : " + newValue );
        System.out.println( "date oldValue : " + oldValue + " , newValue : " + newValue );
        
        // 重置小时滚动条
        this.activity.hourItems.clear();
        
        int startHour = 9;
        final Date currentTime = new Date( System.currentTimeMillis() );
        
        // Date.getHours reads the hour in the device's local time zone.
        if (newValue == 0 && currentTime.getHours() < 18)
        {
            // Example: at 14:xx with getHourOffset() of 1 the list is 15 to 18; a start of 19 or
            // more leaves the list empty.
            startHour = currentTime.getHours() + activity.getHourOffset();
        }
        
        for (int hour = startHour; hour < 19; hour++)
        {
            this.activity.hourItems.add( hour + " 点" );
        }
        
        // 窗口选择默认值初始化
        this.activity.hourWheel.setCurrentItem( 0 );
        // Redraw with the rebuilt hourItems before pickDeliverTime is called.
        this.activity.hourWheel.invalidateWheel( true );
        
        // 选取时间
        this.activity.pickDeliverTime();
    }
}
