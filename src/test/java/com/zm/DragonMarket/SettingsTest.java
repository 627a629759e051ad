/*
 * Exercises the Settings screen and the home promotion page: sharing to QQ through ShareSDK's
 * callbacks, clearing the folder in AppConfig.cacheDir, and the web pages the rows open.
 * settings() reaches Settings from My Market without logging in. served fetches the WebView's last
 * loaded URL again over a URL stream, so the text a page really contains can be searched. The
 * promotion test feeds JavaScript alerts to the WebChromeClient, which reads showGoods commands
 * and opens goods detail.
 */
package com.zm.DragonMarket;

import static com.zm.DragonMarket.AccountTest.assertToast;
import static com.zm.DragonMarket.AccountTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.zm.DragonMarket.Activity.GoodsDetailActivity;
import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.Activity.SettingActivity;
import com.zm.DragonMarket.util.AppConfig;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Jobs 29-31 from Settings (share, clear the picture cache, web pages) and the home promotion page. */
public class SettingsTest extends AppTestBase {

	@Test
	public void shareToQqToastsCompleted() throws Exception {
		SettingActivity settings = settings();
		click(settings, R.id.relativeLayout_share_app);
		// The share panel is the newest view added to the window manager, and it holds the QQ
		// icon.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(settings.getWindowManager())).getViews();
		windows.get(windows.size() - 1).findViewById(R.id.imageView_qq).performClick();
		settle(50);
		assertToast(settings, R.string.share_completed);
		// the SDK's other answers
		settings.onCancel(ShareSDK.getPlatform(QQ.NAME), 9);
		settle(50);
		assertToast(settings, R.string.share_canceled);
		settings.onError(ShareSDK.getPlatform(QQ.NAME), 9, new IllegalStateException());
		settle(50);
		// The failure toast is share_failed followed by IllegalStateException, the exception's
		// simple class name.
		assertEquals(settings.getString(R.string.share_failed) + "IllegalStateException", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearPictureCacheEmptiesIt() throws Exception {
		SettingActivity settings = settings();
		// An extra file ensures the cache holds at least one entry to clear.
		new File(AppConfig.cacheDir, "pic1").createNewFile();
		// the home page may still be fetching pictures: each one cached before the click is gone after it
		String[] cached = new File(AppConfig.cacheDir).list();
		click(settings, R.id.relativeLayout_clear_picture_cache);
		assertToast(settings, R.string.clear_picture_cache_success);
		for (String name : cached) {
			assertFalse(name, new File(AppConfig.cacheDir, name).exists());
		}
		// a cache folder that is gone cannot be cleared
		String dir = AppConfig.cacheDir;
		AppConfig.cacheDir = dir + "/gone";
		try {
			click(settings, R.id.relativeLayout_clear_picture_cache);
		} finally {
			// Restoring cacheDir in finally keeps later code and tests on the real folder even if
			// the click throws.
			AppConfig.cacheDir = dir;
		}
		assertToast(settings, R.string.clear_picture_cache_failed);
	}

	@Test
	public void settingsRowsOpenTheirPages() throws Exception {
		SettingActivity settings = settings();
		int[] rows = { R.id.relativeLayout_deliver_desc, R.id.relativeLayout_return_goods_desc, R.id.relativeLayout_about_us };
		String[] pages = { "deliverDesc.html", "returnGoodsDesc.html", "about.html" };
		int[] titles = { R.string.deliver_desc, R.string.return_goods_desc, R.string.about_us };
		for (int i = 0; i < rows.length; i++) {
			Activity page = next(click(settings, rows[i]));
			// Each row loads its page from the fixed site base and sets a title, and the served
			// page text must contain that same title.
			assertEquals("http://www.shop.example/" + pages[i], shadowOf(webView(page)).getLastLoadedUrl());
			assertEquals(settings.getString(titles[i]), ((TextView) page.findViewById(R.id.textView_title)).getText().toString());
			assertTrue(served(webView(page)).contains(settings.getString(titles[i])));
		}
	}

	@Test
	public void promotionPageAlertOpensGoodsDetail() throws Exception {
		final MainActivity main = startApp();
		// The wait ensures the nav grid has at least two cells, so position 1, the promotion
		// entry, exists before the click.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				GridView nav = (GridView) main.findViewById(R.id.gridView_nav);
				return nav.getAdapter() != null && nav.getAdapter().getCount() > 1;
			}
		});
		GridView nav = (GridView) main.findViewById(R.id.gridView_nav);
		nav.performItemClick(null, 1, 1);
		Activity page = next(main);
		WebView web = webView(page);
		assertEquals("http://www.market.example/images/huodong/tuangou/huodong.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(main.getString(R.string.nianhuo_yushou), ((TextView) page.findViewById(R.id.textView_title)).getText().toString());
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult result) {
			}
		});
		// plain alerts are left to the WebView; a command without a goods number opens nothing
		assertFalse(shadowOf(web).getWebChromeClient().onJsAlert(web, "", "hello", result));
		// A showGoods command with an empty goodsNo is consumed (true) but starts nothing, as the
		// null check shows.
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "", "showGoods?goodsNo=\"\"", result));
		settle(50);
		assertNull(shadowOf(page).getNextStartedActivity());
		// the served page's first goods link
		Matcher alert = Pattern.compile("alert\\('(.*?)'\\)").matcher(served(web).replace("&quot;", "\""));
		assertTrue(alert.find());
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "", alert.group(1), result));
		settle(50);
		Activity detail = next(page);
		assertTrue(detail instanceof GoodsDetailActivity);
		// The first goods link in the served page names G1006.
		assertEquals("G1006", detail.getIntent().getStringExtra("goodsNo"));
	}

	private SettingActivity settings() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.relativeLayout_my_market);
		return (SettingActivity) next(click(main, R.id.relativeLayout_setting));
	}

	/** The page that the WebView loaded, as the server serves it. */
	private static String served(WebView web) throws Exception {
		// The page is decoded as UTF-8 so its Chinese titles compare equal to the app's string
		// resources.
		return new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
	}

	private static WebView webView(Activity page) {
		return (WebView) page.findViewById(R.id.webView_main);
	}
}
