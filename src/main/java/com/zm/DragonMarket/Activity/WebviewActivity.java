/*
 * Shows a web page in a WebView, chosen by the integer "type" extra, and sets a matching title.
 * Types 1, 2 and 4 load fixed pages on the shop site; types 3, 5 and 6 load the "url" extra.
 * JavaScript is enabled, and PageClient keeps navigation inside the view. JsDialogClient turns
 * alerts that carry a showGoods command into a message for WebviewMessageHandler, which opens the
 * goods detail screen.
 */
package com.zm.DragonMarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.DragonMarket.R;
import com.zm.DragonMarket.util.CommonUtils;

public class WebviewActivity extends BaseActivity {
	private ImageView backImage;
	private TextView titleView;
	private WebView webView;
	/**
	 * From the "type" extra, -1 if absent; a value outside 1 to 6 loads nothing and leaves the
	 * title unset.
	 */
	private int type;
	/**
	 * Created with the activity; receives the goodsNo messages posted from onJsAlert.
	 */
	private Handler messageHandler = new WebviewMessageHandler(this);

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview);
		backImage = (ImageView) findViewById(R.id.imageView_back);
		titleView = (TextView) findViewById(R.id.textView_title);
		webView = (WebView) findViewById(R.id.webView_main);
		backImage.setOnClickListener(this);
		type = getIntent().getIntExtra("type", -1);
		if (type == 4) {
			webView.loadUrl("http://www.shop.example/about.html");
			titleView.setText(R.string.about_us);
		} else if (type == 1) {
			webView.loadUrl("http://www.shop.example/deliverDesc.html");
			titleView.setText(R.string.deliver_desc);
		} else if (type == 2) {
			webView.loadUrl("http://www.shop.example/returnGoodsDesc.html");
			titleView.setText(R.string.return_goods_desc);
		} else if (type == 3){
			// For types 3, 5 and 6 the "url" extra is loaded exactly as given.
			String url = this.getIntent().getStringExtra("url");
			webView.loadUrl(url);
			titleView.setText(R.string.dazong_tuangou);
		} else if (type == 6){
			String url = this.getIntent().getStringExtra("url");
			webView.loadUrl(url);
			titleView.setText(R.string.nianhuo_yushou);
		} else if (type == 5) {
			String url = this.getIntent().getStringExtra("url");
			webView.loadUrl(url);
			titleView.setText(R.string.app_name);
		}
		// JavaScript must be on for a page to raise the alerts that JsDialogClient intercepts.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageClient());
		JsDialogClient jsDialog = new JsDialogClient();
		webView.setWebChromeClient(jsDialog);
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
	}

	@Override
	protected void onClickView(View v) {
		if (v.getId() == R.id.imageView_back) {
			WebviewActivity.this.finish();
		}
	}

	/**
	 * Keeps navigation inside this WebView and refuses pages whose certificate check fails.
	 */
	class PageClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.v("onPageFinished", url);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}

		/**
		 * Loading the URL here and returning true keeps each followed link in this view instead of
		 * handing it to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("onPageStarted", url);
			view.loadUrl(url);
			return true;
		}
	}

	class JsDialogClient extends WebChromeClient {
		/**
		 * Example: the alert "showGoods?goodsNo='123'" gives the command "goodsNo='123'", then
		 * "'123'", which goes through CommonUtils.extractQuoted; a nonempty result is sent as the
		 * goodsNo message.
		 */
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			int startPos = message.indexOf("showGoods?");
			if (startPos >= 0) {
				String command = message.substring(startPos
						+ "showGoods?".length());
				int goodsnoPos = command.indexOf("goodsNo=");
				if (goodsnoPos >= 0) {
					String goodsno = command.substring(goodsnoPos
							+ "goodsNo=".length());
					goodsno = CommonUtils.extractQuoted(goodsno);
					if (goodsno != null && goodsno.length() > 0) {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("goodsNo", goodsno);
						msg.setData(data);
						messageHandler.sendMessage(msg);
					}
				}
				// An alert containing showGoods? is confirmed and consumed without a dialog, even
				// when no goods number was found; other alerts return false for default handling.
				result.confirm();
				return true;
			}
			return false;
		}

		/**
		 * Only logs; returning false leaves the confirm dialog to default handling.
		 */
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			Log.v("onJsConfim", message);
			return false;
		}
	}

}
