/*
 * Lets the user compose a post of text plus pictures and submit it as a Shop of item type 3.
 * Pictures come from PhotoPicker and are cropped to 80x80 thumbnails. On submit, the pictures are
 * uploaded one at a time through the session. Each lcdj_upload_image_complete broadcast stores the
 * returned server path on the current ThumbnailItem and starts the next upload; after the last
 * one, postShow sends the text with the joined paths. The lcdj_post_goods_complete broadcast ends
 * the flow, and uploadIndex is the cursor shared by submitPost and handleBroadcast.
 */
package com.zm.DragonMarket.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.zm.DragonMarket.Adapter.ImageGridAdapter;
import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.model.ThumbnailItem;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.CommonUtils;
import com.zm.DragonMarket.util.DialogHelper;
import com.zm.DragonMarket.util.PhotoPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostShowActivity extends BaseActivity {

	private EditText contentInput;
	private Button postButton, cancelButton;
	private GridView pictureGrid;
	private ImageGridAdapter pictureAdapter;

	/**
	 * Raw list of ThumbnailItem. Each item holds the cropped bitmap and the local name from the
	 * crop result, and after upload the server path that postShow joins.
	 */
	private List pictures;

	/**
	 * Position in pictures of the upload in flight. submitPost resets it to 0, and only a
	 * successful upload broadcast advances it.
	 */
	private int uploadIndex;

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_post_show1);

		contentInput = (EditText) findViewById(R.id.editText_show_content);
		postButton = (Button) findViewById(R.id.button_post);
		cancelButton = (Button) findViewById(R.id.button_cancel);
		pictureGrid = (GridView) findViewById(R.id.gridView_picture);

		postButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		pictures = new ArrayList();
		pictureAdapter = new ImageGridAdapter(this, pictures);
		pictureAdapter.setClickListener(this);
		pictureGrid.setAdapter(pictureAdapter);

		// Both actions are the replies to the session calls made in submitPost and postShow; the
		// receiver is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("lcdj_upload_image_complete");
		filter.addAction("lcdj_post_goods_complete");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onClickView(View v) {
		// The adapter's tiles also send clicks here; a tag of -1 marks the add-picture tile, which
		// opens the picker.
		Integer index = (Integer) v.getTag();
		if (v.getId() == R.id.button_post) {
			submitPost();
		} else if (v.getId() == R.id.button_cancel) {
			cancelPost();
		} else if (v.getTag() == Integer.valueOf(-1)) {
			showPhotoPicker();
		} else {
			index.intValue();
		}

	}

	/**
	 * Created lazily on the first add-tile click. Request 3023 reads its photoFile, so that result
	 * assumes the picker was already shown.
	 */
	private PhotoPicker photoPicker;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// For 3023 the intent data is not read; the file the picker wrote is handed on to be
			// cropped.
			case 3023:
				startPhotoCrop(photoPicker.photoFile);
				break;
			// 3021 is the crop request from startPhotoCrop. Because of return-data, the 80x80
			// bitmap arrives in the "data" extra.
			case 3021:
				Bitmap bitmap = data.getParcelableExtra("data");
				System.out.println(bitmap);
				System.out.println("set new photo");
				String path = CommonUtils.getPathFromIntent(this, data);
				ThumbnailItem item = new ThumbnailItem();
				item.setThumbnail(bitmap);
				item.setName(path);
				// The order pictures are added here is the order they are uploaded and joined
				// later.
				pictures.add(item);
				pictureAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	public void startPhotoCrop(File photoFile) {
		try {
			startActivityForResult(createCropIntent(Uri.fromFile(photoFile)),
					3021);
		} catch (Exception e) {
			Toast.makeText(PostShowActivity.this,
					R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Requests a square crop: aspect 1:1 and output 80 by 80 pixels, returned inline as a bitmap
	 * extra.
	 */
	public static android.content.Intent createCropIntent(Uri uri) {
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		return intent;
	}

	private void submitPost() {
		// Resetting here makes a repeated submit start again from the first picture.
		uploadIndex = 0;
		String text = contentInput.getText().toString();
		// A post with no pictures and empty text is refused; text alone or pictures alone is
		// accepted.
		if (pictures.size() == 0 && text.length() == 0) {
			DialogHelper.showToast(this, R.string.pls_select_pic_or_input);
		} else {
			DialogHelper.showProgress(this, R.string.waiting);
			// Only the first upload starts here; the rest are chained from handleBroadcast.
			if (pictures.size() > 0) {
				PsApplication.instance	.getSession().uploadFile(
						((ThumbnailItem) pictures.get(uploadIndex)).getName(),
						((ThumbnailItem) pictures.get(uploadIndex))
								.getThumbnail(), 0, 120);
			} else {
				postShow();
			}
		}
	}

	private void cancelPost() {
		finish();
	}

	private void showPhotoPicker() {
		if (photoPicker == null)
			photoPicker = new PhotoPicker(this, this);
		photoPicker.show();
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		if (intent.getAction().equals("lcdj_upload_image_complete")) {
			byte[] buffer = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			ApiResult result = PacketFactory.newResponseDecoder().parseUploadedImage(
					buffer);
			// Any code other than 200 stops the chain: later pictures are not uploaded and no post
			// is sent. The server message is preferred over the generic string.
			if (result.getCode() != 200) {
				DialogHelper.dismissProgress();
				if (result.getMessage() != null
						&& result.getMessage().length() > 0)
					DialogHelper.showCustomToast(this, result.getMessage());
				else
					DialogHelper.showToast(this, R.string.upload_picture_failed);
			} else {
				// On success the result data is a ThumbnailItem carrying the server path.
				ThumbnailItem item = (ThumbnailItem) result.getData();
				((ThumbnailItem) pictures.get(uploadIndex)).setPath(item
						.getPath());

				// With 3 pictures, indexes 0 and 1 each start the next upload, and index 2 (size -
				// 1) calls postShow.
				if (uploadIndex < pictures.size() - 1) {
					uploadIndex++;
					PsApplication.instance	.getSession().uploadFile(
							((ThumbnailItem) pictures.get(uploadIndex))
									.getName(),
							((ThumbnailItem) pictures.get(uploadIndex))
									.getThumbnail(), 0, 120);
				} else {
					postShow();
				}
			}
		} else if (intent.getAction().equals("lcdj_post_goods_complete")) {
			// The post is the last step, so the progress dialog closes whatever the outcome.
			DialogHelper.dismissProgress();
			byte[] buffer = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			ApiResult result = PacketFactory.newResponseDecoder()
					.parseStatus(buffer);
			if (result.getCode() == 200) {
				// Other screens learn of the new post through lcdj_show_changed before this one
				// closes.
				sendBroadcast(new Intent("lcdj_show_changed"));
				finish();
			} else {
				if (result.getMessage() != null
						&& result.getMessage().length() > 0)
					DialogHelper.showCustomToast(this, result.getMessage());
				else
					DialogHelper.showToast(this, R.string.post_failed);
			}
		}
	}

	/** Posts the show: its text and the uploaded picture paths, as item type 3. */
	private void postShow() {
		String contentText = contentInput.getText().toString();
		StringBuffer paths = new StringBuffer();
		// Paths are joined with commas and no trailing separator, so "a" and "b" give "a,b"; with
		// no pictures the string is empty.
		for (int i = 0; i < pictures.size(); i++) {
			if (paths.length() > 0)
				paths.append(",");
			paths.append(((ThumbnailItem) pictures.get(i)).getPath());
		}
		Shop show = new Shop();
		show.setGoodsDesc(contentText);
		show.setImages(paths.toString());
		show.setItemType(3);
		PsApplication.instance.getSession().postGoods(show);
	}

}
