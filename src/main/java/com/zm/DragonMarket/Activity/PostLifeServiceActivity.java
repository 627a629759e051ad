/*
 * Lets a user create or edit a listing, either a life service or goods, with up to four photos and
 * five required text fields, then sends it through the application session. initViews picks the
 * mode from the optional "goods" extra, binds the views and registers for the broadcast actions
 * that handleBroadcast answers. Photos from the picker or the crop activity go into imageList by
 * slot. On submit they are uploaded one at a time, each upload-complete broadcast starting the
 * next, and the listing is posted after the last one. The submit methods and the broadcast handler
 * share the uploadIndex cursor and imageList, and a successful post-complete broadcast closes the
 * screen.
 */
package com.zm.DragonMarket.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class PostLifeServiceActivity extends BaseActivity implements OnClickListener, OnFocusChangeListener{

	private ImageView addImage1;
	private ImageView addImage2;
	private ImageView addImage3;
	private ImageView addImage4;
	
	/**
	 * Slot the user last tapped, 0 to 3. A newly picked or cropped image replaces the item at this
	 * index, or is appended when the list is shorter.
	 */
	private int currentImageIndex;
	/**
	 * Index in imageList of the image whose upload is in flight. The goods flow sets it to
	 * imageList.size() to mean that no image is left to upload.
	 */
	private int uploadIndex;
	
	/**
	 * ThumbnailItem entries in slot order. An entry with a non-empty url is already on the server,
	 * and its bitmap may still be null while it downloads.
	 */
	private List imageList = new ArrayList();
    private PhotoPicker imagePicker;
    
    private EditText goodsNameEdit;
    private EditText goodsDescEdit;
    private EditText contactsEdit;
    private EditText addressEdit;
    private EditText phoneEdit;
    private EditText amountEdit;
    private Button postButton;
    /**
     * Built on first use by showStylePopup and reused after that.
     */
    PopupWindow stylePopup;
    private EditText styleInputEdit;
    Button styleButton;
    
    private RelativeLayout styleLayout;
    private TextView styleLabel;
    private TextView postTypeText;
    private TextView postTypeServiceText;
    private Button postTypeButton;
    /**
     * The listing passed in the "goods" extra when editing. It is null when creating, which is
     * treated the same as a life service (item type 2).
     */
    private Shop editingGoods;
    private ImageView backImage;
    
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_post_goods);
		backImage=(ImageView) this.findViewById(R.id.imageView_back);	
		backImage.setOnClickListener(this);
		backImage.setVisibility(View.VISIBLE);
		amountEdit=(EditText) this.findViewById(R.id.editText_amount);
		styleButton=(Button) this.findViewById(R.id.button_select_style);
		
		postTypeText=(TextView) this.findViewById(R.id.textView_post_type);
		postTypeServiceText=(TextView) this.findViewById(R.id.textView_post_type_service);
		postTypeButton=(Button) this.findViewById(R.id.button_select_post_type);
		styleButton.setOnClickListener(this);
		
		
		if(this.getIntent().hasExtra("goods")){
			editingGoods=(Shop) this.getIntent().getSerializableExtra("goods");
		}
		currentImageIndex=0;
		
		// bindImageViews must run before setupLifeServiceLabels and the edit fill below, because
		// both use the EditTexts it looks up.
		bindImageViews();
		if(editingGoods==null || editingGoods.getItemType()==2){
			setupLifeServiceLabels();
		}
		
		if(editingGoods!=null){
			goodsNameEdit.setText(editingGoods.getGoodsName());
	    	goodsDescEdit.setText(editingGoods.getGoodsDesc());
	    	contactsEdit.setText(editingGoods.getContacts());
	    	addressEdit.setText(editingGoods.getAddress());
	    	phoneEdit.setText(editingGoods.getPhone());
	    	// The price is shown as text, so 12.5 becomes "12.5", and postGoods parses it back
	    	// when submitting.
	    	amountEdit.setText(""+editingGoods.getPrice());
	    	styleButton.setText(editingGoods.getStyle());
	    	
	    	// In edit mode the type cannot be changed: the select button is hidden and only the
	    	// label matching the edited item's type is shown.
	    	if(editingGoods.getItemType()==2){
	    		postTypeText.setVisibility(View.GONE);
	    		postTypeServiceText.setVisibility(View.VISIBLE);
	    	}else{
	    		postTypeText.setVisibility(View.VISIBLE);
	    		postTypeServiceText.setVisibility(View.GONE);
	    	}
	    	postTypeButton.setVisibility(View.GONE);
	    	
	    	// Existing images get their url set, so the goods flow does not upload them again. If
	    	// the data store has no cached bitmap, the slot shows it once the download completes.
	    	for(int i=0; i<editingGoods.getPhotos().size(); i++){
	    		String url=(String) editingGoods.getPhotos().get(i);
	    		ThumbnailItem item=new ThumbnailItem();
	    		item.setUrl(url);
	    		Bitmap bm=PsApplication.instance.getDataStore().loadBitmap(url, "lcdj_edit_picture_complete");
	    		imageList.add(item);
	    		if(bm!=null){
	    			item.setBitmap(bm);
	    		}
	    	}
	    	refreshImagePreviews();
		}
	}
	
	private void bindImageViews(){
       addImage1=(ImageView) this.findViewById(R.id.imageView_add_1);
       addImage2=(ImageView) this.findViewById(R.id.imageView_add_2);
       addImage3=(ImageView) this.findViewById(R.id.imageView_add_3);
       addImage4=(ImageView) this.findViewById(R.id.imageView_add_4);
       
       this.addImage1.setOnClickListener(this);
       this.addImage2.setOnClickListener(this);
       this.addImage3.setOnClickListener(this);
       this.addImage4.setOnClickListener(this);
       
       styleLayout=(RelativeLayout) this.findViewById(R.id.relativeLayout_style);
       styleLabel=(TextView) this.findViewById(R.id.textView_style);
       
       // Style selection applies to goods only, so it is hidden when creating and when editing a
       // life service.
       if(editingGoods==null || editingGoods.getItemType()==2){
    	   styleLayout.setVisibility(View.GONE);
    	   styleLabel.setVisibility(View.GONE);
       }
              
       backImage=(ImageView) this.findViewById(R.id.imageView_back);
       
       goodsNameEdit=(EditText) this.findViewById(R.id.editText_goods_name);
       goodsDescEdit=(EditText) this.findViewById(R.id.editText_goods_desc);
       contactsEdit=(EditText) this.findViewById(R.id.editText_contacts);
       addressEdit=(EditText) this.findViewById(R.id.editText_address);
       phoneEdit=(EditText) this.findViewById(R.id.editText_phone);
       postButton=(Button) this.findViewById(R.id.button_post);
       this.postButton.setOnClickListener(this);
       
       backImage.setOnClickListener(this);
       
       // Every action that handleBroadcast tests for is registered here, and the receiver stays
       // registered until onDestroy.
       IntentFilter filter = new IntentFilter("lcdj_complaint_picture_selected");
		filter.addAction("lcdj_life_service_upload_image_complete");
		filter.addAction("lcdj_post_life_service_complete");
		filter.addAction("lcdj_complaint_upload_image_complete");
		filter.addAction("lcdj_post_goods_complete");
		filter.addAction("lcdj_edit_picture_complete");
		// From API 33 the not-exported flag is passed, so broadcasts sent by other apps are not
		// delivered to this receiver.
		if(Build.VERSION.SDK_INT >= 33){
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			this.registerReceiver(receiver, filter);
		}
		
		// Prefills the five text fields when test data is enabled in AppConfig. The amount and
		// style are left empty.
		if(AppConfig.fillTestData){
			goodsNameEdit.setText("goods name");
			goodsDescEdit.setText("goods desc");
			contactsEdit.setText("contacts");
			addressEdit.setText("address");
			phoneEdit.setText("phone");
		}
	}
	
	private void showStylePopup(View anchorView){
		// The popup is built once and reused, so later calls only reset the input and re-anchor
		// it.
		if(stylePopup==null){
			View popupView= this.getLayoutInflater().inflate(R.layout.popup_select_style, null);
			
			stylePopup=new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			stylePopup.setOutsideTouchable(true);
			// A background drawable together with outside-touchable lets a tap outside the popup
			// dismiss it.
			stylePopup.setBackgroundDrawable(new BitmapDrawable());
			stylePopup.setFocusable(true);
			
			styleInputEdit=(EditText) popupView.findViewById(R.id.editText_input);
			styleInputEdit.setOnFocusChangeListener(this);
			
			popupView.findViewById(R.id.textView_ge).setOnClickListener(new StyleOption1Listener(this));
			popupView.findViewById(R.id.textView_bao).setOnClickListener(new StyleOption2Listener(this));
			popupView.findViewById(R.id.textView_jin).setOnClickListener(new StyleOption3Listener(this));
			popupView.findViewById(R.id.textView_ke).setOnClickListener(new StyleOption4Listener(this));
			popupView.findViewById(R.id.textView_qianke).setOnClickListener(new StyleOption5Listener(this));
		}
		// The text is emptied before focus is cleared. The focus-loss callback in onFocusChange
		// then sees an empty value and does not apply the previous input as the style.
		styleInputEdit.setText("");
		styleInputEdit.clearFocus();
		// Dismissing first lets the popup reopen below the anchor that was just tapped.
		if(stylePopup.isShowing()){
			stylePopup.dismiss();
		}
		stylePopup.showAsDropDown(anchorView);
	}
	
	/**
	 * Relabels the title, name and description fields for a life service. goodsNameEdit and
	 * goodsDescEdit must already be bound.
	 */
	private void setupLifeServiceLabels(){
		TextView titleText=(TextView) this.findViewById(R.id.textView_title);
		titleText.setText(R.string.post_life_service);
		TextView goodsNameTitle=(TextView) this.findViewById(R.id.textView_goods_name);
		goodsNameTitle.setText(R.string.life_service_name_title);
		TextView goodsDescTitle=(TextView) this.findViewById(R.id.textView_goods_desc);
		goodsDescTitle.setText(R.string.life_service_desc_title);
		goodsNameEdit.setHint(R.string.hint_life_service_name);
		goodsDescEdit.setHint(R.string.hint_life_service_desc);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		// Pairs with the registration in bindImageViews.
		this.unregisterReceiver(receiver);
	}
	
	@Override
	protected void onClickView(View v) {

	}
	
	@Override
	public void onClick(View v) {
		// Each add-image slot records its 0-based index before opening the picker, and the result
		// handlers use that index as the target slot.
		if(v.getId()==R.id.imageView_back){
			this.finish();
		}else if(v.getId()==R.id.imageView_add_1){
			currentImageIndex=0;
			showImagePicker(v);
		}else if(v.getId()==R.id.imageView_add_2){
			currentImageIndex=1;
			showImagePicker(v);
		}else if(v.getId()==R.id.imageView_add_3){
			currentImageIndex=2;
			showImagePicker(v);
		}else if(v.getId()==R.id.imageView_add_4){
			currentImageIndex=3;
			showImagePicker(v);
		}else if(v.getId()==R.id.button_post){
			// Uses the same mode test as initViews: with no edited item, or item type 2, a life
			// service is posted; anything else posts goods.
			if(editingGoods==null || editingGoods.getItemType()==2 ){
				submitLifeService();
			}else{
				submitGoods();
			}
		}else if(v.getId()==R.id.button_select_style){
			showStylePopup(v);
		}
	}
	
	private void showImagePicker(View anchorView){
		// The picker is created on first use and then reused. Its anchor is updated each time so
		// it opens at the tapped slot.
		if(imagePicker==null){
			imagePicker=new PhotoPicker(this, this);
		}
		imagePicker.setAnchorView(anchorView);
		imagePicker.show2();
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Cancelled or failed results are ignored, leaving imageList unchanged.
    	if(resultCode != Activity.RESULT_OK){
    		return;
    	}
    	switch (requestCode) {        
    	// Result of the crop started by startCrop. The bitmap comes from the "data" extra that
    	// return-data asks for, and otherwise is decoded from the file path in the intent.
    	case 3021:
    		Bitmap bitmap = intent.getParcelableExtra("data");
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile(CommonUtils.getPathFromIntent(this, intent));
			}
			System.out.println(bitmap);
			System.out.println("set new photo");   
			
			ThumbnailItem item=new ThumbnailItem();
    		item.setBitmap(bitmap);
    		
    		// Example: with one image in the list and slot 3 tapped (index 2), the list is too
    		// short, so the image is appended at index 1 and shows in slot 2.
    		if(currentImageIndex<imageList.size()){
    			imageList.set(currentImageIndex, item);
    		}else{
    			imageList.add(item);
    		} 
    		refreshImagePreviews();
			break;
    	// The picker's photo has been taken, so its file goes on to the crop activity, whose
    	// result arrives as 3021.
    	case 3023:
    		startCrop(imagePicker.photoFile);
    		break;    		
    	}
    }    
    
    private void refreshImagePreviews(){
    	// Only the first four entries map to the four views, and a null bitmap clears its slot.
    	for(int i=0; i<imageList.size(); i++){
			ThumbnailItem ti=(ThumbnailItem) imageList.get(i);
			switch(i){
			case 0:
				addImage1.setImageBitmap(ti.getBitmap());
				break;
			case 1:
				addImage2.setImageBitmap(ti.getBitmap());
				break;
			case 2:
				addImage3.setImageBitmap(ti.getBitmap());
				break;
			case 3:
				addImage4.setImageBitmap(ti.getBitmap());
				break;
			}
    	}
    }
    
    
    /**
     * If no activity handles the crop action, starting it throws and a toast is shown instead.
     */
    public void startCrop(File file) {
		try {
			startActivityForResult(buildCropIntent(Uri.fromFile(file)), 3021);
		} catch (Exception e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Requests a square crop of 80 by 80 pixels, returned inline in the result intent's "data"
	 * extra.
	 */
	public static Intent buildCropIntent(Uri uri) {// 通过uri编辑系统图片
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
	
	/**
	 * Returns true only when all five text fields are non-empty. The amount, style and images are
	 * not checked.
	 */
	private boolean validateInputs(){
		String goodsName=goodsNameEdit.getText().toString();
		String goodsDesc=goodsDescEdit.getText().toString();
		String goodsContacts=contactsEdit.getText().toString();
		String goodsAddress=addressEdit.getText().toString();
		String goodsPhone=phoneEdit.getText().toString();
		if( goodsName==null|| goodsName.length()==0 || goodsDesc==null || goodsDesc.length()==0 
				|| goodsContacts==null||goodsContacts.length()==0 || goodsAddress==null || goodsAddress.length()==0 || goodsPhone==null || goodsPhone.length()==0){

			return false;
		}else{
			return true;
		}
	}
    
    private void submitLifeService(){        
    	// When AppConfig.userId is zero or less, the login screen opens and nothing is
    	// posted.
    	if(AppConfig.userId<=0){    		
    		Intent newIntent=new Intent(this, LoginActivity.class);
    		this.startActivity(newIntent);
    		return;
    	}    
    	
    	// Uploads start at index 0 and go through every image in order, and each reply increments
    	// uploadIndex in handleBroadcast.
    	this.uploadIndex=0;
    	if(!this.validateInputs()){
    		DialogHelper.showToast(MainActivity.instance, R.string.pls_select_pic_or_input);
    		return;
    	}
    	// The progress dialog stays up across all uploads. It is dismissed by the post-complete
    	// handler or by an upload failure.
    	DialogHelper.showProgress(this, R.string.waiting);
    	if(imageList.size()>0){
    		// The trailing 131 is the same value the life-service upload handler passes for each
    		// following image.
    		PsApplication.instance.getSession().uploadFile(((ThumbnailItem)imageList.get(this.uploadIndex)).getName(), ((ThumbnailItem)imageList.get(this.uploadIndex)).getBitmap(), 0,131);
        }else{
        	// With no images, the listing is posted straight away.
        	postLifeService();
        }
    	return;    	
    }
    
    
    private void postLifeService(){
    	Shop newGoods=new Shop();
    	
    	// Collects the uploaded urls in slot order, comma separated, skipping items without one.
    	// For example, urls "a", none and "b" give "a,b". If no item has a url, no images are set.
    	if(imageList!=null && imageList.size()>0){
			StringBuffer imageUrls=new StringBuffer();
			for(int j=0; j<imageList.size(); j++){
				ThumbnailItem ti=(ThumbnailItem) imageList.get(j);
				if(ti.getUrl()!=null && ti.getUrl().length()>0){
					if(imageUrls.length()>0){
						imageUrls.append(",");
					}
					imageUrls.append(ti.getUrl());
				}
			}
			if(imageUrls.length()>0){
				newGoods.setImages(imageUrls.toString());
			}
		}
    	
    	// The shop id is taken from AppConfig.userId, which submitLifeService checked to be
    	// positive.
    	newGoods.setUserId(AppConfig.userId);
    	// In edit mode, the id, type and sub-type of the edited item are carried over.
    	if(editingGoods!=null){
    		newGoods.setId(editingGoods.getId());
    		newGoods.setGoodsTypeId(editingGoods.getGoodsTypeId());
    		newGoods.setSubTypeId(editingGoods.getSubTypeId());
    	}
    	newGoods.setGoodsName(goodsNameEdit.getText().toString());
    	newGoods.setGoodsDesc(goodsDescEdit.getText().toString());
    	newGoods.setContacts(contactsEdit.getText().toString());
    	newGoods.setAddress(addressEdit.getText().toString());
    	newGoods.setPhone(phoneEdit.getText().toString());
    	
    	// Marks the listing as a life service and sends it with postGoodsUpdate. The reply is
    	// handled in handleBroadcast.
    	newGoods.setItemType(2);
    	PsApplication.instance.getSession().postGoodsUpdate(newGoods);
    }
    
    private void submitGoods(){        
    	if(AppConfig.userId<=0){    		
    		Intent newIntent=new Intent(this, LoginActivity.class);
    		this.startActivity(newIntent);
    		return;
    	}    
    	
    	// uploadIndex starts at imageList.size(), meaning nothing to upload, and moves to the
    	// first image without a url, so images kept from an edited item are not sent again. For
    	// example, [url, none, none] gives 1.
    	this.uploadIndex=imageList.size();
    	for(int i=0; i<imageList.size(); i++){
			if(((ThumbnailItem) imageList.get(i)).getUrl()==null || ((ThumbnailItem) imageList.get(i)).getUrl().length()<=0){
				uploadIndex=i;
				break;
			}
		}
    	
    	if(!this.validateInputs()){
    		DialogHelper.showToast(MainActivity.instance, R.string.pls_check_input);
    		return;
    	}
    	DialogHelper.showProgress(this, R.string.waiting);
    	// Uploads the first image that lacks a url. When the list is empty or every image has a
    	// url, the goods are posted directly.
    	if(imageList.size()>0 && uploadIndex<imageList.size()){
    		// The trailing 129 is the same value the goods upload handler passes for each
    		// following image.
    		PsApplication.instance.getSession().uploadFile(((ThumbnailItem)imageList.get(this.uploadIndex)).getName(), ((ThumbnailItem)imageList.get(this.uploadIndex)).getBitmap(), 0,129);
        }else{
        	postGoods();
        }
    	return;    	
    }
    
    /**
     * Assigned in onFocusChange from typed input. Being package-visible, it can also be set from
     * elsewhere in the package. postGoods sends it as the style, and it stays null if never set.
     */
    String styleText;
    
    private void postGoods(){
    	Shop newGoods=new Shop();
    	
    	if(imageList!=null && imageList.size()>0){
			StringBuffer imageUrls=new StringBuffer();
			for(int j=0; j<imageList.size(); j++){
				ThumbnailItem ti=(ThumbnailItem) imageList.get(j);
				if(ti.getUrl()!=null && ti.getUrl().length()>0){
					if(imageUrls.length()>0){
						imageUrls.append(",");
					}
					imageUrls.append(ti.getUrl());
				}
			}
			if(imageUrls.length()>0){
				newGoods.setImages(imageUrls.toString());
			}
		}
    	
    	newGoods.setUserId(AppConfig.userId);
    	
    	// In edit mode, the id and the goods type and sub-type are copied from the edited item onto
    	// the new Shop.
    	if(editingGoods!=null){
    		newGoods.setId(editingGoods.getId());
    		newGoods.setGoodsTypeId(editingGoods.getGoodsTypeId());
    		newGoods.setSubTypeId(editingGoods.getSubTypeId());
    	}
    	newGoods.setGoodsName(goodsNameEdit.getText().toString());
    	newGoods.setGoodsDesc(goodsDescEdit.getText().toString());
    	newGoods.setContacts(contactsEdit.getText().toString());
    	newGoods.setAddress(addressEdit.getText().toString());
    	newGoods.setPhone(phoneEdit.getText().toString());
    	newGoods.setStyle(styleText);
    	
    	// Goods are item type 1 and go through the session's postGoods, not postGoodsUpdate as on
    	// the life-service path.
    	newGoods.setItemType(1);
    	// The amount is sent as the price. For example, "12.5" gives 12.5. Empty or non-numeric
    	// text throws, is caught, and the goods are still posted without a price.
    	try{
    		newGoods.setPrice(Double.parseDouble(amountEdit.getText().toString()));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	PsApplication.instance.getSession().postGoods(newGoods);
    }
    
    @Override
    protected void handleBroadcast(Context context, Intent intent) {
    	// Goods upload reply: on success the url is stored on the current item and the next item
    	// lacking a url is uploaded, and any failure stops the chain.
    	if(intent.getAction().equals("lcdj_complaint_upload_image_complete")){
			byte[] bytes=intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);			
			ApiResult rst=PacketFactory.newResponseDecoder().parseUploadedImage(bytes);
			
			if(rst!=null && rst.getCode()==200){
				ThumbnailItem sourceItem=(ThumbnailItem) rst.getData();				
				((ThumbnailItem)imageList.get(this.uploadIndex)).setUrl(sourceItem.getPath());
				
				// Example: four items where only index 2 has a url and uploadIndex is 1. The scan
				// starts at 2, skips it and picks 3. After 3 finishes, the scan finds nothing,
				// uploadIndex stays at 4 and postGoods runs.
				int next=this.uploadIndex+1;
				this.uploadIndex=imageList.size();
				// continue with the next image that has no uploaded url yet
				for(int i=next; i<imageList.size(); i++){
					if(((ThumbnailItem) imageList.get(i)).getUrl()==null || ((ThumbnailItem) imageList.get(i)).getUrl().length()<=0){
						uploadIndex=i;
						break;
					}
				}
				
				if(this.uploadIndex<imageList.size()){
		    		PsApplication.instance.getSession().uploadFile(((ThumbnailItem)imageList.get(this.uploadIndex)).getName(), ((ThumbnailItem)imageList.get(this.uploadIndex)).getBitmap(), 0,129);
		        }else{
		        	postGoods();
		        }
				return;    		    		
			}
			
		    // Reached only on a failed or unparseable reply. A server message is shown in
		    // preference to the generic text, and images already uploaded keep their urls.
		    DialogHelper.dismissProgress();
		    
			if(rst!=null && rst.getMessage()!=null && rst.getMessage().length()>0){
				DialogHelper.showCustomToast(MainActivity.instance, rst.getMessage());
			}else{
				DialogHelper.showToast(MainActivity.instance, R.string.upload_picture_failed);
			}
		}else if(intent.getAction().equals("lcdj_complaint_picture_selected")){
			Bitmap bitmap = intent.getParcelableExtra("data");
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile(intent.getStringExtra("fileName"));
			}
			
    		ThumbnailItem item=new ThumbnailItem();
    		item.setBitmap(bitmap);
    		
    		if(currentImageIndex<imageList.size()){
    			imageList.set(currentImageIndex, item);
    		}else{
    			imageList.add(item);
    		}    
    		refreshImagePreviews();
		}else if(intent.getAction().equals("lcdj_edit_picture_complete")){
			// Asks the data store again for every url-backed item that still lacks a bitmap, then
			// redraws all slots.
			for(int i=0; i<imageList.size(); i++){
				ThumbnailItem ti=(ThumbnailItem) imageList.get(i);
				if(ti.getBitmap()==null && ti.getUrl()!=null){
					ti.setBitmap(PsApplication.instance.getDataStore().loadBitmap(ti.getUrl(), "lcdj_edit_picture_complete"));
				}
			}
			refreshImagePreviews();
		}else if(intent.getAction().equals("lcdj_life_service_upload_image_complete")){
			byte[] bytes=intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);			
			ApiResult rst=PacketFactory.newResponseDecoder().parseUploadedImage(bytes);
			
			if(rst==null || rst.getCode()!=200){
			    DialogHelper.dismissProgress();
			    
				if(rst!=null && rst.getMessage()!=null && rst.getMessage().length()>0){
					DialogHelper.showCustomToast(MainActivity.instance, rst.getMessage());
				}else{
					DialogHelper.showToast(MainActivity.instance, R.string.upload_picture_failed);
				}
			}else{
				ThumbnailItem sourceItem=(ThumbnailItem) rst.getData();				
				((ThumbnailItem)imageList.get(this.uploadIndex)).setUrl(sourceItem.getPath());
				this.uploadIndex++;
				
				if(this.uploadIndex<imageList.size()){
		    		PsApplication.instance.getSession().uploadFile(((ThumbnailItem)imageList.get(this.uploadIndex)).getName(), ((ThumbnailItem)imageList.get(this.uploadIndex)).getBitmap(), 0,131);
		        }else{
		        	postLifeService();
		        }
			}
		}else if(intent.getAction().equals("lcdj_post_life_service_complete")){
			// Progress is dismissed first, for both success and failure.
			DialogHelper.dismissProgress();
			byte[] bytes=intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);			
			ApiResult rst=PacketFactory.newResponseDecoder().parseStatus(bytes);
			
			// On success a life-service-changed broadcast is sent and the screen closes. On
			// failure it stays open, keeping the entered data.
			if(rst!=null && rst.getCode()==200){
				DialogHelper.showToast(this, R.string.post_success); 
				Intent newIntent=new Intent("lcdj_life_service_changed");
				this.sendBroadcast(newIntent);
				this.finish();
			}else{
				if(rst!=null && rst.getMessage()!=null && rst.getMessage().length()>0){
					DialogHelper.showCustomToast(this, rst.getMessage());
				}else{
					DialogHelper.showToast(this, R.string.post_failed);
				}
			}
		}else if(intent.getAction().equals("lcdj_post_goods_complete")){
			DialogHelper.dismissProgress();
			byte[] bytes=intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);			
			ApiResult rst=PacketFactory.newResponseDecoder().parseStatus(bytes);
			
			// On success two change broadcasts go out before the screen closes.
			if(rst!=null && rst.getCode()==200){
				Intent newIntent=new Intent("lcdj_show_changed");
				this.sendBroadcast(newIntent);
				newIntent=new Intent("lcdj_goods_changed");
				this.sendBroadcast(newIntent);
				DialogHelper.showSuccessToast(this);
				this.finish();				
			}else{
				if(rst!=null && rst.getMessage()!=null && rst.getMessage().length()>0){
					DialogHelper.showCustomToast(MainActivity.instance, rst.getMessage());
				}else{
					DialogHelper.showToast(MainActivity.instance, R.string.post_failed);
				}
			}
		}
    }
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Applies the typed text as the style when the popup's input loses focus. Empty text
		// leaves the popup open and the style unchanged.
		if(v==styleInputEdit && !hasFocus){
			String val=styleInputEdit.getText().toString();
			if(val!=null && val.length()>0){
				styleInputEdit.clearFocus();
				styleButton.setText(val);
				styleText=val;
				stylePopup.dismiss();
			}
		}
	}
}
