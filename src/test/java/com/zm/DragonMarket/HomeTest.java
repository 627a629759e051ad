/*
 * Checks the started app's home screen under Robolectric against the in-process ShopServer: the
 * adverts in the pager and the placed panel, one image download reported to two requesters, and
 * the scan button's outcomes. Server work is awaited by polling waitFor conditions. The scan
 * helper paints a QR code into a temporary PNG and names it in the qr.image system property. It
 * then builds the scanner activity from the intent main started and feeds the scanner's result
 * back to main.
 */
package com.zm.DragonMarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zm.DragonMarket.Activity.GoodsDetailActivity;
import com.zm.DragonMarket.Activity.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Jobs 11 and 12: the home page's adverts and the QR scan button. */
public class HomeTest extends AppTestBase {

	/**
	 * The property is JVM-wide, so clearing it after each test keeps one test's code away from the
	 * next test's scanner.
	 */
	@After
	public void clearQr() {
		System.clearProperty("qr.image");
	}

	@Test
	public void homePageShowsAdvertsWithImagesAndASlideOpensItsGoods() throws Exception {
		final MainActivity main = startApp();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_adv);
		final LinearLayout placed = (LinearLayout) main.findViewById(R.id.linearLayout_adv);
		// Adverts arrive from the server asynchronously; the pager expects two and the placed
		// block one panel, so poll until both counts hold.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter().getCount() == 2 && placed.getChildCount() == 1;
			}
		});
		assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayout_top_adv).getVisibility());
		// the nav grid keeps its room under the advert block
		settle(50);
		assertTrue(main.findViewById(R.id.gridView_nav).getHeight() > 0);
		// the placed advert: its text and two images, fetched from the server
		final RelativeLayout panel = (RelativeLayout) placed.getChildAt(0);
		assertEquals(3, panel.getChildCount());
		// The panel exists before its pictures load, so poll until image child 1 holds a
		// BitmapDrawable.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) panel.getChildAt(1)).getDrawable() instanceof BitmapDrawable;
			}
		});
		// Measuring and laying out the pager exactly at 480 by 150 makes it populate its page
		// views, so child 0 exists to be clicked.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 150);
		pager.getChildAt(0).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("goodsNo").startsWith("G100"));
	}

	@Test
	public void twoCallersOfAnImageInFlightAreBothToldWhenItArrives() throws Exception {
		startApp();
		final List<String> told = new ArrayList<String>();
		IntentFilter filter = new IntentFilter("test_image_a");
		filter.addAction("test_image_b");
		// Registered on the application, so both actions land in told.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				told.add(intent.getAction());
			}
		}, filter);
		String url = ShopServer.base + "/img/" + ShopServer.files.keySet().iterator().next() + "?w=77";
		// Two loads of the same URL with different actions; the test passes only when each action
		// has been broadcast, not just the first requester's.
		PsApplication.instance.getDataStore().loadBitmap(url, "test_image_a");
		PsApplication.instance.getDataStore().loadBitmap(url, "test_image_b");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return told.contains("test_image_a") && told.contains("test_image_b");
			}
		});
	}

	@Test
	public void scanOpensAUrlToastsOtherTextAndIgnoresACancel() throws Exception {
		MainActivity main = startApp();
		scan(main, "http://www.market.example/promo.html");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.market.example/promo.html", view.getDataString());

		// Text that is not a URL only shows the R.string.scan toast and starts nothing.
		scan(main, "coupon 12345");
		assertEquals(main.getString(R.string.scan), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Clearing toasts first means the null check below sees only what the cancelled scan
		// shows.
		ShadowToast.reset();
		scan(main, null);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Taps the scan button, lets the scanner read a QR code of the text (none: cancelled) and hands its result back. */
	private void scan(MainActivity main, String text) throws Exception {
		if (text != null) {
			// The encoder returns a 200 by 200 BitMatrix in which true marks a dark module.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 200; x++) {
				for (int y = 0; y < 200; y++) {
					// Dark modules become black (0) and the rest white (0xffffff).
					img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
				}
			}
			File png = File.createTempFile("qrcode", ".png");
			png.deleteOnExit();
			ImageIO.write(img, "png", png);
			System.setProperty("qr.image", png.getPath());
		} else {
			System.clearProperty("qr.image");
		}
		main.findViewById(R.id.linearLayout_scan).performClick();
		// The scanner is built from the very intent main started for a result and run through
		// setup, so it sees the same extras.
		Intent scanIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity scanner = Robolectric.buildActivity(
				com.mining.qr_codescan.MipcaActivityCapture.class, scanIntent).setup().get();
		// Drops the intents main has started so far, so assertions after scan() see only what
		// handling the result starts.
		shadowOf(main).clearNextStartedActivities();
		// receiveResult passes the scanner's result code and data to main as the reply to that
		// same intent's request.
		shadowOf(main).receiveResult(scanIntent, shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());
		settle(50);
	}
}
