/*
 * Handles pay messages on the looper of the thread that created the ZhifubaoPay. For what 1, the
 * object is the raw result string: it is parsed into status and info and rebroadcast with the
 * owner's outTradeNo. For what 2, the object is shown in a toast, and any other code is ignored.
 */
package com.zm.DragonMarket.pay;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zm.DragonMarket.util.PayResult;

class PayResultHandler extends Handler {

	final ZhifubaoPay owner;

	PayResultHandler(ZhifubaoPay zhifubaoPay) {
		owner = zhifubaoPay;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			PayResult payResult = new PayResult((String) msg.obj);
			String resultInfo = payResult.getResultInfo();

			String errCode = payResult.getResultStatus();

			Intent i = new Intent("lcdj_zhifubao_pay_complete");
			i.putExtra("errCode", errCode);
			i.putExtra("resultInfo", resultInfo);
			i.putExtra("out_trade_no", owner.outTradeNo);
			owner.activity.sendBroadcast(i);

			break;
		}
		case 2: {
			Toast.makeText(owner.activity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
			break;
		}
		default:
			break;
		}
	}
};
