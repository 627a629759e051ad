/*
 * Holds process-wide state. onCreate publishes the object through instance and mApp. initialize
 * must run before getSession or getDataStore are used: it fills AppConfig, builds the
 * HttpTaskSender and ImageLoader, registers ReplyReceiver and starts ProtocolService. Each reply
 * arrives as one "mrh_http_task_complete" broadcast carrying http_type and http_body.
 * ReplyReceiver maps the type to one or more screen actions through getReplyActions and sends the
 * same body again under AppConfig.ResultKeys.resultKey, and type 124 replies also refresh
 * primaryList and secondaryList.
 */
package com.zm.DragonMarket;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.zm.DragonMarket.imagecache.HttpTaskSender;
import com.zm.DragonMarket.imagecache.ImageLoader;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.parser.JsonResponseParser;
import com.zm.DragonMarket.service.ProtocolService;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PsApplication extends Application {
	/**
	 * Set in onCreate, so it is null before the Application is created; mApp always refers to the
	 * same object.
	 */
	public static PsApplication instance;
	public static PsApplication mApp;

	/** the shop's goods types (Sku), filled by the type-list reply */
	public List primaryList = new ArrayList();
	/** the goods types users post under (Sku) */
	public List secondaryList = new ArrayList();

	/**
	 * Null until initialize runs; getSession and getTaskImpl both return this same object.
	 */
	private HttpTaskSender session;
	private ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mApp = this;
	}

	/**
	 * Starts ProtocolService, which runs the request queue, and turns its replies into the
	 * broadcasts the screens wait for.
	 */
	public void initialize(Context context) {
		AppConfig.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		AppConfig.cacheDir = CommonUtils.getPicDirPath(context);
		// If the package lookup throws, the stack trace is printed and versionCode and versionName
		// keep their earlier values.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			AppConfig.versionCode = info.versionCode;
			AppConfig.versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		session = new HttpTaskSender(context);
		imageLoader = new ImageLoader(context);
		// The receiver is registered before the service is started, so it already exists when the
		// service sends its first reply.
		context.registerReceiver(new ReplyReceiver(), new IntentFilter("mrh_http_task_complete"));
		context.startService(new Intent(context, ProtocolService.class));
	}

	public HttpTaskSender getSession() {
		return session;
	}

	public HttpTaskSender getTaskImpl() {
		return session;
	}

	public ImageLoader getDataStore() {
		return imageLoader;
	}

	/** the actions, comma separated, a reply of this http_type is broadcast under */
	private static String getReplyActions(int httpType) {
		// Returns null for any type not listed, which makes ReplyReceiver drop the reply. For
		// example, 140 gives the single action that AddressManagerActivity waits for.
		switch (httpType) {
		case 0: return "lcdj_register_complete";
		case 3: return "lcdj_login_complete";
		case 111: return "lcdj_check_version_complete";
		case 120: return "lcdj_upload_image_complete";
		case 131: return "lcdj_life_service_upload_image_complete";
		case 121: return "lcdj_post_goods_complete";
		case 123: return "lcdj_get_goods_list_complete";
		// The only entry with two actions; ReplyReceiver splits it on the comma and sends one
		// broadcast for each.
		case 124: return "get_type_list_complete,lcdj_homepage_changed";
		case 125: return "lcdj_buy_goods_complete";
		case 126: return "lcdj_get_transaction_complete";
		case 127: return "lcdj_delete_transaction_complete";
		case 128: return "lcdj_post_complaint_complete";
		case 129: return "lcdj_complaint_upload_image_complete";
		case 130: return "lcdj_search_goods_complete";
		case 132: return "lcdj_post_life_service_complete";
		case 133: return "lcdj_update_password_complete";
		case 134: return "lcdj_get_shop_goods_list_complete";
		case 135: return "lcdj_get_evaluate_list_complete";
		case 136: return "lcdj_post_evaluate_complete";
		case 137: return "lcdj_checkout_complete";
		case 138: return "lcdj_upload_evaluate_image_complete";
		case 139: return "lcdj_get_payment_complete";
		case 140: return "lcdj_get_address_complete";
		case 141: return "lcdj_update_address_complete";
		case 142: return "lcdj_delet_eaddress_complete";
		case 143: return "lcdj_get_default_address_complete";
		case 144: return "lcdj_get_posted_goods_complete";
		case 146: return "lcdj_update_goods_state_complete";
		case 148: return "lcdj_get_payment_transaction_complete";
		case 150: return "lcdj_get_user_info_complete";
		case 151: return "lcdj_update_user_info_complete";
		case 152: return "lcdj_get_evaluate_value_complete";
		case 153: return "lcdj_get_evaluate_count_complete";
		case 154: return "lcdj_get_adv_list_complete";
		case 155: return "lcdj_get_goods_by_no_complete";
		case 156: return "lcdj_upload_user_header_complete";
		case 157: return "lcdj_get_coupon_list_complete";
		case 158: return "lcdj_forget_password_complete";
		case 159: return "lcdj_get_deliver_fee_complete";
		case 160: return "lcdj_get_goods_user_list_complete";
		case 161: return "lcdj_get_goods_list_1_complete";
		case 162: return "lcdj_getWechatPayProductArgs_complete";
		case 163: return "lcdj_getWechatPayReq_complete";
		case 164: return "lcdj_mbGetZhifubaoPayInfo_complete";
		default: return null;
		}
	}

	private class ReplyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing http_type reads as 0 and is therefore broadcast as
			// "lcdj_register_complete".
			int httpType = intent.getIntExtra("http_type", 0);
			byte[] body = intent.getByteArrayExtra("http_body");
			// The goods type lists are updated before any broadcast goes out, so receivers of
			// these actions see the new lists. A reply that fails to parse, or whose code is not
			// 200, leaves the old lists in place.
			if (httpType == 124) {
				ApiResult result = new JsonResponseParser().parseGoodsTypes(body);
				if (result != null && result.getCode() == 200) {
					// The data slot becomes primaryList and the error slot becomes secondaryList;
					// each is replaced by an empty list when its slot is null.
					primaryList = result.getData() != null ? (List) result.getData() : new ArrayList();
					secondaryList = result.getError() != null ? (List) result.getError() : new ArrayList();
				}
			}
			String actions = getReplyActions(httpType);
			if (actions == null) {
				return;
			}
			String[] actionList = actions.split(",");
			for (int i = 0; i < actionList.length; i++) {
				Intent reply = new Intent(actionList[i]);
				reply.putExtra(AppConfig.ResultKeys.resultKey, body);
				// setPackage confines delivery to this app's own receivers.
				reply.setPackage(context.getPackageName());
				context.sendBroadcast(reply);
			}
		}
	}
}
