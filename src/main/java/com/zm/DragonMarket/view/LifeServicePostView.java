/*
 * Runs a form for posting a life-service listing with up to four pictures. Tapping a picture slot
 * opens homepageFragment's popup, and the chosen bitmap comes back as a broadcast that fills the
 * slot tapped last. Submitting checks the five text fields, then uploads the pictures one at a
 * time. Each upload-complete broadcast records the returned path and starts the next upload, and
 * after the last one a Shop with comma-joined paths is posted. A successful post broadcasts
 * "lcdj_show_changed". setHomepageFragment must be called before any slot is tapped, and release()
 * unregisters the receiver.
 */
package com.zm.DragonMarket.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.DragonMarket.Fragment.HomepageFragment;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.callback.ResultListener;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.model.ThumbnailItem;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class LifeServicePostView extends BaseViewParent implements View.OnClickListener {
	private ImageView backButton;
	private ImageView pictureView1;
	private ImageView pictureView2;
	private ImageView pictureView3;
	private ImageView pictureView4;

	private Button postButton;
	private EditText goodsNameField;
	private EditText goodsDescField;
	private EditText contactsField;
	private EditText addressField;
	private EditText phoneField;
	/**
	 * Holds ThumbnailItems in slot order: item i is shown in pictureView(i+1) and is the i-th one
	 * uploaded.
	 */
	private List pictures = new ArrayList();
	/**
	 * Index 0 to 3 of the picture view tapped last. It decides where the next selected picture is
	 * stored.
	 */
	private int selectedSlot = 0;
	private HomepageFragment homepageFragment;
	/**
	 * Index of the picture whose upload is in flight. submit() resets it and each successful
	 * upload advances it.
	 */
	private int uploadIndex;

	public LifeServicePostView(Activity activity, final ResultListener resultListener, final int layoutId) {
		super(activity, resultListener, layoutId);

		backButton = (ImageView) rootView.findViewById(R.id.imageView_back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		selectedSlot = 0;
		initViews();
		initHints();
	}

	private void initViews() {
		pictureView1 = (ImageView) rootView.findViewById(R.id.imageView_add_1);
		pictureView2 = (ImageView) rootView.findViewById(R.id.imageView_add_2);
		pictureView3 = (ImageView) rootView.findViewById(R.id.imageView_add_3);
		pictureView4 = (ImageView) rootView.findViewById(R.id.imageView_add_4);

		pictureView1.setOnClickListener(this);
		pictureView2.setOnClickListener(this);
		pictureView3.setOnClickListener(this);
		pictureView4.setOnClickListener(this);

		backButton = (ImageView) rootView.findViewById(R.id.imageView_back);
		goodsNameField = (EditText) rootView.findViewById(R.id.editText_goods_name);
		goodsDescField = (EditText) rootView.findViewById(R.id.editText_goods_desc);
		contactsField = (EditText) rootView.findViewById(R.id.editText_contacts);
		addressField = (EditText) rootView.findViewById(R.id.editText_address);
		phoneField = (EditText) rootView.findViewById(R.id.editText_phone);

		postButton = (Button) rootView.findViewById(R.id.button_post);
		postButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// One receiver covers picture selection, upload results and the post result. It is
		// registered on the activity and unregistered in release().
		IntentFilter filter = new IntentFilter("lcdj_complaint_picture_selected");
		filter.addAction("lcdj_life_service_upload_image_complete");
		filter.addAction("lcdj_post_life_service_complete");
		activity.registerReceiver(receiver, filter);

		// When fillTestData is set, every field is prefilled so checkInput passes without typing.
		if (AppConfig.fillTestData) {
			goodsNameField.setText("goods name");
			goodsDescField.setText("goods desc");
			contactsField.setText("contacts");
			addressField.setText("address");
			phoneField.setText("phone");
		}
	}

	/**
	 * Relabels the shared goods form with life-service texts. It must run after initViews because
	 * it uses goodsNameField.
	 */
	private void initHints() {
		TextView textView = (TextView) rootView.findViewById(R.id.textView_title);
		textView.setText(R.string.post_life_service);

		textView = (TextView) rootView.findViewById(R.id.textView_goods_name);
		textView.setText(R.string.life_service_name_title);
		textView = (TextView) rootView.findViewById(R.id.textView_goods_desc);
		textView.setText(R.string.life_service_desc_title);
		goodsNameField.setHint(R.string.hint_life_service_name);
		goodsDescField.setHint(R.string.hint_life_service_desc);
	}

	@Override
	public void release() {

		activity.unregisterReceiver(receiver);
		// Drops each item's bitmap and view references before the list is emptied.
		for (int i = 0; i < pictures.size(); i++) {
			ThumbnailItem item = (ThumbnailItem) pictures.get(i);
			item.setThumbnail(null);
			item.setView(null);
		}
		pictures.clear();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imageView_back) {
			listener.onAction(10000);
		} else if (view.getId() == R.id.imageView_add_1) {
			// The slot is set before the popup opens, so the picture that comes back lands in this
			// slot.
			selectedSlot = 0;
			pickImage(view);
		} else if (view.getId() == R.id.imageView_add_2) {
			selectedSlot = 1;
			pickImage(view);
		} else if (view.getId() == R.id.imageView_add_3) {
			selectedSlot = 2;
			pickImage(view);
		} else if (view.getId() == R.id.imageView_add_4) {
			selectedSlot = 3;
			pickImage(view);
		} else if (view.getId() == R.id.button_post) {
			submit();
		}
	}

	public void setHomepageFragment(HomepageFragment homepageFragment) {
		this.homepageFragment = homepageFragment;
	}

	private void pickImage(View view) {
		// Anchors the popup to the tapped view. homepageFragment stays null until
		// setHomepageFragment is called.
		homepageFragment.showPopup(view);
	}

	private void refreshPictures() {

		// Only the first pictures.size() views are updated. Views without a stored picture keep
		// whatever image they show.
		for (int i = 0; i < pictures.size(); i++) {
			ThumbnailItem item = (ThumbnailItem) pictures.get(i);
			switch (i) {
			case 0:
				pictureView1.setImageBitmap(item.getThumbnail());
				break;
			case 1:
				pictureView2.setImageBitmap(item.getThumbnail());
				break;
			case 2:
				pictureView3.setImageBitmap(item.getThumbnail());
				break;
			case 3:
				pictureView4.setImageBitmap(item.getThumbnail());
				break;
			}
		}
	}

	private boolean checkInput() {
		String goodsName = goodsNameField.getText().toString();
		String description = goodsDescField.getText().toString();
		String contacts = contactsField.getText().toString();
		String address = addressField.getText().toString();
		String phone = phoneField.getText().toString();

		// All five text fields are required and pictures are not checked. Text made only of spaces
		// still counts as filled.
		if (goodsName == null || goodsName.length() == 0 || description == null || description.length() == 0 || contacts == null
				|| contacts.length() == 0 || address == null || address.length() == 0 || phone == null || phone.length() == 0) {
			return false;
		}

		return true;
	}

	private void submit() {
		// Reset before validation so every submit uploads from the first picture.
		uploadIndex = 0;
		if (!checkInput()) {
			DialogHelper.showToast(context, R.string.pls_select_pic_or_input);
		} else {
			DialogHelper.showProgress(context, R.string.waiting);
			// Starts the chain: only picture 0 is sent here, and onReceive sends the rest.
			if (pictures.size() > 0) {
				// pictures are uploaded one after another; the post is sent after the last one
				PsApplication.instance.getSession()
						.uploadFile(((ThumbnailItem) pictures.get(uploadIndex)).getName(), ((ThumbnailItem) pictures.get(uploadIndex)).getThumbnail(), 0,
								131);
			} else {
				// no pictures to upload, post directly
				postGoods();
			}

		}
	}

	/**
	 * Example: items with paths "a.jpg", null and "b.jpg" give "a.jpg,b.jpg". Items with an empty
	 * path are skipped, no comma comes first, and images stays unset if none have a path.
	 */
	private void postGoods() {
		Shop goods = new Shop();

		if (pictures != null && pictures.size() > 0) {
			StringBuffer paths = new StringBuffer();
			for (int index = 0; index < pictures.size(); index++) {
				ThumbnailItem item = (ThumbnailItem) pictures.get(index);
				if (item.getPath() == null || item.getPath().length() <= 0) {
					continue;
				}

				if (paths.length() > 0) {
					paths.append(",");
				}
				paths.append(item.getPath());
			}

			if (paths.length() > 0) {
				goods.setImages(paths.toString());
			}
		}

		goods.setUserId(AppConfig.userId);
		goods.setGoodsName(goodsNameField.getText().toString());
		goods.setGoodsDesc(goodsDescField.getText().toString());
		goods.setContacts(contactsField.getText().toString());
		goods.setAddress(addressField.getText().toString());
		goods.setPhone(phoneField.getText().toString());
		goods.setItemType(2);
		PsApplication.instance.getSession().postGoodsUpdate(goods);
	}

	@Override
	protected void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("lcdj_complaint_picture_selected")) {
			// The bitmap extra "data" is preferred. Without it, the file named in "fileName" is
			// decoded.
			Bitmap bmp = intent.getParcelableExtra("data");
			if (bmp == null) {
				bmp = BitmapFactory.decodeFile(intent.getStringExtra("fileName"));
			}
			ThumbnailItem item = new ThumbnailItem();
			item.setThumbnail(bmp);
			// Example: with two pictures stored and the fourth view tapped (slot 3), 3 < 2 is
			// false, so the picture is appended at index 2 and shows in pictureView3. Tapping the
			// first view (slot 0) replaces item 0.
			if (selectedSlot < pictures.size()) {
				pictures.set(selectedSlot, item);
			} else {
				pictures.add(item);
			}
			refreshPictures();
		} else if (intent.getAction().equals("lcdj_life_service_upload_image_complete")) {
			byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.RESULT_KEY);
			ApiResult result = PacketFactory.newResponseDecoder().parseUploadedImage(data);
			// A failed upload closes the dialog and stops the chain, so the remaining pictures are
			// not sent and nothing is posted.
			if (result.getCode() != 200) {
				DialogHelper.dismissProgress();
				if (result.getMessage() != null && result.getMessage().length() > 0) {
					DialogHelper.showCustomToast(this.context, result.getMessage());
				} else {
					DialogHelper.showToast(this.context, R.string.upload_picture_failed);
				}
			} else {
				ThumbnailItem item = (ThumbnailItem) result.getData();
				((ThumbnailItem) pictures.get(uploadIndex)).setPath(item.getPath());

				// Example: with three pictures, successes at index 0 and 1 send the next upload,
				// and success at index 2 (2 >= 2) posts the listing.
				if (uploadIndex >= pictures.size() - 1) {
					postGoods();
				} else {
					uploadIndex++;
					PsApplication.instance
							.getSession()
							.uploadFile(((ThumbnailItem) pictures.get(uploadIndex)).getName(), ((ThumbnailItem) pictures.get(uploadIndex)).getThumbnail(), 0,
									131);
				}

			}

		} else if (intent.getAction().equals("lcdj_post_life_service_complete")) {
			// Closes the dialog opened in submit(), which stayed open across the whole upload and
			// post chain.
			DialogHelper.dismissProgress();
			byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.RESULT_KEY);
			ApiResult result = PacketFactory.newResponseDecoder().parseStatus(data);
			if (result != null && result.getCode() == 200) {
				Intent requestIntent = new Intent("lcdj_show_changed");
				// setPackage keeps the notice inside this app.
				requestIntent.setPackage(this.context.getPackageName());
				this.context.sendBroadcast(requestIntent);
			} else {
				if (result != null && result.getMessage() != null && result.getMessage().length() > 0) {
					DialogHelper.showCustomToast(this.context, result.getMessage());
				} else {
					DialogHelper.showToast(this.context, R.string.post_failed);
				}
			}

		}
	}

}
