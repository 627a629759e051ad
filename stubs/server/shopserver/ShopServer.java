/*
 * Stands in for the shop's server (http://www.shop.example/app/mb/<Action>, the pictures it hands out, the web pages
 * kept beside it) and for the geocoder at api.map.baidu.com, which cannot be had here. Listens on 127.0.0.1 (port 80,
 * or the one given), keeps its data in memory seeded from seed.json beside it, and DES-decrypts request bodies with the
 * key of CommonUtils.desEncrypt. Online payments stay unpaid.
 * Start: java -cp <test classes>:<org.json jar> shopserver.ShopServer [port]
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopServer {
	/** DES key of CommonUtils.desEncrypt. */
	public static final String KEY = "zmDragon";
	static final int PAGE = 10;
	static final String ACCOUNT_KEYS = "accountName,nickName,userId,gender,money,score,birthday,photoUrl";
	static final String GOODS_KEYS = "goodsId,userId,goodsTypeId,subTypeId,itemType,goodsName,goodsDesc,contacts,address,phone,amount,style,isSelf,state,storeName,presales,picts,goodsNo";
	static final String TRANSACTION_KEYS = "id,goodsId,goodsTypeId,subTypeId,state,goodsUserId,buyUserId,paymentId,payType,count,amount,goodsName,goodsDesc,goodsUserName,style,updateTime,pict,goodsNo,presales";
	static final String PAYMENT_KEYS = "paymentId,userId,goodsUserId,buyUserId,payType,state,amount,paidAmount,deliverFee,couponFee,otherFee,addressId,addressText,deliverDate,couponCard,memo,payAccountName,payAccount,transactions,presales,updateTime";
	static final String ADDRESS_KEYS = "addressId,userId,isDefault,area,contactType,acceptUserName,address,contact,updateTime";
	static final String COUPON_KEYS = "couponId,userId,state,type,multipleUse,giftScore,couponTitle,couponContent,amount,reduceMoney,giftCoupon,giftMoney,startTime,expiredTime,updateTime";

	static HttpServer server;
	/** http://www.shop.example (with ":port" when not 80): the host part of every URL handed out. */
	public static String base;
	static long clock;
	static int seq;
	static KeyPair rsa;
	public static JSONObject seed, version, deliverFee, typeTree;
	public static JSONArray adverts;
	public static Map<Integer, JSONObject> users, goods, transactions, payments, addresses, coupons;
	public static List<JSONObject> evaluations, complaints, shows;
	/** The location=lat,lng of each geocoder request. */
	public static List<String> locations;
	/** Pay records of the WeChat/Alipay args requests, by out_trade_no; recharges are those with rechargeType 1. */
	public static Map<String, JSONObject> payRecords;
	/** Stored pictures (seed pictures and uploads) by the name after /img/. */
	public static Map<String, byte[]> files;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("shop server on 127.0.0.1:" + server.getAddress().getPort());
	}

	public static void start() throws Exception {
		start(80);
	}

	/** Starts on 127.0.0.1:port with fresh data from the seed. */
	public static void start(int port) throws Exception {
		stop();
		synchronized (ShopServer.class) {
			load(port);
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					serve(ex);
				}
			});
			server.start();
		}
	}

	/** Stops it; outside the lock, as a request being answered may be waiting for it. */
	public static void stop() {
		HttpServer running;
		synchronized (ShopServer.class) {
			running = server;
			server = null;
		}
		if (running != null) {
			running.stop(0);
		}
	}

	// ---- test hooks --------------------------------------------------------------------------------------------

	/** Sets the version record checkVersionAction answers (updateFlag 2 forced, 1 optional, 0 none). */
	public static synchronized void setVersion(int versionNumber, String versionCode, int updateFlag) throws Exception {
		version.put("versionNumber", versionNumber).put("versionCode", versionCode).put("updateFlag", updateFlag);
	}

	public static synchronized JSONObject findUser(String accountName) throws Exception {
		for (JSONObject u : users.values())
			if (u.optString("accountName").equals(accountName))
				return u;
		return null;
	}

	// ---- seed --------------------------------------------------------------------------------------------------

	static void load(int port) throws Exception {
		InputStream in = ShopServer.class.getResourceAsStream("/seed.json");
		byte[] b = in != null ? in.readAllBytes() : Files.readAllBytes(new File("stubs/server/seed.json").toPath());
		seed = new JSONObject(new String(b, "UTF-8"));
		base = "http://www.shop.example" + (port == 80 ? "" : ":" + port);
		clock = 0;
		seq = 10000;
		users = new LinkedHashMap<Integer, JSONObject>();
		goods = new LinkedHashMap<Integer, JSONObject>();
		transactions = new LinkedHashMap<Integer, JSONObject>();
		payments = new LinkedHashMap<Integer, JSONObject>();
		addresses = new LinkedHashMap<Integer, JSONObject>();
		coupons = new LinkedHashMap<Integer, JSONObject>();
		evaluations = new ArrayList<JSONObject>();
		complaints = new ArrayList<JSONObject>();
		shows = new ArrayList<JSONObject>();
		locations = new ArrayList<String>();
		payRecords = new LinkedHashMap<String, JSONObject>();
		files = new LinkedHashMap<String, byte[]>();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		rsa = kpg.generateKeyPair();

		JSONArray a = seed.getJSONArray("accounts");
		for (int i = 0; i < a.length(); i++)
			users.put(a.getJSONObject(i).getInt("userId"), copy(a.getJSONObject(i)));
		a = seed.getJSONArray("goods");
		for (int i = 0; i < a.length(); i++) {
			JSONObject g = copy(a.getJSONObject(i));
			g.put("picts", pictures(g.optString("picts")));
			goods.put(g.getInt("goodsId"), g);
		}
		typeTree = new JSONObject().put("selfGoodsType", types(seed.getJSONArray("selfGoodsType"), 0, null))
				.put("userGoodsType", types(seed.getJSONArray("userGoodsType"), 0, null))
				.put("homepageList", seed.getString("homepageList"));
		adverts = new JSONArray();
		a = seed.getJSONArray("advItemList");
		for (int i = 0; i < a.length(); i++) {
			JSONObject ad = copy(a.getJSONObject(i)).put("updateTime", now());
			if (ad.has("pic"))
				ad.put("picUrl", picture((String) ad.remove("pic")));
			adverts.put(ad);
		}
		deliverFee = copy(seed.getJSONObject("deliverFee")).put("updateTime", now());
		version = copy(seed.getJSONObject("version"));
		version.put("url", base + version.getString("url"));
	}

	/** Category nodes as parseGoodsType reads them, children under subType. */
	static JSONArray types(JSONArray src, int parentId, String parentIcon) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < src.length(); i++) {
			JSONObject s = src.getJSONObject(i);
			String icon = s.optString("icon", parentIcon);
			JSONObject t = new JSONObject().put("id", s.getInt("id")).put("parentId", parentId)
					.put("level", parentId == 0 ? 1 : 2).put("sortId", i + 1).put("type", s.getInt("id"))
					.put("name", s.getString("name")).put("iconUrl", picture(icon)).put("updateTime", now())
					.put("itemType", s.optInt("itemType", 1));
			if (s.has("subType"))
				t.put("subType", types(s.getJSONArray("subType"), s.getInt("id"), icon));
			out.put(t);
		}
		return out;
	}

	/** "a,b;c" of picture names to the same of URLs. */
	static String pictures(String names) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String group : names.split(";", -1)) {
			if (sb.length() > 0)
				sb.append(';');
			String[] n = group.split(",");
			for (int i = 0; i < n.length; i++)
				if (n[i].length() > 0)
					sb.append(i > 0 ? "," : "").append(picture(n[i]));
		}
		return sb.toString();
	}

	/** URL of a seed picture, made here: a small PNG of one colour taken from the name. */
	static String picture(String name) throws Exception {
		if (!files.containsKey(name + ".png")) {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			Color c = new Color(name.hashCode() & 0xffffff);
			for (int x = 0; x < 16; x++)
				for (int y = 0; y < 16; y++)
					img.setRGB(x, y, c.getRGB());
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", bos);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			files.put(name + ".png", bos.toByteArray());
		}
		return base + "/img/" + name + ".png";
	}

	// ---- HTTP --------------------------------------------------------------------------------------------------

	/** An error answered as the client expects it: HTTP 200 with StatusCode and StatusMessage. */
	static class Refused extends RuntimeException {
		final int code;

		Refused(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		int status = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		File page = new File("stubs/server", path.substring(path.lastIndexOf('/') + 1));
		synchronized (ShopServer.class) {
			if (path.startsWith("/img/")) {
				out = files.get(path.substring(5));
				type = path.endsWith(".png") ? "image/png" : "image/jpeg";
				if (out == null) {
					status = 404;
					out = new byte[0];
				}
			} else if (path.equals("/geocoder") || path.startsWith("/app/mb/")) {
				out = answer(ex, path, body).getBytes("UTF-8");
			} else if (path.endsWith(".html") && page.isFile()) {
				out = Files.readAllBytes(page.toPath());
				type = "text/html; charset=utf-8";
			} else {
				status = 404;
				out = new byte[0];
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The JSON answer of the geocoder or of an action; errors as StatusCode and StatusMessage. */
	static String answer(HttpExchange ex, String path, byte[] body) {
		try {
			if (path.equals("/geocoder"))
				return geocode(ex.getRequestURI().getQuery()).toString();
			String action = path.substring(8);
			try {
				if (action.equals("UploadFile"))
					return upload(ex, body).toString();
				return api(action, body.length == 0 ? new JSONObject() : new JSONObject(decrypt(body))).toString();
			} catch (Refused e) {
				return "{\"StatusCode\":" + e.code + ",\"StatusMessage\":" + JSONObject.quote(e.getMessage()) + "}";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "{\"StatusCode\":500,\"StatusMessage\":" + JSONObject.quote("server error: " + e) + "}";
		}
	}

	static String decrypt(byte[] body) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("US-ASCII"), "DES"));
		try {
			return new String(c.doFinal(body), "UTF-8");
		} catch (Exception e) {
			throw new Refused(400, "the request body is not DES-encrypted");
		}
	}

	static JSONObject api(String action, JSONObject q) throws Exception {
		switch (action) {
		case "RegisterAction": return register(q);
		case "LoginAction": return login(q);
		case "ChangePasswordAction": return changePassword(q);
		case "ForgetPasswordAction": return forgetPassword(q);
		case "GetUserInfo": return ok().put("account", account(user(q)));
		case "UpdateUserInfo": return updateUserInfo(q);
		case "checkVersionAction": return ok().put("result", version);
		case "GetGoodsType": return copy(typeTree).put("StatusCode", 200).put("StatusMessage", "");
		case "GetGoodsList": return goodsList(q);
		case "SearchGoods": return searchGoods(q);
		case "GetGoodsByNo": return goodsByNo(q);
		case "GetShopGoodsList": return shopGoods(q);
		case "PostGoods": return postGoods(q);
		case "UpdateGoodsState": return updateGoodsState(q);
		case "GetPostedGoods": return postedGoods(q);
		case "PostComplaint": return postComplaint(q);
		case "BuyGoods": return buyGoods(q);
		case "GetTransaction": return rows(user(q), q.optLong("timestamp"));
		case "DeleteTransactions": return deleteTransactions(q);
		case "Checkout": return checkout(q);
		case "GetPaymentTransaction": return paymentTransaction(q);
		case "GetPaymentList": return paymentList(q);
		case "GetAddress": return addressList(user(q));
		case "UpdateAddress": return updateAddress(q);
		case "DeleteAddress": return deleteAddress(q);
		case "mbGetCouponList": return couponList(q);
		case "GetDeliverFee": return ok().put("deliverFee", deliverFee);
		case "mbGetAdvItemListAction": return ok().put("advItemList", adverts);
		case "PostEvaluate": return postEvaluate(q);
		case "GetEvaluateList": return evaluateList(q);
		case "GetEvaluateValue": return evaluateValue(q);
		case "GetEvaluateCount": return evaluateCount(q);
		case "mbGetWechatPayProductArgs": return wechatProductArgs(q);
		case "mbGetWechatPayReq": return wechatReq(q);
		case "mbGetZhifubaoPayInfo": return zhifubaoInfo(q);
		default: throw new Refused(404, "unknown action " + action);
		}
	}

	// ---- accounts ----------------------------------------------------------------------------------------------

	static JSONObject register(JSONObject q) throws Exception {
		String name = q.optString("account").trim();
		String password = q.optString("password");
		if (name.length() == 0 || password.length() == 0)
			throw new Refused(400, "account and password are required");
		if (findUser(name) != null)
			throw new Refused(409, "this phone number is already registered");
		int id = ++seq;
		JSONObject u = copy(seed.getJSONObject("newAccount")).put("userId", id).put("accountName", name)
				.put("password", password).put("nickName", name).put("inviteNumber", q.optString("inviteNumber"));
		users.put(id, u);
		JSONArray a = seed.getJSONArray("coupons");
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = copy(a.getJSONObject(i));
			long days = c.optLong("days");
			c.remove("days");
			c.put("couponId", ++seq).put("userId", id).put("startTime", now() - 86400000L * 30)
					.put("expiredTime", now() + 86400000L * days).put("updateTime", now());
			coupons.put(c.getInt("couponId"), c);
		}
		return ok().put("account", account(u));
	}

	static JSONObject login(JSONObject q) throws Exception {
		JSONObject u = findUser(q.optString("account").trim());
		if (u == null)
			throw new Refused(404, "this phone number is not registered");
		if (!u.optString("password").equals(q.optString("password")))
			throw new Refused(401, "wrong password");
		return ok().put("account", account(u));
	}

	static JSONObject changePassword(JSONObject q) throws Exception {
		JSONObject u = user(q);
		if (!u.optString("password").equals(q.optString("password")))
			throw new Refused(401, "wrong old password");
		if (q.optString("newPassword").length() == 0)
			throw new Refused(400, "new password is required");
		u.put("password", q.optString("newPassword"));
		return ok();
	}

	static JSONObject forgetPassword(JSONObject q) throws Exception {
		JSONObject u = findUser(q.optString("account").trim());
		if (u == null)
			throw new Refused(404, "this phone number is not registered");
		if (q.optString("password").length() == 0)
			throw new Refused(400, "new password is required");
		u.put("password", q.optString("password"));
		return ok();
	}

	static JSONObject updateUserInfo(JSONObject q) throws Exception {
		JSONObject u = user(q);
		if (q.has("gender"))
			u.put("gender", q.optInt("gender"));
		if (q.optLong("birthday") != 0)
			u.put("birthday", new SimpleDateFormat("yyyy-MM-dd").format(new Date(q.optLong("birthday"))));
		if (q.has("photoUrl"))
			u.put("photoUrl", q.optString("photoUrl"));
		return ok().put("account", account(u));
	}

	static JSONObject account(JSONObject u) throws Exception {
		return pick(u, ACCOUNT_KEYS);
	}

	/** The account named by the request's userId. */
	static JSONObject user(JSONObject q) throws Exception {
		JSONObject u = users.get(q.optInt("userId"));
		if (u == null)
			throw new Refused(401, "please log in first");
		return u;
	}

	// ---- goods -------------------------------------------------------------------------------------------------

	static JSONObject goodsList(JSONObject q) throws Exception {
		int typeId = q.optInt("goodsTypeId");
		int self = q.optBoolean("isSelf") ? 1 : 0;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : goods.values())
			if (g.optInt("state") == 1 && g.optInt("isSelf") == self
					&& (typeId <= 0 || g.optInt("goodsTypeId") == typeId || g.optInt("subTypeId") == typeId))
				found.add(pick(g, GOODS_KEYS));
		return ok().put("goodsList", page(found, q.optInt("pageIndex", 1)));
	}

	static JSONObject searchGoods(JSONObject q) throws Exception {
		String word = q.optString("condition").trim().toLowerCase();
		int last = q.optInt("lastGoodsId", -1);
		JSONArray found = new JSONArray();
		for (JSONObject g : goods.values())
			if (g.optInt("state") == 1 && g.optInt("goodsId") > last && found.length() < PAGE
					&& (g.optString("goodsName") + " " + g.optString("goodsDesc") + " " + g.optString("storeName"))
							.toLowerCase().contains(word))
				found.put(pick(g, GOODS_KEYS));
		return ok().put("goodsList", found);
	}

	static JSONObject goodsByNo(JSONObject q) throws Exception {
		for (JSONObject g : goods.values())
			if (g.optString("goodsNo").equals(q.optString("goodsNo")))
				return ok().put("goods", pick(g, GOODS_KEYS));
		throw new Refused(404, "goods not found");
	}

	static JSONObject shopGoods(JSONObject q) throws Exception {
		JSONArray found = new JSONArray();
		for (JSONObject g : goods.values())
			if (g.optInt("userId") == q.optInt("goodsUserId") && g.optInt("goodsId") != q.optInt("goodsId")
					&& g.optInt("state") == 1 && found.length() < PAGE)
				found.put(pick(g, GOODS_KEYS));
		return ok().put("goodsList", found);
	}

	static JSONObject ownGoods(JSONObject q, JSONObject u) throws Exception {
		JSONObject g = goods.get(q.optInt("goodsId"));
		if (g == null)
			throw new Refused(404, "goods not found");
		if (g.optInt("userId") != u.optInt("userId"))
			throw new Refused(403, "these goods were posted by someone else");
		return g;
	}

	/** Posts new goods or a life service (itemType 2) or a show (itemType 3), or, with goodsId, edits the user's own. */
	static JSONObject postGoods(JSONObject q) throws Exception {
		JSONObject u = user(q);
		JSONObject g;
		if (q.optInt("itemType") == 3) {
			shows.add(new JSONObject().put("showId", ++seq).put("userId", u.getInt("userId"))
					.put("content", q.optString("goodsDesc")).put("images", q.optString("images")).put("time", now()));
			return ok();
		}
		if (q.optInt("goodsId") > 0) {
			g = ownGoods(q, u);
		} else {
			int id = ++seq;
			g = new JSONObject().put("goodsId", id).put("userId", u.getInt("userId")).put("goodsNo", "U" + id)
					.put("isSelf", 0).put("state", 1).put("presales", 0).put("storeName", u.optString("nickName"));
			if (q.optString("goodsName").trim().length() == 0)
				throw new Refused(400, "goods name is required");
			goods.put(id, g);
		}
		for (String k : "goodsName,goodsDesc,contacts,address,phone,style".split(","))
			if (q.has(k))
				g.put(k, q.optString(k));
		g.put("amount", q.optDouble("amount", g.optDouble("amount", 0))).put("itemType", q.optInt("itemType", g.optInt("itemType", 1)))
				.put("goodsTypeId", q.optInt("goodsTypeId", g.optInt("goodsTypeId"))).put("subTypeId", q.optInt("subTypeId", g.optInt("subTypeId")));
		if (q.has("images"))
			g.put("picts", q.optString("images"));
		return ok();
	}

	static JSONObject updateGoodsState(JSONObject q) throws Exception {
		JSONObject g = ownGoods(q, user(q));
		int state = q.optInt("state");
		if (state == 3)
			goods.remove(g.getInt("goodsId"));
		else if (state == 1 || state == 2)
			g.put("state", state);
		else
			throw new Refused(400, "unknown goods state " + state);
		return ok();
	}

	static JSONObject postedGoods(JSONObject q) throws Exception {
		int userId = user(q).getInt("userId");
		JSONArray on = new JSONArray(), off = new JSONArray();
		for (JSONObject g : goods.values())
			if (g.optInt("userId") == userId)
				(g.optInt("state") == 1 ? on : off).put(pick(g, GOODS_KEYS));
		return ok().put("publishGoodsList", on).put("underCarriageGoodsList", off);
	}

	static JSONObject postComplaint(JSONObject q) throws Exception {
		JSONObject u = user(q);
		complaints.add(new JSONObject().put("complaintId", ++seq).put("userId", u.getInt("userId"))
				.put("orderId", q.optString("orderId")).put("shopName", q.optString("shopName"))
				.put("images", q.optString("images")).put("time", now()));
		return ok();
	}

	// ---- cart and orders ---------------------------------------------------------------------------------------

	/** Adds goods to the cart: a new state-0 transaction, or more of the one already there. */
	static JSONObject buyGoods(JSONObject q) throws Exception {
		JSONObject u = user(q);
		JSONObject g = goods.get(q.optInt("goodsId"));
		if (g == null || g.optInt("state") != 1)
			throw new Refused(404, "goods not found or off the shelf");
		int count = q.optInt("count", 1);
		if (count <= 0)
			throw new Refused(400, "count must be positive");
		JSONObject t = null;
		for (JSONObject x : transactions.values())
			if (x.optInt("buyUserId") == u.getInt("userId") && x.optInt("goodsId") == g.getInt("goodsId") && x.optInt("state") == 0)
				t = x;
		if (t == null) {
			t = new JSONObject().put("id", ++seq).put("buyUserId", u.getInt("userId")).put("state", 0).put("paymentId", 0)
					.put("payType", 0).put("count", 0).put("goodsUserId", g.optInt("userId")).put("goodsUserName", g.optString("storeName"))
					.put("postTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			for (String k : "goodsId,goodsTypeId,subTypeId,goodsName,goodsDesc,style,goodsNo,presales,amount".split(","))
				t.put(k, g.opt(k));
			t.put("pict", g.optString("picts"));
			transactions.put(t.getInt("id"), t);
		}
		touch(t.put("count", t.optInt("count") + count));
		return rows(u, q.optLong("timestamp"));
	}

	/** Reply 24: the user's transactions changed after since, as positional rows. */
	static JSONObject rows(JSONObject u, long since) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : transactions.values())
			if (t.optInt("buyUserId") == u.getInt("userId") && t.optLong("updateTime") > since)
				list.add(t);
		return ok().put("result", rowArray(list));
	}

	static JSONArray rowArray(List<JSONObject> list) throws Exception {
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong("updateTime"), b.optLong("updateTime"));
			}
		});
		JSONArray out = new JSONArray();
		for (JSONObject t : list) {
			JSONArray r = new JSONArray();
			for (String k : "id,goodsId,goodsName,goodsTypeId,subTypeId,state,goodsUserId,paymentId,count,amount,postTime,updateTime,pict,goodsUserName,style,goodsDesc,-,goodsNo,presales".split(","))
				r.put(t.has(k) ? t.get(k) : "");
			out.put(r);
		}
		return out;
	}

	static JSONObject deleteTransactions(JSONObject q) throws Exception {
		JSONObject u = user(q);
		JSONArray ids = q.optJSONArray("idList");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject t = transactions.get(ids.optInt(i));
			if (t == null || t.optInt("buyUserId") != u.getInt("userId") || t.optInt("state") != 0)
				throw new Refused(404, "transaction " + ids.optInt(i) + " is not in the cart");
			found.add(t);
		}
		for (JSONObject t : found)
			touch(t.put("state", 5));
		return ok();
	}

	/**
	 * Makes a payment of cart transactions, or takes a payment again (paymentId). The server prices it: goods
	 * total, delivery fee by the rule, coupon by the app's rule, points (otherFee, 100 points a unit). Pay type 3
	 * takes the balance, 4 is cash on delivery; 1 and 2 stay unpaid.
	 */
	static JSONObject checkout(JSONObject q) throws Exception {
		JSONObject u = user(q);
		int userId = u.getInt("userId");
		int payType = q.optInt("payType");
		if (payType < 1 || payType > 4)
			throw new Refused(400, "unknown pay type " + payType);
		JSONObject p;
		List<JSONObject> list = new ArrayList<JSONObject>();
		double otherFee = Math.min(0, q.optDouble("otherFee", 0));
		if (q.optInt("paymentId") > 0) {
			p = payments.get(q.optInt("paymentId"));
			if (p == null || p.optInt("userId") != userId)
				throw new Refused(404, "payment not found");
			for (JSONObject t : transactions.values())
				if (t.optInt("paymentId") == p.getInt("paymentId"))
					list.add(t);
			if (p.optInt("state") != 1)
				return paymentReply(p).put("transactionList", named(list));
			takePoints(u, otherFee - p.optDouble("otherFee"));
		} else {
			JSONArray ids = q.optJSONArray("idList");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject t = transactions.get(ids.optInt(i));
				if (t == null || t.optInt("buyUserId") != userId || t.optInt("state") != 0)
					throw new Refused(404, "transaction " + ids.optInt(i) + " is not in the cart");
				list.add(t);
			}
			if (list.isEmpty())
				throw new Refused(400, "nothing to pay for");
			JSONArray items = q.optJSONArray("transactionList");
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject t = transactions.get(items.getJSONObject(i).optInt("transactionId"));
				if (list.contains(t) && items.getJSONObject(i).optInt("count") > 0)
					t.put("count", items.getJSONObject(i).optInt("count"));
			}
			double total = 0;
			int presales = 0;
			StringBuilder ids2 = new StringBuilder();
			for (JSONObject t : list) {
				total += t.optDouble("amount") * t.optInt("count");
				presales |= t.optInt("presales");
				ids2.append(ids2.length() > 0 ? "," : "").append(t.getInt("id"));
			}
			total = money(total);
			double fee = deliverFee.optDouble("cityFee");
			fee = deliverFee.optDouble("cityAmount") > 0 && total >= deliverFee.optDouble("cityAmount") ? 0
					: Math.max(0, fee - deliverFee.optDouble("cityReduceFee"));
			double couponFee = 0;
			JSONObject c = coupons.get(q.optInt("couponCard"));
			if (q.optInt("couponCard") > 0) {
				if (c == null || c.optInt("userId") != userId)
					throw new Refused(404, "coupon not found");
				if (c.optInt("state") == 6 || c.optLong("expiredTime") < now())
					throw new Refused(409, "this coupon can no longer be used");
				if (c.optInt("type") == 0 && c.optDouble("amount") > total)
					throw new Refused(409, "the goods total is below this coupon's threshold");
				int type = c.optInt("type");
				couponFee = type == 1 ? (c.optDouble("amount") < total ? c.optDouble("reduceMoney") : total)
						: type == 6 ? c.optDouble("giftCoupon") : 0;
			}
			takePoints(u, otherFee);
			if (c != null && c.optInt("multipleUse") == 0)
				c.put("state", 6).put("updateTime", now());
			p = new JSONObject().put("paymentId", ++seq).put("userId", userId).put("buyUserId", userId).put("goodsUserId", 0)
					.put("state", 1).put("amount", total).put("paidAmount", 0.0).put("deliverFee", fee).put("couponFee", money(couponFee))
					.put("couponCard", c == null ? 0 : c.getInt("couponId")).put("transactions", ids2.toString()).put("presales", presales);
			payments.put(p.getInt("paymentId"), p);
			for (JSONObject t : list)
				t.put("paymentId", p.getInt("paymentId"));
		}
		p.put("payType", payType).put("otherFee", otherFee).put("addressId", q.optInt("addressId"))
				.put("addressText", q.optString("addressText")).put("deliverDate", q.optLong("deliverDate")).put("memo", q.optString("memo"));
		if (payType == 3) {
			double pay = Math.max(0, Math.min(u.optDouble("money"), payable(p) - p.optDouble("paidAmount")));
			u.put("money", money(u.optDouble("money") - pay));
			p.put("paidAmount", money(p.optDouble("paidAmount") + pay));
		}
		settle(p);
		return paymentReply(p).put("transactionList", named(list));
	}

	/** Takes points for a (negative) points deduction, or gives back for a positive change. */
	static void takePoints(JSONObject u, double otherFee) throws Exception {
		long points = Math.round(-otherFee * 100);
		if (points > u.optLong("score"))
			throw new Refused(409, "not enough points");
		u.put("score", u.optLong("score") - points);
	}

	static double payable(JSONObject p) throws Exception {
		return money(p.optDouble("amount") + p.optDouble("otherFee") + p.optDouble("deliverFee") - p.optDouble("couponFee"));
	}

	/** State 1 (awaiting payment) until paid in full or cash on delivery, then 2 (delivering); rows follow. */
	static void settle(JSONObject p) throws Exception {
		if (p.optInt("state") == 1 && (p.optInt("payType") == 4 || p.optDouble("paidAmount") >= payable(p)))
			p.put("state", 2);
		touch(p);
		for (JSONObject t : transactions.values())
			if (t.optInt("paymentId") == p.getInt("paymentId"))
				touch(t.put("state", p.getInt("state")).put("payType", p.optInt("payType")));
	}

	static JSONObject paymentReply(JSONObject p) throws Exception {
		JSONObject r = ok().put("payment", pick(p, PAYMENT_KEYS));
		JSONObject c = coupons.get(p.optInt("couponCard"));
		if (c != null)
			r.put("couponCard", pick(c, COUPON_KEYS));
		return r;
	}

	static JSONArray named(List<JSONObject> list) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject t : list)
			out.put(pick(t, TRANSACTION_KEYS));
		return out;
	}

	/** The rows of a payment still awaiting payment, for paying it. */
	static JSONObject paymentTransaction(JSONObject q) throws Exception {
		JSONObject u = user(q);
		JSONObject p = payments.get(q.optInt("paymentId"));
		if (p == null || p.optInt("userId") != u.getInt("userId"))
			throw new Refused(404, "payment not found");
		if (p.optInt("state") != 1)
			throw new Refused(409, "this payment is already settled");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : transactions.values())
			if (t.optInt("paymentId") == p.getInt("paymentId"))
				list.add(t);
		return paymentReply(p).put("result", rowArray(list));
	}

	/** My orders: finished (3, 6, 12) and unfinished transactions, newest first; fetchType 2 both, 1/0 one. */
	static JSONObject paymentList(JSONObject q) throws Exception {
		int userId = user(q).getInt("userId");
		List<JSONObject> done = new ArrayList<JSONObject>(), open = new ArrayList<JSONObject>();
		for (JSONObject t : transactions.values()) {
			int s = t.optInt("state");
			if (t.optInt("buyUserId") == userId && s != 0 && s != 5)
				(s == 3 || s == 6 || s == 12 ? done : open).add(0, pick(t, TRANSACTION_KEYS));
		}
		int type = q.optInt("fetchType", 2), pageIndex = q.optInt("pageIndex", 1);
		return ok().put("completeTransactionList", type == 0 ? new JSONArray() : page(done, pageIndex))
				.put("uncompleteTransactionList", type == 1 ? new JSONArray() : page(open, pageIndex));
	}

	// ---- addresses and coupons ---------------------------------------------------------------------------------

	/** All the user's addresses, the default one first. */
	static JSONObject addressList(JSONObject u) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : addresses.values())
			if (a.optInt("userId") == u.getInt("userId"))
				list.add(a.optInt("isDefault") == 1 ? 0 : list.size(), pick(a, ADDRESS_KEYS));
		return ok().put("addressList", new JSONArray(list));
	}

	static JSONObject updateAddress(JSONObject q) throws Exception {
		JSONObject u = user(q);
		int userId = u.getInt("userId");
		JSONObject a;
		if (q.optInt("addressId") > 0) {
			a = addresses.get(q.optInt("addressId"));
			if (a == null || a.optInt("userId") != userId)
				throw new Refused(404, "address not found");
		} else {
			a = new JSONObject().put("addressId", ++seq).put("userId", userId).put("isDefault", 0);
			addresses.put(a.getInt("addressId"), a);
		}
		a.put("acceptUserName", q.optString("acceptUserName")).put("area", q.optString("area"))
				.put("address", q.optString("address")).put("contact", q.optString("contact"))
				.put("contactType", q.optString("type")).put("updateTime", now());
		if (q.optInt("isDefault") == 1 || defaultAddress(userId) == null) {
			for (JSONObject x : addresses.values())
				if (x.optInt("userId") == userId)
					x.put("isDefault", 0);
			a.put("isDefault", 1);
		}
		return ok().put("address", pick(a, ADDRESS_KEYS));
	}

	static JSONObject defaultAddress(int userId) throws Exception {
		for (JSONObject x : addresses.values())
			if (x.optInt("userId") == userId && x.optInt("isDefault") == 1)
				return x;
		return null;
	}

	static JSONObject deleteAddress(JSONObject q) throws Exception {
		int userId = user(q).getInt("userId");
		JSONObject a = addresses.get(q.optInt("addressId"));
		if (a == null || a.optInt("userId") != userId)
			throw new Refused(404, "address not found");
		addresses.remove(a.getInt("addressId"));
		if (defaultAddress(userId) == null)
			for (JSONObject x : addresses.values())
				if (x.optInt("userId") == userId) {
					x.put("isDefault", 1).put("updateTime", now());
					break;
				}
		return ok();
	}

	static JSONObject couponList(JSONObject q) throws Exception {
		int userId = user(q).getInt("userId");
		JSONArray out = new JSONArray();
		for (JSONObject c : coupons.values())
			if (c.optInt("userId") == userId) {
				if (c.optLong("expiredTime") < now() && c.optInt("state") != 6)
					c.put("state", 6).put("updateTime", now());
				out.put(pick(c, COUPON_KEYS));
			}
		return ok().put("couponList", out);
	}

	// ---- evaluations -------------------------------------------------------------------------------------------

	static JSONObject postEvaluate(JSONObject q) throws Exception {
		JSONObject u = user(q);
		JSONObject g = goods.get(q.optInt("goodsId"));
		if (g == null)
			throw new Refused(404, "goods not found");
		if (evaluated(u.getInt("userId"), g.getInt("goodsId")) > 0)
			throw new Refused(409, "you have already evaluated these goods");
		evaluations.add(new JSONObject().put("EvaluateId", ++seq).put("goodsId", g.getInt("goodsId"))
				.put("goodsUserId", g.optInt("userId")).put("evaluateUserId", u.getInt("userId")).put("forUserId", g.optInt("userId"))
				.put("starValue", q.optInt("starFive")).put("goodsStarValue", q.optInt("goodsStarValue"))
				.put("serviceStarValue", q.optInt("serviceStarValue")).put("wholeStarValue", q.optInt("wholeStarValue"))
				.put("evaluateTime", now()).put("goodsName", g.optString("goodsName")).put("goodsUserName", g.optString("storeName"))
				.put("evaluateUserName", u.optString("nickName")).put("evaluateContent", q.optString("content"))
				.put("picts", q.optString("images")).put("replayContent", ""));
		return ok();
	}

	static int evaluated(int userId, int goodsId) throws Exception {
		int n = 0;
		for (JSONObject e : evaluations)
			if (e.optInt("goodsId") == goodsId && e.optInt("evaluateUserId") == userId)
				n++;
		return n;
	}

	/** veryGood (4-5 stars), soSo (2-3), dissatisfied (0-1) and evaluateScore (0-100) of the goods. */
	static JSONObject evaluateCounts(int goodsId) throws Exception {
		long good = 0, soso = 0, bad = 0, stars = 0;
		for (JSONObject e : evaluations)
			if (e.optInt("goodsId") == goodsId) {
				int s = e.optInt("starValue");
				stars += s;
				if (s >= 4)
					good++;
				else if (s >= 2)
					soso++;
				else
					bad++;
			}
		long n = good + soso + bad;
		return ok().put("veryGood", good).put("soSo", soso).put("dissatisfied", bad).put("evaluateScore", n == 0 ? 0 : stars * 20 / n);
	}

	static JSONObject evaluateList(JSONObject q) throws Exception {
		int goodsId = q.optInt("goodsId"), last = q.optInt("lastEvaluateId", -1);
		JSONArray out = new JSONArray();
		for (int i = evaluations.size() - 1; i >= 0 && out.length() < PAGE; i--) {
			JSONObject e = evaluations.get(i);
			if (e.optInt("goodsId") == goodsId && (last <= 0 || e.optInt("EvaluateId") < last))
				out.put(e);
		}
		return evaluateCounts(goodsId).put("evaluateList", out);
	}

	static JSONObject evaluateValue(JSONObject q) throws Exception {
		int goodsId = q.optInt("goodsId");
		JSONObject r = evaluateCounts(goodsId);
		long n = r.getLong("veryGood") + r.getLong("soSo") + r.getLong("dissatisfied");
		int sold = 0;
		for (JSONObject t : transactions.values()) {
			int s = t.optInt("state");
			if (t.optInt("goodsId") == goodsId && s != 0 && s != 1 && s != 5 && s != 12)
				sold += t.optInt("count");
		}
		return r.put("buyPercent", n == 0 ? 100 : r.getLong("veryGood") * 100 / n).put("goodsCount", sold);
	}

	static JSONObject evaluateCount(JSONObject q) throws Exception {
		return ok().put("result", evaluated(user(q).getInt("userId"), q.optInt("goodsId")));
	}

	// ---- payment provider args (the payments stay unpaid) ------------------------------------------------------

	/** A pay record for a recharge (rechargeType 1) or an order payment (2, paymentId): the amount owed. */
	static JSONObject payRecord(JSONObject q, double amount) throws Exception {
		JSONObject u = user(q);
		int type = q.optInt("rechargeType");
		if (type == 2) {
			JSONObject p = payments.get(q.optInt("paymentId"));
			if (p == null || p.optInt("userId") != u.getInt("userId") || p.optInt("state") != 1)
				throw new Refused(404, "no payment awaiting payment");
			amount = money(payable(p) - p.optDouble("paidAmount"));
		}
		if (amount <= 0)
			throw new Refused(400, "nothing to pay");
		String no = "T" + now() + (++seq);
		JSONObject r = new JSONObject().put("out_trade_no", no).put("userId", u.getInt("userId")).put("rechargeType", type)
				.put("paymentId", q.optInt("paymentId")).put("amount", amount).put("paid", false).put("time", now());
		payRecords.put(no, r);
		return r;
	}

	static JSONObject wechatProductArgs(JSONObject q) throws Exception {
		double yuan;
		try {
			yuan = Double.parseDouble(q.optString("amount")) / 100;
		} catch (NumberFormatException e) {
			throw new Refused(400, "bad amount");
		}
		JSONObject r = payRecord(q, yuan);
		JSONObject w = seed.getJSONObject("wechat");
		TreeMap<String, String> f = new TreeMap<String, String>();
		f.put("appid", w.getString("appId"));
		f.put("mch_id", "" + w.getInt("mchId"));
		f.put("nonce_str", nonce());
		f.put("body", q.optString("content"));
		f.put("out_trade_no", r.getString("out_trade_no"));
		f.put("total_fee", "" + Math.round(r.getDouble("amount") * 100));
		f.put("spbill_create_ip", "127.0.0.1");
		f.put("notify_url", base + "/app/mb/wechatNotify");
		f.put("trade_type", "APP");
		f.put("sign", wechatSign(f));
		StringBuilder xml = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : f.entrySet())
			xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
		return ok().put("result", xml.append("</xml>").toString()).put("out_trade_no", r.getString("out_trade_no"));
	}

	static JSONObject wechatReq(JSONObject q) throws Exception {
		user(q);
		JSONObject w = seed.getJSONObject("wechat");
		TreeMap<String, String> f = new TreeMap<String, String>();
		f.put("appid", w.getString("appId"));
		f.put("partnerid", "" + w.getInt("mchId"));
		f.put("prepayid", q.optString("prepayId"));
		f.put("package", "Sign=WXPay");
		f.put("noncestr", nonce());
		f.put("timestamp", "" + now() / 1000);
		String sign = wechatSign(f);
		return ok().put("appId", f.get("appid")).put("mchId", w.getInt("mchId")).put("prepayId", f.get("prepayid"))
				.put("nonceStr", f.get("noncestr")).put("timestamp", Long.parseLong(f.get("timestamp"))).put("sign", sign)
				.put("result", q.optString("out_trade_no"));
	}

	static String wechatSign(TreeMap<String, String> f) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : f.entrySet())
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		sb.append("key=").append(seed.getJSONObject("wechat").getString("apiKey"));
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8")))
			hex.append(String.format("%02X", b));
		return hex.toString();
	}

	static JSONObject zhifubaoInfo(JSONObject q) throws Exception {
		double yuan;
		try {
			yuan = Double.parseDouble(q.optString("price"));
		} catch (NumberFormatException e) {
			throw new Refused(400, "bad price");
		}
		JSONObject r = payRecord(q, yuan);
		JSONObject a = seed.getJSONObject("alipay");
		String info = "partner=\"" + a.getString("partner") + "\"&seller_id=\"" + a.getString("seller") + "\"&out_trade_no=\""
				+ r.getString("out_trade_no") + "\"&subject=\"" + q.optString("subject") + "\"&body=\"" + q.optString("body")
				+ "\"&total_fee=\"" + String.format("%.2f", r.getDouble("amount")) + "\"&notify_url=\"" + base
				+ "/app/mb/alipayNotify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		// The order string is signed with the RSA pair that load generates afresh on each start,
		// so no outside party can verify it; real Alipay order strings are signed with the
		// merchant's own private key, whose public half Alipay holds.
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(rsa.getPrivate());
		s.update(info.getBytes("UTF-8"));
		String sign = URLEncoder.encode(Base64.getEncoder().encodeToString(s.sign()), "UTF-8");
		return ok().put("result", info + "&sign=\"" + sign + "\"&sign_type=\"RSA\"").put("out_trade_no", r.getString("out_trade_no"));
	}

	static String nonce() {
		return Long.toHexString(Double.doubleToLongBits(Math.random()));
	}

	// ---- uploads and the geocoder ------------------------------------------------------------------------------

	/** One multipart part under the boundary= of the Content-Type, stored and served at the URL returned. */
	static JSONObject upload(HttpExchange ex, byte[] body) throws Exception {
		JSONObject u = users.get(parseInt(ex.getRequestHeaders().getFirst("userId")));
		if (u == null)
			throw new Refused(401, "please log in first");
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int at = ct.indexOf("boundary=");
		if (at < 0)
			throw new Refused(400, "no boundary in the Content-Type");
		byte[] boundary = ("--" + ct.substring(at + 9).split(";")[0].trim()).getBytes("ISO-8859-1");
		int start = indexOf(body, boundary, 0);
		int data = start < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
		int end = data < 0 ? -1 : indexOf(body, ("\r\n" + new String(boundary, "ISO-8859-1")).getBytes("ISO-8859-1"), data + 4);
		if (end < 0)
			throw new Refused(400, "no file in the upload");
		String head = new String(body, start, data - start, "ISO-8859-1").toLowerCase();
		int id = ++seq;
		String name = "up" + id + (head.contains("image/png") ? ".png" : ".jpg");
		byte[] file = new byte[end - data - 4];
		System.arraycopy(body, data + 4, file, 0, file.length);
		files.put(name, file);
		return ok().put("id", id).put("url", base + "/img/" + name);
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** The geocoder's reverse answer for location=lat,lng: the seed's address around the point asked. */
	static JSONObject geocode(String query) throws Exception {
		double lat = 0, lng = 0;
		for (String kv : String.valueOf(query).split("&"))
			if (kv.startsWith("location=")) {
				locations.add(kv.substring(9));
				String[] ll = kv.substring(9).split(",");
				lat = parseDouble(ll[0]);
				lng = ll.length > 1 ? parseDouble(ll[1]) : 0;
			}
		// Only lat and lng come from the request, and they are only echoed under location; the
		// address parts, formatted_address and cityCode are always the seed's, for any point,
		// whereas Baidu's reverse geocoder answers with the address found at the point asked.
		JSONObject g = seed.getJSONObject("geocoder");
		JSONObject c = pick(g, "province,city,district,street,street_number");
		return new JSONObject().put("status", "OK").put("result", new JSONObject()
				.put("location", new JSONObject().put("lng", lng).put("lat", lat))
				.put("formatted_address", g.getString("province") + g.getString("city") + g.getString("district") + g.getString("street") + g.getString("street_number"))
				.put("business", "").put("addressComponent", c).put("cityCode", g.getInt("cityCode")));
	}

	// ---- small helpers -----------------------------------------------------------------------------------------

	static JSONObject ok() throws Exception {
		return new JSONObject().put("StatusCode", 200).put("StatusMessage", "");
	}

	static JSONObject copy(JSONObject o) throws Exception {
		return new JSONObject(o.toString());
	}

	static JSONObject pick(JSONObject o, String keys) throws Exception {
		JSONObject out = new JSONObject();
		for (String k : keys.split(","))
			if (o.has(k))
				out.put(k, o.get(k));
		return out;
	}

	static JSONArray page(List<JSONObject> list, int pageIndex) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = Math.max(0, pageIndex - 1) * PAGE; i < list.size() && out.length() < PAGE; i++)
			out.put(list.get(i));
		return out;
	}

	/** A time after every one handed out before, so that each change moves updateTime on. */
	static long now() {
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		return clock;
	}

	static JSONObject touch(JSONObject o) throws Exception {
		return o.put("updateTime", now());
	}

	static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static double parseDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
