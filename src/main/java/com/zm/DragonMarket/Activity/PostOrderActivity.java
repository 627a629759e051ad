/*
 * Runs the checkout screen for an order: it lists the goods passed in the intent, then asks the
 * session for the default address, the delivery fee, the coupon list and, when requested, an
 * existing payment transaction. Each reply comes back as a broadcast, and handleBroadcast stores
 * the result in shared fields (deliverFeeInfo, receiverAddress, selectedCoupon, paymentOrder,
 * goodsList) before recomputing the amounts. The pay button goes through submitOrder to a session
 * checkout. The checkout reply either finishes the screen or keeps the server order and starts an
 * online payment through WechatPay or ZhifubaoPay. The payment result broadcasts set payState and
 * call startOnlinePayment again, which re-sends the checkout once the payment is marked paid.
 */
package com.zm.DragonMarket.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.database.DaoFactory;
import com.zm.DragonMarket.database.DataStore;
import com.zm.DragonMarket.model.Account;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Coupon;
import com.zm.DragonMarket.model.GeoPoint;
import com.zm.DragonMarket.model.GoodsDetail;
import com.zm.DragonMarket.model.Order;
import com.zm.DragonMarket.model.SearchFilter;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.pay.WechatPay;
import com.zm.DragonMarket.pay.ZhifubaoPay;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.CommonUtils;
import com.zm.DragonMarket.util.DialogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.WheelView;

public class PostOrderActivity extends BaseActivity {
    private ImageView backButton;
    private RelativeLayout receiverLayout;
    private RelativeLayout deliverTimeLayout;
    private RelativeLayout payMethodLayout;
    private RelativeLayout couponLayout;
    private TextView receiverNameText;
    private TextView receiverAreaText;
    private TextView receiverStreetText;
    private TextView receiverPhoneText;
    private TextView receiverTitleText;
    private TextView receiverSelectText;
    private TextView deliverTimeText;
    private TextView payMethodValueText;
    private TextView couponValueText;
    private TextView couponCountText;
    private TextView scoreCountValueText;
    private ImageView payMethodIcon;
    private ImageView timeArrowIcon;
    private ImageView checkScoreIcon;

    private LinearLayout goodsLayout;
    private TextView totalAmountText;
    private TextView deliverFeeText;
    private TextView couponAmountText;
    private TextView otherAmountText;
    private TextView paidAmountText;
    private EditText memoInput;
    private TextView payTotalText;
    private Button payButton;

    /**
     * Raw list of SearchFilter rows shown as goods. It starts from the intent extra and is
     * replaced by the server's list on payment-transaction and checkout replies. submitOrder
     * passes this same list object as the order items.
     */
    private List goodsList=new ArrayList();
    /**
     * Filled only by the default-address reply, then used to match a server order's address id
     * (stored in status) to a full address.
     */
    private List addressList=new ArrayList();

    /**
     * Goods total from the last amount recompute. It is read by the type 1 coupon rule, passed to
     * the coupon picker and sent as the order price.
     */
    private double goodsTotal=0;
    private double deliverFee=0;//配送费
    /**
     * Zero or positive, and subtracted from the payable. updateCouponAmount sets it, and a
     * positive server freight overrides it during each recompute.
     */
    private double couponAmount=0;//使用优惠的价格
    /**
     * Zero or negative when points are used. Because it is added to the payable, a value of -2
     * lowers the payable by 2.
     */
    private double scoreAmount=0;//使用积分的价格

    /**
     * Pay method codes as handled in updatePayMethodView: 1, 2, 3 and 4. The default of 4 shows
     * the received_pay option. submitOrder sends the code in the order's count field.
     */
    private int payType=4;
    /**
     * Toggled by the points check icon and passed to updateScoreDeduction.
     */
    private boolean checkScore;

    /**
     * Server-side order, set by a payment-transaction reply or by a checkout reply that needs
     * online payment. While it is non-null, its totalPrice counts as already paid and is
     * subtracted from the payable.
     */
    private Order paymentOrder;
    /**
     * Delivery fee rule from the server, giving the base fee, the free-delivery threshold and the
     * reduction, as applied in the amount recompute.
     */
    private GeoPoint deliverFeeInfo;
    /**
     * Null until an address is picked or the default address arrives. The pay button does nothing
     * beyond a toast while it is null.
     */
    private GoodsDetail receiverAddress;
    private Account selectedCoupon;

    /**
     * Delivery time in epoch milliseconds, sent as the order's payTime. It is set by
     * updateDeliverTimeText, pickDeliverTime and fillFromPaymentOrder.
     */
    private long deliverTimeMillis;

    /**
     * Online payment states. startOnlinePayment launches a payment only from unset or failed,
     * re-sends the checkout from paid, and does nothing while pending.
     */
    private int payStateUnset=-1;
    private int payStatePending=0;
    private int payStatePaid=1;
    private int payStateFailed=2;
  /**
   * Created on the first tap on the delivery time row and reused afterwards, so its wheels keep
   * their positions between openings.
   */
  PopupWindow deliverTimePopup;
    private int payState=payStateUnset;
    /**
     * Binds the views and listeners, then registers the broadcast receiver before any session
     * request is issued, so every reply action in the filter already has a listener. The requests
     * that follow are: the default address, the delivery fee, an optional payment transaction and
     * the coupon list. Their replies can arrive in any order, and each handler recomputes only
     * what its data affects.
     */
    @Override
    protected void initViews( Bundle savedInstanceState) {
        setContentView(R.layout.activity_post_order);

        backButton=(ImageView)findViewById(R.id.imageView_back);
        receiverLayout=(RelativeLayout)findViewById(R.id.relativeLayout_receiver);
        deliverTimeLayout=(RelativeLayout)findViewById(R.id.relativeLayout_deliver_time);
        payMethodLayout=(RelativeLayout)findViewById(R.id.relativeLayout_pay_method);
        couponLayout=(RelativeLayout)findViewById(R.id.relativeLayout_coupon_select);

        receiverNameText=(TextView)findViewById(R.id.textView_receiver_name);
        receiverAreaText=(TextView)findViewById(R.id.textView_receiver_area);
        receiverStreetText=(TextView)findViewById(R.id.textView_receiver_street);
        receiverPhoneText=(TextView)findViewById(R.id.textView_receiver_phone);
        receiverTitleText=(TextView)findViewById(R.id.textView_receiver_title);
        receiverSelectText=(TextView)findViewById(R.id.textView_receiver_select);
        deliverTimeText=(TextView)findViewById(R.id.textView_deliver_time);
        payMethodValueText=(TextView)findViewById(R.id.textView_pay_method_value);
        couponValueText=(TextView)findViewById(R.id.textView_coupon_value);
        couponCountText=(TextView)findViewById(R.id.textView_coupon_count);
        scoreCountValueText=(TextView)findViewById(R.id.textView_score_count_value);

        payMethodIcon=(ImageView)findViewById(R.id.imageView_pay_method_icon);
        timeArrowIcon=(ImageView)findViewById(R.id.imageView_time_arrow);
        checkScoreIcon=(ImageView)findViewById(R.id.imageView_check_score);

        goodsLayout=(LinearLayout)findViewById(R.id.linearLayout_goods);
        totalAmountText=(TextView)findViewById(R.id.textView_total_amount_value);
        deliverFeeText=(TextView)findViewById(R.id.textView_deliver_fee_value);
        couponAmountText=(TextView)findViewById(R.id.textView_coupon_amount_value);
        otherAmountText=(TextView)findViewById(R.id.textView_other_amount_value);
        paidAmountText=(TextView)findViewById(R.id.textView_paid_amount_value);
        memoInput=(EditText)findViewById(R.id.editText_memo);
        payTotalText=(TextView)findViewById(R.id.textView_pay_total_money);
        payButton=(Button)findViewById(R.id.button_pay);

        findViewById(R.id.imageView_other_amount_title).setVisibility(View.GONE);
        findViewById(R.id.relativeLayout_other_amount_title).setVisibility(View.GONE);

        backButton.setOnClickListener(this);
        receiverLayout.setOnClickListener(this);
        deliverTimeLayout.setOnClickListener(this);
        payMethodLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        checkScoreIcon.setOnClickListener(this);

        // The coupon_count string carries a % placeholder, which is filled with 0 here and with
        // the real count when the coupon list reply arrives.
        String couponText=getString(R.string.coupon_count).replace("%", "0");
        couponCountText.setText(couponText);

        // checkScore is still false here, so scoreAmount becomes 0 (paymentOrder is null) and the
        // amount fields get their first values.
        updateScoreDeduction(checkScore);

        // Every entry of the extra is cast to SearchFilter, so a list holding any other type
        // throws ClassCastException here.
        if(getIntent().hasExtra("transactionList"))
        {

            List transactionList = (List)getIntent().getSerializableExtra("transactionList");
            if(transactionList!=null){
                for(int i=0;i<transactionList.size();i++)
                {
                    goodsList.add((SearchFilter)transactionList.get(i));
                }
            }
        }

        IntentFilter intentFilter = new IntentFilter("lcdj_get_default_address_complete");
        intentFilter.addAction("lcdj_checkout_complete");
        intentFilter.addAction("lcdj_get_payment_transaction_complete");
        intentFilter.addAction("lcdj_get_deliver_fee_complete");
        intentFilter.addAction("lcdj_get_coupon_list_complete");
        intentFilter.addAction("lcdj_wechat_pay_complete");
        intentFilter.addAction("lcdj_zhifubao_pay_complete");
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts sent by
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }

        // The reply comes back as lcdj_get_default_address_complete and fills addressList and
        // receiverAddress.
        PsApplication.instance.getSession().getAddress(1);

        // Shows the placeholder title and select text until an address arrives.
        updateReceiverView(false);
       updateGoodsAndAmounts();
       updatePayMethodView();

        initPaymentState();
    // This needs at least one entry in goodsList, because the request uses the first item's
    // getPaymentId.
    if(getIntent().getIntExtra("shouldRefresh",-1)>0)
        PsApplication.instance.getSession().getPaymentTransaction(   ((SearchFilter)goodsList.get(0)).getPaymentId());

        // No payment transaction reply can have arrived yet, so paymentOrder is null here and the
        // current clock is used.
        updateDeliverTimeText();

        // With this flag off, the time text is hidden and onClickView ignores taps on the delivery
        // time row. The default time computed above is still sent with the order.
        if(!AppConfig.chooseDeliverTime) {
            deliverTimeText.setVisibility(View.GONE);
            timeArrowIcon.setVisibility(View.GONE);
        }

            // The reply updates only couponCountText and does not change the amounts.
            PsApplication.instance.getSession().getCouponList();

    }

    /**
     * Every Date field used here is read in the device's local time zone through the deprecated
     * hour accessors. The resulting instant is kept in deliverTimeMillis for submitOrder.
     */
    private void updateDeliverTimeText(){
        Date myDate = new Date(System.currentTimeMillis());
        // By default the time is taken from the current clock. From 18:00 it moves to 9 o'clock
        // the next day with minutes kept. Before 18:00 it moves getHourOffset() hours ahead.
        // Example: 14:20 is shown as "15点", 18:30 becomes 9:30 tomorrow and is shown as "9点".
        if(paymentOrder != null && paymentOrder.getPayTime() >= System.currentTimeMillis()
                && (paymentOrder.getPayTime() - System.currentTimeMillis() >= 60*60*1000))
            myDate = new Date(paymentOrder.getPayTime());
        // This rule also applies to a time taken from paymentOrder, so a stored time at 20:10 is
        // shown as 9 o'clock the next day, with the minutes still kept in deliverTimeMillis.
        if(myDate.getHours() >= 18) {
            myDate.setTime(myDate.getTime() + 60*60*24*1000);
            myDate.setHours(9);
        }
        else
            myDate.setHours(myDate.getHours() + getHourOffset());
        // Month and day are not zero-padded, and the minutes are left out of the text although
        // deliverTimeMillis keeps them.
        String deliverTime = new StringBuilder()
                .append(myDate.getYear()+1900).append("-")
                .append(myDate.getMonth()+1).append("-")
                .append(myDate.getDate()).append(" ")
                .append(myDate.getHours()).append("点").toString();
        deliverTimeMillis = myDate.getTime();
        deliverTimeText.setText(deliverTime);
    }
    /**
     * Hours added to the current time before 18:00. The method is public and non-final, so a
     * subclass can change the offset.
     */
    public int getHourOffset(){
        return 1;
    }

    /**
     * Only requests the delivery fee. The lcdj_get_deliver_fee_complete handler stores it and
     * recomputes the totals.
     */
    private void initPaymentState(){
        PsApplication.instance.getSession().getDeliverFee();
    }

    /**
     * isAddressSet switches between the four detail fields and the placeholder title and select
     * text. The detail texts are filled whenever receiverAddress is non-null, even while they are
     * hidden.
     */
    private void updateReceiverView(boolean isAddressSet){
        if(isAddressSet) {
            receiverNameText.setVisibility(View.VISIBLE);
            receiverAreaText.setVisibility(View.VISIBLE);
            receiverStreetText.setVisibility(View.VISIBLE);
            receiverPhoneText.setVisibility(View.VISIBLE);
            receiverTitleText.setVisibility(View.GONE);
            receiverSelectText.setVisibility(View.GONE);
        }
        else{
            receiverNameText.setVisibility(View.GONE);
            receiverAreaText.setVisibility(View.GONE);
            receiverStreetText.setVisibility(View.GONE);
            receiverPhoneText.setVisibility(View.GONE);
            receiverTitleText.setVisibility(View.VISIBLE);
            receiverSelectText.setVisibility(View.VISIBLE);
        }
        if(receiverAddress != null){
            receiverNameText.setText(receiverAddress.getAcceptUserName());
            receiverAreaText.setText(receiverAddress.getArea());
            receiverStreetText.setText(receiverAddress.getAddress());
            receiverPhoneText.setText(receiverAddress.getContact());
        }
    }

    /**
     * Rebuilds one row per goods entry and recomputes the payable as deliverFee + goods total +
     * scoreAmount − couponAmount − the paid total, clamped at 0. Example: goods 100, fee 0,
     * scoreAmount -2, coupon 10 and no server order gives 88. It also refreshes the coupon title
     * and the breakdown texts.
     */
    private void updateGoodsAndAmounts(){
        // Cleared first, so repeated calls replace the rows instead of appending duplicates.
        goodsLayout.removeAllViews();
        if(goodsList != null){
            double totalPrice = 0.0;
            for(int i=0;i<goodsList.size();i++){
                SearchFilter order = (SearchFilter)goodsList.get(i);
                View itemView = getLayoutInflater().inflate(R.layout.item_order_goods, null);
                ImageView picture = (ImageView)itemView.findViewById(R.id.imageView_goods_picture);
                TextView name = (TextView)itemView.findViewById(R.id.textView_goods_name);
                TextView desc = (TextView)itemView.findViewById(R.id.textView_goods_desc);
                TextView price = (TextView)itemView.findViewById(R.id.textView_price);
                TextView count = (TextView)itemView.findViewById(R.id.textView_count);

                // The picts string holds ";"-separated image keys, and only the first is shown. If no
                // bitmap is loaded, the layout's default picture stays.
                String image = order.getPicts();
                if(image != null && image.length() > 0){
                    String[] images = CommonUtils.splitString(image, ";");
                    if(images != null && images.length > 0){
                        Bitmap bitmap = PsApplication.instance
                                .getDataStore()
                                .loadBitmap(images[0],"abc");
                        if(bitmap != null){
                            picture.setImageBitmap(bitmap);
                        }
                    }
                }

                name.setText(order.getGoodsName());
                desc.setText(order.getGoodsDesc());
                // Shows the unit amount, not the row total. The count is shown next to it as "X"
                // followed by the quantity.
                price.setText(""+order.getAmount());
                count.setText("X"+order.getCount());

                goodsLayout.addView(itemView);
                // Each row adds CommonUtils.roundScaled of its unit price (getAmount) and quantity
                // (getCount).
                totalPrice += CommonUtils.roundScaled(order.getAmount(), order.getCount());
            }

            // Delivery fee rule. The city fee is the base fee. A positive city amount is a goods total
            // at or above which delivery is free. Otherwise the city reduce fee is subtracted, and the result
            // never drops below 0. Example: base 5, threshold 49, reduction 2. A total of 30 gives
            // 3, a total of 50 gives 0, and with threshold 0 the fee is always 3.
            if(deliverFeeInfo != null){
                deliverFee = deliverFeeInfo.getCityFee();
                if(deliverFeeInfo.getCityAmount() > 0 && totalPrice >= deliverFeeInfo.getCityAmount())
                    deliverFee = 0;
                else
                    deliverFee = deliverFee - deliverFeeInfo.getCityReduceFee();

                if(deliverFee < 0)
                    deliverFee = 0;
            }

            // A server order with positive freight overrides any locally computed coupon discount.
            // Otherwise couponAmount keeps the value set by updateCouponAmount.
            if(paymentOrder != null && paymentOrder.getFreight() > 0)
                couponAmount = paymentOrder.getFreight();

            double payMoney = deliverFee + totalPrice + scoreAmount - couponAmount;
            // The server order's totalPrice is treated as already paid. The same value appears as
            // the paid amount below.
            if(paymentOrder != null)
                payMoney = payMoney - paymentOrder.getTotalPrice();

            if(selectedCoupon != null)
                couponValueText.setText(selectedCoupon.getCouponTitle());

            totalAmountText.setText(""+totalPrice);
            deliverFeeText.setText(""+deliverFee);
            couponAmountText.setText(""+couponAmount);
            // Negated so that a points deduction (a negative scoreAmount) is shown as a positive
            // number.
            otherAmountText.setText(""+(0-scoreAmount));

            if(paymentOrder != null)
                paidAmountText.setText(""+paymentOrder.getTotalPrice());
            else
                paidAmountText.setText("0.0");

            // The clamp affects only the displayed figure. submitOrder computes its own values
            // from the fields.
            if(payMoney < 0)
                payMoney = 0;

            payTotalText.setText(CommonUtils.formatMoney(payMoney));

            // Stored last, so the fee threshold above was checked against the local totalPrice of
            // this call.
            goodsTotal = totalPrice;
        }
    }

    /**
     * This recomputes the same amounts as updateGoodsAndAmounts, but without rebuilding the goods
     * rows. It is used when only the points deduction changes.
     */
    private void updateAmountsWithScore(){
        if(goodsList != null){
            double totalPrice = 0.0;
            for(int i=0;i<goodsList.size();i++){
                SearchFilter order = (SearchFilter)goodsList.get(i);
                totalPrice += CommonUtils.roundScaled(order.getAmount(), order.getCount());
            }
            if(deliverFeeInfo != null){
                deliverFee = deliverFeeInfo.getCityFee();
                if(deliverFeeInfo.getCityAmount() > 0 && totalPrice >= deliverFeeInfo.getCityAmount())
                    deliverFee = 0;
                else
                    deliverFee = deliverFee - deliverFeeInfo.getCityReduceFee();

                if(deliverFee < 0)
                    deliverFee = 0;
            }

            if(paymentOrder != null && paymentOrder.getFreight() > 0)
                couponAmount = paymentOrder.getFreight();

            // Same formula as updateGoodsAndAmounts. A change to the fee, coupon or payable rules
            // has to be made in both methods, or the two displays will disagree.
            double payMoney = deliverFee + totalPrice + scoreAmount - couponAmount;
            if(paymentOrder != null)
                payMoney = payMoney - paymentOrder.getTotalPrice();

            if(selectedCoupon != null)
                couponValueText.setText(selectedCoupon.getCouponTitle());

            totalAmountText.setText(""+totalPrice);
            deliverFeeText.setText(""+deliverFee);
            couponAmountText.setText(""+couponAmount);
            otherAmountText.setText(""+(0-scoreAmount));

            if(paymentOrder != null)
                paidAmountText.setText(""+paymentOrder.getTotalPrice());
            else
                paidAmountText.setText("0.0");

            if(payMoney < 0)
                payMoney = 0;
            payTotalText.setText(CommonUtils.formatMoney(payMoney));
            goodsTotal = totalPrice;
        }
    }

    /**
     * Returns false and shows a toast asking for an address when none is set. Otherwise it returns
     * true without any other check.
     */
    private boolean checkAddressSet(){
        boolean ret = true;
        if(receiverAddress == null){
            ret = false;
            DialogHelper.showToast(PostOrderActivity.this,
                    R.string.pls_setting_post_address);
        }
        return ret;
    }

    /**
     * Available points are read from getScore. Below 100 nothing can be deducted. The long
     * division turns points into money units, so 250 points give 2.0, not 2.5.
     */
    private void updateScoreDeduction(boolean check){
        if(check)
        {
            // The account is loaded from the local repository on every check and the repository is
            // closed right away. The stored score is the points value scaled by 100.
            DataStore dataStore= DaoFactory.createRepository(this);
            Coupon coupon=dataStore.loadAccount();
            dataStore.close();
            // With too few points, the flag and icon are reset and the method returns before any
            // recompute, so the amounts stay as they were.
            if(coupon.getScore()<100)
            {
                checkScore = false;
                checkScoreIcon.setImageResource(R.drawable.bg_default_uncheck);
                DialogHelper.showToast(PostOrderActivity.this,R.string.not_enough_score);
                return;
            }
            double maxScoreDeduct=coupon.getScore()/100;
            try {
                // The deduction is capped at the payable currently shown. If the text does not
                // parse as a double, the exception is printed and the cap is skipped.
                double shownPayable = Double.parseDouble(payTotalText.getText().toString());
                if (maxScoreDeduct >= shownPayable)
                    maxScoreDeduct = shownPayable;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: 250 stored points and a shown payable of 10.00 give a cap of 2.0. A
            // scoreAmount of 0 then becomes -2.0, and 2.0 is shown.
            scoreAmount -= maxScoreDeduct;
            scoreCountValueText.setText("" + (0 - scoreAmount));
        }
        else
        {
            // Unchecking restores the deduction already recorded on the server order in tax, or 0
            // when there is none.
            if(paymentOrder != null)
                scoreAmount = paymentOrder.getTax();
            else
                scoreAmount = 0;

            scoreCountValueText.setText(""+(0-scoreAmount));
        }

        updateAmountsWithScore();
    }

    /**
     * Unregisters the same receiver that initViews registered. The lists are cleared after the
     * base class teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);

        goodsList.clear();
        addressList.clear();
    }

    /**
     * Dispatches taps by view id for the points toggle, back button, address row, delivery time
     * row, pay method row, coupon row and pay button.
     */
    @Override
    protected void onClickView(View v) {
        if(v.getId() == R.id.imageView_check_score){
            // The flag and icon are flipped before updateScoreDeduction, which may flip them back
            // when the points are short.
            checkScore = !checkScore;
            if(checkScore)
                checkScoreIcon.setImageResource(R.drawable.bg_default_check);
            else
                checkScoreIcon.setImageResource(R.drawable.bg_default_uncheck);

            updateScoreDeduction(checkScore);
        }
        else if(v.getId() == R.id.imageView_back){
            this.finish();
        }
        else if(v.getId() == R.id.relativeLayout_receiver){
            // Opens the address list in select mode. The chosen address returns under the
            // selectAddress request code.
            Intent intent = new Intent(PostOrderActivity.this,
                    AddressManagerActivity.class);
            intent.putExtra("selectAddress", 1);
            startActivityForResult(intent,AppConfig.TypeCode.selectAddress);
        }
        else if(v.getId() == R.id.relativeLayout_deliver_time){
            if (AppConfig.chooseDeliverTime) {
                if(deliverTimePopup==null) {
                    View vPop=getLayoutInflater().inflate(R.layout.dialog_deliver_time_select,null);
                    // The popup is created non-focusable and then made focusable and
                    // outside-touchable below, together with a background drawable so it can be
                    // dismissed.
                    deliverTimePopup = new PopupWindow(vPop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    deliverTimePopup.setOutsideTouchable(true);
                    // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
                    Drawable d = new BitmapDrawable();
                    deliverTimePopup.setBackgroundDrawable(d);
                    deliverTimePopup.setFocusable(true);

                    // The wheels are kept in fields because pickDeliverTime reads their current
                    // positions.
                    dateWheel = (WheelView) vPop.findViewById(R.id.wheelView_date);
                    hourWheel = (WheelView) vPop.findViewById(R.id.wheelView_hour);

                    // 设置可见条目数量
                    dateWheel.setVisibleItems(3);
                    dateWheel.setViewAdapter(new DayWheelAdapter(this));
                    dateWheel.setCurrentItem(0);
                    hourItems.clear();
                    // Ten entries, from "9 点" to "18 点". pickDeliverTime parses the number back
                    // from the text before the space.
                    for (int i = 9; i < 19; i++) {
                        hourItems.add(i + " 点");
                    }
                    hourWheel.setVisibleItems(3);
                    if (hourAdapter == null)
                        hourAdapter = new HourWheelAdapter(this);
                    hourWheel.setViewAdapter(hourAdapter);
                    hourWheel.setCurrentItem(0);

                    // The click listener is attached only to the hour wheel. Both wheels also get
                    // a change listener.
                    dateWheel.addChangingListener(dateWheelListener);
                    hourWheel.addChangingListener(hourScrollListener);
                    hourWheel.addClickingListener(hourWheelListener);
                }
                // Any popup still showing is dismissed first so that it is shown again anchored
                // below the time text.
                if(deliverTimePopup.isShowing()) deliverTimePopup.dismiss();
                deliverTimePopup.showAsDropDown(deliverTimeText);
            }
        }
        else if(v.getId() == R.id.relativeLayout_pay_method){
            // Passes the current code so the picker can show it. A new code returns under
            // selectPayType.
            Intent intent = new Intent(PostOrderActivity.this,
                    PaySelectActivity.class);
            intent.putExtra("payType", payType);
            startActivityForResult(intent,AppConfig.TypeCode.selectPayType);
        }
        else if(v.getId() == R.id.relativeLayout_coupon_select){
            // A coupon can be chosen only when there is no server order or its deliveryStatus is
            // not positive. deliveryStatus is where submitOrder stores the chosen coupon's couponId.
            if(paymentOrder ==null || paymentOrder .getDeliveryStatus() <= 0)
            {
                // The coupon picker receives the goods total as amount, and the chosen coupon
                // returns under selectCoupon.
                Intent intent = new Intent(PostOrderActivity.this,
                        CouponActivity.class);
                intent.putExtra("selectCoupon", 1);
                intent.putExtra("amount", goodsTotal);
                startActivityForResult(intent,AppConfig.TypeCode.selectCoupon);
            }
        }
        else if(v.getId() == R.id.button_pay){
            // Without an address, only a toast is shown and no request is sent.
            if(checkAddressSet())
                submitOrder();
        }
    }
    /**
     * Both wheels stay null until the popup is first built, so pickDeliverTime can run only after
     * that.
     */
    private WheelView dateWheel;
    WheelView hourWheel;
    /**
     * Raw list of hour labels, shared with HourWheelAdapter, which reads it live for its count and
     * texts.
     */
    List hourItems = new ArrayList();

    /**
     * Combines the date wheel index with the hour label. After 18:00 the index is raised by one
     * because DayWheelAdapter then drops the "today" entry. Example: at 19:05, index 0 with "10 点"
     * becomes tomorrow at 10:05, since setHours keeps the current minutes.
     */
    final void pickDeliverTime(){
        int dayIndex=dateWheel.getCurrentItem();

        int hourIndex=hourWheel.getCurrentItem();
        String hourText=(String)hourItems.get(hourIndex);
        int i=hourText.indexOf(" ");
        int hour=Integer.parseInt(hourText.substring(0,i));
        if(new Date(System.currentTimeMillis()).getHours()>=18)
            dayIndex++;
        Date myDate = new Date(System.currentTimeMillis());
        myDate.setHours(hour);
        // Adds whole days as milliseconds to the instant whose hour was already set.
        myDate.setTime(myDate.getTime() + dayIndex*60*24*60*1000);
        // The hour comes from the label and not from myDate, and the minutes are left out as in
        // updateDeliverTimeText.
        String deliverTime = new StringBuilder()
                .append(myDate.getYear()+1900).append("-")
                .append(myDate.getMonth()+1).append("-")
                .append(myDate.getDate()).append(" ")
                .append(hour).append("点").toString();
        deliverTimeText.setText(deliverTime);
        deliverTimeMillis = myDate.getTime();
        }


    /**
     * Builds the order and sends it to the session. The progress dialog shown here is dismissed by
     * the checkout reply handler.
     */
    private void submitOrder(){
        DialogHelper.showProgress(PostOrderActivity.this,R.string.waiting);

       Order order = new Order();

        // With an existing server order, its id, sequence and paid total are reused so the
        // checkout updates that order. Otherwise sequence 0 is sent.
        if(paymentOrder != null && paymentOrder.getOrderId()>0){
            order.setOrderId(paymentOrder.getOrderId());
            order.setSequence(paymentOrder.getSequence());
            order.setTotalPrice(paymentOrder.getTotalPrice());
        }
        else
            order.setSequence(0);

        // productId carries AppConfig.userId.
        order.setProductId(AppConfig.userId);
        // Order fields are reused here. count holds payType, status holds the address id
        // (getAddressId), deliveryStatus holds the couponId, discountPrice holds the delivery
        // fee, freight holds the coupon amount and tax holds the points deduction.
        // startOnlinePayment and the checkout handler read them back as price + tax +
        // discountPrice - freight.
        order.setCount(payType);
        order.setItems(goodsList);

        if(receiverAddress != null){
            order.setStatus(receiverAddress.getAddressId());
            // The address is sent as name, phone, area and street joined by CRLF, skipping empty
            // parts. The phone and street values come from getContact and getAddress, the same
            // fields updateReceiverView shows.
            StringBuffer addr = new StringBuffer();
            if(receiverAddress.getAcceptUserName() != null && receiverAddress.getAcceptUserName().length() > 0)
                addr.append(receiverAddress.getAcceptUserName());

            if(receiverAddress.getContact() != null && receiverAddress.getContact().length() > 0) {
                if(addr.length() > 0)
                    addr.append("\r\n");
                addr.append(receiverAddress.getContact());
            }

            if(receiverAddress.getArea() != null && receiverAddress.getArea().length() > 0) {
                if(addr.length() > 0)
                    addr.append("\r\n");
                addr.append(receiverAddress.getArea());
            }

            if(receiverAddress.getAddress() != null && receiverAddress.getAddress().length() > 0) {
                if(addr.length() > 0)
                    addr.append("\r\n");
                addr.append(receiverAddress.getAddress());
            }
            order.setAddress(addr.toString());
        }

        // payTime carries the delivery time, and fillFromPaymentOrder reads it back the same way.
        order.setPayTime(deliverTimeMillis);

        // The couponId is sent as 0 when no coupon is chosen. A positive value later stops the
        // coupon row from opening the picker.
        if(selectedCoupon != null)
            order.setDeliveryStatus(selectedCoupon.getCouponId());
        else
            order.setDeliveryStatus(0);

        order.setDiscountPrice(deliverFee);
        order.setFreight(couponAmount);
        order.setTax(scoreAmount);

        double payMoney = goodsTotal + deliverFee + scoreAmount - couponAmount;
        if(payMoney < 0){
        }

        // price carries the goods total only. The fee, coupon and points parts travel in the
        // fields listed above.
        order.setPrice(goodsTotal);

        // The memo is sent in invoiceTitle only when it is non-empty, and fillFromPaymentOrder
        // restores it from there.
        if(memoInput.getText() != null && memoInput.getText().toString().length() > 0)
            order.setInvoiceTitle(memoInput.getText().toString());

        // The reply arrives as lcdj_checkout_complete.
        PsApplication.instance.getSession()
                .checkout(order);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // selectPayType returns a pay method, selectAddress an address and selectCoupon a coupon. Only
        // RESULT_OK is handled, and data is then expected to be non-null.
        if(requestCode==AppConfig.TypeCode.selectPayType) {
            if(resultCode==RESULT_OK)
            {
                payType = data.getIntExtra("payType", payType);
                updatePayMethodView();
            }
        }
        else if(requestCode==AppConfig.TypeCode.selectAddress){
            if(resultCode==RESULT_OK)
            {
                // The address is cast to GoodsDetail and shown with the detail fields visible.
                receiverAddress = (GoodsDetail)data.getSerializableExtra("address");
                updateReceiverView(true);
            }
        }
        else if(requestCode==AppConfig.TypeCode.selectCoupon){
            if(resultCode==RESULT_OK)
            {
                // A null coupon in the result sends updateCouponAmount to its "please select" text
                // with a zero discount.
                selectedCoupon = (Account)data.getSerializableExtra("coupon");
                updateCouponAmount();
            }
        }
    }

    /**
     * Starts from 0 so that a cleared coupon removes any earlier discount. Type 1: reduceMoney
     * applies when the amount is below the goods total, otherwise the discount is the whole goods
     * total. Example: amount 50, reduceMoney 10, goods 80 gives 10, while goods 40 gives 40. Type 6
     * uses giftCoupon, and every other value gives 0.
     */
    private void updateCouponAmount(){
        couponAmount = 0;

        if(selectedCoupon != null && selectedCoupon.getCouponTitle() != null) {
            couponValueText.setText(selectedCoupon.getCouponTitle());
            if(selectedCoupon.getType()  == 0) {
            }
            else if(selectedCoupon.getType() == 1){
                if(selectedCoupon.getAmount() < goodsTotal)
                    couponAmount =selectedCoupon.getReduceMoney();
                else
                    couponAmount = goodsTotal;
            }
            else if(selectedCoupon.getType() == 3){
            }
            else if(selectedCoupon.getType() == 4){
            }
            else if(selectedCoupon.getType() == 5){
            }
            else if(selectedCoupon.getType() == 6){
                couponAmount=selectedCoupon.getGiftCoupon();
            }
        }
        else {
            couponValueText.setText(R.string.pls_select_coupon_card);
        }

       // Rebuilds the rows and totals, because the coupon discount changes the payable.
       updateGoodsAndAmounts();
    }

    /**
     * A payType outside 1 to 4 leaves the icon and text as they were.
     */
    private void updatePayMethodView(){
        if(payType == 3){
            payMethodIcon.setImageResource(R.drawable.vip);
            payMethodValueText.setText(R.string.vip_money);
        }
        else if(payType == 2){
            payMethodIcon.setImageResource(R.drawable.icon_wechart);
            payMethodValueText.setText(R.string.wechart_recharge);
        }
        else if(payType == 1){
            payMethodIcon.setImageResource(R.drawable.icon_zhifubao);
            payMethodValueText.setText(R.string.zhifubao);
        }
        else if(payType == 4){
            payMethodIcon.setImageResource(R.drawable.icon_received_pay);
            payMethodValueText.setText(R.string.received_pay);
        }
    }

    /**
     * These are kept so that an earlier payment helper can be released before a new one is
     * created.
     */
    private WechatPay wechatPay;
    private ZhifubaoPay zhifubaoPay;

    /**
     * Needs a non-null paymentOrder. The amount is price + tax + discountPrice − freight. Example:
     * price 100, tax -2, fee 5 and coupon 10 give 93. For payType 3 or 4 nothing happens here.
     */
    private void startOnlinePayment(){
        double payMoney = paymentOrder.getPrice()
                + paymentOrder.getTax()
                + paymentOrder.getDiscountPrice()
                - paymentOrder.getFreight();

        if(payType == 2){
            // A failed or cancelled payment can be retried through this branch. A pending result
            // does not reach it.
            if(payState == payStateUnset || payState == payStateFailed){
                if(wechatPay != null)
                    wechatPay.release();
                wechatPay = null;
                wechatPay = new WechatPay(PostOrderActivity.this,
                        2, paymentOrder.getOrderId());

                // userId and the order id are joined with no separator.
                String body = "ID:"+AppConfig.userId+paymentOrder.getOrderId();
                wechatPay.startPayment("示例商城微信付款", body, ""+payMoney);
            }
            else if(payState == payStatePaid){
                PsApplication.instance.getSession()
                        .checkout(paymentOrder);
            }
        }
        else if(payType == 1){
            if(payState == payStateUnset || payState == payStateFailed){
                String body = getString(R.string.emarket_zhifubao);
                String desc = getString(R.string.payment_order)
                        +AppConfig.userId
                        + paymentOrder.getOrderId();

                if(zhifubaoPay != null)
                    zhifubaoPay.release();
                zhifubaoPay = null;
                zhifubaoPay = new ZhifubaoPay(PostOrderActivity.this,
                        2, paymentOrder.getOrderId());

                zhifubaoPay.startPayment(body, desc, ""+payMoney);
            }
            else if(payState == payStatePaid){
                PsApplication.instance.getSession()
                        .checkout(paymentOrder);
            }
        }
    }

    /**
     * Copies the memo, delivery date, pay type and address from the server order. The date text
     * shows the day only, without the hour. The address is matched only when the address list has
     * already arrived, and the default-address handler repeats the match otherwise.
     */
    private void fillFromPaymentOrder(){
        if(paymentOrder.getInvoiceTitle() != null
                && paymentOrder.getInvoiceTitle().length() > 0)
            memoInput.setText(paymentOrder.getInvoiceTitle());


        deliverTimeMillis = paymentOrder.getPayTime();
        Date myDate = new Date(deliverTimeMillis);
        String deliverTime = new StringBuilder()
                .append(myDate.getYear()+1900).append("-")
                .append(myDate.getMonth()+1).append("-")
                .append(myDate.getDate()).toString();
        deliverTimeText.setText(deliverTime);

        payType = paymentOrder.getCount();
        updatePayMethodView();

        for(int i = 0; i<addressList.size();i++){
            if(paymentOrder.getStatus()
                    == ((GoodsDetail)addressList.get(i)).getAddressId())
            {
                receiverAddress = (GoodsDetail)addressList.get(i);
                updateReceiverView(true);
                break;
            }
        }
    }

    /**
     * Dispatches the session reply and payment result broadcasts by action. Each reply is decoded
     * with PacketFactory and used only when its code is 200.
     */
    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        if("lcdj_wechat_pay_complete".equals(intent.getAction()))
        {
            // A missing errCode reads as -1 and falls to the failure branch. Code 0 marks the
            // payment as paid and calls startOnlinePayment, which then re-sends the checkout.
            int errCode = intent.getIntExtra("errCode",-1);
            String prepayId = intent.getStringExtra("prepayId");
            Log.d("",errCode+";"+prepayId);
            if(errCode == -2){
                DialogHelper.showToast(PostOrderActivity.this,R.string.pay_canceled);
                payState = payStateFailed;
            }
            else if(errCode == 0){
                DialogHelper.showToast(PostOrderActivity.this,R.string.pay_success);
                payState = payStatePaid;
                startOnlinePayment();
            }
            else{
                Toast.makeText(PostOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                payState = payStateFailed;
            }
        }
        else if("lcdj_zhifubao_pay_complete".equals(intent.getAction())){
            String errCode = intent.getStringExtra("errCode");
            intent.getStringExtra("resultInfo");
            // TextUtils.equals handles a null errCode, which ends in the failure branch.
            if (TextUtils.equals(errCode, "9000")) {
                Toast.makeText(PostOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                payState = payStatePaid;
                startOnlinePayment();
            }
            else if (TextUtils.equals(errCode, "8000")) {
                Toast.makeText(PostOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                // The pending state is set without calling startOnlinePayment, and
                // startOnlinePayment does nothing while this state holds.
                payState = payStatePending;
            }
            else {
                Toast.makeText(PostOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                payState = payStateFailed;
            }
        }
        else if(intent.getAction().equals("lcdj_get_coupon_list_complete")){
            // Dismisses any progress dialog even though this reply does not come from submitOrder.
            DialogHelper.dismissProgress();

            byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
            ApiResult apiResult = PacketFactory.newResponseDecoder()
                    .parseCouponList(data);

            // Coupons in state 6 are left out of the displayed count.
            if(apiResult != null && apiResult.getCode() == 200){
                List couponList = (List)apiResult.getData();
                int count=0;
                for(int i=0;i<couponList.size();i++)
                {
                    if(((Account)couponList.get(i)).getState()!=6)
                       count++;
                }
                String couponText=getString(R.string.coupon_count).replace("%", ""+count);
                couponCountText.setText(couponText);
            }
        }
        else if("lcdj_get_deliver_fee_complete".equals(intent.getAction()))
              {
                  byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
                  ApiResult apiResult = PacketFactory.newResponseDecoder()
                      .parseDeliverFee(data);
                  if(apiResult != null && apiResult.getCode() == 200){
                      // Stores the fee rule and recomputes, so the fee shown depends on the goods
                      // total at this moment.
                      deliverFeeInfo = (GeoPoint)apiResult.getData();
                      updateGoodsAndAmounts();
                    }
                }
        else if("lcdj_get_payment_transaction_complete".equals(intent.getAction()))
         {
           byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
           ApiResult apiResult = PacketFactory.newResponseDecoder()
                 .parseTransactions(data);

            if(apiResult != null && apiResult.getCode() == 200)
                {
                  List transactionList = (List)apiResult.getData();
                    goodsList.clear();
                    goodsList.addAll(transactionList);

                    // The server order is carried in the result's error slot and the coupon in
                    // extra. The coupon is used only when none was chosen on this screen.
                    paymentOrder = (Order) apiResult.getError();
                    paymentOrder.setItems(goodsList);

                    if(selectedCoupon == null){
                        selectedCoupon = (Account)apiResult.getExtra();
                    }

                  updateGoodsAndAmounts();
                  updatePayMethodView();

                    // Runs after the recompute, so the delivery date, pay method, memo and address
                    // shown come from the server order.
                    fillFromPaymentOrder();
                }
            }
         else if("lcdj_get_default_address_complete".equals(intent.
                getAction())){
                  // The first address in the list becomes the receiver. When a server order is
                  // known, the address whose id equals its status replaces it.
                  byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
                  ApiResult apiResult = PacketFactory.newResponseDecoder()
                      .parseAddressList(data);
                  if(apiResult != null && apiResult.getCode() == 200){
                     if(apiResult.getData() != null){
                          List addressDelegateList = (List)apiResult.getData();
                          if(addressDelegateList != null && addressDelegateList.size() > 0){
                                addressList.clear();
                                addressList.addAll(addressDelegateList);
                                receiverAddress = (GoodsDetail)addressDelegateList.get(0);
                                updateReceiverView(true);
                            if(paymentOrder != null){
                                    for(int i = 0; i<addressList.size();i++){
                                        if(paymentOrder.getStatus()
                                                == ((GoodsDetail)addressList.get(i)).getAddressId())
                                        {
                                            receiverAddress = (GoodsDetail)addressList.get(i);
                                            updateReceiverView(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
           else if("lcdj_checkout_complete".equals(intent.getAction())) {
          // Dismisses the progress shown by submitOrder for both success and failure replies.
          DialogHelper.dismissProgress();

                  byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.resultKey);
                  ApiResult apiResult = PacketFactory.newResponseDecoder()
                      .parseCheckout(data);
                  if(apiResult != null && apiResult.getCode() == 200){
                 if(apiResult !=null) {
                    // The data is a HashMap with the keys "transactionList", "payment" and
                    // "coupon".
                    HashMap hash = (HashMap) apiResult.getData();
                    List transactionList= (List) hash.get("transactionList");
                    Order payment = (Order) hash.get("payment");
                    payment.setItems(transactionList);

                        if (transactionList != null) {
                            // The returned transactions are saved locally and replace the goods
                            // shown.
                            DataStore dataStore= DaoFactory.createRepository(this);
                            dataStore.saveOrders(transactionList);
                            dataStore.close();

                            goodsList.clear();
                            goodsList.addAll(transactionList);
                        }

                        // Tells other screens that payments and transactions have changed.
                        sendBroadcast(new Intent("lcdj_payment_changed"));
                        sendBroadcast(new Intent("lcdj_transaction_changed"));

                      // Same sum as in startOnlinePayment, passed through CommonUtils.roundScaled
                      // with 1.
                      double payMoney = CommonUtils.roundScaled(payment.getPrice()
                            + payment.getTax()
                              + payment.getDiscountPrice()
                              - payment.getFreight(), 1);

                        // Points are stored ×100 in getScore, and scoreAmount is zero or
                        // negative. Only the part beyond what the server order already recorded in
                        // tax is taken off the stored points. Example: 500 stored, scoreAmount -3,
                        // earlier tax -1 gives scoreUsed -2, so 500 + (-200) = 300. The (long)
                        // cast truncates toward zero.
                        if(scoreAmount<0) {
                            DataStore dataStore = DaoFactory.createRepository(this);
                            Coupon coupon=dataStore.loadAccount();
                            double scoreUsed = paymentOrder != null
                                    ? scoreAmount - paymentOrder.getTax()
                                    : scoreAmount;
                            coupon.setScore((long) (scoreUsed * 100.0 + coupon.getScore()));
                            dataStore.saveAccount(coupon);
                            dataStore.close();
                            sendBroadcast(new Intent("lcdj_account_changed"));
                        }

                        // Pay type 4 always finishes here. Types 1, 2 and 3 finish only when the
                        // amount is already covered by totalPrice. Example: type 2 with payMoney
                        // 93 and totalPrice 0 goes to the else branch and starts an online
                        // payment. refundStatus 1 chooses the wait-for-delivery toast.
                        if(payment.getCount() == 4
                              || (payment.getCount() == 3
                              && payMoney <= payment.getTotalPrice())
                              || (payment.getCount() == 1
                              && payMoney <= payment.getTotalPrice())
                              || (payment.getCount() == 2
                              && payMoney <= payment.getTotalPrice())
                              ){
                            if(payment.getRefundStatus() == 1)
                                DialogHelper.showToast(PostOrderActivity.this,
                                        R.string.post_success_and_wait_deliver);
                            else
                                DialogHelper.showToast(PostOrderActivity.this,
                                        R.string.post_success_and_deliver);

                            finish();
                        }
                        else{
                            // The server order is kept as paymentOrder so the payment and the
                            // later re-checkout use it. For type 3, startOnlinePayment does
                            // nothing, so the screen is refilled from the order and a toast asks
                            // the user to keep paying.
                            if(selectedCoupon == null)
                                selectedCoupon = (Account)hash.get("coupon");
                            paymentOrder = payment;
                            startOnlinePayment();
                            if(payment.getCount() == 3 && payMoney > payment.getTotalPrice())
                            {
                                updateGoodsAndAmounts();
                                updatePayMethodView();
                                fillFromPaymentOrder();

                                DialogHelper.showToast(PostOrderActivity.this,
                                        R.string.pls_paid_continue);
                            }
                        }
                    }
                } else if(apiResult != null
                        && apiResult.getMessage() != null
                        && apiResult.getMessage().length() > 0)
                    DialogHelper.showCustomToast(PostOrderActivity.this,
                            apiResult.getMessage());
                else{
                    // Shown when decoding fails or the server gives no message.
                    DialogHelper.showToast(PostOrderActivity.this,
                            R.string.post_order_failed);
                }
            }

        }

    /**
     * Date wheel labels: today, tomorrow and the day after. From 18:00 at construction time only
     * the last two are listed, which is why pickDeliverTime adds one to the index.
     */
    private class DayWheelAdapter extends kankan.wheel.widget.adapters.AbstractWheelTextAdapter {
           /**
            * This initializer runs before the constructor body, which may replace the array with
            * the two-entry version.
            */
           String deviceValues[] = new String[]{getString(R.string.today),getString(R.string.tommory), getString(R.string.after_tomorrow)};
           protected DayWheelAdapter(Context context) {
                   super(context, R.layout.item_wheelview_layout, 0);
              if(new Date(System.currentTimeMillis()).getHours()>=18)
                deviceValues=new String[]{getString(R.string.tommory),getString(R.string.after_tomorrow)};
            // 设置文字的视图资源 所在id
                   setItemTextResource(R.id.text_value);
               }

              @Override
           public View getItem(int index, View cachedView, ViewGroup parent) {
                   View view = super.getItem(index, cachedView, parent);
                   return view;
               }

              @Override
              public int getItemsCount() {
                   return deviceValues.length;
            }

            @Override
                protected CharSequence getItemText(int index) {
                  return deviceValues[index];
            }
       }
       /**
        * Hour wheel labels, read straight from hourItems, so changes to that list show on the next
        * redraw.
        */
       private class HourWheelAdapter extends kankan.wheel.widget.adapters.AbstractWheelTextAdapter {

           protected HourWheelAdapter(Context context) {
                   super(context, R.layout.item_wheelview_layout, 0);
              // 设置文字的视图资源 所在id
                   setItemTextResource(R.id.text_value);
              }

              @Override
           public View getItem(int index, View cachedView, ViewGroup parent) {
                   View view = super.getItem(index, cachedView, parent);
                   return view;
               }

              @Override
              public int getItemsCount() {
                  return hourItems.size();
             }

            @Override
                protected CharSequence getItemText(int index) {
                   return (CharSequence) hourItems.get(index);
            }
       }
      /**
       * These three listener instances are built with this activity while its fields are
       * initialised. One handles clicks on the hour wheel, and the other two handle changes on the
       * date and hour wheels.
       */
      private kankan.wheel.widget.OnWheelClickedListener hourWheelListener = new WheelSelectListener(this);
      private kankan.wheel.widget.OnWheelChangedListener dateWheelListener = new DateWheelListener(this);
      private kankan.wheel.widget.OnWheelChangedListener hourScrollListener = new HourWheelListener(this);
      /**
       * Created once when the popup is first built and reused afterwards.
       */
      private HourWheelAdapter hourAdapter;

}
