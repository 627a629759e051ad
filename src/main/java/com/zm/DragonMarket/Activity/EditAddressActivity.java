/*
 * Creates or edits one delivery address, sends it to the session, then waits for the result
 * broadcast. initViews takes a GoodsDetail from the "address" extra, or builds a new one with
 * address id -1, and fills the fields from it. Save validates the fields and copies them back
 * before calling updateAddress; delete calls deleteAddress, but only for stored addresses.
 * handleBroadcast decodes the reply, shows a toast, and on success rebroadcasts the change inside
 * the app package and finishes.
 */
package com.zm.DragonMarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.GoodsDetail;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.DialogHelper;

public class EditAddressActivity extends BaseActivity {

	private ImageView backImage;

	private Button deleteButton;
	private Button saveButton;

	private EditText receiverEdit;
	private EditText areaEdit;
	private EditText addressEdit;
	private EditText contactEdit;
	private EditText addressTypeEdit;

	/**
	 * The address being edited; an address id below 0 marks one the server has not stored yet.
	 */
	private GoodsDetail address;

	private ImageView defaultImage;

	/**
	 * Tracks the default toggle; it is saved as 1 or 0 in the address's isDefault field.
	 */
	private boolean isDefault;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_address);
		backImage = (ImageView) findViewById(R.id.imageView_back);
		deleteButton = (Button) findViewById(R.id.button_delete_address);
		saveButton = (Button) findViewById(R.id.button_save);

		receiverEdit = (EditText) findViewById(R.id.editText_receiver);
		areaEdit = (EditText) findViewById(R.id.editText_area_select);
		addressEdit = (EditText) findViewById(R.id.editText_receiver_address);
		contactEdit = (EditText) findViewById(R.id.editText_contact_method);
		addressTypeEdit = (EditText) findViewById(R.id.editText_address_type);
		defaultImage = (ImageView) findViewById(R.id.imageView_set_default_address);

		backImage.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		defaultImage.setOnClickListener(this);

		// 默认为true
		isDefault = true;

		IntentFilter filter = new IntentFilter(
				"lcdj_update_address_complete");
		// One receiver handles both the update reply and the delete reply, and handleBroadcast
		// tells them apart by action.
		filter.addAction("lcdj_delet_eaddress_complete");
		registerReceiver(receiver, filter);

		address = (GoodsDetail) getIntent().getSerializableExtra("address");
		if (address == null) {
			address = new GoodsDetail();
			address.setAddressId(-1);
			// With AppConfig.fillTestData on, a new address starts out with sample values and
			// marked as default.
			if (AppConfig.fillTestData) {
				address.setAcceptUserName("张老三");
				address.setArea("大连");
				address.setAddress("示例小区");
				address.setContact("10086");
				address.setContactType("家庭");

				address.setIsDefault(1);
			}
		} else if (address.getIsDefault() != 1) {
			isDefault = false;
			defaultImage.setImageResource(R.drawable.bg_default_uncheck);
		}
		fillFields();
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onClickView(View v) {
		if (v.getId() == R.id.imageView_back) {
			finish();
		} else if (v.getId() == R.id.button_delete_address) {
			// An unstored address (id below 0) has nothing to delete, so the button does nothing.
			if (address.getAddressId() >= 0) {
				deleteAddress();
			}
		} else if (v.getId() == R.id.button_save) {
			if (validateInput()) {
				saveAddress();
			}
		} else if (v.getId() == R.id.imageView_set_default_address) {
			// Only flips the flag and the image; the value reaches the address when it is saved.
			isDefault = !isDefault;
			if (isDefault) {
				defaultImage.setImageResource(R.drawable.bg_default_check);
			} else {
				defaultImage.setImageResource(R.drawable.bg_default_uncheck);
			}
		}
	}

	private void deleteAddress() {
		DialogHelper.showProgress(this, R.string.waiting);
		PsApplication.instance.getSession().deleteAddress(
				address.getAddressId());
	}

	private void saveAddress() {
		// The progress dialog stays open until handleBroadcast closes it on the server reply.
		DialogHelper.showProgress(this, R.string.waiting);
		if (receiverEdit.getText().toString() != null) {
			address.setAcceptUserName(receiverEdit.getText().toString());
		} else {
			address.setAcceptUserName("");
		}
		if (areaEdit.getText().toString() != null) {
			address.setArea(areaEdit.getText().toString());
		} else {
			address.setArea("");
		}
		if (addressEdit.getText().toString() != null) {
			address.setAddress(addressEdit.getText().toString());
		} else {
			address.setAddress("");
		}
		if (contactEdit.getText().toString() != null) {
			address.setContact(contactEdit.getText().toString());
		} else {
			address.setContact("");
		}
		if (addressTypeEdit.getText().toString() != null) {
			address.setContactType(addressTypeEdit.getText().toString());
		} else {
			address.setContactType("");
		}
		// isDefault maps to 1 or 0, and the session call that follows sends the whole updated
		// object.
		if (isDefault) {
			address.setIsDefault(1);
		} else {
			address.setIsDefault(0);
		}
		PsApplication.instance.getSession().updateAddress(
				address);
	}

	private void fillFields() {
		receiverEdit.setText(address.getAcceptUserName());
		areaEdit.setText(address.getArea());
		addressEdit.setText(address.getAddress());
		contactEdit.setText(address.getContact());
		addressTypeEdit.setText(address.getContactType());
	}

	private boolean validateInput() {
		String receiverText = receiverEdit.getText().toString();
		String areaText = areaEdit.getText().toString();
		String addressText = addressEdit.getText().toString();
		String contactText = contactEdit.getText().toString();
		String addressType = addressTypeEdit.getText().toString();

		// Fields are checked in screen order and only the first empty one is reported; for
		// example, an empty area with a filled receiver shows the area prompt.
		if (receiverText == null || receiverText.length() == 0) {
			DialogHelper.showToast(EditAddressActivity.this,
					R.string.pls_input_receiver);
		} else if (areaText == null || areaText.length() == 0) {
			DialogHelper.showToast(EditAddressActivity.this,
					R.string.pls_input_area);
		} else if (addressText == null || addressText.length() == 0) {
			DialogHelper.showToast(EditAddressActivity.this,
					R.string.pls_input_receiver_address);
		} else if (contactText == null || contactText.length() == 0) {
			DialogHelper.showToast(EditAddressActivity.this,
					R.string.pls_input_contact_method);
		} else if (addressType == null || addressType.length() == 0) {
			DialogHelper.showToast(EditAddressActivity.this,
					R.string.pls_input_address_type);
		} else {
			return true;
		}

		return false;
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		// Any broadcast that reaches this receiver closes the progress dialog, whatever its
		// action.
		DialogHelper.dismissProgress();

		if ("lcdj_update_address_complete".equals(intent.getAction())) {
			DialogHelper.dismissProgress();
			byte[] resultBytes = intent
					.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			ApiResult result = PacketFactory.newResponseDecoder()
					.parseUpdatedAddress(resultBytes);
			if (result != null && result.getCode() == 200) {
				// On update success, a non-empty server message brings up the generic success
				// toast rather than the message text, unlike the delete branch.
				if (result.getMessage() != null && result.getMessage().length() > 0) {
					DialogHelper.showSuccessToast(EditAddressActivity.this);
				} else {
					DialogHelper.showToast(EditAddressActivity.this,
							R.string.edit_address_success);
				}

				// A new address takes its id from the returned data, so the notify broadcast
				// carries the stored id instead of -1.
				if (address.getAddressId() < 0) {
					// 更新地址时，保存刚生成的addressID
					GoodsDetail rAddress = (GoodsDetail) result.getData();
					address.setAddressId(rAddress.getAddressId());
				}

				Intent newIntent = new Intent(
						"lcdj_update_eaddress_notify");
				// setPackage limits the notify broadcast to receivers inside this app.
				newIntent.setPackage(getPackageName());
				newIntent.putExtra("address", address);
				sendBroadcast(newIntent);

				finish();
			} else {
				// On failure, a server message is shown as it is, or else a fixed failure string,
				// and the screen stays open for another try.
				if (result != null && result.getMessage() != null
						&& result.getMessage().length() > 0) {
					DialogHelper.showCustomToast(EditAddressActivity.this,
							result.getMessage());
				} else {
					DialogHelper.showToast(EditAddressActivity.this,
							R.string.edit_address_failed);
				}
			}
		} else if ("lcdj_delet_eaddress_complete".equals(intent
				.getAction())) {
			DialogHelper.dismissProgress();
			byte[] resultBytes = intent
					.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			ApiResult result = PacketFactory.newResponseDecoder().parseStatus(resultBytes);
			if (result != null && result.getCode() == 200) {
				if (result.getMessage() != null && result.getMessage().length() > 0) {
					DialogHelper.showCustomToast(EditAddressActivity.this,
							result.getMessage());
				} else {
					DialogHelper.showToast(EditAddressActivity.this,
							R.string.delete_address_success);
				}
				Intent newIntent = new Intent(
						"lcdj_delet_eaddress_notify");
				newIntent.setPackage(getPackageName());
				// Listeners receive only the id of the deleted address.
				newIntent.putExtra("addressId", address.getAddressId());
				sendBroadcast(newIntent);

				finish();
			} else {
				if (result != null && result.getMessage() != null
						&& result.getMessage().length() > 0) {
					DialogHelper.showCustomToast(EditAddressActivity.this,
							result.getMessage());
				} else {
					DialogHelper.showToast(EditAddressActivity.this,
							R.string.delete_address_failed);
				}
			}

		}
	}
}
