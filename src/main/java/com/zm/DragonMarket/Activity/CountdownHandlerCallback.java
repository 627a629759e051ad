/*
 * Drives the verification-code button countdown on RegisterActivity. Each message recomputes the
 * seconds left since lastCodeSentTime. While some remain, the button is disabled, shows them, and
 * another message is queued one second later; otherwise it is re-enabled with its normal label.
 */
package com.zm.DragonMarket.Activity;

import android.os.Handler;
import android.os.Message;

import com.zm.DragonMarket.R;
import com.zm.DragonMarket.util.AppConfig;

class CountdownHandlerCallback implements Handler.Callback
{
    final RegisterActivity activity;
    
    CountdownHandlerCallback(final RegisterActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
	public boolean handleMessage(final Message message)
    {
        // 更新控件的时间显示
        final int countdown = (int) (AppConfig.SMS_VERIFY_CODE_COOL_DELTA - (System.currentTimeMillis() - this.activity.lastCodeSentTime) / 1000L);
        
        // Whole seconds elapsed are used; e.g. 20 500 ms counts as 20.
        if (countdown > 0)
        {
            // 禁用获取验证码按钮
            this.activity.verifyCodeButton.setEnabled( false );
            this.activity.verifyCodeButton.setText( countdown + this.activity.getString( R.string.after_request_verify_code ) );
            
            // 倒计时器
            this.activity.handler.sendEmptyMessageDelayed( 0, 1000 );
        }
        else
        {
            // 启用获取验证码按钮
            this.activity.verifyCodeButton.setEnabled( true );
            this.activity.verifyCodeButton.setText(R.string.get_verify_code);
        }
        
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
