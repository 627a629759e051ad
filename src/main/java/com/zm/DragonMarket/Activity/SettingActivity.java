/*
 * Settings screen: it opens account, info and web pages, clears the image cache, logs out, shares
 * the app through ShareSDK and offers updates. Version data is cached as JSON under the "soft"
 * SharedPreferences entry. initViews parses it to show the new-version marker, and the marker's
 * visibility later decides whether tapping the version row opens the update dialog. Share results
 * arrive in the PlatformActionListener methods, which turn them into Messages sent through
 * UIHandler back to handleMessage for the toasts. The share popup is built once on first use, and
 * its icons send their clicks to the same onClickView as the rest of the screen.
 */
package com.zm.DragonMarket.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.UIHandler;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.database.DaoFactory;
import com.zm.DragonMarket.database.DataStore;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Coupon;
import com.zm.DragonMarket.model.GoodsInfo;
import com.zm.DragonMarket.parser.JsonResponseParser;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.CommonUtils;
import com.zm.DragonMarket.util.DialogHelper;
import com.zm.DragonMarket.util.SharedPrefUtils;

import java.util.HashMap;

public class SettingActivity extends BaseActivity implements Handler.Callback,
		PlatformActionListener {

	private RelativeLayout updatePasswordLayout;
	private RelativeLayout clearCacheLayout;
	private RelativeLayout personalInfoLayout;
	private RelativeLayout shareAppLayout;
	private RelativeLayout aboutUsLayout;
	private RelativeLayout deliverDescLayout;
	private RelativeLayout returnGoodsDescLayout;
	private RelativeLayout versionInfoLayout;
	private ImageView backImage;
	private ImageView newVersionImage;
	private Button logoutButton;
	private TextView versionText;

	/**
	 * Created lazily by showSharePopup and reused, so it is null until the share row is first
	 * tapped.
	 */
	private PopupWindow sharePopup;

	/** 微信分享图文消息 **/
	private String wechatShareTitle = "示例商城，您手机上的便利店";
	/**
	 * Title and text for both WeChat targets; the fixed texts and URLs below are read only by the
	 * share methods.
	 */
	private String wechatShareText = "随时随地购买心仪的超市商品，全城一小时内极速送达。"
			+ "果蔬肉蛋、酒水饮品、食品与营养品、母婴用品与玩具、化妆品与其它个人护理用品任您选购";

	/** QQ分享图文消息 **/
	private String qqShareTitle = "示例商城，您手机上的便利店";
	/**
	 * Shared by the QQ and QZone methods.
	 */
	private String qqShareText = "随时随地购买心仪的超市商品，全城一小时内极速送达。"
			+ "果蔬肉蛋、酒水饮品、食品与营养品、母婴用品与玩具、化妆品与其它个人护理用品任您选购";

	/** 默认分享标题 **/
	private String defaultShareTitle = "示例商城，您手机上的便利店";
	/** 微博分享文本 **/
	private String weiboShareText = "随时随地购买心仪的超市商品，全城一小时内极速送达。"
			+ "果蔬肉蛋、酒水饮品、食品与营养品、母婴用品与玩具、化妆品与其它个人护理用品任您选购";
	/** 网站名称 **/
	private String siteName = "示例商城";
	/** 网站的首页 **/
	private String homeUrl = "http://www.shop.example";
	/** 用于分享的图片**/
	private String shareImageUrl = "http://www.shop.example/app/icon.png";
	/** 用于分享的链接，这里用APP下载链接**/
	private String downloadUrl = "http://www.shop.example/app/download.htm";
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		updatePasswordLayout = (RelativeLayout) findViewById(R.id.relativeLayout_update_password);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.relativeLayout_clear_picture_cache);
		personalInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayout_personal_info);
		shareAppLayout = (RelativeLayout) findViewById(R.id.relativeLayout_share_app);
		aboutUsLayout = (RelativeLayout) findViewById(R.id.relativeLayout_about_us);
		deliverDescLayout = (RelativeLayout) findViewById(R.id.relativeLayout_deliver_desc);
		returnGoodsDescLayout = (RelativeLayout) findViewById(R.id.relativeLayout_return_goods_desc);
		versionInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayout_version_info);
		backImage = (ImageView) findViewById(R.id.imageView_back);
		newVersionImage = (ImageView) findViewById(R.id.imageView_new_version);
		logoutButton = (Button) findViewById(R.id.button_logout);
		versionText = (TextView) findViewById(R.id.textView_version);
		updatePasswordLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		personalInfoLayout.setOnClickListener(this);
		shareAppLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		deliverDescLayout.setOnClickListener(this);
		returnGoodsDescLayout.setOnClickListener(this);
		versionInfoLayout.setOnClickListener(this);
		backImage.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		// ShareSDK is initialised here, before any share method can run from a click.
		ShareSDK.initSDK(this);

		versionText.setText(AppConfig.versionName);
		// Hidden by default; it becomes visible only when the cached data shows a newer build.
		newVersionImage.setVisibility(android.view.View.GONE);
		// Returns null when no version data has been cached, and then the marker stays hidden.
		String soft = SharedPrefUtils.getString(this, "soft", "soft", null);
		if (soft != null) {
			JsonResponseParser parser = new JsonResponseParser();
			// 解析返回的数据包
			ApiResult apiResult = parser.parseVersion(soft.getBytes());

			if (apiResult != null && apiResult.getCode() == 200) {
				GoodsInfo goodsInfo = (GoodsInfo) apiResult.getData();
				// Shown only for update flag 1 or 2 with a server version above the running build.
				// For example, version 12 against versionCode 11 with flag 1 shows the marker,
				// while flag 0 or version 11 keeps it hidden.
				if (goodsInfo != null && (goodsInfo.getUpdateFlag() == 2 || goodsInfo.getUpdateFlag() == 1) && goodsInfo.getVersion() > AppConfig.versionCode) {
					newVersionImage.setVisibility(android.view.View.VISIBLE);
				}
			}
		}
		else{
			newVersionImage.setVisibility(android.view.View.GONE);
		}
	}

	@Override
	protected void onClickView(View v) {
		if (v.getId() == R.id.relativeLayout_update_password) {
			// A userId of zero or less means not logged in, so the login screen opens instead.
			if (AppConfig.userId <= 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UpdatePasswordActivity.class);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.relativeLayout_clear_picture_cache) {
			// The toast reports whatever success value clearCache returns for the cache directory.
			boolean flag = CommonUtils.clearCache(AppConfig.cacheDir);
			if (flag) {
				DialogHelper.showToast(this,
						R.string.clear_picture_cache_success);
			} else {
				DialogHelper.showToast(this,
						R.string.clear_picture_cache_failed);
			}
		} else if (v.getId() == R.id.relativeLayout_personal_info) {
			if (AppConfig.userId <= 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this,
						UpdatePersonalInfoActivity.class);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.relativeLayout_share_app) {
			showSharePopup();
		} else if (v.getId() == R.id.relativeLayout_about_us) {
			// 4表示关于我们
			Intent intent = new Intent(this, WebviewActivity.class);
			// WebviewActivity receives the page to show as an int under "type".
			intent.putExtra("type", 4);
			startActivity(intent);
		} else if (v.getId() == R.id.relativeLayout_deliver_desc) {
			// 1表示配送说明
			Intent intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		} else if (v.getId() == R.id.relativeLayout_return_goods_desc) {
			// 2表示退货说明
			Intent intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		} else if (v.getId() == R.id.imageView_back) {
			finish();
		} else if (v.getId() == R.id.button_logout) {
			// 清除当前登录状态
			AppConfig.userId = -1;
			// The global login state is cleared before the stored account is changed, so anything
			// that reacts to the broadcast below sees the logged-out values.
			AppConfig.accountName = "";
			DataStore repository = DaoFactory.createRepository(this);
			Coupon user = repository.loadAccount();
			// With no stored account, only the globals are cleared.
			if (user != null) {
				user.setState(0);// 已退出
				repository.saveAccount(user);
			}
			// The repository is closed whether or not an account was found.
			repository.close();

			// 通知账号发生变化
			sendBroadcast(new Intent("lcdj_account_changed"));

			finish();
		} else if (v.getId() == R.id.imageView_qq) {
			// The popup icons are wired to this listener in showSharePopup, so each one closes the
			// popup before starting its share.
			sharePopup.dismiss();
			shareToQQ();
		} else if (v.getId() == R.id.imageView_qq_zone) {
			sharePopup.dismiss();
			shareToQZone();
		} else if (v.getId() == R.id.imageView_sina_weibo) {
			sharePopup.dismiss();
			shareToWeibo();
		} else if (v.getId() == R.id.imageView_wechat) {
			sharePopup.dismiss();
			shareToWechat();
		} else if (v.getId() == R.id.imageView_wechat_friend) {
			sharePopup.dismiss();
			shareToWechatMoments();
		} else if (v.getId() == R.id.relativeLayout_version_info) {
			// The dialog is offered only when initViews showed the marker. The cache is parsed
			// again, and both flags lead to checkForUpdate, which chooses between forced and
			// optional.
			if (newVersionImage.getVisibility() != android.view.View.GONE) {
				JsonResponseParser parser = new JsonResponseParser();
				String soft = SharedPrefUtils.getString(this, "soft", "soft",
						null);
				if (soft != null) {
					ApiResult apiResult = parser.parseVersion(soft.getBytes());

					if (apiResult != null && apiResult.getCode() == 200) {
						GoodsInfo goodsInfo = (GoodsInfo) apiResult.getData();
						if (goodsInfo != null) {
							if (goodsInfo.getUpdateFlag() == 2) {
								checkForUpdate();
							} else if (goodsInfo.getUpdateFlag() == 1) {
								checkForUpdate();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 检测新版本
	 */
	private void checkForUpdate() {
		// Assumes the "soft" entry exists; the only caller reaches this after checking it for
		// null.
		String soft = SharedPrefUtils.getString(this, "soft", "soft", null);
		JsonResponseParser parser = new JsonResponseParser();
		ApiResult apiResult = parser.parseVersion(soft.getBytes());
		if (apiResult != null && apiResult.getCode() == 200
				&& apiResult.getData() != null) {
			GoodsInfo goodsInfo = (GoodsInfo) apiResult.getData();
			// The version is compared again, so an entry no newer than versionCode produces no
			// dialog.
			if (goodsInfo.getVersion() > AppConfig.versionCode) {
				// The forced-update text is the default and is swapped only for flag 1. For
				// example, flag 2, versionName "2.1" and desc "fixes" give the force text, then a
				// line with the version_code label and "2.1", then "fixes".
				String message = getString(R.string.force_update_alert);
				if (goodsInfo.getUpdateFlag() == 1) {
					message = getString(R.string.optional_update_alert);
				}
				message = message + "\n" + getString(R.string.version_code)
						+ goodsInfo.getVersionName();
				if (goodsInfo.getVersionDesc() != null
						&& goodsInfo.getVersionDesc().length() > 0) {
					message = message + "\n" + goodsInfo.getVersionDesc();
				}
				// Flag 2 is a forced update, so its negative button is exit rather than cancel.
				if (goodsInfo.getUpdateFlag() == 2) {
					// 强制更新
					Dialog dialog = new AlertDialog.Builder(this)
							.setTitle(R.string.alert)
							.setMessage(message)
							.setPositiveButton(R.string.update_version,
									new ConfirmAndFinishListener(this, goodsInfo))
							.setNegativeButton(R.string.exit,
									new FinishListener(this)).create();
					// Not cancelable, so back or an outside tap cannot close it and the user must
					// press one of the two buttons.
					dialog.setCancelable(false);
					dialog.show();
				} else {
					// 可选更新
					Dialog dialog = new AlertDialog.Builder(this)
							.setTitle(R.string.alert)
							.setMessage(message)
							.setPositiveButton(R.string.update_version,
									new ConfirmListener(this, goodsInfo))
							.setNegativeButton(R.string.cancel,
									new DismissDialogListener2(this)).create();
					// Also not cancelable; here the negative button only closes the optional
					// dialog.
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		}
	}

	/**
	 * Package-private helper that opens the given URL through CommonUtils with this activity as
	 * context.
	 */
	void openUpdateUrl(String content) {
		CommonUtils.openUrl(this, content);
	}

	/**
	 * 显示分享APP的弹窗
	 */
	private void showSharePopup() {
		// The view is inflated and its listeners are attached only once; later taps show the same
		// window again.
		if (sharePopup == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_share, null);
			view.findViewById(R.id.imageView_qq).setOnClickListener(this);
			view.findViewById(R.id.imageView_qq_zone).setOnClickListener(this);
			view.findViewById(R.id.imageView_sina_weibo).setOnClickListener(
					this);
			view.findViewById(R.id.imageView_wechat).setOnClickListener(this);
			view.findViewById(R.id.imageView_wechat_friend).setOnClickListener(
					this);
			// The popup is one third of the screen width tall, for example 360 px on a 1080 px
			// wide screen.
			int popHeight = AppConfig.screenWidth / 3;
			sharePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					popHeight, false);
			// The background drawable and outside-touchable setting together let a tap outside the
			// popup dismiss it.
			sharePopup.setBackgroundDrawable(new BitmapDrawable());
			sharePopup.setOutsideTouchable(true);
			sharePopup.setFocusable(true);
		}
		// The popup is anchored just below the share row.
		sharePopup.showAsDropDown(shareAppLayout);
	}

	/**
	 * 分享到QQ
	 */
	private void shareToQQ() {
		// QQ gets the download link as both the title link and the site link.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(qqShareTitle);
		sp.setTitleUrl(downloadUrl);
		sp.setText(qqShareText);
		sp.setImageUrl(shareImageUrl);
		sp.setSite(siteName);
		sp.setSiteUrl(downloadUrl);
 
		// Registering this activity routes the result to onComplete, onError or onCancel.
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(this);
		qq.share(sp);
	}

	/**
	 * 分享到QQ空间
	 */
	private void shareToQZone() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(qqShareTitle);
		sp.setTitleUrl(downloadUrl);
		sp.setText(qqShareText);
		sp.setImageUrl(shareImageUrl);
		sp.setSite(siteName);
		sp.setSiteUrl(downloadUrl);
 
		// QZone gets the same parameters as QQ and differs only in the platform name.
		Platform qq = ShareSDK.getPlatform(QZone.NAME);
		qq.setPlatformActionListener(this);
		qq.share(sp);
	}

	/**
	 * 分享到新浪微博
	 */
	private void shareToWeibo() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(weiboShareText);
		sp.setImageUrl(shareImageUrl);
		sp.setUrl(downloadUrl);
		sp.setSiteUrl(downloadUrl);
		// Sent as a web page share, so the link set by setUrl is what is shared.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setExtInfo("extinfo");
 
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(SettingActivity.this);
		weibo.share(sp);
	}

	/**
	 * 分享到微信朋友圈
	 */
	private void shareToWechatMoments() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(wechatShareTitle);// 标题
		sp.setText(wechatShareText);// 文本
		sp.setImageUrl(shareImageUrl);// 图片链接
		sp.setUrl(downloadUrl);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setExtInfo("extinfo");

		// WechatMoments posts to the timeline; shareToWechat below sends the same content to a
		// single chat with Wechat.NAME.
		Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
		wechat.setPlatformActionListener(this);
		wechat.share(sp);
	}

	/**
	 * 分享给微信好友
	 */
	private void shareToWechat() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(wechatShareTitle);// 标题
		sp.setText(wechatShareText);// 文本
		sp.setImageUrl(shareImageUrl);
		sp.setUrl(downloadUrl);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setExtInfo("extinfo");

		// The same parameters as the moments share, sent to the Wechat platform instead.
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(this);
		wechat.share(sp);
	}

	/**
	 * All three callbacks post what = 2 with arg1 1 for success, 2 for error or 3 for cancel, and
	 * arg2 holding the action. UIHandler passes them to this activity's handleMessage.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		// 取消分享，发送通知
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		ShareSDK.logDemoEvent(5, platform);

	}

	@Override
	public void onComplete(Platform platform, int action, HashMap res) {
		// 成功分享，发送通知
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// 分享失败，发送通知
		t.printStackTrace();
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 2;
		msg.arg2 = action;
		// The throwable is sent instead of the platform so that handleMessage can choose a message
		// from its class name.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
		ShareSDK.logDemoEvent(4, platform);
	}

	/**
	 * what 1 toasts the text in obj, what 2 is a share result from the callbacks above, and what 3
	 * cancels a notification.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			// 显示分享结果提示的Toast
			DialogHelper.showCustomToast(this, String.valueOf(msg.obj));
		}
			break;
		case 2: {
			switch (msg.arg1) {
			case 1: {
				// 成功
				int resId = com.mob.tools.utils.R.getStringRes(this, "share_completed");
				if (resId > 0) {
					showToast(getString(resId));
				}
			}
				break;
			case 2: {
				// 失败
				String expName = msg.obj.getClass().getSimpleName();
				if ("WechatClientNotExistException".equals(expName)
						|| "WechatTimelineNotSupportedException".equals(expName)
						|| "WechatFavoriteNotSupportedException"
								.equals(expName)) {
					int resId = com.mob.tools.utils.R.getStringRes(this, "wechat_client_inavailable");
					if (resId > 0) {
						showToast(getString(resId));
					}
				} else if ("QQClientNotExistException".equals(expName)) {
					int idQQ = com.mob.tools.utils.R.getStringRes(this, "qq_client_inavailable");
					if (idQQ > 0) {
						showToast(getString(idQQ));
					}
				} else if ("WhatsAppClientNotExistException".equals(expName)) {
					int resId = com.mob.tools.utils.R.getStringRes(this, "whatsapp_client_inavailable");
					if (resId > 0) {
						showToast(getString(resId));
					}
				} else {
					int resId = com.mob.tools.utils.R.getStringRes(this, "share_failed");
					if (resId > 0) {
						// For unrecognised errors the class name is appended to the share_failed
						// text, for example "<share_failed text>IOException".
						showToast(getString(resId) + expName);
					}
				}
			}
				break;
			case 3: {
				// 取消
				int resId = com.mob.tools.utils.R.getStringRes(this, "share_canceled");
				if (resId > 0) {
					showToast(getString(resId));
				}
			}
				break;
			}
		}
			break;
		case 3: {
			// 取消Notification
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		}
		// Returning false leaves the message unconsumed.
		return false;
	}

	/**
	 * Routes every share-result toast through the custom toast style.
	 */
	private void showToast(String text) {
		DialogHelper.showCustomToast(this, text);
	}

	/**
	 * A required override of BaseActivity; this screen takes no action on broadcasts.
	 */
	@Override
	protected void handleBroadcast(Context context, Intent intent) {

	}

}
