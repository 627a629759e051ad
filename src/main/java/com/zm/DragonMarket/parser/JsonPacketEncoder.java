/*
 * Builds the request body for each server call: every method fills a fresh JSONObject with its
 * arguments, usually the current AppConfig.userId, and device fields from
 * CommonUtils.putDeviceInfo, then logs it and returns the bytes from CommonUtils.desEncrypt of its
 * JSON text. No state is kept between calls. The only shared input is the static AppConfig.userId,
 * read when each method runs, so its value at call time is what gets sent. A failed put is printed
 * and swallowed, and the keys set before it are still encrypted and returned. Methods that carry
 * passwords log a masked copy through maskPasswords; all others log the object exactly as sent.
 */
package com.zm.DragonMarket.parser;

import android.util.Log;

import com.zm.DragonMarket.model.Banner;
import com.zm.DragonMarket.model.Coupon;
import com.zm.DragonMarket.model.GoodsDetail;
import com.zm.DragonMarket.model.Order;
import com.zm.DragonMarket.model.Product;
import com.zm.DragonMarket.model.SearchFilter;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PacketEncoder; PacketFactory.newPacketEncoder creates a new one on each call.
 */
public class JsonPacketEncoder implements PacketEncoder {

	// Copy of the packet for logging, with passwords masked
	private static String maskPasswords(JSONObject obj) {
		try {
			// Re-parses the packet's text into a separate object, so the masked values never reach
			// obj, which is still encrypted with its real passwords. Only top-level password and
			// newPassword keys are replaced. On any parse failure the log gets an empty string
			// between its brackets.
			JSONObject copy = new JSONObject(obj.toString());
			if (copy.has("password")) {
				copy.put("password", "***");
			}
			if (copy.has("newPassword")) {
				copy.put("newPassword", "***");
			}
			return copy.toString();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public byte[] register(String account, String verifyCode, String password,
			String inviteNumber) {
		JSONObject obj = new JSONObject();
		try {
			// Register, login and forgetPassword identify the user by the account string and send
			// no userId.
			obj.put("account", account);
			obj.put("verifyCode", verifyCode);
			obj.put("password", password);
			obj.put("inviteNumber", inviteNumber);
			// Device fields are added after the request fields and share their try block, so if an
			// earlier put throws, this call is skipped as well.
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packRegister:[\r\n"
				+ maskPasswords(obj) + "\r\n]");
		// The unmasked obj is what gets encrypted; only the log line above uses the masked copy.
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] login(String account, String password) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("account", account);
			obj.put("password", password);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packLogin:[\r\n"
				+ maskPasswords(obj) + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] checkVersion() {
		JSONObject obj = new JSONObject();
		try {
			// Carries only the device fields, with no user or request keys.
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packCheckVersion:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] postGoods(Shop good) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("goodsName", good.getGoodsName());
			obj.put("goodsDesc", good.getGoodsDesc());
			obj.put("contacts", good.getContacts());
			obj.put("address", good.getAddress());
			obj.put("phone", good.getPhone());
			obj.put("images", good.getImages());
			// The wire key amount carries good.getPrice().
			obj.put("amount", good.getPrice());
			obj.put("style", good.getStyle());
			obj.put("itemType", good.getItemType());
			// The three id keys go out only for an id above zero: an id of 12 sends goodsId 12
			// with its type ids, while 0 or a negative id leaves all three out.
			if( good.getId() > 0 ) {
				obj.put("goodsId", good.getId());				
				obj.put("goodsTypeId", good.getGoodsTypeId());	
				obj.put("subTypeId", good.getSubTypeId());
			}
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packPostGoods:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getGoodsList(int goodsTypeId, boolean isSelf, int pageIndex, int type) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("pageIndex", pageIndex);
			obj.put("goodsTypeId", goodsTypeId);
			// The interface calls these parameters goodsType, isSell, pageNo and condition; values
			// are sent by position under the keys here, so the fourth argument goes out as type.
			obj.put("isSelf", isSelf);
			obj.put("type", type);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packGetGoodsList:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getGoodsByNo(String goodsNo) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("goodsNo", goodsNo);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packGetGoodsByNo:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getShopGoodsList(int goodsUserId, int goodsId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("goodsUserId", goodsUserId);
			obj.put("goodsId", goodsId);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request GetShopGoodsList:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getEvaluateList(int goodsId, int lastEvaluateId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("goodsId", goodsId);
			// The interface names this argument pageNo, but its value is sent as lastEvaluateId.
			obj.put("lastEvaluateId", lastEvaluateId);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packGetEvaluateList:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getEvaluateValue(int goodsId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("goodsId", goodsId);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packGetEvaluateValue:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getEvaluateCount(int goodsId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("goodsId", goodsId);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packGetEvaluateCount:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] postEvaluate(Product evaluate) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("goodsId", evaluate.getGoodsId());
			obj.put("content", evaluate.getContent());
			obj.put("images", evaluate.getPicts());

			obj.put("starFive", evaluate.getRating());
			obj.put("goodsStarValue", evaluate.getGoodsStarValue());
			obj.put("serviceStarValue", evaluate.getServiceStarValue());
			obj.put("wholeStarValue", evaluate.getWholeStarValue());

			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packPostEvaluate:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] searchGoods(String condition, int lastGoodsId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("condition", condition);
			// The interface names this argument goodsType, but its value is sent as lastGoodsId.
			obj.put("lastGoodsId", lastGoodsId);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packSearchGoods:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getTypeList(long timestamp) {
		JSONObject obj = new JSONObject();
		try {
			// Sends only the timestamp and device info with no userId; the interface calls this
			// argument updateTime.
			obj.put("timestamp", timestamp);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packGetTypeList:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] buyGoods(int goodsId, int count, double amount, long timestamp) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("goodsId", goodsId);
			obj.put("count", count);
			// amount is sent as the double passed in, next to count; nothing here derives it from
			// count.
			obj.put("amount", amount);
			obj.put("timestamp", timestamp);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packBuyGoods:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] buyGoodsByTime(long timestamp) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("timestamp", timestamp);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packBuyGoods:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getPaymentTransaction(int paymentId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("paymentId", paymentId);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(),
				"request packGetPaymentTransaction:[\r\n" + obj.toString()
						+ "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] deleteTransactions(List ids, long timestamp) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("timestamp", timestamp);
			// The JSONArray takes the list's elements in their order and is sent as idList;
			// timestamp is the interface's createTime.
			JSONArray array = new JSONArray(ids);
			obj.put("idList", array);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(),
				"request packDeleteTransactions:[\r\n" + obj.toString()
						+ "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] postComplaint(Banner complaint) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("orderId", complaint.getOrderId());
			obj.put("shopName", complaint.getShopName());
			// images is sent only when present and non-empty; a null or zero-length value leaves
			// the key out rather than sending it blank.
			if( complaint.getImages() != null && complaint.getImages().length() > 0 ) {
				obj.put("images", complaint.getImages());
			}
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(),
				"request packPostComplaint:[\r\n" + obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] updatePassword(String password, String newPassword) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			// Both the current and new passwords go into the encrypted packet; the log masks both
			// through maskPasswords.
			obj.put("password", password);
			obj.put("newPassword", newPassword);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(),
				"request packUpdatePassword:[\r\n" + maskPasswords(obj) + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] forgetPassword(String account, String password) {
		JSONObject obj = new JSONObject();
		try {
			// Sends the account and the password argument, with no userId and no second password.
			obj.put("account", account);
			obj.put("password", password);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(),
				"request packForgetPassword:[\r\n" + maskPasswords(obj) + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] checkout(Order order) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);

			// ids and items2 are filled in the same loop, so idList and transactionList list the
			// same transactions in the same order.
			List ids = new ArrayList();
			JSONObject item;
			JSONArray items = null;
			List items2 = new ArrayList();
			for (int i = 0; i < order.getItems().size(); i++) {
				// Each order item must be a SearchFilter; any other type throws here, which ends
				// the try block and sends a packet holding only userId.
				SearchFilter entity = (SearchFilter) order.getItems().get(i);
				ids.add(entity.getId());

				item = new JSONObject();
				item.put("transactionId", entity.getId());
				item.put("count", entity.getCount());
				item.put("amount", entity.getAmount());
				// For one item with id 5, count 2 and amount 3.0, idList becomes [5] and
				// transactionList [{"transactionId":5,"count":2,"amount":3.0}].
				items2.add(item);
			}

			items = new JSONArray(items2);
			JSONArray array = new JSONArray(ids);
			obj.put("idList", array);
			// paymentId is added only for a positive order id; 0 or below sends none.
			if( order.getOrderId() > 0 ) {
				obj.put("paymentId", order.getOrderId());
			}
			// Each wire key below is filled from the Order getter on its line, and the key names
			// differ from the getter names (payType from getCount, addressId from getStatus, memo
			// from getInvoiceTitle), so renaming either side must keep this pairing.
			obj.put("payType", order.getCount());
			obj.put("amount", order.getPrice());
			obj.put("paidAmount", order.getTotalPrice());
			obj.put("addressId", order.getStatus());
			obj.put("addressText", order.getAddress());
			obj.put("deliverDate", order.getPayTime());
			obj.put("couponCard", order.getDeliveryStatus());
			obj.put("deliverFee", order.getDiscountPrice());
			obj.put("couponFee", order.getFreight());
			obj.put("otherFee", order.getTax());
			obj.put("memo", order.getInvoiceTitle());
			obj.put("transactionList", items);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packCheckout:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getPaymentList(int pageIndex, int fetchType) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("pageIndex", pageIndex);
			// The interface calls this argument payState; it is sent as fetchType.
			obj.put("fetchType", fetchType);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packGetPaymentList:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] deleteAddress(int addressId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("addressId", addressId);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packDeleteAddress:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] updateAddress(GoodsDetail detail) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			// addressId is sent for any id of zero or above, so 0 is included and -1 leaves the
			// key out; postGoods instead needs an id above zero.
			if( detail.getAddressId() >= 0 ) {
				obj.put("addressId", detail.getAddressId());
			}
			obj.put("isDefault", detail.getIsDefault());
			obj.put("acceptUserName", detail.getAcceptUserName());
			obj.put("area", detail.getArea());
			obj.put("address", detail.getAddress());
			obj.put("contact", detail.getContact());
			// The contact type is sent under the key type.
			obj.put("type", detail.getContactType());
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packUpdateAddress:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getAddress(int isDefault) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			// The interface calls this argument type; it goes out as isDefault.
			obj.put("isDefault", isDefault);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packGetAddress:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getPostedGoods() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packGetPostedGoods:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] updateGoodsState(int goodsId, int state) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("goodsId", goodsId);
			obj.put("state", state);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(),
				"request packUpdateGoodsState:[\r\n" + obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getUserInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packGetUserInfo:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] updateUserInfo(Coupon info) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("gender", info.getGender());
			obj.put("birthday", info.getBirthday());
			// The icon URL goes out under photoUrl.
			obj.put("photoUrl", info.getIconUrl());
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packUpdateUserInfo:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getAdvList(int positionType) {
		JSONObject obj = new JSONObject();
		try {
			// Sends no userId, only the position type and device info.
			obj.put("positionType", positionType);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packGetAdvList:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getCouponList() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packGetCouponList:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getWechatPayProductArgs(String name, String price,
			int recordId, int result) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			// name goes out as content, the price string as amount, recordId as rechargeType and
			// result as paymentId; the interface names the first two id and type.
			obj.put("content", name);
			obj.put("amount", price);
			obj.put("rechargeType", recordId);
			obj.put("paymentId", result);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(),
				"request packGetWechatPayProductArgs:[\r\n" + obj.toString()
						+ "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getWechatPayReq(String prepayId, String nonceStr,
			int recordId, int result) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("prepayId", prepayId);
			// nonceStr is sent under out_trade_no, with the same rechargeType and paymentId keys
			// as getWechatPayProductArgs.
			obj.put("out_trade_no", nonceStr);
			obj.put("rechargeType", recordId);
			obj.put("paymentId", result);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(), "request packGetWechatPayReq:[\r\n"
				+ obj.toString() + "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

	@Override
	public byte[] getZhifubaoPayInfo(String subject, String body,
			String price, int recordId, int result) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConfig.userId);
			obj.put("subject", subject);
			obj.put("body", body);
			// price stays a string here, as in the other two pay methods, unlike buyGoods, which
			// sends a double amount.
			obj.put("price", price);
			obj.put("rechargeType", recordId);
			obj.put("paymentId", result);
			CommonUtils.putDeviceInfo(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().toString(),
				"request packGetZhifubaoPayInfo:[\r\n" + obj.toString()
						+ "\r\n]");
		return CommonUtils.desEncrypt(obj.toString());
	}

}
