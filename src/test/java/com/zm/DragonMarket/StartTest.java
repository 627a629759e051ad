/*
 * Starts the app and waits on two conditions in turn: PsApplication's primaryList filled from the
 * server, then the home nav grid showing cells. It then switches to the market tab and checks that
 * the category grid shows one cell per primary category.
 */
package com.zm.DragonMarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.zm.DragonMarket.Activity.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 1: the launcher starts the app and the home tab and the category tab fill from the server's category tree. */
public class StartTest extends AppTestBase {

	@Test
	public void startShowsHomeTabFilledFromCategoryTree() throws Exception {
		final MainActivity main = startApp();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PsApplication.instance.primaryList.size() > 0;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				GridView nav = (GridView) main.findViewById(R.id.gridView_nav);
				return nav != null && nav.getAdapter() != null && nav.getAdapter().getCount() > 0;
			}
		});
		assertTrue(PsApplication.instance.secondaryList.size() > 0);
		main.findViewById(R.id.relativeLayout_go_market).performClick();
		// settle lets the tab switch finish before the category grid is read.
		settle(50);
		GridView category = (GridView) main.findViewById(R.id.gridView_category);
		assertEquals(PsApplication.instance.primaryList.size(), category.getAdapter().getCount());
	}
}
