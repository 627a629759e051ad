/*
 * Runs a WeChat payment as a chain of steps joined by broadcasts. startPayment scales the amount
 * to fen, prepares api and request, and asks the session for product args. The receiver's first
 * branch stores the returned XML and secret and starts PrepayTask, which posts that XML to the
 * unified order endpoint and parses the reply. handleResult sends prepay_id back through the
 * session, and the second branch records the recharge, fills request and hands it to api.
 */
package com.zm.DragonMarket.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.Advertisement;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Coupon;
import com.zm.DragonMarket.model.PushMessage;
import com.zm.DragonMarket.database.DaoFactory;
import com.zm.DragonMarket.database.DataStore;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.DialogHelper;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class WechatPay extends BasePay {
	/**
	 * Set in startPayment and used by the second broadcast branch, so that branch depends on
	 * startPayment having run.
	 */
	private com.e.a.b.g.a_2 api;
	private com.e.a.b.f.a_2 request;
	private WechatPayReceiver resultReceiver = new WechatPayReceiver();
	private int payChannel;
	private int payMode;
	/**
	 * Request XML from the first reply; PrepayTask posts it, and the second branch parses it again
	 * for out_trade_no.
	 */
	private String requestXml;
	/**
	 * Map from the prepay reply, set in handleResult; it is null when the reply could not be
	 * parsed.
	 */
	private Map params;
	private String appSecret;

	protected class WechatPayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("lcdj_getWechatPayProductArgs_complete".equals(intent.getAction())) {
				byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.RESULT_KEY);
				ApiResult result = PacketFactory.newResponseDecoder().parseReply17(data);
				// Only code 200 continues the chain; otherwise the server's message is shown if it
				// is non-empty, else a generic failure toast.
				if (result != null && result.getCode() == 200) {
					requestXml = (String) result.getData();
					// The reply's error field is read as the secret that is later sent along with
					// prepay_id.
					appSecret = (String) result.getError();
					//通知业务系统预充值，并获取微信支付的预充值ID
					PrepayTask task = new PrepayTask();
					task.execute();
				} else {
					if(result != null && result.getMessage() != null && result.getMessage().length()>0){
						DialogHelper.showCustomToast(activity, result.getMessage());
					}else{
						DialogHelper.showToast(activity, R.string.pay_failed);
					}
				}
			} else if ("lcdj_getWechatPayReq_complete".equals(intent.getAction())) {
				byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.RESULT_KEY);
				ApiResult result = PacketFactory.newResponseDecoder().parseReply18(data);
				if (result != null && result.getCode() == 200) {
					PushMessage push = (PushMessage) result.getData();
					//保存充值记录
					Map params = parseXml(requestXml);
					DataStore store = DaoFactory.createRepository(activity);
					
					Coupon account = store.loadAccount();

					Advertisement adv = new Advertisement();
					adv.setTitle(AppConfig.defaultTitle);
					adv.setTitle(account.getAccountName());
					adv.setSortOrder(2);
					// amount here is the fen string built by startPayment, e.g. "1234" for 12.34
					// yuan, so parseInt sees an integer.
					adv.setDuration(Integer.parseInt(amount));
					adv.setPosition(0);
					adv.setMaxShow(0);
					adv.setFlag(0);
					adv.setLinkUrl((String) params.get("out_trade_no"));
					adv.setImageUrl(push.description);
					adv.setStartTime(System.currentTimeMillis());
					
					store.saveRecharge(adv);
					
					store.close();
					
					request.c = push.title;
					request.d = "" + push.type;
					request.e = push.description;
					request.h = "Sign=WXPay";
					request.f = push.imageUrl;
					request.g = "" + push.time;
					request.i = push.tag;
					sendRequest();
				} else {
					if(result != null && result.getMessage() != null && result.getMessage().length()>0){
						DialogHelper.showCustomToast(activity, result.getMessage());
					}else{
						DialogHelper.showToast(activity, R.string.pay_failed);
					}
				}
			}
		}
	}

	/**
	 * Registers for both reply actions at once; release must be called to unregister, and a second
	 * release throws IllegalArgumentException.
	 */
	public WechatPay(Activity activity, int payChannel, int payMode) {
		this.activity = activity;
		this.payChannel = payChannel;
		this.payMode = payMode;
		IntentFilter filter = new IntentFilter("lcdj_getWechatPayProductArgs_complete");
		filter.addAction("lcdj_getWechatPayReq_complete");
		activity.registerReceiver(resultReceiver, filter);
	}

	public void release() {
		activity.unregisterReceiver(resultReceiver);
	}

	/**
	 * 开始交易
	 * @param orderId 订单ID
	 * @param subject 交易内容
	 * @param amount 交易金额（元），转换为分后使用
	 */
	public void startPayment(String orderId, String subject, String amount) {
		this.orderId = orderId;
		this.subject = subject;
		// Stays 0 if amount is null or not a number, so the order is sent as "0".
		double temp = 0;
		try {
			temp = Double.parseDouble(amount);
		} catch (Exception e) {
		}
		StringBuffer coverAmount = new StringBuffer();
		// Math.round absorbs binary error: 0.29 * 100 is 28.999999999999996, which rounds to 29,
		// where a cast would give 28.
		temp *= 100;//单位转换为分
		this.amount = ""+Math.round(temp);

		// api and a fresh request must exist before the chain starts, because its last step fills
		// request and uses api.
		api = com.e.a.b.g.c.a(activity, "YOUR_WECHAT_APP_ID");
		request = new com.e.a.b.f.a_2();
		api.a("YOUR_WECHAT_APP_ID");
		PsApplication.instance.getSession().getWechatPayProductArgs(this.subject, this.amount, payChannel, payMode);
	}

	/**
	 * Posts requestXml and parses the reply in the background while a progress dialog is shown;
	 * onPostExecute closes the dialog on the main thread.
	 */
	private class PrepayTask extends AsyncTask<Void, Void, Map> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(activity, activity.getString(R.string.alert), activity.getString(R.string.waiting));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Map result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			handleResult(result);
		}

		/**
		 * A null map ends the flow with a failure toast; otherwise prepay_id and appSecret go to
		 * the session for the next step.
		 */
		protected void handleResult(Map result){
			params = result;
			if (params == null) {
				DialogHelper.showToast(activity, R.string.pay_failed);
				return;
			}
			PsApplication.instance.getSession().getWechatPayReq((String) params.get("prepay_id"), appSecret, payChannel, payMode);
		}
		
		@Override
		protected Map doInBackground(Void... params) {
			String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			String entity = null;
			entity = requestXml;
			Log.e("orion", entity);

			byte[] buf = null;
			buf = net.sourceforge.simcpux.a_2.a(url, entity);
			String content = new String(buf);
			Log.e("orion", content);

			return parseXml(content);
		}
	}

	/**
	 * Flattens the children of the root xml element into a map of tag name to text, e.g.
	 * <xml><return_code>SUCCESS</return_code></xml> gives {return_code=SUCCESS}. A repeated tag
	 * keeps its last value, and any parse error returns null rather than a partial map.
	 */
	public Map parseXml(String xml) {
		Map xmlMap = null;
		try {
			xmlMap = new HashMap();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					if (!"xml".equals(nodeName)) {
						// nextText leaves the parser on this element's end tag, so the next()
						// below moves past it.
						xmlMap.put(nodeName, parser.nextText());
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			Log.e("orion", e.toString());
			xmlMap = null;
		}

		return xmlMap;
	}

	private void sendRequest() {
		// 调用微信api进行支付
		api.a(request);
	}
}
