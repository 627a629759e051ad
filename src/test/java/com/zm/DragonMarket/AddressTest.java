/*
 * Drives the delivery-address screens against the in-process ShopServer and checks both what the
 * screens show and what the server's address map holds. Each test reaches the address manager
 * through addresses(), which starts the app and logs in once, then follows the tap on the main
 * screen's address row. Edit forms are opened with next() on the screen that started them, either
 * from the add button or through openRow(). fill() types the five form fields in order, and rows()
 * builds a condition for waitFor that polls the manager list until it holds a given number of
 * rows.
 */
package com.zm.DragonMarket;

import static com.zm.DragonMarket.AccountTest.assertToast;
import static com.zm.DragonMarket.AccountTest.click;
import static com.zm.DragonMarket.AccountTest.finished;
import static com.zm.DragonMarket.AccountTest.text;
import static com.zm.DragonMarket.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.zm.DragonMarket.Activity.AddressManagerActivity;
import com.zm.DragonMarket.Activity.MainActivity;
import com.zm.DragonMarket.model.GoodsDetail;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** Job 10: delivery addresses from My Market: list, add, edit, delete, pick one for an order. */
public class AddressTest extends AppTestBase {

	/**
	 * Cached so that addresses() logs in only on its first call within a test; JUnit makes a new
	 * instance for each test, so every test logs in afresh.
	 */
	private MainActivity main;

	@Test
	public void addEditDeleteAddress() throws Exception {
		Activity manager = addresses();
		// The add button only records a start request, so next() builds the edit screen from that
		// recorded intent.
		Activity edit = next(click(manager, R.id.button_add_address));
		// a new form starts as the default address, and its picture shows that
		ImageView isDefault = (ImageView) edit.findViewById(R.id.imageView_set_default_address);
		assertEquals(R.drawable.bg_default_check, shadowOf(isDefault.getDrawable()).getCreatedFromResId());
		fill(edit, "张三", "大连", "中山路1号", "13700000001", "家庭");
		click(edit, R.id.button_save);
		waitFor(finished(edit));
		assertToast(edit, R.string.edit_address_success);
		// The manager reloads its list only after the save reply arrives, so the test polls
		// instead of checking at once.
		waitFor(rows(manager, 1));
		// This stored object is kept and read again after the edit, so the later receiver check
		// expects the server to change this object rather than replace it.
		JSONObject saved = ShopServer.addresses.values().iterator().next();
		assertEquals("中山路1号", saved.getString("address"));
		assertEquals(1, saved.getInt("isDefault"));

		// Row 0 is the only address, so tapping it opens the edit form for the saved entry.
		edit = openRow(manager, 0);
		assertEquals("张三", text(edit, R.id.editText_receiver));
		type(edit, R.id.editText_receiver, "李四");
		click(edit, R.id.button_save);
		waitFor(finished(edit));
		// Still one entry after the edit, so saving an existing address must update it rather than
		// add a second one.
		assertEquals(1, ShopServer.addresses.size());
		assertEquals("李四", saved.getString("acceptUserName"));

		edit = openRow(manager, 0);
		click(edit, R.id.button_delete_address);
		waitFor(finished(edit));
		assertToast(edit, R.string.delete_address_success);
		waitFor(rows(manager, 0));
		assertEquals(0, ShopServer.addresses.size());
	}

	@Test
	public void emptyFieldsRefusedAndNewAddressHasNoDelete() throws Exception {
		Activity edit = next(click(addresses(), R.id.button_add_address));
		int[] messages = { R.string.pls_input_receiver, R.string.pls_input_area, R.string.pls_input_receiver_address,
				R.string.pls_input_contact_method, R.string.pls_input_address_type };
		String[] values = { "张三", "大连", "中山路1号", "13700000001", "家庭" };
		// Round i fills the fields before i and leaves field i and the ones after it empty, so the
		// first empty field decides the toast. For example, i = 2 fills receiver and area but
		// leaves the address empty, and expects pls_input_receiver_address.
		for (int i = 0; i < messages.length; i++) {
			String[] v = new String[5];
			for (int j = 0; j < 5; j++)
				v[j] = j < i ? values[j] : "";
			fill(edit, v[0], v[1], v[2], v[3], v[4]);
			assertToast(click(edit, R.id.button_save), messages[i]);
		}
		// On a form for a new address, delete is expected to do nothing: the last toast stays the
		// address-type prompt from the loop and the form stays open.
		click(edit, R.id.button_delete_address);
		// Gives any request the delete might have sent time to answer before the checks.
		settle(300);
		assertToast(edit, R.string.pls_input_address_type);
		assertTrue(!edit.isFinishing());
		assertEquals(0, ShopServer.addresses.size());
	}

	@Test
	public void orderPicksAnAddress() throws Exception {
		Activity edit = next(click(addresses(), R.id.button_add_address));
		fill(edit, "张三", "大连", "中山路1号", "13700000001", "家庭");
		click(edit, R.id.button_save);
		waitFor(finished(edit));
		// as the order screen's receiver row starts it
		Activity picker = launch(new Intent(RuntimeEnvironment.getApplication(), AddressManagerActivity.class)
				.putExtra("selectAddress", 1));
		waitFor(rows(picker, 1));
		ListView list = (ListView) picker.findViewById(R.id.listView_address);
		// In select mode, tapping a row is expected to return it as the result instead of opening
		// the edit form.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		GoodsDetail picked = (GoodsDetail) shadowOf(picker).getResultIntent().getSerializableExtra("address");
		assertEquals("中山路1号", picked.getAddress());
		// The returned id must be the server's key for the one stored address.
		assertEquals(ShopServer.addresses.keySet().iterator().next().intValue(), picked.getAddressId());
	}

	@Test
	public void savingANonDefaultAddressKeepsItNonDefault() throws Exception {
		Activity manager = addresses();
		// The first address keeps the default state that a new form starts with; on the second one
		// the default picture is tapped, which turns it off.
		for (int i = 0; i < 2; i++) {
			Activity edit = next(click(manager, R.id.button_add_address));
			fill(edit, "张三" + i, "大连", "中山路1号", "13700000001", "家庭");
			if (i == 1)
				click(edit, R.id.imageView_set_default_address);
			click(edit, R.id.button_save);
			waitFor(finished(edit));
		}
		waitFor(rows(manager, 2));
		// Row 1 is expected to be the second address. It is saved unchanged, and afterwards only
		// the first must still be the default.
		Activity edit = openRow(manager, 1);
		assertEquals("张三1", text(edit, R.id.editText_receiver));
		click(edit, R.id.button_save);
		waitFor(finished(edit));
		for (JSONObject a : ShopServer.addresses.values())
			assertEquals(a.getString("acceptUserName").equals("张三0") ? 1 : 0, a.getInt("isDefault"));
	}

	private Activity openRow(Activity manager, int position) throws Exception {
		ListView list = (ListView) manager.findViewById(R.id.listView_address);
		list.performItemClick(list.getChildAt(position), position, 0);
		return next(manager);
	}

	private static void fill(Activity edit, String receiver, String area, String address, String contact, String kind) {
		type(edit, R.id.editText_receiver, receiver);
		type(edit, R.id.editText_area_select, area);
		type(edit, R.id.editText_receiver_address, address);
		type(edit, R.id.editText_contact_method, contact);
		type(edit, R.id.editText_address_type, kind);
	}

	private static Callable<Boolean> rows(final Activity manager, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) manager.findViewById(R.id.listView_address);
				// Measuring and laying out the list creates its row views, which openRow later
				// reads with getChildAt; without a layout those children would not exist.
				list.measure(0, 0);
				list.layout(0, 0, 480, 800);
				return list.getAdapter().getCount() == count;
			}
		};
	}

	/** Logs the seed account in from My Market (once), then opens its address row. */
	private Activity addresses() throws Exception {
		// Only the first call starts the app and logs in; later calls reuse the main screen and go
		// straight to the address row.
		if (main == null) {
			main = startApp();
			logIn(main, AccountTest.SELLER, "seller123");
		}
		return next(click(main, R.id.relativeLayout_address_manager));
	}
}
