/*
 * Checks the controls of screens reached by an explicit intent: the guide's dot paging and start
 * button, the splash screen's login button, and the deliver screen's call and back icons. It also
 * checks that the user info screen stays open and that Grid1's icon grid is filled.
 */
package com.zm.DragonMarket;

import static com.zm.DragonMarket.AccountTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zm.DragonMarket.Activity.DeliverGoodsActivity;
import com.zm.DragonMarket.Activity.GuideActivity;
import com.zm.DragonMarket.Activity.Grid1;
import com.zm.DragonMarket.Activity.LoginActivity;
import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.Activity.SplashActivity;
import com.zm.DragonMarket.Activity.UserInfoActivity;
import com.zm.DragonMarket.util.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 37: the screens only an intent naming them opens. */
public class IntentScreensTest extends AppTestBase {

	@Test
	public void guidePagesThenStartOpensLogin() throws Exception {
		Activity guide = open(GuideActivity.class);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.ll);
		View start = guide.findViewById(R.id.button_start);
		// Clicking dot 3 moves the pager to page 3 and disables that dot; the start button shows
		// there but is invisible after going back to page 1.
		dots.getChildAt(3).performClick();
		assertEquals(3, ((ViewPager) guide.findViewById(R.id.viewpager)).getCurrentItem());
		assertFalse(dots.getChildAt(3).isEnabled());
		assertEquals(View.VISIBLE, start.getVisibility());
		dots.getChildAt(1).performClick();
		assertEquals(View.INVISIBLE, start.getVisibility());
		// Start must open login, finish the guide and store guideShownKey as true; the false
		// default means only a real write passes.
		start.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
		assertTrue(guide.getSharedPreferences(AppConfig.PrefKeys.systemPrefName, 0).getBoolean(AppConfig.PrefKeys.guideShownKey, false));
	}

	@Test
	public void splashLoginDeliverUserInfoAndGrid() throws Exception {
		Activity splash = open(SplashActivity.class);
		click(splash, R.id.button_login);
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// The app is started before the deliver screen, and the call intent it starts is read
		// through main's shadow.
		MainActivity main = startApp();
		Activity deliver = open(DeliverGoodsActivity.class);
		click(deliver, R.id.imageView_deliver_goods_alert);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:05550100000", call.getDataString());
		click(deliver, R.id.imageView_back);
		assertTrue(deliver.isFinishing());

		assertFalse(open(UserInfoActivity.class).isFinishing());

		GridView icons = (GridView) open(Grid1.class).findViewById(R.id.gridView_picture);
		assertTrue(icons.getAdapter().getCount() > 0);
	}

	/**
	 * An explicit intent naming the class, run through the base class's launch.
	 */
	private Activity open(Class cls) throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}
}
