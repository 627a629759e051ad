/*
 * Lets the user rate a purchased item with three five-star scores, free text and up to four
 * cropped photos, then sends the evaluation through the application session. On start it reads the
 * "transaction" extra and asks the server how many evaluations already exist for that goods id; a
 * positive count closes the screen. Submitting uploads the photos one at a time. Each upload's
 * completion broadcast starts the next one, and the evaluation is posted only after the last path
 * has come back. The photos list, uploadIndex and photoSlot are shared by the click handler, the
 * activity result callback and the broadcast handler.
 */
package com.zm.DragonMarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Product;
import com.zm.DragonMarket.model.SearchFilter;
import com.zm.DragonMarket.model.ThumbnailItem;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.CommonUtils;
import com.zm.DragonMarket.util.DialogHelper;
import com.zm.DragonMarket.util.PhotoPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EvaluateActivity extends BaseActivity {
	private ImageView backView;
	private EditText contentEdit;
	private ImageView goodsStar1;
	private ImageView goodsStar2;
	private ImageView goodsStar3;
	private ImageView goodsStar4;
	private ImageView goodsStar5;
	private ImageView serviceStar1;
	private ImageView serviceStar2;
	private ImageView serviceStar3;
	private ImageView serviceStar4;
	private ImageView serviceStar5;
	private ImageView wholeStar1;
	private ImageView wholeStar2;
	private ImageView wholeStar3;
	private ImageView wholeStar4;
	private ImageView wholeStar5;
	/**
	 * The three star lists hold each row's five views in order, so index j is star j+1; showStars
	 * and showBigStars depend on that order.
	 */
	private List goodsStars;
	private List serviceStars;
	private List wholeStarViews;
	private Button submitButton;
	
	private TextView titleView;
	
	private ImageView addPhotoView1;
	private ImageView addPhotoView2;
	private ImageView addPhotoView3;
	private ImageView addPhotoView4;
	private SearchFilter transaction;
	/**
	 * Each score starts at 5 and moves between 0 and 5 through the toggle methods. The values are
	 * sent unchanged in postEvaluate.
	 */
	private int goodsScore = 5;
	private int serviceScore = 5;
	private int wholeScore = 5;
	/**
	 * Holds ThumbnailItem entries in picture order. Entry i is previewed in the (i+1)th add-photo
	 * view and receives its server path from the upload chain.
	 */
	private List photos = new ArrayList();
	private PhotoPicker photoPicker;
	/**
	 * Index into photos of the upload currently in flight. It is reset to 0 on each submit and
	 * advanced by handleBroadcast.
	 */
	private int uploadIndex;
	/**
	 * Zero-based slot of the add-photo view tapped last. It is read when the crop result arrives
	 * to decide which entry to replace.
	 */
	private int photoSlot;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_evaluate);
		bindViews();
		// The extra supplies the goods id, name and seller id used by the count request and by
		// postEvaluate.
		transaction = (SearchFilter) this.getIntent().getSerializableExtra("transaction");
		if (transaction != null) {
		  this.titleView.setText(transaction.getGoodsName());
		}
		// Covers the three server replies this screen handles. It is registered before
		// requestEvaluates sends its request, and onDestroy unregisters it.
		IntentFilter filter = new IntentFilter("lcdj_upload_evaluate_image_complete");
		filter.addAction("lcdj_post_evaluate_complete");
		filter.addAction("lcdj_get_evaluate_count_complete");
		this.registerReceiver(receiver, filter);
		requestEvaluates();
	}

	private void requestEvaluates() {
		// The progress dialog stays up until the count reply reaches handleBroadcast, which
		// dismisses it.
		DialogHelper.showProgress(this, R.string.waiting);
		PsApplication.instance.getSession().getEvaluateCount(transaction.getGoodsId());
	}

	private void bindViews() {
		backView = (ImageView) this.findViewById(R.id.imageView_back);
		contentEdit = (EditText) this.findViewById(R.id.editText_evaluate_content);
		goodsStar1 = (ImageView) this
				.findViewById(R.id.imageView_goods_evaluate_1);
		goodsStar2 = (ImageView) this
				.findViewById(R.id.imageView_goods_evaluate_2);
		goodsStar3 = (ImageView) this
				.findViewById(R.id.imageView_goods_evaluate_3);
		goodsStar4 = (ImageView) this
				.findViewById(R.id.imageView_goods_evaluate_4);
		goodsStar5 = (ImageView) this
				.findViewById(R.id.imageView_goods_evaluate_5);
		serviceStar1 = (ImageView) this
				.findViewById(R.id.imageView_service_evaluate_1);
		serviceStar2 = (ImageView) this
				.findViewById(R.id.imageView_service_evaluate_2);
		serviceStar3 = (ImageView) this
				.findViewById(R.id.imageView_service_evaluate_3);
		serviceStar4 = (ImageView) this
				.findViewById(R.id.imageView_service_evaluate_4);
		serviceStar5 = (ImageView) this
				.findViewById(R.id.imageView_service_evaluate_5);
		wholeStar1 = (ImageView) this
				.findViewById(R.id.imageView_whole_evaluate_1);
		wholeStar2 = (ImageView) this
				.findViewById(R.id.imageView_whole_evaluate_2);
		wholeStar3 = (ImageView) this
				.findViewById(R.id.imageView_whole_evaluate_3);
		wholeStar4 = (ImageView) this
				.findViewById(R.id.imageView_whole_evaluate_4);
		wholeStar5 = (ImageView) this
				.findViewById(R.id.imageView_whole_evaluate_5);
		submitButton = (Button) this
				.findViewById(R.id.button_confirm_evaluate);
		titleView = (TextView) this
		.findViewById(R.id.textView_title);
		
		addPhotoView1 = (ImageView) this.findViewById(R.id.imageView_add_1);
		addPhotoView2 = (ImageView) this.findViewById(R.id.imageView_add_2);
		addPhotoView3 = (ImageView) this.findViewById(R.id.imageView_add_3);
		addPhotoView4 = (ImageView) this.findViewById(R.id.imageView_add_4);
		
		// The activity itself is the click listener for all twenty-one views: four photo slots,
		// back, fifteen stars and submit.
		addPhotoView1.setOnClickListener(this);
		addPhotoView2.setOnClickListener(this);
		addPhotoView3.setOnClickListener(this);
		addPhotoView4.setOnClickListener(this);		
		backView.setOnClickListener(this);
		goodsStar1.setOnClickListener(this);
		goodsStar2.setOnClickListener(this);
		goodsStar3.setOnClickListener(this);
		goodsStar4.setOnClickListener(this);
		goodsStar5.setOnClickListener(this);
		serviceStar1.setOnClickListener(this);
		serviceStar2.setOnClickListener(this);
		serviceStar3.setOnClickListener(this);
		serviceStar4.setOnClickListener(this);
		serviceStar5.setOnClickListener(this);
		wholeStar1.setOnClickListener(this);
		wholeStar2.setOnClickListener(this);
		wholeStar3.setOnClickListener(this);
		wholeStar4.setOnClickListener(this);
		wholeStar5.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		goodsStars = new ArrayList();
		serviceStars = new ArrayList();
		wholeStarViews = new ArrayList();
		goodsStars.add(goodsStar1);
		goodsStars.add(goodsStar2);
		goodsStars.add(goodsStar3);
		goodsStars.add(goodsStar4);
		goodsStars.add(goodsStar5);
		serviceStars.add(serviceStar1);
		serviceStars.add(serviceStar2);
		serviceStars.add(serviceStar3);
		serviceStars.add(serviceStar4);
		serviceStars.add(serviceStar5);
		wholeStarViews.add(wholeStar1);
		wholeStarViews.add(wholeStar2);
		wholeStarViews.add(wholeStar3);
		wholeStarViews.add(wholeStar4);
		wholeStarViews.add(wholeStar5);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the bitmap and view references held by each photo entry so they are not kept past
		// the activity.
		this.unregisterReceiver(receiver);
		for (int i = 0; i < photos.size(); i++) {
			((ThumbnailItem)photos.get(i)).setThumbnail(null);
			((ThumbnailItem)photos.get(i)).setView(null);
		}
		photos.clear();
	}

	@Override
	protected void onClickView(View v) {
		if (v.getId() == R.id.imageView_back) {
			this.finish();
		} else if (v.getId() == R.id.imageView_goods_evaluate_1) {
			toggleGoodsScore(1);
		} else if (v.getId() == R.id.imageView_goods_evaluate_2) {
			toggleGoodsScore(2);
		} else if (v.getId() == R.id.imageView_goods_evaluate_3) {
			toggleGoodsScore(3);
		} else if (v.getId() == R.id.imageView_goods_evaluate_4) {
			toggleGoodsScore(4);
		} else if (v.getId() == R.id.imageView_goods_evaluate_5) {
			toggleGoodsScore(5);
		} else if (v.getId() == R.id.imageView_service_evaluate_1) {
			toggleServiceScore(1);
		} else if (v.getId() == R.id.imageView_service_evaluate_2) {
			toggleServiceScore(2);
		} else if (v.getId() == R.id.imageView_service_evaluate_3) {
			toggleServiceScore(3);
		} else if (v.getId() == R.id.imageView_service_evaluate_4) {
			toggleServiceScore(4);
		} else if (v.getId() == R.id.imageView_service_evaluate_5) {
			toggleServiceScore(5);
		} else if (v.getId() == R.id.imageView_whole_evaluate_1) {
			toggleWholeScore(1);
		} else if (v.getId() == R.id.imageView_whole_evaluate_2) {
			toggleWholeScore(2);
		} else if (v.getId() == R.id.imageView_whole_evaluate_3) {
			toggleWholeScore(3);
		} else if (v.getId() == R.id.imageView_whole_evaluate_4) {
			toggleWholeScore(4);
		} else if (v.getId() == R.id.imageView_whole_evaluate_5) {
			toggleWholeScore(5);
		} else if (v.getId() == R.id.imageView_add_1) {
			photoSlot = 0;
			showPhotoPicker(v);
		} else if (v.getId() == R.id.imageView_add_2) {
			photoSlot = 1;
			showPhotoPicker(v);
		} else if (v.getId() == R.id.imageView_add_3) {
			photoSlot = 2;
			showPhotoPicker(v);
		} else if (v.getId() == R.id.imageView_add_4) {
			photoSlot = 3;
			showPhotoPicker(v);
		} else if (v.getId() == R.id.button_confirm_evaluate) {
			this.submitEvaluate();
		}
	}

	/**
	 * Tapping the star equal to the current score lowers the score by one; any other star sets the
	 * score to that star. With score 3, tapping 3 gives 2 and tapping 3 again gives 3; tapping 1
	 * at score 1 gives 0.
	 */
	private void toggleGoodsScore(int i) {
		if (i == this.goodsScore) {
			this.goodsScore--;
		} else {
			this.goodsScore = i;
		}
		this.showStars(this.goodsStars, this.goodsScore);
	}

	/**
	 * Same toggle rule as toggleGoodsScore, applied to the service row.
	 */
	private void toggleServiceScore(int i) {
		if (i == this.serviceScore) {
			this.serviceScore--;
		} else {
			this.serviceScore = i;
		}
		this.showStars(this.serviceStars, this.serviceScore);
	}

	/**
	 * Same toggle rule, but redrawn with the large star images.
	 */
	private void toggleWholeScore(int i) {
		if (i == this.wholeScore) {
			this.wholeScore--;
		} else {
			this.wholeScore = i;
		}
		this.showBigStars(this.wholeStarViews, this.wholeScore);
	}

	/**
	 * Marks the first i views as checked and the rest as blank. i = 0 clears the row, and i = 3
	 * checks indexes 0 to 2.
	 */
	private void showStars(List starViews, int i) {
		for (int j = 0; j < starViews.size(); j++) {
			if (j <= i - 1) {
				((ImageView) starViews.get(j))
						.setImageResource(R.drawable.star_check);
			} else {
				((ImageView) starViews.get(j))
						.setImageResource(R.drawable.star_blank);
			}
		}
	}

	/**
	 * Same fill rule as showStars, using the large drawables.
	 */
	private void showBigStars(List starViews, int i) {
		for (int j = 0; j < starViews.size(); j++) {
			if (j <= i - 1) {
				((ImageView) starViews.get(j))
						.setImageResource(R.drawable.star_check_big);
			} else {
				((ImageView) starViews.get(j))
						.setImageResource(R.drawable.star_blank_big);
			}
		}
	}
	
	/**
	 * The picker is created once and reused; only its anchor changes to the tapped slot.
	 */
	private void showPhotoPicker(View v) {
		if (photoPicker == null) {
			photoPicker = new PhotoPicker(this, this);
		}
		photoPicker.setAnchorView(v);
		photoPicker.show2();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, so a cancelled capture or crop leaves photos
		// untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3021: // 裁剪结果
				// The crop request sets return-data, so the bitmap normally arrives in the "data"
				// extra. Otherwise it is decoded from the file path the intent carries.
				Bitmap bmp = data.getParcelableExtra("data");
				if (null == bmp) {
					String path = CommonUtils.getPathFromIntent(this, data);
					bmp = BitmapFactory.decodeFile(path);
				}
				System.out.println(bmp);
				System.out.println("set new photo");
				ThumbnailItem item = new ThumbnailItem();
				item.setThumbnail(bmp);
				// An existing slot is replaced; otherwise the item is appended at the end. Tapping
				// the fourth view with no photos yet stores the item at index 0, so it previews in
				// the first view.
				if (photoSlot < photos.size()) {
					photos.set(photoSlot, item);
				} else {
					photos.add(item);
				}
				this.refreshPhotoPreviews();
				break;
			case 3023: // 裁剪照片文件
				// The picker's capture file is handed to the cropper, whose result returns here as
				// 3021.
				startPhotoCrop(photoPicker.photoFile);
				break;
			}
		}
	}
	
	private void refreshPhotoPreviews() {
		// Only the first four entries have a preview view; later indexes match no case and are not
		// shown.
		for (int i = 0; i < photos.size(); i++) {
			ThumbnailItem item = (ThumbnailItem)photos.get(i);
			switch (i) {
			case 0:
				addPhotoView1.setImageBitmap(item.getThumbnail());
				break;
			case 1:
				addPhotoView2.setImageBitmap(item.getThumbnail());
				break;	
			case 2:
				addPhotoView3.setImageBitmap(item.getThumbnail());
				break;	
			case 3:
				addPhotoView4.setImageBitmap(item.getThumbnail());
				break;	
			}
		}
	}
	
	public void startPhotoCrop(File photoFile) {
        Intent intent = null;
        // Any failure to build or start the crop activity, such as no app handling the crop
        // action, is reported with a long toast instead of propagating.
        try {
            intent = buildCropIntent(Uri.fromFile(photoFile));
            startActivityForResult(intent, 3021);
        } catch (Exception e) {
            Toast.makeText(this, R.string.photoPickerNotFoundText,
                    Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * Builds a square 1:1 crop request with an 80 by 80 output. return-data is set to true so the
	 * cropped bitmap comes back inside the result intent.
	 */
	public static Intent buildCropIntent(Uri fileUri) {
		final String ACTION_CROP = "com.android.camera.action.CROP";
		Intent cropIntent = new Intent(ACTION_CROP);
		cropIntent.setDataAndType(fileUri, "image/*");
		cropIntent.putExtra("crop", "true");
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", 80);
		cropIntent.putExtra("outputY", 80);
		cropIntent.putExtra("return-data", true);
		return cropIntent;
	}

	private boolean isFormValid() {
		return true;
	}

	private void submitEvaluate() {
		// uploadIndex is reset so each submit starts uploading from the first photo.
		uploadIndex = 0;
		if (!isFormValid()) {
			DialogHelper.showToast(this, R.string.pls_select_pic_or_input);
			return;
		}
		DialogHelper.showProgress(this, R.string.waiting);
		// With photos, only the first upload starts here; the rest are chained from
		// handleBroadcast, which calls postEvaluate after the last one. Without photos the
		// evaluation is posted at once.
		if (photos.size() > 0) {
			PsApplication.instance.getSession().uploadFile(((ThumbnailItem)photos.get(uploadIndex)).getName(), 
					((ThumbnailItem)photos.get(uploadIndex)).getThumbnail(), 0, 138);
		} else {
			this.postEvaluate();
		}
	}
	
	private void postEvaluate() {
		Product p = new Product();
		// Uploaded paths are joined with commas, skipping photos without a path; "a.jpg" and
		// "b.jpg" give "a.jpg,b.jpg". With no paths, picts is left unset.
		if (photos != null && photos.size() > 0) {
		  StringBuffer sb = new StringBuffer();
		  for (int i = 0; i < photos.size(); i++) {
			  ThumbnailItem item = (ThumbnailItem)photos.get(i);
			  if (item.getPath() != null && item.getPath().length() > 0) {
			    if (sb.length() > 0) sb.append(",");
			    sb.append(item.getPath());
			  }
		  }
		  if (sb.length() > 0) {
		    p.setPicts(sb.toString());
		  }
		}
		// Goods and seller come from the transaction extra. The evaluator is the user id held in
		// AppConfig, and the publish time is in milliseconds.
		p.setGoodsId(transaction.getGoodsId());
		p.setGoodsName(transaction.getGoodsName());
		p.setGoodsUserId(transaction.getGoodsUserId());
		p.setEvaluateUserId(AppConfig.userId);
		p.setPublishTime(System.currentTimeMillis());
		// goodsScore is written to both rating and goodsStarValue.
		p.setRating(goodsScore);
		p.setGoodsStarValue(goodsScore);
		p.setServiceStarValue(serviceScore);
		p.setWholeStarValue(wholeScore);
		p.setContent(this.contentEdit.getText().toString());
		PsApplication.instance.getSession().postEvaluate(p);
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		if (intent.getAction().equals("lcdj_upload_evaluate_image_complete")) {
			byte[] result = intent
					.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			ApiResult aResult = PacketFactory.newResponseDecoder()
					.parseUploadedImage(result);
			// On success the returned path is stored on the photo just uploaded. With three
			// photos, indexes 0 and 1 each start the next upload, and index 2, equal to size minus
			// 1, calls postEvaluate.
			if (aResult != null && aResult.getCode() == 200) {
				ThumbnailItem item = (ThumbnailItem)aResult.getData();
				((ThumbnailItem)this.photos.get(uploadIndex)).setPath(item.getPath());
				if (uploadIndex < this.photos.size() - 1) {
					uploadIndex++;
					PsApplication.instance.getSession().uploadFile(((ThumbnailItem)photos.get(uploadIndex)).getName(), 
							((ThumbnailItem)photos.get(uploadIndex)).getThumbnail(), 0, 138);
				} else {
				  this.postEvaluate();
				}
			} else {
				// A failed upload ends the chain and hides the progress dialog. Photos already
				// uploaded keep their paths, and a new submit starts again from index 0.
				DialogHelper.dismissProgress();
				if (aResult != null && aResult.getMessage() != null
						&& aResult.getMessage().length() > 0) {
					DialogHelper.showCustomToast(this, aResult.getMessage());
				} else {
					DialogHelper.showToast(this, R.string.upload_picture_failed);
				}
			}
		} else if (intent.getAction().equals("lcdj_post_evaluate_complete")) {
			// On success it sends the "lcdj_show_changed" broadcast and closes. On failure the
			// screen stays open so the user can submit again.
			DialogHelper.dismissProgress();
			byte[] result = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			ApiResult aResult = PacketFactory.newResponseDecoder().parseStatus(result);
			if (aResult != null && aResult.getCode() == 200) {
				DialogHelper.showSuccessToast(this);
				this.sendBroadcast(new Intent(
						"lcdj_show_changed"));
				this.finish();
			} else {
				if (aResult != null && aResult.getMessage() != null
						&& aResult.getMessage().length() > 0) {
					DialogHelper.showCustomToast(this, aResult.getMessage());
				} else {
					DialogHelper.showToast(this, R.string.post_failed);
				}
			}
		} else if (intent.getAction().equals("lcdj_get_evaluate_count_complete")) {
			  DialogHelper.dismissProgress();
			  byte[] result = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
			  ApiResult aResult = PacketFactory.newResponseDecoder().parseEvaluateCount(result);
			  if (aResult != null && aResult.getCode() == 200) {
				  int count = (Integer)aResult.getData();
				  // Any existing evaluation for this goods id closes the screen. A count of 0 or a
				  // failed reply leaves it open for a new evaluation.
				  if (count > 0) {
					  DialogHelper.showToast(this, R.string.have_evaluated);
					  this.finish();
				  }
			  }
		}
	}
}
