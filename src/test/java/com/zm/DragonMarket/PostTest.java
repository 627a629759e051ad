/*
 * Drives the posting screens through Robolectric against the in-process ShopServer, then reads its
 * static goods, complaints and shows collections to check what the app sent. Each test logs in
 * with loggedIn or postedGoods, fills the form with fill and type, and attaches an image with
 * pick. It then taps post and waits with waitFor or settle, because uploads and posts finish off
 * the main thread. The posted-goods tests rely on the seed data: ten goods, three of them listed,
 * with 2001 in row 0 and 2003 in row 2.
 */
package com.zm.DragonMarket;

import static com.zm.DragonMarket.AccountTest.assertToast;
import static com.zm.DragonMarket.AccountTest.click;
import static com.zm.DragonMarket.AccountTest.finished;
import static com.zm.DragonMarket.AccountTest.text;
import static com.zm.DragonMarket.AccountTest.toastIs;
import static com.zm.DragonMarket.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zm.DragonMarket.Activity.LoginActivity;
import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.Activity.PostShowActivity;
import com.zm.DragonMarket.util.BitmapUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Jobs 25-27, 32, 35: post goods or a life service, manage posted goods, complaints, shows. */
public class PostTest extends AppTestBase {

	@Test
	public void postGoodsWithPhotoFromPostTab() throws Exception {
		MainActivity main = loggedIn();
		click(main, R.id.relativeLayout_post_goods);
		// fill types the same name-independent values that assertPosted expects later, so the two
		// helpers must change together.
		fill(main, "旧自行车");
		type(main, R.id.editText_amount, "80");
		// pick returns a freshly written PNG, so the post carries an uploaded image and picts
		// starts with /img/up.
		pick(main, main.findViewById(R.id.imageView_add_1));
		click(main, R.id.button_post);
		// The server is read only after the success toast appears, since the post completes
		// asynchronously.
		waitFor(toastIs(main.getString(R.string.post_success)));
		JSONObject g = posted("旧自行车");
		// Goods posted from the post tab carry itemType 1, while the life service posted from the
		// home overlay below carries 2.
		assertPosted(g, "旧自行车", 1);
		assertEquals(80.0, g.getDouble("amount"), 0);
		// A successful post resets the form, so the name field reads empty afterwards.
		assertEquals("", text(main, R.id.editText_goods_name));
	}

	@Test
	public void postLifeServiceFromHomeOverlay() throws Exception {
		MainActivity main = loggedIn();
		click(main, R.id.relativeLayout_homepage);
		final GridView nav = (GridView) main.findViewById(R.id.gridView_nav);
		// The nav grid fills from the server's category tree in the background, so the test waits
		// for all six cells before clicking position 5.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nav.getAdapter().getCount() == 6;
			}
		});
		// The sixth cell switches main to the posting form in life-service mode, which the
		// itemType 2 check at the end confirms.
		nav.performItemClick(null, 5, 0);
		fill(main, "上门维修");
		pick(main, main.findViewById(R.id.imageView_add_1));
		click(main, R.id.button_post);
		// No toast is awaited here; instead the test polls ShopServer until goods with this name
		// exist.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return posted("上门维修") != null;
			}
		});
		assertPosted(posted("上门维修"), "上门维修", 2);
	}

	@Test
	public void offShelfReshelveAndDeletePostedGoods() throws Exception {
		Activity posted = postedGoods();
		// The screen opens on the listed tab, and that tab's button text confirms it.
		assertEquals("已上架", text(posted, R.id.button_complete));
		// Row 0 is goods 2001, and its delete button takes the goods off shelf (state 2), moving
		// it to the unlisted list, which then holds one row.
		clickRow(posted, R.id.listView_complete, 0, R.id.button_delete);
		waitFor(rows(posted, R.id.listView_uncomplete, 1));
		assertEquals(2, ShopServer.goods.get(2001).getInt("state"));
		click(posted, R.id.button_uncomplete);
		// On the unlisted tab, the update button reshelves the goods, so state returns to 1 and
		// the listed list holds three rows again.
		clickRow(posted, R.id.listView_uncomplete, 0, R.id.button_update);
		waitFor(rows(posted, R.id.listView_complete, 3));
		assertEquals(1, ShopServer.goods.get(2001).getInt("state"));
		click(posted, R.id.button_complete);
		clickRow(posted, R.id.listView_complete, 0, R.id.button_delete);
		waitFor(rows(posted, R.id.listView_uncomplete, 1));
		click(posted, R.id.button_uncomplete);
		// Deleting from the unlisted list removes the goods from ShopServer entirely, not just
		// from the shelf.
		clickRow(posted, R.id.listView_uncomplete, 0, R.id.button_delete);
		waitFor(rows(posted, R.id.listView_uncomplete, 0));
		assertNull(ShopServer.goods.get(2001));
		// Once the activity is destroyed, nothing may still listen for the goods-list picture
		// broadcast.
		destroy(posted);
		assertFalse(listening("lcdj_goods_list_picture_complete"));
	}

	@Test
	public void editPostedGoods() throws Exception {
		Activity posted = postedGoods();
		// clickRow returns the same activity, so next can take the edit screen that the row's
		// update button started.
		Activity edit = next(clickRow(posted, R.id.listView_complete, 0, R.id.button_update));
		assertEquals("九成新手机", text(edit, R.id.editText_goods_name));
		assertEquals("幸福小区3栋", text(edit, R.id.editText_address));
		assertEquals("13900000002", text(edit, R.id.editText_phone));
		// The amount is shown as a double's string, so 600 reads as 600.0.
		assertEquals("600.0", text(edit, R.id.editText_amount));
		type(edit, R.id.editText_goods_name, "八成新手机");
		click(edit, R.id.button_post);
		waitFor(finished(edit));
		assertToast(edit, R.string.post_success);
		// Only the name was changed, so subTypeId and the existing picture URL must come back
		// unchanged.
		JSONObject g = ShopServer.goods.get(2001);
		assertEquals("八成新手机", g.getString("goodsName"));
		assertEquals(111, g.getInt("subTypeId"));
		assertEquals(ShopServer.base + "/img/phone1.png", g.getString("picts"));
	}

	@Test
	public void editPostedGoodsWithANewFirstPhotoKeepsTheSecond() throws Exception {
		String second = ShopServer.base + "/img/desk1.png";
		// This gives goods 2001 two comma-joined pictures before the list loads, so the edit
		// screen starts with both.
		ShopServer.goods.get(2001).put("picts", ShopServer.base + "/img/phone1.png," + second);
		Activity posted = postedGoods();
		Activity edit = next(clickRow(posted, R.id.listView_complete, 0, R.id.button_update));
		// Replacing only the first photo must upload it under /img/up while keeping the second URL
		// in place.
		pick(edit, edit.findViewById(R.id.imageView_add_1));
		click(edit, R.id.button_post);
		waitFor(finished(edit));
		String[] picts = ShopServer.goods.get(2001).getString("picts").split(",");
		assertTrue(picts[0].startsWith(ShopServer.base + "/img/up"));
		assertEquals(second, picts[1]);
	}

	@Test
	public void editPostedLifeService() throws Exception {
		final Activity posted = postedGoods();
		ListView list = (ListView) posted.findViewById(R.id.listView_complete);
		// Building row 2's view starts its picture download; the wait polls the bitmap cache until
		// /img/clean1.png is in it, so the edit screen can show it.
		list.getAdapter().getView(2, null, list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BitmapUtils.loadCachedBitmap(posted, ShopServer.base + "/img/clean1.png", true) != null;
			}
		});
		// Row 2 is the life service with id 2003.
		Activity edit = next(clickRow(posted, R.id.listView_complete, 2, R.id.button_update));
		assertEquals("两小时上门保洁", text(edit, R.id.editText_goods_desc));
		final ImageView photo = (ImageView) edit.findViewById(R.id.imageView_add_1);
		// The edit screen loads its first photo asynchronously, so the test waits for a bitmap
		// before posting; picts later starts with /img/up rather than the old clean1.png URL.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((BitmapDrawable) photo.getDrawable()).getBitmap() != null;
			}
		});
		type(edit, R.id.editText_contacts, "小李");
		click(edit, R.id.button_post);
		waitFor(finished(edit));
		assertToast(edit, R.string.post_success);
		// The count stays at ten because editing updates 2003 in place instead of adding new
		// goods.
		assertEquals(10, ShopServer.goods.size());
		JSONObject g = ShopServer.goods.get(2003);
		assertEquals("小李", g.getString("contacts"));
		assertEquals(2, g.getInt("itemType"));
		assertTrue(g.getString("picts").startsWith(ShopServer.base + "/img/up"));
	}

	@Test
	public void fileComplaintWithPhoto() throws Exception {
		MainActivity main = loggedIn();
		click(main, R.id.relativeLayout_homepage);
		// The complaint form opens from the home tab's complaint row and shares the post button
		// id.
		click(main, R.id.linearLayout_complaint);
		type(main, R.id.editText_order_id, "P10001");
		type(main, R.id.editText_shop_name, "老王");
		pick(main, main.findViewById(R.id.imageView_add_1));
		click(main, R.id.button_post);
		waitFor(toastIs(main.getString(R.string.post_success)));
		// The test takes the first stored complaint to be the one it just filed.
		JSONObject c = ShopServer.complaints.get(0);
		assertEquals("P10001", c.getString("orderId"));
		assertEquals("老王", c.getString("shopName"));
		assertTrue(c.getString("images").startsWith(ShopServer.base + "/img/up"));
	}

	@Test
	public void postShowWithTextAndPhoto() throws Exception {
		loggedIn();
		// PostShowActivity is launched directly with an explicit intent, after logging in.
		Activity show = launch(new Intent(RuntimeEnvironment.getApplication(), PostShowActivity.class));
		// addCell supplies the grid's last cell as the add-photo view.
		pick(show, addCell(show));
		type(show, R.id.editText_show_content, "今天的收获");
		click(show, R.id.button_post);
		waitFor(finished(show));
		JSONObject s = ShopServer.shows.get(0);
		assertEquals("今天的收获", s.getString("content"));
		assertTrue(s.getString("images").startsWith(ShopServer.base + "/img/up"));
	}

	@Test
	public void emptyFormsAndLoggedOutPostsAreRefused() throws Exception {
		// startApp leaves the user logged out here.
		MainActivity main = startApp();
		click(main, R.id.relativeLayout_post_goods);
		fill(main, "旧自行车");
		click(main, R.id.button_post);
		// Posting while logged out starts LoginActivity instead of sending anything.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		logIn(main, AccountTest.SELLER, "seller123");
		click(main, R.id.relativeLayout_post_goods);
		// Logged in, an empty goods form, an empty complaint and an empty show are each refused
		// with a toast before any request.
		click(main, R.id.button_post);
		assertToast(main, R.string.pls_check_input);
		click(main, R.id.relativeLayout_homepage);
		click(main, R.id.linearLayout_complaint);
		click(main, R.id.button_post);
		assertToast(main, R.string.pls_check_input);
		Activity show = launch(new Intent(main, PostShowActivity.class));
		click(show, R.id.button_post);
		assertToast(show, R.string.pls_select_pic_or_input);
		// settle gives any stray request time to reach the server before the test checks that
		// nothing was stored.
		settle(300);
		assertEquals(10, ShopServer.goods.size());
		assertTrue(ShopServer.complaints.isEmpty() && ShopServer.shows.isEmpty());
	}

	@Test
	public void refusedUploadOrPostShowsServerMessage() throws Exception {
		MainActivity main = loggedIn();
		click(main, R.id.relativeLayout_post_goods);
		fill(main, "旧自行车");
		type(main, R.id.editText_amount, "80");
		pick(main, main.findViewById(R.id.imageView_add_1));
		// Removing user 2, the logged-in seller, makes the server refuse the upload, and its own
		// message becomes the toast.
		ShopServer.users.remove(2);
		click(main, R.id.button_post);
		waitFor(toastIs("please log in first"));
		// Clearing the toasts keeps the second wait from matching the first toast.
		ShadowToast.reset();
		click(main, R.id.button_select_post_type);
		// The post-type popup's service entry switches the form to a life service before the
		// second attempt.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textView_service).performClick();
		fill(main, "上门维修");
		click(main, R.id.button_post);
		waitFor(toastIs("please log in first"));
		// A refused post leaves the form as typed, unlike the success case, which clears the name.
		assertEquals("上门维修", text(main, R.id.editText_goods_name));
		assertEquals(10, ShopServer.goods.size());
	}

	private MainActivity loggedIn() throws Exception {
		MainActivity main = startApp();
		logIn(main, AccountTest.SELLER, "seller123");
		return main;
	}

	private Activity postedGoods() throws Exception {
		MainActivity main = loggedIn();
		// The click opens the posted-goods screen, and the wait holds until all three listed seed
		// goods are rows.
		Activity posted = next(click(main, R.id.relativeLayout_posted_goods));
		waitFor(rows(posted, R.id.listView_complete, 3));
		return posted;
	}

	private static void fill(Activity a, String name) {
		type(a, R.id.editText_goods_name, name);
		type(a, R.id.editText_goods_desc, "描述");
		type(a, R.id.editText_contacts, "老王");
		type(a, R.id.editText_address, "幸福小区");
		type(a, R.id.editText_phone, "13900000002");
	}

	/**
	 * Scans the server goods linearly by goodsName and returns the first match, or null if none
	 * matches, so the names the tests post must be unique among the goods.
	 */
	private static JSONObject posted(String name) {
		for (JSONObject g : ShopServer.goods.values())
			if (name.equals(g.optString("goodsName")))
				return g;
		return null;
	}

	/**
	 * Checks the fields that fill typed, plus the itemType, and that the picture was uploaded
	 * rather than kept as an old URL.
	 */
	private static void assertPosted(JSONObject g, String name, int itemType) throws Exception {
		assertEquals(name, g.getString("goodsName"));
		assertEquals("描述", g.getString("goodsDesc"));
		assertEquals("老王", g.getString("contacts"));
		assertEquals("幸福小区", g.getString("address"));
		assertEquals("13900000002", g.getString("phone"));
		assertEquals(itemType, g.getInt("itemType"));
		assertTrue(g.getString("picts").startsWith(ShopServer.base + "/img/up"));
	}

	/** Taps an add-photo view, picks the gallery in the picker, and returns a PNG file as the picked image. */
	private static void pick(Activity a, View add) throws Exception {
		add.performClick();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) picker).getChildAt(1).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// An 8×8 RGB PNG written to a temp file is returned as the data URI of the request that
		// the picker started.
		File png = File.createTempFile("pick", ".png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// settle gives the activity time to handle the result before the caller goes on.
		settle(100);
	}

	private static View addCell(Activity show) {
		GridView grid = (GridView) show.findViewById(R.id.gridView_picture);
		// The last adapter position is the add cell, and getView builds a fresh view for it rather
		// than using the one on screen.
		return grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
	}

	private static Activity clickRow(Activity a, int list, int position, int button) {
		ListView view = (ListView) a.findViewById(list);
		// The row view is built through the adapter instead of being found among laid-out
		// children, and then the button inside it is clicked.
		view.getAdapter().getView(position, null, view).findViewById(button).performClick();
		return a;
	}

	/**
	 * Builds a poll condition for waitFor that turns true once the list's adapter holds exactly
	 * count rows.
	 */
	private static Callable<Boolean> rows(final Activity a, final int list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) a.findViewById(list)).getAdapter().getCount() == count;
			}
		};
	}
}
