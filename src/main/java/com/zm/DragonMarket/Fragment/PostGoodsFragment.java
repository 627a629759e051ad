/*
 * Drives a form that posts either a goods item or a life-service item with up to four cropped
 * photos. Tapping a photo slot opens a PhotoPicker, and the result comes back through
 * onActivityResult, is cropped to 80 by 80 pixels and is stored in photoList. Submitting checks
 * login and input, then uploads the photos one at a time: each upload-complete broadcast starts
 * the next upload, and after the last one, or at once when there are no photos, postGoods sends a
 * Shop. isGoodsPost switches labels, required fields and sent values, and the small listener
 * classes change the style and the mode through package-visible fields.
 */
package com.zm.DragonMarket.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zm.DragonMarket.Activity.LoginActivity;
import com.zm.DragonMarket.Activity.MainActivity;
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

public class PostGoodsFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    private View rootView;

    /**
     * Holds ThumbnailItem entries in slot order; each entry gets its server path filled in when
     * its upload succeeds, and only the first four are shown.
     */
    private List photoList = new ArrayList();

    /**
     * Position in photoList of the photo whose upload is running; each successful upload broadcast
     * moves it one step forward.
     */
    private int uploadIndex;

    private ImageView addImage1;
    private ImageView addImage2;
    private ImageView addImage3;
    private ImageView addImage4;

    private ImageView backImage;

    private PhotoPicker imagePicker;

    private EditText goodsNameEdit;
    private EditText goodsDescEdit;
    private EditText contactsEdit;
    private EditText addressEdit;
    private EditText phoneEdit;
    private EditText amountEdit;

    private Button postButton;
    /**
     * Package-visible, like styleWindow, postTypeText, postTypeWindow, selectedStyle and
     * isGoodsPost, so the popup listener classes can update the form directly.
     */
    Button styleButton;

    private RelativeLayout styleLayout;

    private TextView styleText;
    TextView postTypeText;
    private TextView postTypeServiceText;
    private Button postTypeButton;

    /**
     * Slot from 0 to 3 of the add-image view tapped last; onActivityResult uses it to decide
     * whether the cropped photo replaces an entry or is appended.
     */
    private int selectedImageIndex;

    private LayoutInflater inflater;

    PopupWindow styleWindow;
    PopupWindow postTypeWindow;

    /**
     * Guards against registering or unregistering the receiver twice; Android throws when a
     * receiver that is not registered is unregistered.
     */
    private boolean receiverRegistered = false;

    private EditText inputEdit;
    /**
     * Style text sent with a goods post; it starts as the R.string.ge text and changes through the
     * fixed style entries or the custom text field.
     */
    String selectedStyle;

    /**
     * True for a goods post, false for a life-service post; it decides the labels, whether an
     * amount is required, whether style and price are sent, and the upload and item type values.
     */
    boolean isGoodsPost = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_post_goods, container, false);
        this.inflater = inflater;

        selectedImageIndex = 0;
        // Set before initViews so the style button can show this default.
        selectedStyle = getString(R.string.ge);

        initViews();
        return rootView;
    }

    private void initViews() {
        addImage1 = (ImageView)rootView.findViewById(R.id.imageView_add_1);
        addImage2 = (ImageView)rootView.findViewById(R.id.imageView_add_2);
        addImage3 = (ImageView)rootView.findViewById(R.id.imageView_add_3);
        addImage4 = (ImageView)rootView.findViewById(R.id.imageView_add_4);

        addImage1.setOnClickListener(this);
        addImage2.setOnClickListener(this);
        addImage3.setOnClickListener(this);
        addImage4.setOnClickListener(this);

        backImage = (ImageView)rootView.findViewById(R.id.imageView_back);

        goodsNameEdit = (EditText)rootView.findViewById(R.id.editText_goods_name);
        goodsDescEdit = (EditText)rootView.findViewById(R.id.editText_goods_desc);

        contactsEdit = (EditText)rootView.findViewById(R.id.editText_contacts);
        addressEdit = (EditText)rootView.findViewById(R.id.editText_address);
        phoneEdit = (EditText)rootView.findViewById(R.id.editText_phone);
        amountEdit = (EditText)rootView.findViewById(R.id.editText_amount);

        styleButton = (Button)rootView.findViewById(R.id.button_select_style);
        postButton = (Button)rootView.findViewById(R.id.button_post);

        postButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        styleButton.setOnClickListener(this);

        postTypeButton = (Button)rootView.findViewById(R.id.button_select_post_type);

        postTypeButton.setVisibility(View.VISIBLE);
        postTypeButton.setBackgroundResource(0);
        postTypeButton.setOnClickListener(this);

        styleLayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_style);

        styleText = (TextView)rootView.findViewById(R.id.textView_style);
        postTypeText = (TextView)rootView.findViewById(R.id.textView_post_type);
        postTypeServiceText = (TextView)rootView.findViewById(R.id.textView_post_type_service);

        // Besides the popup, these two labels switch the mode directly through onClick.
        postTypeText.setOnClickListener(this);
        postTypeServiceText.setOnClickListener(this);

        // When AppConfig.fillTestData is set, these fields start filled with fixed text, so
        // isInputValid passes on them without typing. The amount is not filled, so goods mode
        // still needs it.
        if (AppConfig.fillTestData) {
            goodsNameEdit.setText("goods name");
            goodsDescEdit.setText("goods desc");

            contactsEdit.setText("contacts");
            addressEdit.setText("address");
            phoneEdit.setText("phone");
        }

        styleButton.setText(selectedStyle);
    }

    /**
     * Listens for both upload-complete actions and the post-complete action; it is called before
     * the first upload so no reply arrives before the receiver is in place.
     */
    private void registerUploadReceiver() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter("lcdj_upload_image_complete");
            filter.addAction("lcdj_post_goods_complete");
            filter.addAction("lcdj_life_service_upload_image_complete");
            getActivity().registerReceiver(receiver, filter);
        }
    }

    private void unregisterUploadReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver if the fragment is destroyed while an upload or post is still
        // pending.
        unregisterUploadReceiver();
    }

    public boolean isReadOnly()
    {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Each add-image view records its slot before the picker opens, because the cropped result
        // arrives later in onActivityResult.
        if ( view.getId() == R.id.imageView_add_1 ) {
            selectedImageIndex = 0;
            openImagePicker(view);

        } else if ( view.getId() == R.id.imageView_add_2 ) {
            selectedImageIndex = 1;
            openImagePicker(view);  

        } else if ( view.getId() == R.id.imageView_add_3 ) {
            selectedImageIndex = 2;
            openImagePicker(view);

        } else if ( view.getId() == R.id.imageView_add_4 ) {
            selectedImageIndex = 3;
            openImagePicker(view);

        } else if ( view.getId() == R.id.button_post ) {
            submitPost();

        } else if ( view.getId() == R.id.imageView_back ) {
            // clicks on the back image are ignored
        } else if ( view.getId() == R.id.button_select_style ) {
            showStyleMenu( view );
            
        } else if ( view.getId() == R.id.button_select_post_type ) {
            showPostTypeMenu( view );
            
        } else if ( view.getId() == R.id.textView_post_type ) {
            // select goods post type
            if (!isGoodsPost) {
                // Tapping the label of the current mode does nothing, so the form is cleared only
                // on a real change.
                setPostMode(true);
            }
                
        } else if ( view.getId() == R.id.textView_post_type_service ) {
            // select service post type
            if ( isGoodsPost ) {
                setPostMode(false);
            }
        }
    }

    private void showPostTypeMenu(View view) {
        // The popup and its two listeners are built on the first call and reused afterwards.
        if (postTypeWindow == null) {
           View menuView = getActivity().getLayoutInflater().inflate(R.layout.dialog_post_type_select, null);
            postTypeWindow = new PopupWindow(menuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
            postTypeWindow.setOutsideTouchable(true);
            postTypeWindow.setBackgroundDrawable(new BitmapDrawable());
            postTypeWindow.setFocusable(true);

            View goodsText = menuView.findViewById(R.id.textView_goods);
            View serviceText = menuView.findViewById(R.id.textView_service);
            goodsText.setOnClickListener(new GoodsTypeListener(this));
                serviceText.setOnClickListener(new ServiceTypeListener(this));
            }
        
            // A popup that is already showing is dismissed first, then shown again under the given
            // anchor.
            if (postTypeWindow.isShowing()) {
                postTypeWindow.dismiss();
            }
            postTypeWindow.showAsDropDown(view);
    }

    /**
     * Switching mode drops all typed text and chosen photos, then relabels the title, name and
     * description and shows the style row only for goods; selectedStyle is kept.
     */
    void setPostMode(boolean isGoodsPost) {
        // clear the current inputs
        goodsNameEdit.setText("");
        goodsDescEdit.setText("");
        contactsEdit.setText("");
        addressEdit.setText("");
        phoneEdit.setText("");
        amountEdit.setText("");

        addImage1.setImageResource(R.drawable.icon_add);
        addImage2.setImageResource(R.drawable.icon_add);
        addImage3.setImageResource(R.drawable.icon_add);
        addImage4.setImageResource(R.drawable.icon_add);

        // Clearing photoList together with the thumbnails keeps photos chosen in the old mode out
        // of the next upload.
        photoList.clear();

        this.isGoodsPost = isGoodsPost; // set the new mode

        // change labels based on current is goods post
        // or life service post
        if (this.isGoodsPost) {
            // goods post
            TextView title = (TextView)rootView.findViewById(R.id.textView_title);
            TextView goodsName = (TextView)rootView.findViewById(R.id.textView_goods_name);
            TextView goodsDesc = (TextView)rootView.findViewById(R.id.textView_goods_desc);

            title.setText(R.string.post_goods);
            goodsName.setText(R.string.goods_name_title);
            goodsDesc.setText(R.string.goods_desc_title);

            goodsNameEdit.setHint(R.string.hint_goods_name);
            goodsDescEdit.setHint(R.string.hint_goods_desc);

            // show goods style layout
            styleLayout.setVisibility(View.VISIBLE);
            styleText.setVisibility(View.VISIBLE);

        } else {
            // service post

            TextView title = (TextView)rootView.findViewById(R.id.textView_title);
            TextView goodsName = (TextView)rootView.findViewById(R.id.textView_goods_name);
            TextView goodsDesc = (TextView)rootView.findViewById(R.id.textView_goods_desc);

            title.setText(R.string.post_life_service);
            goodsName.setText(R.string.life_service_name_title);
            goodsDesc.setText(R.string.life_service_desc_title);

            goodsNameEdit.setHint(R.string.hint_life_service_name);
            goodsDescEdit.setHint(R.string.hint_life_service_desc);

            // hide goods style layout
            styleLayout.setVisibility(View.GONE);
            styleText.setVisibility(View.GONE);
        }
    }

    private void showStyleMenu(View view) {
        // Built once: each of the five fixed entries gets its own listener, and the free-text
        // field reports its focus changes to onFocusChange.
        if (styleWindow == null) {
            View menuView = getActivity().getLayoutInflater().inflate(R.layout.popup_select_style, null);

            styleWindow = new PopupWindow(menuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
            styleWindow.setOutsideTouchable(true);
            styleWindow.setBackgroundDrawable(new BitmapDrawable());
            styleWindow.setFocusable(true);

            inputEdit = (EditText)menuView.findViewById(R.id.editText_input);
            inputEdit.setOnFocusChangeListener(this);

            View geText = menuView.findViewById(R.id.textView_ge);
            View baoText = menuView.findViewById(R.id.textView_bao);
            View jinText = menuView.findViewById(R.id.textView_jin);
            View keText = menuView.findViewById(R.id.textView_ke);
            View qianKeText = menuView.findViewById(R.id.textView_qianke);

            geText.setOnClickListener(new GeStyleListener(this));
            baoText.setOnClickListener(new BaoStyleListener(this));
            jinText.setOnClickListener(new JinStyleListener(this));
            keText.setOnClickListener(new KeStyleListener(this));
            qianKeText.setOnClickListener(new QianKeStyleListener(this));
        }

        // Clearing the text before clearFocus means the resulting focus loss finds an empty field
        // and leaves the style unchanged.
        inputEdit.setText("");
        inputEdit.clearFocus();

        if (styleWindow.isShowing()) {
            styleWindow.dismiss();
        }
        styleWindow.showAsDropDown(view);
    }

    private void openImagePicker(View view) {
        // One PhotoPicker is created lazily and reused; each call only moves its anchor to the
        // tapped view.
        if (imagePicker == null) {
            imagePicker = new PhotoPicker(this, getActivity(), getActivity());
        }

        imagePicker.setAnchorView(view);
        imagePicker.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker or crop, are ignored.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode) {
                // For request 3023 the picker's photoFile goes to the crop step; any exception is
                // printed and the slot stays as it was.
                case 3023:
                    try {
                        cropImage(imagePicker.photoFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Request 3021 is the crop started in cropImage.
                case 3021:
                    // 拿到剪切数据
                    try {
                        // With return-data set, the cropped bitmap arrives in the data extra; when
                        // it is absent, the bitmap is decoded from the file path the intent points
                        // to.
                        Bitmap bitmap = data.getParcelableExtra("data");
                        if (bitmap == null) { // 使用了报错处理方案
                            String bitmapPath = CommonUtils.getPathFromIntent(getActivity(), data); // 加载路径
                            bitmap = BitmapFactory.decodeFile(bitmapPath); // 生成bitmap
                        }

                        System.out.println(bitmap);
                        System.out.println("set new photo");
                        ThumbnailItem item = new ThumbnailItem();
                        item.setThumbnail(bitmap);

                        // An existing position is replaced, otherwise the item goes to the end:
                        // with two photos, slot 1 replaces position 1, while slot 3 is appended at
                        // position 2.
                        if (selectedImageIndex < photoList.size())
                            photoList.set(selectedImageIndex, item);
                        else
                            photoList.add(item);

                        refreshImageViews();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }


    /**
     * Copies each photo's thumbnail into the image view with the same position; views past the
     * list's size keep their current image, and positions past 3 have no view.
     */
    private void refreshImageViews() {
        for (int i = 0; i < photoList.size(); i++)
        {
            ThumbnailItem item = (ThumbnailItem)photoList.get(i);
            switch (i) {
                case 0:
                    addImage1.setImageBitmap(item.getThumbnail());
                    break;
                case 1:
                    addImage2.setImageBitmap(item.getThumbnail());
                    break;
                case 2:
                    addImage3.setImageBitmap(item.getThumbnail());
                    break;
                case 3:
                    addImage4.setImageBitmap(item.getThumbnail());
                    break;
            }
        }
    }

    /**
     * Starts the crop with request code 3021; if no activity handles the crop action,
     * startActivityForResult throws and a toast is shown instead.
     */
    public void cropImage(File photoFile) {
        try {
            Intent intent = createCropIntent(Uri.fromFile(photoFile));
            startActivityForResult(intent, 3021);

        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.photoPickerNotFoundText,
            Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for a square crop, with aspectX and aspectY both 1, scaled to 80 by 80 pixels and
     * returned as data in the result intent.
     */
    public static Intent createCropIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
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
     * Checks the fields in order and stops at the first empty one; the amount counts only in goods
     * mode, so a service post with an empty amount passes.
     */
    private boolean isInputValid() {
        String goodsName = goodsNameEdit.getText().toString();
        String goodsDesc = goodsDescEdit.getText().toString();
        String contacts = contactsEdit.getText().toString();
        String address = addressEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String amount = amountEdit.getText().toString();

        boolean valid = true;
        if (goodsName == null || goodsName.length() == 0)
            valid = false;
        else if (goodsDesc == null || goodsDesc.length() == 0)
            valid = false;
        else if (contacts == null || contacts.length() == 0)
            valid = false;
        else if (address == null || address.length() == 0)
            valid = false;
        else if (phone == null || phone.length() == 0)
            valid = false;
        else if ( isGoodsPost && (amount == null || amount.length() == 0))
            valid = false;

        return valid;
    }

    private void submitPost() {
        // A userId of 0 or below is treated as not logged in and opens LoginActivity instead
        // of posting.
        if (AppConfig.userId <= 0) { // not logged in
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);

        } else {
            // Reset before every attempt so the upload chain starts at the first photo.
            uploadIndex = 0;
            if (!isInputValid())
            {
                DialogHelper.showToast(MainActivity.instance, R.string.pls_check_input);

            } else {
                // upload pictures and post goods
                DialogHelper.showProgress(getActivity(), R.string.waiting);
                // The progress dialog stays up across the whole chain and is dismissed only on an
                // upload failure or the post-complete broadcast.
                registerUploadReceiver();

                if (photoList.size() > 0)
                {
                    // Only the first photo is sent here, and the rest follow one by one from
                    // handleBroadcast; the last argument is 120 in goods mode and 131 in service
                    // mode.
                    PsApplication.instance.getSession().uploadFile(
                            ((ThumbnailItem)photoList.get(uploadIndex)).getName(),
                            ((ThumbnailItem)photoList.get(uploadIndex)).getThumbnail(), 0,
                            isGoodsPost ? 120 : 131);

                } else { // no picture uploaded, post directly
                    postGoods();
                }
            }
        }
    }

    /**
     * Builds the Shop from the form fields and the uploaded paths and hands it to the session; the
     * reply arrives as the post-complete broadcast.
     */
    private void postGoods() {
        Shop shop = new Shop();

        if (photoList != null && photoList.size() > 0)
        {
            // Joins the non-empty paths with commas and skips photos without a path: a.jpg, an
            // empty path and c.jpg give a.jpg,c.jpg. With no paths, images stays unset.
            StringBuffer paths = new StringBuffer();
            for (int i = 0; i < photoList.size(); i++)
            {
                ThumbnailItem item = (ThumbnailItem)photoList.get(i);

                if (item.getPath() != null && item.getPath().length() > 0) {
                    if (paths.length() > 0)
                        paths.append(",");
                    paths.append(item.getPath());
                }
            }

            if (paths.length() > 0)
            shop.setImages(paths.toString());
        }

        shop.setUserId(AppConfig.userId); // set the owner id        
        shop.setGoodsName(goodsNameEdit.getText().toString());
        shop.setGoodsDesc(goodsDescEdit.getText().toString());
        shop.setContacts(contactsEdit.getText().toString());
        shop.setAddress(addressEdit.getText().toString());
        shop.setPhone(phoneEdit.getText().toString());

        if ( isGoodsPost ) {
            // The style is sent only with goods posts.
            shop.setStyle(selectedStyle);
            
            // An amount that does not parse as a double leaves the price unset, and the post is
            // still sent.
            try {
                double price = Double.parseDouble(amountEdit.getText().toString());
                shop.setPrice(price);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The item type is 1 in goods mode and 2 in service mode.
            shop.setItemType(1);
        } else {
            shop.setItemType(2);
        }

        PsApplication.instance.getSession().postGoods(shop);
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {

        // Both upload actions are handled the same way, and a result code of 200 counts as
        // success.
        if (intent.getAction().equals("lcdj_upload_image_complete") || intent.getAction().equals("lcdj_life_service_upload_image_complete")) {
                byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);

                ApiResult result = PacketFactory.newResponseDecoder().parseUploadedImage(data);

                if (result != null && result.getCode() == 200)
                {
                // The decoded item carries the server path, which is copied onto the local photo
                // at uploadIndex so postGoods can join it later.
                ThumbnailItem item = (ThumbnailItem)result.getData();
                ((ThumbnailItem)photoList.get(uploadIndex)).setPath(item.getPath()); // update the path info

                // Trace with three photos: the uploads at index 0 and 1 each start the next one,
                // and at index 2, which equals size minus 1, the goods are posted.
                if (uploadIndex < photoList.size() - 1)
                {
                    uploadIndex++;
                    PsApplication.instance.getSession().uploadFile(
                            ((ThumbnailItem)photoList.get(uploadIndex)).getName(),
                            ((ThumbnailItem)photoList.get(uploadIndex)).getThumbnail(), 0,
                            isGoodsPost ? 120 : 131);

                } else { // all picture uploaded, now post the goods
                    postGoods();
                }

                } else {
                    // On failure the chain stops, so the remaining photos are not uploaded and no
                    // post is sent; the server's message is shown if it has one, else a generic
                    // text.
                    DialogHelper.dismissProgress();
                    unregisterUploadReceiver();
                    
                    if (result != null && result.getMessage() != null && result.getMessage().length() > 0)
                        DialogHelper.showCustomToast(MainActivity.instance, result.getMessage());

                    else
                        DialogHelper.showToast(MainActivity.instance, R.string.upload_picture_failed);
                }
        } else if (intent.getAction().equals("lcdj_post_goods_complete")) {
            // The post reply ends the chain, so the progress dialog and the receiver are released
            // before the result is parsed.
            DialogHelper.dismissProgress();
            unregisterUploadReceiver();
            byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);

            ApiResult result = PacketFactory.newResponseDecoder().parseStatus(data);

            if (result != null && result.getCode() == 200)
            {
                // On success the lcdj_show_changed broadcast goes out, the form is emptied, the
                // soft keyboard is toggled and a success toast is shown.
                getActivity().sendBroadcast(new Intent("lcdj_show_changed"));

                resetForm();

                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                DialogHelper.showSuccessToast(getActivity());

            } else {
                if (result != null && result.getMessage() != null && result.getMessage().length() > 0)
                    DialogHelper.showCustomToast(MainActivity.instance, result.getMessage());
                else
                    DialogHelper.showToast(MainActivity.instance, R.string.post_failed);
            }
        }
    }

    /**
     * Empties the form after a successful post; unlike setPostMode it keeps the current mode,
     * labels and selected style.
     */
    private void resetForm() {
        goodsNameEdit.setText("");
        goodsDescEdit.setText("");
        contactsEdit.setText("");
        addressEdit.setText("");
        phoneEdit.setText("");
        amountEdit.setText("");

        photoList.clear();
        uploadIndex = 0;
        selectedImageIndex = 0;

        addImage1.setImageResource(R.drawable.icon_add);
        addImage2.setImageResource(R.drawable.icon_add);
        addImage3.setImageResource(R.drawable.icon_add);
        addImage4.setImageResource(R.drawable.icon_add);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocused) {
        // Custom style text is applied when the popup field loses focus holding text; empty text
        // leaves the style and the popup as they are.
        if (view == inputEdit && !hasFocused) { // close the input window
            String input = inputEdit.getText().toString();
            
            if (input != null && input.length() > 0) {
                inputEdit.clearFocus();
                styleButton.setText(input);
                selectedStyle = input;
                
                styleWindow.dismiss();
            }
        }
    }
}
