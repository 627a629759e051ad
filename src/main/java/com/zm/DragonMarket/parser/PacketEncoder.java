/*
 * Declares every request the client can build, each returning the bytes to send for one server
 * call; JsonPacketEncoder is the implementation PacketFactory hands out. Callers pass plain values
 * or model objects and get back an encoded body, while the user id and device data are added by
 * the implementation. Parameter names here don't always match the keys sent: getGoodsList's
 * condition goes out as type, getEvaluateList's pageNo as lastEvaluateId, and searchGoods's
 * goodsType as lastGoodsId, so argument position, not these names, decides what the server
 * receives.
 */
package com.zm.DragonMarket.parser;

import com.zm.DragonMarket.model.Banner;
import com.zm.DragonMarket.model.Coupon;
import com.zm.DragonMarket.model.GoodsDetail;
import com.zm.DragonMarket.model.Order;
import com.zm.DragonMarket.model.Product;
import com.zm.DragonMarket.model.Shop;

import java.util.List;

public interface PacketEncoder {

	public byte[] register(String account, String verifyCode, String password, String inviteNumber);
	
	public byte[] login(String account, String password);
	
	public byte[] checkVersion();
	
	public byte[] postGoods(Shop good);
	
	public byte[] getGoodsList(int goodsType, boolean isSell, int pageNo, int condition);
	
	public byte[] getGoodsByNo(String goodsNo);
	
	public byte[] getShopGoodsList(int goodsUserId, int goodsId);
	
	public byte[] getEvaluateList(int goodsId, int pageNo);
	
	public byte[] getEvaluateValue(int goodsId);
	
	public byte[] getEvaluateCount(int goodsId);
	
	public byte[] postEvaluate(Product evaluate);
	
	public byte[] searchGoods(String condition,int goodsType);
	
	/**
	 * Get json packet for requesting categories.
	 * @return json packet.
	 */
	public byte[] getTypeList(long updateTime);
	
	public byte[] buyGoods(int goodsId, int purchaseCount, double purchaseAmount, long createTime);
	
	public byte[] buyGoodsByTime(long createTime);
	
	public byte[] getPaymentTransaction(int paymentId);
	
	public byte[] deleteTransactions(List ids, long createTime);
	
	public byte[] postComplaint(Banner complaint);
	
	public byte[] updatePassword(String password, String newPassword);
	
	public byte[] forgetPassword(String account, String password);
	
	/**
	 * The implementation reads the order's item list, expecting each item to be a SearchFilter,
	 * along with its price, fee and address fields.
	 */
	public byte[] checkout(Order order);
	
	public byte[] getPaymentList(int pageIndex, int payState);
	
	public byte[] deleteAddress(int addressId);
	
	public byte[] updateAddress(GoodsDetail addr);
	
	public byte[] getAddress(int type);
	
	public byte[] getPostedGoods();
	
	public byte[] updateGoodsState(int goodsId, int state);
	
	public byte[] getUserInfo();
	
	public byte[] updateUserInfo(Coupon info);
	
	public byte[] getAdvList(int positionType);
	
	public byte[] getCouponList();
	
	public byte[] getWechatPayProductArgs(String id, String type, int recordId, int result);
	
	public byte[] getWechatPayReq(String id, String type, int recordId, int result);
	
	public byte[] getZhifubaoPayInfo(String subject, String body, String price, int recordId, int result);
	
}
