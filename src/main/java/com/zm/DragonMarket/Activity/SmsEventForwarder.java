/*
 * Receives SMS SDK event callbacks and repackages each as a Message sent to the given Handler, so
 * handling runs on that handler's thread. The event goes in arg1, the result in arg2 and the
 * payload in obj.
 */
package com.zm.DragonMarket.Activity;

import android.os.Handler;
import android.os.Message;

import cn.smssdk.EventHandler;

class SmsEventForwarder extends EventHandler
{
    final RegisterActivity activity;
    private final Handler handler;
    
    SmsEventForwarder(final RegisterActivity activity, final Handler handler)
    {
        super();
        this.activity = activity;
        this.handler = handler;
    }
    
    @Override
    public void afterEvent(final int event, final int result, final Object data)
    {
        // 将事件分发至UI线程
        final Message message = new Message();
        message.arg1 = event;
        message.arg2 = result;
        message.obj = data;
        this.handler.sendMessage( message );
    }
}
