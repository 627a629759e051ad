/*
 * Drives MainActivity's bottom bar and back key, idling the main looper after each tap or key
 * press so the tab switch is done before any view is checked. start waits for the category tree so
 * the market tab has cells to click, and shown treats a missing view as hidden.
 */
package com.zm.DragonMarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.zm.DragonMarket.Activity.MainActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the bottom bar and lcdj_switch_fragment switch tabs; back goes to the tab first, two backs leave. */
public class TabsTest extends AppTestBase {

	private MainActivity main;

	private MainActivity start() throws Exception {
		main = startApp();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PsApplication.instance.primaryList.size() > 0;
			}
		});
		return main;
	}

	private void tap(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean shown(int id) {
		View v = main.findViewById(id);
		return v != null && v.isShown();
	}

	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bottomBarAndSwitchBroadcastShowTheChosenTab() throws Exception {
		start();
		assertTrue(shown(R.id.gridView_nav));
		tap(R.id.relativeLayout_go_market);
		assertTrue(shown(R.id.gridView_category));
		assertFalse(shown(R.id.gridView_nav));
		tap(R.id.relativeLayout_my_market);
		assertTrue(shown(R.id.button_login));
		tap(R.id.relativeLayout_post_goods);
		assertTrue(shown(R.id.imageView_add_1));
		tap(R.id.relativeLayout_shopping_cart);
		assertTrue(shown(R.id.button_go_homepage));
		tap(R.id.button_go_homepage);
		assertTrue(shown(R.id.gridView_nav));
		assertFalse(shown(R.id.button_go_homepage));

		// a category's goods list: its cart icon switches to the cart tab
		tap(R.id.relativeLayout_go_market);
		GridView grid = (GridView) main.findViewById(R.id.gridView_category);
		// Opening the first category hides the category grid in favour of that category's goods
		// list.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown(R.id.gridView_category));
		// The cart icon sits in the sub view under the grid's grandparent, the category page.
		View category = (View) grid.getParent().getParent();
		category.findViewById(R.id.linearLayout_sub_view).findViewById(R.id.imageView_shopping_cart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(R.id.button_go_homepage));
	}

	@Test
	public void backGoesToTheTabFirstThenTwiceWithinTwoSecondsLeaves() throws Exception {
		start();
		tap(R.id.relativeLayout_go_market);
		GridView grid = (GridView) main.findViewById(R.id.gridView_category);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The first back press closes the goods list and returns to the category grid without a
		// toast.
		back();
		assertTrue(shown(R.id.gridView_category));
		assertNull(ShadowToast.getTextOfLatestToast());

		// The second back press shows the exit hint, and a third press after 2.1 seconds counts as
		// a first press again, so only the fourth, right after it, finishes the activity.
		back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		back();
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
		destroy(main);
		// Once the activity is destroyed, nothing may still listen for the category image
		// broadcast.
		assertFalse(listening("lcdj_get_category_image_complete"));
	}
}
