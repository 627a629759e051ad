/*
 * Collects an order id, a shop name and up to four pictures, then submits a complaint through the
 * session. Pictures arrive by broadcast after HomepageFragment's popup is used. Submission is a
 * chain driven by broadcasts: each upload reply stores the returned path and starts the next
 * upload. After the last upload, postComplaint sends the paths joined by commas. The progress
 * dialog opened in submit stays up until an upload fails or the complaint reply arrives.
 */
package com.zm.DragonMarket.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zm.DragonMarket.Fragment.HomepageFragment;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.callback.ResultListener;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Banner;
import com.zm.DragonMarket.model.ThumbnailItem;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉：订单号、店铺名和最多4张图片；图片逐张上传后提交投诉。
 */
public class ComplaintView extends BaseViewParent implements View.OnClickListener {
	private ImageView[] pictureViews = new ImageView[4];
	private EditText orderIdField;
	private EditText shopNameField;
	/**
	 * ThumbnailItems in slot order. The list never has gaps, because a new picture always goes to
	 * the first free slot.
	 */
	private List pictures = new ArrayList();
	private int selectedSlot = 0;
	private HomepageFragment homepageFragment;
	/**
	 * Index into pictures of the upload in flight; it advances only when an upload reply succeeds.
	 */
	private int uploadIndex;

	public ComplaintView(Activity activity, ResultListener resultListener, int layoutId) {
		super(activity, resultListener, layoutId);

		pictureViews[0] = (ImageView) rootView.findViewById(R.id.imageView_add_1);
		pictureViews[1] = (ImageView) rootView.findViewById(R.id.imageView_add_2);
		pictureViews[2] = (ImageView) rootView.findViewById(R.id.imageView_add_3);
		pictureViews[3] = (ImageView) rootView.findViewById(R.id.imageView_add_4);
		for (int i = 0; i < pictureViews.length; i++) {
			pictureViews[i].setOnClickListener(this);
		}
		orderIdField = (EditText) rootView.findViewById(R.id.editText_order_id);
		shopNameField = (EditText) rootView.findViewById(R.id.editText_shop_name);
		rootView.findViewById(R.id.imageView_back).setOnClickListener(this);
		rootView.findViewById(R.id.button_post).setOnClickListener(this);

		IntentFilter filter = new IntentFilter("lcdj_complaint_picture_selected");
		filter.addAction("lcdj_complaint_upload_image_complete");
		filter.addAction("lcdj_post_complaint_complete");
		// The receiver stays registered until release, so release must be called once when the
		// panel goes away.
		activity.registerReceiver(receiver, filter);
	}

	@Override
	public void release() {
		activity.unregisterReceiver(receiver);
		pictures.clear();
	}

	public void setHomepageFragment(HomepageFragment homepageFragment) {
		this.homepageFragment = homepageFragment;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imageView_back) {
			// Back and a successful post both report 10000 to the listener.
			listener.onAction(10000);
		} else if (view.getId() == R.id.button_post) {
			submit();
		} else {
			for (int i = 0; i < pictureViews.length; i++) {
				// With two pictures held, touching the fourth view (i = 3) gives min(3, 2) = 2, so
				// the picture lands in the third view and the list stays gapless.
				if (view == pictureViews[i]) {
					// a new picture goes to the next free slot
					selectedSlot = Math.min(i, pictures.size());
					// Needs setHomepageFragment to have been called first; the popup anchors at
					// the touched view.
					homepageFragment.showPopup(view);
				}
			}
		}
	}

	private void submit() {
		// Both text fields are required, while pictures are optional.
		if (orderIdField.getText().length() == 0 || shopNameField.getText().length() == 0) {
			DialogHelper.showToast(context, R.string.pls_check_input);
			return;
		}
		DialogHelper.showProgress(context, R.string.waiting);
		// Restarting at 0 means a resubmit after a failed upload uploads every picture again.
		uploadIndex = 0;
		if (pictures.size() > 0) {
			uploadPicture();
		} else {
			postComplaint();
		}
	}

	private void uploadPicture() {
		ThumbnailItem item = (ThumbnailItem) pictures.get(uploadIndex);
		// Sends only the current picture. The next step happens in onReceive when the upload reply
		// broadcast arrives.
		PsApplication.instance.getSession().uploadFile(item.getName(), item.getThumbnail(), 0, 129);
	}

	private void postComplaint() {
		StringBuffer images = new StringBuffer();
		for (int i = 0; i < pictures.size(); i++) {
			if (images.length() > 0) {
				images.append(",");
			}
			// Paths are joined by commas in slot order: "a.jpg" and "b.jpg" give "a.jpg,b.jpg",
			// and no pictures give an empty string.
			images.append(((ThumbnailItem) pictures.get(i)).getPath());
		}
		Banner complaint = new Banner();
		complaint.setOrderId(orderIdField.getText().toString());
		complaint.setShopName(shopNameField.getText().toString());
		complaint.setImages(images.toString());
		PsApplication.instance.getSession().postComplaint(complaint);
	}

	@Override
	protected void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("lcdj_complaint_picture_selected")) {
			// A cropped gallery pick arrives as the "data" bitmap; otherwise the picture is
			// decoded from the file named in "fileName".
			Bitmap bmp = intent.getParcelableExtra("data");
			if (bmp == null) {
				bmp = BitmapFactory.decodeFile(intent.getStringExtra("fileName"));
			}
			ThumbnailItem item = new ThumbnailItem();
			item.setThumbnail(bmp);
			// A touched slot that is already filled is replaced in place. Otherwise the picture is
			// appended, and its index then equals selectedSlot.
			if (selectedSlot < pictures.size()) {
				pictures.set(selectedSlot, item);
			} else {
				pictures.add(item);
			}
			pictureViews[selectedSlot].setImageBitmap(bmp);
		} else if (intent.getAction().equals("lcdj_complaint_upload_image_complete")) {
			ApiResult result = PacketFactory.newResponseDecoder().parseUploadedImage(
					intent.getByteArrayExtra(AppConfig.ResultKeys.RESULT_KEY));
			// A failed or unreadable reply stops the chain and closes the dialog. Paths already
			// stored stay on their items.
			if (result == null || result.getCode() != 200) {
				DialogHelper.dismissProgress();
				if (result != null && result.getMessage() != null && result.getMessage().length() > 0) {
					DialogHelper.showCustomToast(this.context, result.getMessage());
				} else {
					DialogHelper.showToast(this.context, R.string.upload_picture_failed);
				}
			} else {
				ThumbnailItem item = (ThumbnailItem) result.getData();
				((ThumbnailItem) pictures.get(uploadIndex)).setPath(item.getPath());
				uploadIndex++;
				if (uploadIndex < pictures.size()) {
					uploadPicture();
				} else {
					postComplaint();
				}
			}
		} else if (intent.getAction().equals("lcdj_post_complaint_complete")) {
			// The dialog closes on any reply, but the panel closes only on code 200.
			DialogHelper.dismissProgress();
			ApiResult result = PacketFactory.newResponseDecoder().parseStatus(
					intent.getByteArrayExtra(AppConfig.ResultKeys.RESULT_KEY));
			if (result != null && result.getCode() == 200) {
				DialogHelper.showToast(this.context, R.string.post_success);
				listener.onAction(10000);
			} else if (result != null && result.getMessage() != null && result.getMessage().length() > 0) {
				DialogHelper.showCustomToast(this.context, result.getMessage());
			} else {
				DialogHelper.showToast(this.context, R.string.post_failed);
			}
		}
	}
}
