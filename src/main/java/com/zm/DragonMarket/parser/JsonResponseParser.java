/*
 * Turns raw server response bodies into model objects wrapped in ApiResult. Each public method
 * decodes the bytes into a JSONObject and reads StatusCode and StatusMessage through parseCommon.
 * Only when the code is 200 does it read its payload, using private helpers that each turn one
 * JSON object into one model: account, goods, address, payment, transaction, coupon, advert item
 * and goods type. Results go into ApiResult's data, error and extra slots and into its numeric
 * fields, with a second list often placed in error. parseAccount writes AppConfig.accountName and
 * AppConfig.userId, and parseTransactions later reads userId, so an account reply must be parsed
 * first for transaction rows to carry that buyer id; parseGoodsTypes also rewrites a stored
 * shared-preferences value.
 */
package com.zm.DragonMarket.parser;

import android.util.Log;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.model.Account;
import com.zm.DragonMarket.model.Coupon;
import com.zm.DragonMarket.model.GeoPoint;
import com.zm.DragonMarket.model.GoodsDetail;
import com.zm.DragonMarket.model.GoodsInfo;
import com.zm.DragonMarket.model.ItemList;
import com.zm.DragonMarket.model.Order;
import com.zm.DragonMarket.model.PageStats;
import com.zm.DragonMarket.model.Product;
import com.zm.DragonMarket.model.PushMessage;
import com.zm.DragonMarket.model.SearchFilter;
import com.zm.DragonMarket.model.Shop;
import com.zm.DragonMarket.model.Sku;
import com.zm.DragonMarket.model.ThumbnailItem;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.CommonUtils;
import com.zm.DragonMarket.util.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method follows one contract. It returns null when the input is null, is not a JSON
 * object, or parseCommon fails, and otherwise returns the status reply. Payload fields are filled
 * only when the code is 200 and the required keys parse. Input without a null guard still yields
 * null, because new String(null) throws a NullPointerException inside the method's own try block.
 */
public class JsonResponseParser implements ResponseDecoder {

    @Override
    public ApiResult parseStatus(byte[] jsonData) {
        ApiResult reply = null;

        if (jsonData != null) {
            try {
                // new String(byte[]) decodes with the platform default charset, which is UTF-8 on
                // Android, so a body in any other encoding is misread before any JSON parsing
                // happens.
                JSONObject object = new JSONObject(new String(jsonData));
                // The status code is not checked here, and no payload is read. The caller gets the
                // code and message exactly as parseCommon set them, or null if parsing failed.
                reply = parseCommon(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return reply;
    }

    /**
     * On 200 the "account" object becomes a Coupon in data. parseAccount also overwrites
     * AppConfig.accountName and AppConfig.userId as a side effect.
     */
    @Override
    public ApiResult parseLoginAccount(byte[] jsonData) {
        ApiResult reply = null;

        if (jsonData != null) {
            try {
                JSONObject object = new JSONObject(new String(jsonData));
                reply = parseCommon(object);
                // If parseCommon returned null, calling getCode() throws a NullPointerException.
                // The catch below takes it, so the method still returns null rather than throwing
                // to the caller.
                if (reply.getCode() == 200) {
                    // parseAccount never returns null and catches its own errors, so data is
                    // always set on a 200 reply.
                    Coupon coupon = parseAccount(object);
                    reply.setData(coupon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return reply;
    }

    /**
     * Same decoding as parseLoginAccount, with the same side effects on AppConfig.
     */
    @Override
    public ApiResult parseUserInfo(byte[] jsonData) {
        ApiResult reply = null;

        if (jsonData != null) {
            try {
                JSONObject object = new JSONObject(new String(jsonData));
                reply = parseCommon(object);
                if (reply.getCode() == 200) {
                    Coupon coupon = parseAccount(object);
                    reply.setData(coupon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return reply;
    }

    @Override
    public ApiResult parseVersion(byte[] jsonData) {
        // This method has no null guard. A null body throws a NullPointerException in the String
        // constructor, which the catch absorbs, so the result is null.
        ApiResult reply = null;
        try {
            JSONObject object = new JSONObject(new String(jsonData));
            reply = parseCommon(object);
            if (reply.getCode() == 200) {
                // getJSONObject throws a JSONException when "result" is missing or is not an
                // object. That exception lands in the catch, so the status reply is returned with
                // data unset.
                JSONObject jsonObject = object.getJSONObject("result");
                if (jsonObject != null) {
                    GoodsInfo goodsInfo = new GoodsInfo();
                    // All six keys are required. Any missing or mistyped key throws before setData
                    // runs, so data stays unset. versionCode is stored as the version name and
                    // versionNumber as the numeric version.
                    int id = jsonObject.getInt("id");
                    String versionCode = jsonObject.getString("versionCode");
                    int versionNumber = jsonObject.getInt("versionNumber");
                    String versionDesc = jsonObject.getString("versionDesc");
                    int updateFlag = jsonObject.getInt("updateFlag");
                    String url = jsonObject.getString("url");

                    goodsInfo.setId(id);
                    goodsInfo.setVersionName(versionCode);
                    goodsInfo.setVersion(versionNumber);
                    goodsInfo.setVersionDesc(versionDesc);
                    goodsInfo.setUpdateFlag(updateFlag);
                    goodsInfo.setDownloadUrl(url);

                    reply.setData(goodsInfo);
                    Log.d("parse parseGetSysLastVersion data", "downloadUrl=" + url);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return  reply;
    }

    /**
     * Reads the "account" object into a Coupon, which is never null. It writes accountName to
     * AppConfig.accountName and userId to AppConfig.userId, global state that parseTransactions reads
     * later. Any exception stops parsing at that point and returns the Coupon with only the fields
     * set so far.
     */
    private Coupon parseAccount(JSONObject object) {
        Coupon coupon = new Coupon();

        try {
            // A missing "account" object throws here, and the caller receives an empty Coupon
            // rather than null.
            JSONObject jsonObject = object.getJSONObject("account");
            if (jsonObject != null) {
                // accountName is read without an isNull check, so a missing key aborts parsing
                // before any other field is set and leaves AppConfig untouched.
                coupon.setAccountName(jsonObject.getString("accountName"));

                if (!jsonObject.isNull("nickName")) {
                    coupon.setName(jsonObject.getString("nickName"));
                }
                // AppConfig.accountName changes only when the key is present and non-null.
                // Otherwise it keeps whatever an earlier account reply stored.
                if (!jsonObject.isNull("accountName")) {
                    coupon.setAccountName(jsonObject.getString("accountName"));
                    AppConfig.accountName = coupon.getAccountName();
                }
                // When userId is absent or null, AppConfig.userId is not cleared. It keeps the id
                // from the previous account reply, and parseTransactions will go on using that
                // older id.
                if (!jsonObject.isNull("userId")) {
                    coupon.setId(jsonObject.getInt("userId"));
                    // parseTransactions copies this value into every row it builds, so those rows carry
                    // whichever userId was parsed last.
                    AppConfig.userId = coupon.getId();
                }
                if (!jsonObject.isNull("gender")) {
                    coupon.setGender(jsonObject.getInt("gender"));
                }
                if (!jsonObject.isNull("money")) {
                    coupon.setMoney(jsonObject.getDouble("money"));
                }
                if (!jsonObject.isNull("score")) {
                    coupon.setScore(jsonObject.getLong("score"));
                }
                if (!jsonObject.isNull("birthday")) {
                    String birthday = jsonObject.getString("birthday");
                    // The birthday must have the year at characters 0 to 3, the month at 5 to 6
                    // and the day at 8 to 9. For example "1990-07-15" gives setYear(90),
                    // setMonth(6) and setDate(15). A string shorter than ten characters or with
                    // non-digits throws, and the catch then skips photoUrl as well.
                    if (birthday != null && birthday.length() > 0) {
                        String year = birthday.substring(0, 4);
                        String month = birthday.substring(5, 7);
                        String day = birthday.substring(8, 10);
                        Date date = new Date();
                        // Setting the day to 1 before the year and month keeps the Date from
                        // rolling over. If today is the 31st and the target month is February,
                        // setMonth would push the date into March while the day is still 31. With
                        // day 1 the month change lands correctly, and setDate then applies the
                        // real day.
                        date.setDate(1);
                        date.setYear(Integer.parseInt(year) - 1900);
                        date.setMonth(Integer.parseInt(month) - 1);
                        date.setDate(Integer.parseInt(day));
                        // Hour 12 puts the stored instant at local noon, so reading getTime() back
                        // in a zone up to eleven hours away still gives the same calendar date.
                        date.setHours(12);
                        // The birthday is kept as epoch milliseconds from Date.getTime(), not as
                        // the original text.
                        coupon.setBirthday(date.getTime());
                    }
                }
                if (!jsonObject.isNull("photoUrl")) {
                    coupon.setIconUrl(jsonObject.getString("photoUrl"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return coupon;
    }

    /**
     * Builds the bare status reply shared by every public method. The ApiResult is created first,
     * so a body without StatusCode still yields a reply with code and message left at ApiResult's
     * defaults, and the callers' 200 checks then decide what happens.
     */
    private ApiResult parseCommon(JSONObject object) {
        ApiResult reply = null;

        try {
            reply = new ApiResult();
            if (!object.isNull("StatusCode")) {
                int statusCode = object.getInt("StatusCode");
                // StatusMessage is required once StatusCode is present. If it is missing,
                // getString throws, the catch returns null, and the caller's getCode() call fails
                // into that caller's own catch.
                String statusMessage = object.getString("StatusMessage");

                Log.d("parse common data", "statusCode=" + statusCode + ",statusMessage=" + statusMessage);
                reply.setCode(statusCode);
                reply.setMessage(statusMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null rather than a partial reply makes every caller fall through to its
            // null result.
            reply = null;
        }

        return reply;
    }

    /**
     * On 200, the top-level "id" and "url" go into a ThumbnailItem in data as position and path.
     * Both keys are required, and missing either leaves data unset. Null input gives null.
     */
    @Override
    public ApiResult parseUploadedImage(byte[] jsonData) {
        ApiResult reply = null;
        try {
            JSONObject object = new JSONObject(new String(jsonData));
            reply = parseCommon(object);
            if (reply.getCode() == 200) {
                // id and url are read from the top level of the body, not from a nested object,
                // and id ends up as the item's position.
                int id = object.getInt("id");
                String url = object.getString("url");
                ThumbnailItem item = new ThumbnailItem();
                item.setPosition(id);
                item.setPath(url);
                reply.setData(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return  reply;
    }

    @Override
    public ApiResult parseStatusOnly(byte[] jsonData) {
        ApiResult reply = null;
        try {
            JSONObject object = new JSONObject(new String(jsonData));
            reply = parseCommon(object);
            reply.getCode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return  reply;
    }

    @Override
    public ApiResult parseGoodsList(byte[] jsonData) {
        ApiResult reply = null;

        if (jsonData != null) {
            try {
                JSONObject object = new JSONObject(new String(jsonData));
                reply = parseCommon(object);
                // isNull is true both for a missing key and for a JSON null, so either one leaves
                // data unset. An empty array also leaves data unset, so callers see no data
                // instead of an empty list.
                if (reply.getCode() == 200 && !object.isNull("goodsList")) {
                    JSONArray jsonArray = object.getJSONArray("goodsList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<Object> items = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            // An element that is not an object throws here, which abandons the
                            // whole list. data stays unset even though earlier goods were parsed.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // parseGoods catches only JSONException, so any other runtime
                            // exception it meets propagates here and ends the whole list the same
                            // way.
                            Shop shop = parseGoods(jsonObject);
                            items.add(shop);
                        }
                        reply.setData(items);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return reply;
    }

    @Override
    public ApiResult parseGoodsByNo(byte[] jsonData) {
        ApiResult reply = null;

        if (jsonData != null) {
            try {
                JSONObject object = new JSONObject(new String(jsonData));
                reply = parseCommon(object);
                if (reply.getCode() == 200) {
                    // "goods" is required. If it is missing, getJSONObject throws and the reply is
                    // returned with data unset.
                    JSONObject jsonObject = object.getJSONObject("goods");
                    if (jsonObject != null) {
                        Shop shop = parseGoods(jsonObject);
                        reply.setData(shop);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return reply;
    }

    @Override
    public ApiResult parseEvaluateList(byte[] jsonData) {
        ApiResult reply = null;

        if (jsonData != null) {
            try {
                JSONObject object = new JSONObject(new String(jsonData));
                reply = parseCommon(object);
                if (reply.getCode() == 200) {
                    // The three counts are required and are stored in ApiResult's timing fields.
                    // veryGood goes into startTime, soSo into endTime and dissatisfied into
                    // costTime. For example, counts of 12, 3 and 1 give startTime 12, endTime 3
                    // and costTime 1.
                    long goodRate = object.getLong("veryGood");
                    long generalRate = object.getLong("soSo");
                    long lostRate = object.getLong("dissatisfied");
                    long evaluateScore = 0;
                    if (!object.isNull("evaluateScore")) {
                        // evaluateScore is optional. It is read as an int and widened to long
                        // before being stored in count, and it defaults to 0.
                        evaluateScore = object.getInt("evaluateScore");
                    }
                    reply.startTime = goodRate;
                    reply.endTime = generalRate;
                    reply.costTime = lostRate;
                    reply.count = evaluateScore;

                    // "evaluateList" is required, but the counts above are already stored when it
                    // is read. A missing list therefore still returns the counts, with data unset,
                    // and an empty list also leaves data unset.
                    JSONArray jsonArray = object.getJSONArray("evaluateList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<Object> items = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Product product = new Product();
                            int EvaluateId = 0;
                            int goodsId = 0;
                            int goodsUserId = 0;
                            int evaluateUserId = 0;
                            int forUserId = 0;
                            int starValue = 0;
                            long evaluateTime = 0;
                            String goodsName = "";
                            String goodsUserName = "";
                            String evaluateUserName = "";
                            String evaluateContent = "";
                            String picts = "";
                            String replayContent = "";
                            // The key is matched case-sensitively as "EvaluateId", with a capital
                            // E, unlike the other keys in the entry.
                            if (!jsonObject.isNull("EvaluateId")) {
                                EvaluateId = jsonObject.getInt("EvaluateId");
                            }
                            if (!jsonObject.isNull("goodsId")) {
                                goodsId = jsonObject.getInt("goodsId");
                            }
                            if (!jsonObject.isNull("goodsUserId")) {
                                goodsUserId = jsonObject.getInt("goodsUserId");
                            }
                            if (!jsonObject.isNull("evaluateUserId")) {
                                evaluateUserId = jsonObject.getInt("evaluateUserId");
                            }
                            if (!jsonObject.isNull("forUserId")) {
                                forUserId = jsonObject.getInt("forUserId");
                            }
                            if (!jsonObject.isNull("starValue")) {
                                starValue = jsonObject.getInt("starValue");
                            }
                            if (!jsonObject.isNull("evaluateTime")) {
                                evaluateTime = jsonObject.getLong("evaluateTime");
                            }
                            if (!jsonObject.isNull("goodsName")) {
                                goodsName = jsonObject.getString("goodsName");
                            }
                            if (!jsonObject.isNull("goodsUserName")) {
                                goodsUserName = jsonObject.getString("goodsUserName");
                            }
                            if (!jsonObject.isNull("evaluateUserName")) {
                                evaluateUserName = jsonObject.getString("evaluateUserName");
                            }
                            if (!jsonObject.isNull("evaluateContent")) {
                                evaluateContent = jsonObject.getString("evaluateContent");
                            }
                            if (!jsonObject.isNull("picts")) {
                                picts = jsonObject.getString("picts");
                            }
                            if (!jsonObject.isNull("replayContent")) {
                                replayContent = jsonObject.getString("replayContent");
                            }
                            // Every field has a default of 0 or "", so an entry with missing keys
                            // still becomes a Product. starValue is stored as the rating and
                            // evaluateTime as the publish time.
                            product.setId(EvaluateId);
                            product.setGoodsId(goodsId);
                            product.setGoodsUserId(goodsUserId);
                            product.setEvaluateUserId(evaluateUserId);
                            product.setForUserId(forUserId);
                            product.setRating(starValue);
                            product.setPublishTime(evaluateTime);
                            product.setGoodsName(goodsName);
                            product.setGoodsUserName(goodsUserName);
                            product.setEvaluateUserName(evaluateUserName);
                            product.setContent(evaluateContent);
                            product.setReplyContent(replayContent);
                            // picts is kept whole here and is also split on "," below, with each
                            // piece added to the Product's pictures.
                            product.setPicts(picts);

                            String[] imageGroup0 = CommonUtils.splitString(picts, ",");
                            if (imageGroup0 != null && imageGroup0.length > 0) {
                                for (int k = 0; k < imageGroup0.length; ++k) {
                                    product.getPictures().add(imageGroup0[k]);
                                }
                            }
                            items.add(product);
                        }
                        reply.setData(items);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return reply;
    }

    /**
     * Takes the same three required counts as parseEvaluateList. It adds buyPercent, stored in
     * loadTime, and goodsCount, read as an int and stored in sizeBytes, both required.
     * evaluateScore is optional and defaults to 0. No list is read.
     */
    @Override
    public ApiResult parseEvaluateValue(byte[] jsonData) {
        ApiResult reply = null;

        if (jsonData != null) {
            try {
                JSONObject object = new JSONObject(new String(jsonData));
                reply = parseCommon(object);
                if (reply.getCode() == 200) {
                    long goodRate = object.getLong("veryGood");
                    long generalRate = object.getLong("soSo");
                    long lostRate = object.getLong("dissatisfied");
                    int rate = object.getInt("buyPercent");
                    long sold = object.getInt("goodsCount");
                    long evaluateScore = 0;
                    if (!object.isNull("evaluateScore")) {
                        evaluateScore = object.getInt("evaluateScore");
                    }
                    reply.startTime = goodRate;
                    reply.endTime = generalRate;
                    reply.costTime = lostRate;
                    reply.loadTime = rate;
                    reply.sizeBytes = sold;
                    reply.count = evaluateScore;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return reply;
    }

    @Override
    public ApiResult parseEvaluateCount(byte[] jsonData) {
        ApiResult reply = null;

        if (jsonData != null) {
            try {
                JSONObject object = new JSONObject(new String(jsonData));
                reply = parseCommon(object);
                if (reply.getCode() == 200) {
                    // "result" must be a number. It is boxed as an Integer into data, so callers
                    // must cast data to Integer.
                    int total = object.getInt("result");
                    reply.setData(total);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return reply;
    }

    /**
     * Every key except itemType is required, and all the required reads come before any setter. A
     * missing required key therefore returns a Sku with no fields set, and this catch swallows the
     * exception without logging it.
     */
    private Sku parseGoodsType(JSONObject jsonObject) {
        Sku item = new Sku();

        try {
            int id = jsonObject.getInt("id");
            int parentId = jsonObject.getInt("parentId");
            int level = jsonObject.getInt("level");
            int sortId = jsonObject.getInt("sortId");
            int type = jsonObject.getInt("type");
            String name = jsonObject.getString("name");
            String iconUrl = jsonObject.getString("iconUrl");
            long updateTime = jsonObject.getLong("updateTime");
            if (!jsonObject.isNull("itemType")) {
                // The optional itemType is stored through setSold, so callers read it with the
                // sold getter.
                item.setSold(jsonObject.getInt("itemType"));
            }
            item.setId(id);
            item.setParentId(parentId);
            // The stored names differ from the keys. level becomes status, sortId becomes quantity
            // and type becomes stock.
            item.setStatus(level);
            item.setQuantity(sortId);
            item.setStock(type);
            item.setName(name);
            item.setIconUrl(iconUrl);
            item.setUpdateTime(updateTime);
        } catch (Exception ex) {
        }
        return item;
    }

    /**
     * Builds two category lists: selfGoodsType goes into data and userGoodsType into error. Each
     * node carries its direct subType children in getSubTypes(). The method also refreshes the
     * stored homepage list in shared preferences.
     */
    public ApiResult parseGoodsTypes(byte[] jsonData) {
        ApiResult reply = null;

        if (jsonData != null) {
            try {
                JSONObject object = new JSONObject(new String(jsonData));
                reply = parseCommon(object);
                if (reply.getCode() == 200) {
                    // "selfGoodsType" is required. If it is missing, the method stops here with no
                    // data, no error list, and shared preferences left as they were.
                    JSONArray jsonArray0 = object.getJSONArray("selfGoodsType");
                    if (jsonArray0 != null && jsonArray0.length() > 0) {
                        List<Object> items0 = new ArrayList<>();
                        for (int i = 0; i < jsonArray0.length(); ++i) {
                            JSONObject jsonObject = jsonArray0.getJSONObject(i);
                            Sku item = parseGoodsType(jsonObject);
                            // Only one level of nesting is read. The children are parsed with
                            // parseGoodsType and added directly, so any subType inside a child is
                            // ignored.
                            if (!jsonObject.isNull("subType")) {
                                JSONArray subTypes = jsonObject.getJSONArray("subType");
                                for (int k = 0; k < subTypes.length(); ++k) {
                                    JSONObject subObject = subTypes.getJSONObject(k);
                                    Sku productSku = parseGoodsType(subObject);
                                    item.getSubTypes().add(productSku);
                                }
                            }
                            items0.add(item);
                        }
                        reply.setData(items0);
                    }
                    // "userGoodsType" is also required. If it is missing, data already holds the
                    // self list, but error stays unset and the preferences block below never runs.
                    JSONArray jsonArray1 = object.getJSONArray("userGoodsType");
                    if (jsonArray1 != null && jsonArray1.length() > 0) {
                        List<Object> items1 = new ArrayList<>();
                        for (int i = 0; i < jsonArray1.length(); ++i) {
                            JSONObject jsonObject = jsonArray1.getJSONObject(i);
                            Sku item = parseGoodsType(jsonObject);
                            if (!jsonObject.isNull("subType")) {
                                JSONArray subTypes = jsonObject.getJSONArray("subType");
                                for (int k = 0; k < subTypes.length(); ++k) {
                                    JSONObject subObject = subTypes.getJSONObject(k);
                                    Sku productSku = parseGoodsType(subObject);
                                    item.getSubTypes().add(productSku);
                                }
                            }
                            items1.add(item);
                        }
                        reply.setError(items1);
                    }

                    // The stored homepage value is always removed first. When homepageList is
                    // missing or null, the stored value ends up cleared rather than kept. This
                    // step needs PsApplication.instance to be set before parsing.
                    SharedPrefUtils.removeValue(PsApplication.instance.getApplicationContext(), AppConfig.PrefKeys.systemPrefName, AppConfig.PrefKeys.homepageKey);
                    if (!object.isNull("homepageList")) {
                        String homepageList = object.getString("homepageList");
                        SharedPrefUtils.putString(PsApplication.instance.getApplicationContext(), AppConfig.PrefKeys.systemPrefName, AppConfig.PrefKeys.homepageKey, homepageList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return reply;
    }

    @Override
    public ApiResult parseCheckout(byte[] jsonData) {
        ApiResult reply = null;

        try {
            JSONObject object = new JSONObject(new String(jsonData));
            reply = parseCommon(object);
            if (reply.getCode() == 200) {
                // Both "payment" and "transactionList" are required. If either is missing, the
                // reply comes back with data unset.
                JSONObject jsonData0 = object.getJSONObject("payment");
                JSONArray jsonData1 = object.getJSONArray("transactionList");

                List<Object> items = new ArrayList<>();
                Order order = parsePayment(jsonData0);
                for (int i = 0; i < jsonData1.length(); ++i) {
                    JSONObject jsonObject = jsonData1.getJSONObject(i);
                    SearchFilter transaction = parseTransaction(jsonObject);
                    items.add(transaction);
                }
                order.setItems(items);

                // Callers read the payload through the map keys "payment" (an Order),
                // "transactionList" (the list of SearchFilter rows) and "coupon" (an Account). The
                // "coupon" key is present only when couponCard is non-null.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("payment", order);
                map.put("transactionList", items);

                if (!object.isNull("couponCard")) {
                    Account coupon = parseCoupon(object.getJSONObject("couponCard"));
                    map.put("coupon", coupon);
                }
                reply.setData(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reply;
    }

    @Override
    public ApiResult parsePaymentList(byte[] jsonData) {
        ApiResult reply = null;

        try {
            JSONObject object = new JSONObject(new String(jsonData));
            reply = parseCommon(object);
            if (reply.getCode() == 200) {
                // Both arrays are required. Completed transactions go into data and uncompleted
                // ones into error, so callers read the second list from getError().
                JSONArray jsonData0 = object.getJSONArray("completeTransactionList");
                JSONArray jsonData1 = object.getJSONArray("uncompleteTransactionList");

                List<Object> items0 = new ArrayList<>();
                List<Object> items1 = new ArrayList<>();
                for (int i = 0; i < jsonData0.length(); ++i) {
                    JSONObject jsonObject = jsonData0.getJSONObject(i);
                    SearchFilter transaction = parseTransaction(jsonObject);
                    items0.add(transaction);
                }
                for (int i = 0; i < jsonData1.length(); ++i) {
                    JSONObject jsonObject = jsonData1.getJSONObject(i);
                    SearchFilter transaction = parseTransaction(jsonObject);
                    items1.add(transaction);
                }
                reply.setData(items0);
                reply.setError(items1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reply;
    }

    @Override
    public ApiResult parseUpdatedAddress(byte[] jsonData) {
        ApiResult reply = null;

        try {
            JSONObject object = new JSONObject(new String(jsonData));
            reply = parseCommon(object);
            if (reply.getCode() == 200) {
                // "address" is required. parseAddress turns it into a GoodsDetail with defaults
                // for any missing field.
                JSONObject jsonData0 = object.getJSONObject("address");

                GoodsDetail goodsDetail = parseAddress(jsonData0);
                reply.setData(goodsDetail);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return reply;
    }

    @Override
    public ApiResult parseAddressList(byte[] jsonData) {
        ApiResult reply = null;
        try {
            JSONObject object = new JSONObject(new String(jsonData));
            reply = parseCommon(object);
            if (reply.getCode() == 200) {
                // On a 200 reply data is always a list, possibly empty. Entries from addressList
                // come first, and a single top-level "address" is appended after them.
                List<Object> items = new ArrayList<>();
                if (!object.isNull("addressList")) {
                    JSONArray jsonArray = object.getJSONArray("addressList");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            GoodsDetail goodsDetail = parseAddress(jsonObject);
                            items.add(goodsDetail);
                        }
                    }
                }
                if (!object.isNull("address")) {
                    JSONObject jsonObject = object.getJSONObject("address");
                    GoodsDetail goodsDetail = parseAddress(jsonObject);
                    items.add(goodsDetail);
                }
                reply.setData(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reply;
    }

    @Override
    public ApiResult parsePostedGoods(byte[] jsonData) {
        ApiResult reply = null;
        try {
            JSONObject object = new JSONObject(new String(jsonData));
            reply = parseCommon(object);
            if (reply.getCode() == 200) {
                // Both lists are always set on 200, empty when their key is missing or null.
                // Published goods go into data and goods under "underCarriageGoodsList" go into
                // error.
                List<Object> items0 = new ArrayList<>();
                List<Object> items1 = new ArrayList<>();
                if (!object.isNull("publishGoodsList")) {
                    JSONArray jsonArray = object.getJSONArray("publishGoodsList");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Shop myShop = parseGoods(jsonObject);
                            items0.add(myShop);
                        }
                    }
                }
                if (!object.isNull("underCarriageGoodsList")) {
                    JSONArray jsonArray = object.getJSONArray("underCarriageGoodsList");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Shop myShop = parseGoods(jsonObject);
                            items1.add(myShop);
                        }
                    }
                }

                reply.setData(items0);
                reply.setError(items1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reply;
    }

    private Shop parseGoods(JSONObject jsonObject) {

        Shop item = new Shop();
        try {
            // goodsId and userId are required and are read before any setter. If either is
            // missing, the Shop comes back with nothing set and no photos.
            int goodsId = jsonObject.getInt("goodsId");
            int userId = jsonObject.getInt("userId");
            item.setUserId(userId);
            item.setId(goodsId);

            if (!jsonObject.isNull("goodsTypeId")) {
                item.setGoodsTypeId(jsonObject.getInt("goodsTypeId"));
            }
            if (!jsonObject.isNull("subTypeId")) {
                item.setSubTypeId(jsonObject.getInt("subTypeId"));
            }
            if (!jsonObject.isNull("itemType")) {
                item.setItemType(jsonObject.getInt("itemType"));
            }
            if (!jsonObject.isNull("goodsName")) {
                item.setGoodsName(jsonObject.getString("goodsName"));
            }
            if (!jsonObject.isNull("goodsDesc")) {
                item.setGoodsDesc(jsonObject.getString("goodsDesc"));
            }
            if (!jsonObject.isNull("contacts")) {
                item.setContacts(jsonObject.getString("contacts"));
            }
            if (!jsonObject.isNull("address")) {
                item.setAddress(jsonObject.getString("address"));
            }
            if (!jsonObject.isNull("phone")) {
                item.setPhone(jsonObject.getString("phone"));
            }
            if (!jsonObject.isNull("amount")) {
                // The JSON "amount" becomes the Shop's price, read as a double.
                item.setPrice(jsonObject.getDouble("amount"));
            }
            if (!jsonObject.isNull("style")) {
                item.setStyle(jsonObject.getString("style"));
            }
            if (!jsonObject.isNull("isSelf")) {
                item.setIsSelf(jsonObject.getInt("isSelf"));
            }
            if (!jsonObject.isNull("state")) {
                item.setState(jsonObject.getInt("state"));
            }
            if (!jsonObject.isNull("storeName")) {
                item.setStoreName(jsonObject.getString("storeName"));
            }
            if (!jsonObject.isNull("presales")) {
                item.setPresales(jsonObject.getInt("presales"));
            }

            // picts holds groups separated by ";", and the parts inside a group are separated by
            // ",". Group 0 fills getPhotos() and group 1 fills getDescPictures(). Any later groups
            // are not read.
            if (!jsonObject.isNull("picts")) {
                String src = jsonObject.getString("picts");
                // The optional keys above are set as they are read. A type error partway through
                // keeps the fields already set, skips the rest, and also skips the picture lists.
                String[] imageGroups = CommonUtils.splitString(src, ";");
                if (imageGroups != null && imageGroups.length > 0) {
                    String[] images0 = CommonUtils.splitString(imageGroups[0], ",");
                    if (images0 != null && images0.length > 0) {
                        for (int i = 0; i < images0.length; ++i) {
                            item.getPhotos().add(images0[i]);
                        }
                    }
                }
                if (imageGroups != null && imageGroups.length > 1) {
                    String[] images1 = CommonUtils.splitString(imageGroups[1], ",");
                    if (images1 != null && images1.length > 0) {
                        for (int i = 0; i < images1.length; ++i) {
                            item.getDescPictures().add(images1[i]);
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return item;
    }

    private GoodsDetail parseAddress(JSONObject jsonObject) {
        // Every key is optional, with defaults of 0 or "". Because all reads come before any
        // setter, a present key of the wrong type throws, and the GoodsDetail then keeps only its
        // constructor defaults.
        GoodsDetail goodsDetail = new GoodsDetail();

        try {
            int addressId = 0;
            int userId = 0;
            int isDefault = 0;
            String area = "";
            String contactType = "";
            String acceptUserName = "";
            String address = "";
            String contact = "";
            long updateTime = 0;

            if (!jsonObject.isNull("addressId")) {
                addressId = jsonObject.getInt("addressId");
            }
            if (!jsonObject.isNull("userId")) {
                userId = jsonObject.getInt("userId");
            }
            if (!jsonObject.isNull("isDefault")) {
                isDefault = jsonObject.getInt("isDefault");
            }
            if (!jsonObject.isNull("area")) {
                area = jsonObject.getString("area");
            }
            if (!jsonObject.isNull("contactType")) {
                contactType = jsonObject.getString("contactType");
            }
            if (!jsonObject.isNull("acceptUserName")) {
                acceptUserName = jsonObject.getString("acceptUserName");
            }
            if (!jsonObject.isNull("address")) {
                address = jsonObject.getString("address");
            }
            if (!jsonObject.isNull("contact")) {
                contact = jsonObject.getString("contact");
            }
            if (!jsonObject.isNull("updateTime")) {
                updateTime = jsonObject.getLong("updateTime");
            }
            goodsDetail.setAddressId(addressId);
            goodsDetail.setUserId(userId);
            goodsDetail.setIsDefault(isDefault);
            goodsDetail.setArea(area);
            goodsDetail.setContactType(contactType);
            goodsDetail.setAcceptUserName(acceptUserName);
            goodsDetail.setAddress(address);
            goodsDetail.setContact(contact);
            goodsDetail.setUpdateTime(updateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return goodsDetail;
    }

    private Order parsePayment(JSONObject jsonObject) {
        // All reads come before the setters, so a wrongly typed value returns an Order with none
        // of these fields set, while a missing key only falls back to 0 or "".
        Order order = new Order();

        try {
            int paymentId = 0;
            int userId = 0;
            int goodsUserId = 0;
            int buyUserId = 0;
            int payType = 0;
            int state = 0;
            String payAccountName = "";
            String payAccount = "";
            String transactions = "";
            long updateTime = 0;
            int addressId = 0;
            int couponCard = 0;
            int presales = 0;

            String addressText = "";
            String memo = "";
            long deliverDate = 0;

            double amount = 0;
            double paidAmount = 0;
            double deliverFee = 0;
            double couponFee = 0;
            double otherFee = 0;

            if (!jsonObject.isNull("paymentId")) {
                paymentId = jsonObject.getInt("paymentId");
            }
            if (!jsonObject.isNull("userId")) {
                userId = jsonObject.getInt("userId");
            }
            if (!jsonObject.isNull("goodsUserId")) {
                goodsUserId = jsonObject.getInt("goodsUserId");
            }
            if (!jsonObject.isNull("buyUserId")) {
                buyUserId = jsonObject.getInt("buyUserId");
            }
            if (!jsonObject.isNull("payType")) {
                payType = jsonObject.getInt("payType");
            }
            if (!jsonObject.isNull("state")) {
                state = jsonObject.getInt("state");
            }
            if (!jsonObject.isNull("payAccountName")) {
                payAccountName = jsonObject.getString("payAccountName");
            }
            if (!jsonObject.isNull("payAccount")) {
                payAccount = jsonObject.getString("payAccount");
            }
            if (!jsonObject.isNull("transactions")) {
                transactions = jsonObject.getString("transactions");
            }
            if (!jsonObject.isNull("updateTime")) {
                updateTime = jsonObject.getLong("updateTime");
            }
            if (!jsonObject.isNull("addressId")) {
                addressId = jsonObject.getInt("addressId");
            }
            if (!jsonObject.isNull("couponCard")) {
                couponCard = jsonObject.getInt("couponCard");
            }
            if (!jsonObject.isNull("presales")) {
                presales = jsonObject.getInt("presales");
            }

            if (!jsonObject.isNull("addressText")) {
                addressText = jsonObject.getString("addressText");
            }
            if (!jsonObject.isNull("memo")) {
                memo = jsonObject.getString("memo");
            }
            if (!jsonObject.isNull("deliverDate")) {
                deliverDate = jsonObject.getLong("deliverDate");
            }

            if (!jsonObject.isNull("amount")) {
                amount = jsonObject.getDouble("amount");
            }
            if (!jsonObject.isNull("paidAmount")) {
                paidAmount = jsonObject.getDouble("paidAmount");
            }
            if (!jsonObject.isNull("deliverFee")) {
                deliverFee = jsonObject.getDouble("deliverFee");
            }
            if (!jsonObject.isNull("couponFee")) {
                couponFee = jsonObject.getDouble("couponFee");
            }
            if (!jsonObject.isNull("otherFee")) {
                otherFee = jsonObject.getDouble("otherFee");
            }
            // Payment keys are stored under Order setters with different names. addressId goes to
            // status, addressText to address, deliverDate to payTime, couponCard to
            // deliveryStatus, deliverFee to discountPrice, couponFee to freight, otherFee to tax,
            // and memo to invoiceTitle.
            order.setStatus(addressId);
            order.setAddress(addressText);
            order.setPayTime(deliverDate);
            order.setDeliveryStatus(couponCard);
            order.setDiscountPrice(deliverFee);
            order.setFreight(couponFee);
            order.setTax(otherFee);
            order.setInvoiceTitle(memo);

            // Continuing the mapping, paymentId goes to orderId, goodsUserId to quantity, payType
            // to count, state to sequence, amount to price, paidAmount to totalPrice,
            // payAccountName to name, payAccount to color, transactions to remark, and presales to
            // refundStatus.
            order.setOrderId(paymentId);
            order.setProductId(userId);
            order.setQuantity(goodsUserId);
            order.setProductId(buyUserId);
            order.setCount(payType);
            order.setSequence(state);
            order.setPrice(amount);
            order.setTotalPrice(paidAmount);
            order.setName(payAccountName);
            order.setColor(payAccount);
            order.setRemark(transactions);
            order.setRefundStatus(presales);

            // updateTime is stored as the Order's created time.
            order.setCreatedTime(updateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return order;
    }

    /**
     * Reads one transaction into a SearchFilter. Every key is optional, with defaults of 0 or "".
     * pict is kept whole as picts, and its first group is also expanded into getItems().
     */
    private SearchFilter parseTransaction(JSONObject jsonObject) {
        SearchFilter item = new SearchFilter();
        try {
            int id = 0;
            int goodsId = 0;
            int goodsTypeId = 0;
            int subTypeId = 0;
            int state = 0;
            int goodsUserId = 0;
            int buyUserId = 0;
            int paymentId = 0;
            int count = 0;
            double amount = 0;
            // The string defaults here are "", unlike parseTransactions, which leaves missing
            // strings as null.
            String goodsName = "";
            String goodsDesc = "";
            String goodsUserName = "";
            String style = "";
            int payType = 0;
            int presales = 0;
            long updateTime = 0;
            String pict = "";
            String goodsNo = "";

            if (!jsonObject.isNull("id")) {
                id = jsonObject.getInt("id");
            }
            if (!jsonObject.isNull("goodsId")) {
                goodsId = jsonObject.getInt("goodsId");
            }
            if (!jsonObject.isNull("goodsTypeId")) {
                goodsTypeId = jsonObject.getInt("goodsTypeId");
            }
            if (!jsonObject.isNull("subTypeId")) {
                subTypeId = jsonObject.getInt("subTypeId");
            }
            if (!jsonObject.isNull("state")) {
                state = jsonObject.getInt("state");
            }
            if (!jsonObject.isNull("goodsUserId")) {
                goodsUserId = jsonObject.getInt("goodsUserId");
            }
            if (!jsonObject.isNull("buyUserId")) {
                buyUserId = jsonObject.getInt("buyUserId");
            }
            if (!jsonObject.isNull("paymentId")) {
                paymentId = jsonObject.getInt("paymentId");
            }
            if (!jsonObject.isNull("count")) {
                count = jsonObject.getInt("count");
            }
            if (!jsonObject.isNull("amount")) {
                amount = jsonObject.getDouble("amount");
            }
            if (!jsonObject.isNull("goodsName")) {
                goodsName = jsonObject.getString("goodsName");
            }
            if (!jsonObject.isNull("goodsDesc")) {
                goodsDesc = jsonObject.getString("goodsDesc");
            }
            if (!jsonObject.isNull("goodsUserName")) {
                goodsUserName = jsonObject.getString("goodsUserName");
            }
            if (!jsonObject.isNull("style")) {
                style = jsonObject.getString("style");
            }
            if (!jsonObject.isNull("payType")) {
                payType = jsonObject.getInt("payType");
            }
            if (!jsonObject.isNull("presales")) {
                presales = jsonObject.getInt("presales");
            }
            if (!jsonObject.isNull("updateTime")) {
                updateTime = jsonObject.getLong("updateTime");
            }
            if (!jsonObject.isNull("pict")) {
                pict = jsonObject.getString("pict");
            }
            if (!jsonObject.isNull("goodsNo")) {
                goodsNo = jsonObject.getString("goodsNo");
            }
            // No setter runs until every key has been read. A wrongly typed value therefore leaves
            // the SearchFilter empty, including its getItems() list.
            item.setId(id);
            item.setGoodsId(goodsId);
            item.setGoodsTypeId(goodsTypeId);
            item.setSubTypeId(subTypeId);
            item.setState(state);
            item.setGoodsUserId(goodsUserId);
            item.setBuyUserId(buyUserId);
            item.setPaymentId(paymentId);
            item.setPayType(payType);
            item.setCount(count);
            item.setAmount(amount);
            item.setGoodsName(goodsName);
            item.setGoodsDesc(goodsDesc);
            item.setGoodsUserName(goodsUserName);
            item.setStyle(style);
            item.setUpdateTime(updateTime);
            item.setPicts(pict);
            item.setGoodsNo(goodsNo);
            item.setPresales(presales);

            // Only the first ";" group is split on ","; later groups stay in the picts string only.
            String[] groups = CommonUtils.splitString(pict, ";");
            // An empty first group skips the inner split, so a transaction without pictures leaves
            // getItems() unchanged.
            if (groups != null && groups.length > 0 && groups[0].length() > 0) {
                String[] images = CommonUtils.splitString(groups[0], ",");
                for (int i = 0; i < images.length; ++i) {
                    item.getItems().add(images[i]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    @Override
    public ApiResult parseReply17(byte[] jsonData) {
        ApiResult reply = null;

        try {
            JSONObject object = new JSONObject(new String(jsonData));
            reply = parseCommon(object);
            // A missing or null "result" leaves both slots unset. Once result is present,
            // out_trade_no is required, and because it throws before setData runs, neither slot is
            // filled when it is absent.
            if (reply.getCode() == 200 && !object.isNull("result")) {
                String result = object.getString("result");
                reply.setError(object.getString("out_trade_no"));
                reply.setData(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reply;
    }

    @Override
    public ApiResult parseReply18(byte[] jsonData) {
        ApiResult reply = null;
        try {
            String appId;
            int mchId;
            String prepayId;
            String nonceStr;
            long timestamp;
            String sign;
            String result;
            JSONObject object = new JSONObject(new String(jsonData));
            reply = parseCommon(object);
            // All seven keys are required, so any missing one leaves data unset. They are stored
            // in a PushMessage: appId as title, mchId as type, prepayId as description, nonceStr
            // as imageUrl, timestamp as time, sign as tag and result as extra.
            if (reply.getCode() == 200) {
                appId = object.getString("appId");
                mchId = object.getInt("mchId");
                prepayId = object.getString("prepayId");
                nonceStr = object.getString("nonceStr");
                timestamp = object.getLong("timestamp");
                sign = object.getString("sign");
                result = object.getString("result");

                PushMessage message = new PushMessage();
                message.title = appId;
                message.type = mchId;
                message.description = prepayId;
                message.imageUrl = nonceStr;
                message.time = timestamp;
                message.tag = sign;
                message.extra = result;

                reply.setData(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reply;
    }

    @Override
    public ApiResult parseReply19(byte[] jsonData) {
        ApiResult reply = null;

        try {
            JSONObject object = new JSONObject(new String(jsonData));
            reply = parseCommon(object);
            if (reply.getCode() == 200) {
                // Gives the same layout as parseReply17, with the result string in data and
                // out_trade_no in error. Both values are read before either slot is set.
                if (!object.isNull("result")) {
                    String result = object.getString("result");
                    String tradeNo = object.getString("out_trade_no");
                    reply.setData(result);
                    reply.setError(tradeNo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reply;
    }

    /**
     * The required "deliverFee" object becomes a GeoPoint in data. Every key inside is
     * optional and defaults to 0.
     */
    @Override
    public ApiResult parseDeliverFee(byte[] jsonData) {
        ApiResult reply = null;
        if (jsonData != null) {
            try {
                JSONObject object = new JSONObject(new String(jsonData));
                reply = parseCommon(object);
                if (reply.getCode() == 200) {
                    // A missing "deliverFee" throws in getJSONObject, so data stays unset. Inside
                    // the object, every key is optional.
                    JSONObject jsonObject = object.getJSONObject("deliverFee");
                    if (jsonObject != null) {
                        GeoPoint fee = new GeoPoint();
                        int id = 0;
                        int type = 0;
                        int state = 0;
                        long updateTime = 0;
                        double cityAmount = 0.0;
                        double cityFee = 0.0;
                        double cityReduceFee = 0.0;
                        double suburbsAmount = 0.0;
                        double suburbsFee = 0.0;
                        double suburbsReduceFee = 0.0;
                        if (!jsonObject.isNull("id")) {
                            id = jsonObject.getInt("id");
                        }
                        if (!jsonObject.isNull("type")) {
                            type = jsonObject.getInt("type");
                        }
                        if (!jsonObject.isNull("state")) {
                            state = jsonObject.getInt("state");
                        }
                        if (!jsonObject.isNull("updateTime")) {
                            updateTime = jsonObject.getLong("updateTime");
                        }
                        if (!jsonObject.isNull("cityAmount")) {
                            cityAmount = jsonObject.getDouble("cityAmount");
                        }
                        if (!jsonObject.isNull("cityFee")) {
                            cityFee = jsonObject.getDouble("cityFee");
                        }
                        if (!jsonObject.isNull("cityReduceFee")) {
                            cityReduceFee = jsonObject.getDouble("cityReduceFee");
                        }
                        if (!jsonObject.isNull("suburbsAmount")) {
                            suburbsAmount = jsonObject.getDouble("suburbsAmount");
                        }
                        if (!jsonObject.isNull("suburbsFee")) {
                            suburbsFee = jsonObject.getDouble("suburbsFee");
                        }
                        if (!jsonObject.isNull("suburbsReduceFee")) {
                            suburbsReduceFee = jsonObject.getDouble("suburbsReduceFee");
                        }
                        // City and suburb values are stored separately: amount, fee and reduce fee
                        // for each. Type, state and updateTime come from the same object.
                        fee.setId(id);
                        fee.setType(type);
                        fee.setState(state);
                        fee.setUpdateTime(updateTime);
                        fee.setCityAmount(cityAmount);
                        fee.setCityFee(cityFee);
                        fee.setCityReduceFee(cityReduceFee);
                        fee.setSuburbsAmount(suburbsAmount);
                        fee.setSuburbsFee(suburbsFee);
                        fee.setSuburbsReduceFee(suburbsReduceFee);
                        reply.setData(fee);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return reply;
    }

    /**
     * Same account decoding as parseLoginAccount, including the updates to AppConfig.
     */
    @Override
    public ApiResult parseUpdatedUserInfo(byte[] jsonData) {
        ApiResult reply = null;
        if (jsonData != null) {
            try {
                JSONObject object = new JSONObject(new String(jsonData));
                reply = parseCommon(object);
                if (reply.getCode() == 200) {
                    Coupon coupon = parseAccount(object);
                    reply.setData(coupon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return reply;
    }

    @Override
    public ApiResult parseAdvList(byte[] jsonData) {
        ApiResult reply = null;

        try {
            JSONObject object = new JSONObject(new String(jsonData));
            reply = parseCommon(object);
            if (reply.getCode() == 200) {
                // If advItemList is missing or null, neither list is set and the reply carries
                // only the status.
                if (!object.isNull("advItemList")) {
                    JSONArray jsonArray = object.getJSONArray("advItemList");

                    List<Object> items0 = new ArrayList<>();
                    List<Object> items1 = new ArrayList<>();

                    // Starting at -1 makes the first item open a group. After that, only a change
                    // of advId between neighbouring items opens a new group.
                    int advId = -1;
                    ItemList itemList = null;
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        PageStats pageStats = parseAdvItem(jsonObject);

                        // a new group starts whenever the id changes; groups whose first item
                        // has no placement percentages go to a separate list
                        if (advId != pageStats.getAdvId()) {
                            advId = pageStats.getAdvId();
                            itemList = new ItemList();
                            // Only the first item of a group decides its list. For example, with
                            // items of advId 3, 3 and 5 where the first 3 has all four percentages
                            // at 0 and the 5 has leftPercent 10, the two 3s form one group in
                            // error and the 5 forms a group in data. If the ids ran 3, 5, 3, the
                            // second 3 would start a third group.
                            if (pageStats.getLeftPercent() == 0 && pageStats.getTopPercent() == 0 && pageStats.getWidthPercent() == 0 && pageStats.getHeightPercent() == 0) {
                                items0.add(itemList);
                            } else {
                                items1.add(itemList);
                            }
                        }
                        // Each item goes into the current group, so the order of the array decides
                        // group membership.
                        itemList.getItems().add(pageStats);
                    }
                    // Groups that start with all percentages at 0 end up in error, and the others
                    // in data, so callers read them from opposite slots.
                    reply.setError(items0);
                    reply.setData(items1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reply;
    }

    /**
     * Reads one advert item into PageStats. Every key is optional, with defaults of 0 or "". advId
     * is what parseAdvList uses as the grouping key. The four percentages are what parseAdvList
     * tests to choose a list.
     */
    private PageStats parseAdvItem(JSONObject jsonObject) {
        PageStats pageStats = new PageStats();

        try {
            int advItemId = 0;
            int advId = 0;
            int sortId = 0;
            int type = 0;
            String content = "";
            int color = 0;
            String picUrl = "";
            String url = "";
            int state = 0;
            int actionType = 0;
            int goodsId = 0;
            String goodsNo = "";
            long updateTime = 0;
            int leftPercent = 0;
            int topPercent = 0;
            int widthPercent = 0;
            int heightPercent = 0;

            if (!jsonObject.isNull("advItemId")) {
                advItemId = jsonObject.getInt("advItemId");
            }
            if (!jsonObject.isNull("advId")) {
                advId = jsonObject.getInt("advId");
            }
            if (!jsonObject.isNull("sortId")) {
                sortId = jsonObject.getInt("sortId");
            }
            if (!jsonObject.isNull("type")) {
                type = jsonObject.getInt("type");
            }
            if (!jsonObject.isNull("color")) {
                color = jsonObject.getInt("color");
            }
            if (!jsonObject.isNull("content")) {
                content = jsonObject.getString("content");
            }
            if (!jsonObject.isNull("picUrl")) {
                picUrl = jsonObject.getString("picUrl");
            }
            if (!jsonObject.isNull("url")) {
                url = jsonObject.getString("url");
            }
            if (!jsonObject.isNull("state")) {
                state = jsonObject.getInt("state");
            }
            if (!jsonObject.isNull("actionType")) {
                actionType = jsonObject.getInt("actionType");
            }
            if (!jsonObject.isNull("goodsId")) {
                goodsId = jsonObject.getInt("goodsId");
            }
            if (!jsonObject.isNull("goodsNo")) {
                goodsNo = jsonObject.getString("goodsNo");
            }
            if (!jsonObject.isNull("updateTime")) {
                updateTime = jsonObject.getLong("updateTime");
            }
            if (!jsonObject.isNull("leftPercent")) {
                leftPercent = jsonObject.getInt("leftPercent");
            }
            if (!jsonObject.isNull("topPercent")) {
                topPercent = jsonObject.getInt("topPercent");
            }
            if (!jsonObject.isNull("widthPercent")) {
                widthPercent = jsonObject.getInt("widthPercent");
            }
            if (!jsonObject.isNull("heightPercent")) {
                heightPercent = jsonObject.getInt("heightPercent");
            }

            // Because the setters run only after every read, a wrongly typed value leaves the
            // PageStats with its constructor defaults. For the grouping in parseAdvList that means
            // an advId of the PageStats default and percentages of the PageStats default.
            pageStats.setAdvItemId(advItemId);
            pageStats.setAdvId(advId);
            pageStats.setSortId(sortId);
            pageStats.setType(type);
            pageStats.setColor(color);
            pageStats.setContent(content);
            pageStats.setPicUrl(picUrl);
            pageStats.setUrl(url);
            pageStats.setState(state);
            pageStats.setActionType(actionType);
            pageStats.setGoodsId(goodsId);
            pageStats.setGoodsNo(goodsNo);
            pageStats.setUpdateTime(updateTime);
            pageStats.setLeftPercent(leftPercent);
            pageStats.setTopPercent(topPercent);
            pageStats.setWidthPercent(widthPercent);
            pageStats.setHeightPercent(heightPercent);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return pageStats;
    }

    @Override
    public ApiResult parseCouponList(byte[] jsonData) {
        ApiResult reply = null;
        try {
            JSONObject object = new JSONObject(new String(jsonData));
            reply = parseCommon(object);
            if (reply.getCode() == 200) {
                // On 200 data is always a list, which is empty when couponList is missing or null.
                List<Object> items = new ArrayList<>();
                if (!object.isNull("couponList")) {
                    JSONArray jsonArray = object.getJSONArray("couponList");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Account coupon = parseCoupon(jsonObject);
                            items.add(coupon);
                        }
                    }
                }

                reply.setData(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reply;
    }

    private Account parseCoupon(JSONObject jsonObject) {
        // Every key is optional, with defaults of 0, 0.0 or "". All reads come before any setter,
        // so a wrongly typed value returns an Account whose fields stay at its constructor
        // defaults.
        Account coupon = new Account();
        try {
            int couponId = 0;
            int userId = 0;
            int state = 0;
            int type = 0;
            int multipleUse = 0;
            int giftScore = 0;
            String couponTitle = "";
            String couponContent = "";
            double amount = 0;
            double reduceMoney = 0;
            double giftCoupon = 0;
            double giftMoney = 0;
            long startTime = 0;
            long expiredTime = 0;
            long updateTime = 0;

            if (!jsonObject.isNull("couponId")) {
                couponId = jsonObject.getInt("couponId");
            }
            if (!jsonObject.isNull("userId")) {
                userId = jsonObject.getInt("userId");
            }
            if (!jsonObject.isNull("state")) {
                state = jsonObject.getInt("state");
            }
            if (!jsonObject.isNull("type")) {
                type = jsonObject.getInt("type");
            }
            if (!jsonObject.isNull("multipleUse")) {
                multipleUse = jsonObject.getInt("multipleUse");
            }
            if (!jsonObject.isNull("giftScore")) {
                giftScore = jsonObject.getInt("giftScore");
            }
            if (!jsonObject.isNull("couponTitle")) {
                couponTitle = jsonObject.getString("couponTitle");
            }
            if (!jsonObject.isNull("couponContent")) {
                couponContent = jsonObject.getString("couponContent");
            }
            if (!jsonObject.isNull("amount")) {
                amount = jsonObject.getDouble("amount");
            }
            if (!jsonObject.isNull("reduceMoney")) {
                reduceMoney = jsonObject.getDouble("reduceMoney");
            }
            if (!jsonObject.isNull("giftCoupon")) {
                giftCoupon = jsonObject.getDouble("giftCoupon");
            }
            if (!jsonObject.isNull("giftMoney")) {
                giftMoney = jsonObject.getDouble("giftMoney");
            }
            if (!jsonObject.isNull("startTime")) {
                startTime = jsonObject.getLong("startTime");
            }
            if (!jsonObject.isNull("expiredTime")) {
                expiredTime = jsonObject.getLong("expiredTime");
            }
            if (!jsonObject.isNull("updateTime")) {
                updateTime = jsonObject.getLong("updateTime");
            }

            coupon.setCouponId(couponId);
            coupon.setUserId(userId);
            coupon.setState(state);
            coupon.setType(type);
            coupon.setMultipleUse(multipleUse);
            coupon.setGiftScore(giftScore);
            coupon.setCouponTitle(couponTitle);
            coupon.setCouponContent(couponContent);
            coupon.setAmount(amount);
            coupon.setReduceMoney(reduceMoney);
            coupon.setGiftCoupon(giftCoupon);
            coupon.setGiftMoney(giftMoney);
            coupon.setStartTime(startTime);
            coupon.setExpiredTime(expiredTime);
            coupon.setUpdateTime(updateTime);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return coupon;
    }

    @Override
    public ApiResult parseTransactions(byte[] jsonData) {
        ApiResult reply = null;
        try {
            JSONObject object = new JSONObject(new String(jsonData));
            reply = parseCommon(object);
            if (reply.getCode() == 200) {
                // "result" is required and must be an array of arrays. If it is missing,
                // getJSONArray throws, and payment and couponCard below are never read.
                JSONArray jsonData0 = object.getJSONArray("result");
                if (jsonData0 != null && jsonData0.length() > 0) {
                    List<Object> items = new ArrayList<>();

                    for (int i = 0; i < jsonData0.length(); ++i) {
                        // Each row is a positional array, not an object. Slot 0 is id, then
                        // goodsId, goodsName, goodsTypeId, subTypeId, state, goodsUserId,
                        // paymentId, count, amount, postTime, updateTime, picts, goodsUserName,
                        // style and goodsDesc. Slot 17 is goodsNo and slot 18 is presales.
                        JSONArray jsonData1 = jsonData0.getJSONArray(i);

                        int id = 0;
                        int goodsId = 0;
                        // Missing strings stay null here rather than "", so picts can reach the
                        // split below as null.
                        String goodsName = null;
                        int goodsTypeId = 0;
                        int subTypeId = 0;
                        int state = 0;
                        int goodsUserId = 0;
                        int paymentId = 0;
                        int count = 0;
                        int presales = 0;
                        double amount = 0;
                        String postTime = null;
                        long updateTime = 0;
                        String picts = null;
                        String goodsUserName = null;
                        String style = null;
                        String goodsDesc = null;
                        String goodsNo = null;

                        // isNull on a JSONArray is true for an index past the end. A shorter row
                        // therefore just leaves its trailing fields at their defaults instead of
                        // throwing.
                        if (!jsonData1.isNull(0)) {
                            id = jsonData1.getInt(0);
                        }
                        if (!jsonData1.isNull(1)) {
                            goodsId = jsonData1.getInt(1);
                        }
                        if (!jsonData1.isNull(2)) {
                            goodsName = jsonData1.getString(2);
                        }
                        if (!jsonData1.isNull(3)) {
                            goodsTypeId = jsonData1.getInt(3);
                        }
                        if (!jsonData1.isNull(4)) {
                            subTypeId = jsonData1.getInt(4);
                        }
                        if (!jsonData1.isNull(5)) {
                            state = jsonData1.getInt(5);
                        }
                        if (!jsonData1.isNull(6)) {
                            goodsUserId = jsonData1.getInt(6);
                        }
                        if (!jsonData1.isNull(7)) {
                            paymentId = jsonData1.getInt(7);
                        }
                        if (!jsonData1.isNull(8)) {
                            count = jsonData1.getInt(8);
                        }
                        if (!jsonData1.isNull(9)) {
                            amount = jsonData1.getDouble(9);
                        }
                        if (!jsonData1.isNull(10)) {
                            // postTime stays a string, while updateTime in slot 11 is read as a
                            // long.
                            postTime = jsonData1.getString(10);
                        }
                        if (!jsonData1.isNull(11)) {
                            updateTime = jsonData1.getLong(11);
                        }
                        if (!jsonData1.isNull(12)) {
                            picts = jsonData1.getString(12);
                        }
                        if (!jsonData1.isNull(13)) {
                            goodsUserName = jsonData1.getString(13);
                        }
                        if (!jsonData1.isNull(14)) {
                            style = jsonData1.getString(14);
                        }
                        if (!jsonData1.isNull(15)) {
                            goodsDesc = jsonData1.getString(15);
                        }
                        if (!jsonData1.isNull(16)) {
                            jsonData1.getString(16);
                        }
                        if (!jsonData1.isNull(17)) {
                            goodsNo = jsonData1.getString(17);
                        }
                        if (!jsonData1.isNull(18)) {
                            presales = jsonData1.getInt(18);
                        }

                        SearchFilter item = new SearchFilter();
                        item.setId(id);
                        item.setGoodsId(goodsId);
                        item.setGoodsName(goodsName);
                        item.setGoodsTypeId(goodsTypeId);
                        item.setSubTypeId(subTypeId);
                        item.setState(state);
                        item.setGoodsUserId(goodsUserId);
                        // buyUserId is not taken from the row. It comes from AppConfig.userId,
                        // which holds the userId from the last account reply parsed. Slot 7 feeds
                        // paymentId.
                        item.setBuyUserId(AppConfig.userId);
                        item.setPaymentId(paymentId);
                        item.setCount(count);
                        item.setAmount(amount);
                        item.setPostTime(postTime);
                        item.setUpdateTime(updateTime);
                        item.setPicts(picts);
                        item.setGoodsUserName(goodsUserName);
                        item.setStyle(style);
                        item.setGoodsDesc(goodsDesc);
                        item.setGoodsNo(goodsNo);
                        item.setPresales(presales);

                        // As in parseTransaction, only the first ";" group of picts is split on ","
                        // into getItems().
                        String[] groups = CommonUtils.splitString(picts, ";");
                        if (groups != null && groups.length > 0 && groups[0].length() > 0) {
                            String[] images = CommonUtils.splitString(groups[0], ",");
                            for (int j = 0; j < images.length; ++j) {
                                item.getItems().add(images[j]);
                            }
                        }

                        items.add(item);
                    }

                    // An empty result array leaves data unset rather than setting an empty list.
                    reply.setData(items);
                }

                // The optional payment becomes an Order in error and the optional couponCard
                // becomes an Account in extra. Both are read only after the result array has been
                // parsed.
                if (!object.isNull("payment")) {
                    Order order = parsePayment(object.getJSONObject("payment"));
                    reply.setError(order);
                }

                if (!object.isNull("couponCard")) {
                    Account coupon = parseCoupon(object.getJSONObject("couponCard"));
                    reply.setExtra(coupon);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return reply;
    }
}
