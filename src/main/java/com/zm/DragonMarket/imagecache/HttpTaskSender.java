/*
 * Builds HTTP request descriptions for the shop's server, plus one geocoding service, and hands
 * each one off as a broadcast Intent instead of doing network I/O itself. Every public method
 * follows the same steps: create an Intent with the action mrh_http_task_start, add the URL, the
 * HTTP method, an integer http_type code and a body from a fresh PacketFactory encoder, attach a
 * task id from HttpTaskQueue.nextTaskId(), restrict the Intent to this app's package and send it.
 * The only shared state is the Context given to the constructor, which supplies the package name
 * and does the sending. No method returns a result, so the http_type code and the task id are the
 * only values on the Intent that identify the request. uploadFile differs: it builds a multipart
 * body itself from a Bitmap or a file and adds an http_boundary extra.
 */
package com.zm.DragonMarket.imagecache;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zm.DragonMarket.model.Banner;
import com.zm.DragonMarket.model.Coupon;
import com.zm.DragonMarket.model.GoodsDetail;
import com.zm.DragonMarket.model.Order;
import com.zm.DragonMarket.model.Product;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.BitmapUtils;
import com.zm.DragonMarket.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * The class keeps no per-request state between calls, so its methods can be called in any order
 * and any number of times. Each call produces exactly one independent broadcast.
 */
public class HttpTaskSender {
	/**
	 * Every method calls getPackageName and sendBroadcast on this Context. If it is null, each
	 * method throws NullPointerException at the setPackage step, because nothing here checks it
	 * first.
	 */
	private Context context = null;

	/**
	 * Stores the caller's Context reference as given. The sender therefore keeps that Context
	 * reachable for as long as the sender itself is referenced.
	 */
	public HttpTaskSender(Context context) {
		this.context = context;
	}
	
	//注册
	public void register(String phoneNumber, String email, String nickname, String password) {

		// All requests share this one action string, so the extras added below, chiefly http_type
		// and http_task_id, are what set one request apart from another.
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/RegisterAction");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 0);
		// A new encoder is obtained from PacketFactory on every call rather than shared, and the
		// body is whatever its register method returns for these four arguments.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().register(phoneNumber, email,
				nickname, password));
		// A task id is drawn for each broadcast. Two calls with identical arguments therefore
		// still go out as two separate tasks.
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		// setPackage limits delivery to receivers in this app's own package, so the request, whose
		// body here is built from the password, is not delivered to other apps listening for the
		// same action.
		intent.setPackage(context.getPackageName());
		// sendBroadcast is asynchronous and returns at once. register finishes before any network
		// work begins and reports no outcome to its caller.
		context.sendBroadcast(intent);
	}
	
	//登录
	public void login(String phoneNumber, String password) {

		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/LoginAction");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 3);
		// Only the phone number and password are encoded. Note that login takes the phone number
		// first, the same order register uses.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().login(phoneNumber, password));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//地址解析
	public void geocode() {
		
		// The coordinates are read from the static AppConfig.LocationInfo at call time and
		// formatted with %s, latitude before longitude. Whatever those fields hold at that moment
		// goes into the query, so geocode gives a meaningful location only after they are filled.
		String myurl = String.format("http://api.map.baidu.com/geocoder?output=json&location=%s,%s&key=YOUR_BAIDU_MAP_KEY", AppConfig.LocationInfo.latitude, AppConfig.LocationInfo.longitude);
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", myurl);
		// This is the only GET in the class and the only request not sent to the shop server. All
		// its parameters travel in the URL.
		intent.putExtra("http_method", "http_get");
		intent.putExtra("http_type", 118);
		intent.putExtra("http_body", "");
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//发布物品
	public void postGoods(Shop shop) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/PostGoods");
		intent.putExtra("http_method", "http_post");
		// postGoods and postGoodsUpdate send the same URL and the same encoder output for the
		// Shop. The type code, 121 here and 132 there, is the only field on the Intent that tells
		// a new posting from an edit.
		intent.putExtra("http_type", 121);
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().postGoods(shop));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//修改本人已发布的物品信息
	public void postGoodsUpdate(Shop shop) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/PostGoods");
		intent.putExtra("http_method", "http_post");
		// Identical to postGoods except for this type code.
		intent.putExtra("http_type", 132);
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().postGoods(shop));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//发送投诉意见
	public void postComplaint(Banner banner) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/PostComplaint");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 128);
		// The complaint body is built from the Banner argument by the encoder. No field of the
		// Banner is read or checked here.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().postComplaint(banner));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//根据本人ID获取商品列表
	public void getGoodsList(int typeId, boolean shopized, int nodeId, int pageIndex, int weixinlogin) {

		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/GetGoodsList");
		intent.putExtra("http_method", "http_post");
		// weixinlogin picks only the type code and is not put into the body. A value of 0 gives
		// 123, while any other value, negatives included, gives 161. For example, weixinlogin 1
		// with typeId 5 sends the same body as weixinlogin 0 with typeId 5, under type 161 instead
		// of 123.
		if ( weixinlogin == 0 )
		intent.putExtra("http_type", 123);
		else
		intent.putExtra("http_type", 161);
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getGoodsList(typeId, shopized, nodeId, pageIndex));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//根据商品类别获取商品列表
	public void getGoodsListByType(int typeId, boolean shopized, int nodeId, int pageIndex) {

		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/GetGoodsList");
		intent.putExtra("http_method", "http_post");
		// Uses the same URL and body encoding as getGoodsList, so these three goods-list requests
		// differ solely in http_type: 123, 161 or 160.
		intent.putExtra("http_type", 160);
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getGoodsList(typeId, shopized, nodeId, pageIndex));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//根据商品编号获取商品信息
	public void getGoodsByNo(String goodsNo) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/GetGoodsByNo");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 155);
		// The goods number is a String here, while the evaluation requests below take it as an
		// int.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getGoodsByNo(goodsNo));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//根据关键字查询商品
	public void searchGoods(String keyword, int pageIndex) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/SearchGoods");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 130);
		// Each page is a separate request. The caller supplies the page index, and nothing here
		// tracks which pages were fetched.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().searchGoods(keyword, pageIndex));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//获取商品规格
	public void getGoodsType(long goodsId) {

		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/GetGoodsType");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 124);
		// goodsId is a long here but an int in buyGoods. The encoder's getTypeList method receives
		// it unchanged.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getTypeList(goodsId));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//购买物品
	public void buyGoods(int goodsId, int goodsType, double price, long transactionId) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/BuyGoods");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 125);
		// price and transactionId are passed straight to the encoder without rounding or
		// validation.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().buyGoods(goodsId, goodsType, price, transactionId));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//根据交易编号获取交易信息
	public void getTransaction(long transactionIds) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/GetTransaction");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 126);
		// The body comes from the encoder's buyGoodsByTime method applied to the transaction id,
		// not from a method named after this request.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().buyGoodsByTime(transactionIds));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//根据合并支付单号获取相应的交易信息
	public void getPaymentTransaction(int paymentId) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/GetPaymentTransaction");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 148);
		// Looks up transactions by a combined payment id rather than by a single transaction id as
		// getTransaction does.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getPaymentTransaction(paymentId));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//修改密码
	public void changePassword(String oldPassword, String newPassword) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/ChangePasswordAction");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 133);
		// Both passwords are encoded without any comparison, so a new password equal to the old
		// one still produces a request.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().updatePassword(oldPassword, newPassword));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//忘记密码
	public void forgetPassword(String email, String phoneNumber) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/ForgetPasswordAction");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 158);
		// The argument order here is email then phone, the reverse of register's phone-then-email
		// order. Callers must keep the two apart.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().forgetPassword(email, phoneNumber));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//删除交易
	public void deleteTransactions(List ids, long customerId) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/DeleteTransactions");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 127);
		// The raw List goes straight to the encoder together with customerId. An empty list still
		// produces a broadcast.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().deleteTransactions(ids, customerId));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//根据卖家ID获取店铺商品列表
	public void getShopGoodsList(int shopId, int pageIndex) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/GetShopGoodsList");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 134);
		// Paged like searchGoods; shopId and pageIndex are passed to the encoder unchanged.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getShopGoodsList(shopId, pageIndex));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//根据商品编号获取商品评论列表
	public void getEvaluateList(int goodsNo, int pageIndex) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/GetEvaluateList");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 135);
		// getEvaluateList, getEvaluateValue and getEvaluateCount are separate requests with their
		// own URLs and types (135, 152 and 153). A screen needing the list, rating and count of
		// one goods number issues three broadcasts.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getEvaluateList(goodsNo, pageIndex));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	//根据商品编号获取评论等级
	public void getEvaluateValue(int goodsNo) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/GetEvaluateValue");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 152);
		// Only the goods number is encoded; there is no page index here, unlike getEvaluateList.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getEvaluateValue(goodsNo));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//根据商品编号获取评论总数
	public void getEvaluateCount(int goodsNo) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/GetEvaluateCount");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 153);
		// Same single-argument encoding as getEvaluateValue, sent to a different URL and type.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getEvaluateCount(goodsNo));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//发布评论
	public void postEvaluate(Product product) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/PostEvaluate");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 136);
		// The whole Product is handed to the encoder, which decides which of its fields form the
		// evaluation.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().postEvaluate(product));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//结算
	public void checkout(Order order) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/Checkout");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 137);
		// The Order is encoded as a whole. Nothing here checks it for emptiness before sending.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().checkout(order));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//获取合并支付列表
	public void getPaymentList(int customerId, int pageIndex) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/GetPaymentList");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 139);
		// customerId is supplied by the caller and passed to the encoder together with the page
		// index.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getPaymentList(customerId, pageIndex));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//删除地址
	public void deleteAddress(int addressId) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/DeleteAddress");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 142);
		// Only the address id is sent. This request and updateAddress use different URLs and types
		// (142 and 141).
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().deleteAddress(addressId));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//修改地址
	public void updateAddress(GoodsDetail goodsDetail) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/UpdateAddress");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 141);
		// The address update is encoded from a GoodsDetail object, not from a dedicated address
		// type.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().updateAddress(goodsDetail));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//获取地址信息
	public void getAddress(int dealingType) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/GetAddress");
		intent.putExtra("http_method", "http_post");
		
		// dealingType above zero selects type 143, and zero or any negative value selects 140. For
		// example, 2 gives 143 while 0 and -1 both give 140. In every case the same dealingType is
		// also passed to the encoder.
		if (dealingType > 0)
			intent.putExtra("http_type", 143);
		else
			intent.putExtra("http_type", 140);
		
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getAddress(dealingType));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//获取已发布的物品
	public void getPostedGoods() {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/GetPostedGoods");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 144);
		// Takes no arguments, so the encoder builds the body without any input from the caller.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getPostedGoods());
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//更新物品状态
	public void updateGoodsState(int no, int state) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/UpdateGoodsState");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 146);
		// no and state are forwarded as ints with no range check here.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().updateGoodsState(no, state));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//获取用户个人信息
	public void getUserInfo() {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/GetUserInfo");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 150);
		// Like getPostedGoods, no user id is passed in. The body depends only on what the
		// encoder's getUserInfo produces.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getUserInfo());
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//更新用户详细信息
	public void updateUserInfo(Coupon coupon) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/UpdateUserInfo");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 151);
		// The user details to update are carried in a Coupon object and encoded by updateUserInfo.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().updateUserInfo(coupon));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//获取滚动条商品列表
	public void getAdvItemList(int advId) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/mbGetAdvItemListAction");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 154);
		// advId is encoded by getAdvList, whose name differs from this method's.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getAdvList(advId));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//获取优惠卷列表
	public void getCouponList() {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/mbGetCouponList");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 157);
		// Takes no arguments and carries no paging.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getCouponList());
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//获取当前物流价格
	public void getDeliverFee() {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/GetDeliverFee");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 159);
		PacketFactory.newPacketEncoder();
		// This request carries no parameters. Its body is built here from a string literal instead
		// of by an encoder method.
		intent.putExtra("http_body", ("").getBytes());
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//获取微信支付需要的产品参数
	public void getWechatPayProductArgs(String body, String detail, int paymentId, int isgroup) {
		
		// The URL is kept in a local constant first; this behaves the same as passing the literal
		// directly.
		final String url = "http://www.shop.example/app/mb/mbGetWechatPayProductArgs";
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", url);
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 162);
		// getWechatPayProductArgs and getWechatPayReq take identical parameters. They differ only
		// in URL, type code (162 and 163) and the encoder method used.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getWechatPayProductArgs(body, detail, paymentId, isgroup));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//获取微信支付需要的请求参数
	public void getWechatPayReq(String body, String detail, int paymentId, int isgroup) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/mbGetWechatPayReq");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 163);
		// Same four arguments as getWechatPayProductArgs, encoded by getWechatPayReq.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getWechatPayReq(body, detail, paymentId, isgroup));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//获取支付宝支付需要的产品参数
	public void getZhifubaoPayInfo(String body, String detail, String price, int paymentId, int isgroup) {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/mbGetZhifubaoPayInfo");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 164);
		// price arrives as a String here, unlike the double in buyGoods, and is passed to the
		// encoder as is.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().getZhifubaoPayInfo(body, detail, price, paymentId, isgroup));
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//获取最新版本信息
	public void checkVersion() {
		
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", "http://www.shop.example/app/mb/checkVersionAction");
		intent.putExtra("http_method", "http_post");
		intent.putExtra("http_type", 111);
		// The encoder's checkVersion decides what the body holds, since no arguments are passed
		// in.
		intent.putExtra("http_body", PacketFactory.newPacketEncoder().checkVersion());
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	/**
	 *  文件上传
	 *  path: 上传文件路径，同时用作表单字段名和文件名
	 *  bmp: 上传bitmap图片，为空时读取path指定的文件
	 *  dataType: 未使用
	 *  imageType: 作为请求类型（http_type）
	 */
	public void uploadFile(String path, Bitmap bmp, int dataType, int imageType) {
		
		final String url = "http://www.shop.example/app" + "/mb/UploadFile";
		Intent intent = new Intent("mrh_http_task_start");
		intent.putExtra("http_url", url);
		intent.putExtra("http_method", "http_post");
		// The caller's imageType becomes the http_type, so for uploads the caller chooses the type
		// code.
		intent.putExtra("http_type", imageType);
		// One boundary is created per upload and used twice: as the http_boundary extra and inside
		// the body. Both uses must match for the multipart body to be split correctly.
		String bnd = CommonUtils.createBoundary();
		intent.putExtra("http_boundary", bnd);
		// mpfData first holds the image bytes and then the whole multipart body. If anything in
		// the try block throws, mpfData keeps whatever it held at that moment, and the broadcast
		// at the end still goes out with it.
		byte[] mpfData = null;
		// Quality 50 applies only to the file branch; the Bitmap branch compresses at 100.
		int CONF_COMPRESS_PICTURE_QUALITY = 50;
		
		try {

			// A supplied Bitmap takes precedence over the file. Even then, path is still used as
			// the form field name and the file name.
			if (bmp != null) {
				
				ByteArrayOutputStream bsos = new ByteArrayOutputStream();
				
				if (bmp != null)
					try {
						// Writes the Bitmap as JPEG at full quality into the in-memory stream.
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, bsos);
					} catch (Exception e2) {
						e2.printStackTrace();
					} finally {
						// The finally block copies whatever bsos holds even if compress threw, so
						// a failed compression leaves partial or empty image bytes rather than
						// null.
						mpfData = bsos.toByteArray();
					}

			} else {
				
				// If the file does not exist, the RandomAccessFile constructor throws
				// FileNotFoundException. Control then jumps to the outer catch with mpfData still
				// null.
				File f = new File(path);
				
				RandomAccessFile raf = new RandomAccessFile(f, "r"); // 只读
				raf.seek(0); // 指针移动到头部
				// The whole file is read into one array sized from its length, so the entire image
				// is held in memory before compression.
				mpfData = new byte[(int) raf.length()];
				raf.read(mpfData);
				raf.close();

				try {	
					// Recompresses the file bytes at quality 50. If that throws, the empty catch
					// keeps the uncompressed bytes and the upload proceeds with the original file
					// contents.
					mpfData = BitmapUtils.compressBitmap(mpfData, CONF_COMPRESS_PICTURE_QUALITY);
				} catch (Exception e2) { }
			}
			
			// Builds a single-part multipart/form-data body, with each line ending in CRLF. For
			// example, with boundary XYZ and path a.jpg the lines are: --XYZ; Content-Disposition:
			// form-data; name="a.jpg";filename="a.jpg"; Content-Type: image/jpeg; a blank line;
			// then the JPEG bytes; then --XYZ--.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// getBytes uses the platform default charset, so a path with non-ASCII characters is
			// written into the header in that charset.
			bos.write(("--" + bnd + "\r\n").getBytes());
			bos.write(("Content-Disposition: form-data; name=\"" + path
					+ "\";filename=\"" + path + "\"\r\n").getBytes());
			bos.write("Content-Type: image/jpeg\r\n\r\n".getBytes());
			bos.write(mpfData);
			// The leading CRLF separates the image bytes from the closing delimiter and is not
			// part of the image. The two trailing dashes mark the final boundary.
			bos.write(("\r\n--" + bnd + "--\r\n").getBytes());
			mpfData = bos.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Because the broadcast follows the try/catch, an upload request is always sent, even when
		// reading or encoding failed.
		intent.putExtra("http_body", mpfData);
		intent.putExtra("http_task_id", HttpTaskQueue.nextTaskId());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
