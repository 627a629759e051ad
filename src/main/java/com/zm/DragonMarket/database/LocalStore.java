/*
 * Implements DataStore on a local database reached through DbManager, using tab_transaction for
 * orders, tab_account for the account and tab_recharge for recharge records. The constructor opens
 * the database, and every public method checks the shared opened flag first, so after close() or a
 * failed open each one does nothing or returns false, null or 0. Orders and recharges are written
 * as upserts keyed on _id, the account table is used as a single row, and order queries are scoped
 * to AppConfig.userId read at call time.
 */
package com.zm.DragonMarket.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zm.DragonMarket.model.Advertisement;
import com.zm.DragonMarket.model.Coupon;
import com.zm.DragonMarket.model.SearchFilter;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalStore implements DataStore {
    
    private Context        context;
    private DbManager      database;
    /**
     * Set only after DbManager constructs successfully and cleared by close(); every read and
     * write is guarded by it, so it is the one switch between a working and an inert store.
     */
    private boolean        opened = false;
    
    public LocalStore(Context context) {
        this.context = context;
        openDatabase();
    }  
    
    private void openDatabase() {
        try {
            // Up to three attempts; the loop stops once database is non-null, so a first success
            // builds no more DbManager instances, and three failures leave opened false.
            for (int i = 0; database == null && i < 3; i++) {
                try {
                    database = new DbManager(context);
                    opened = true;
                    // tablesCreated is static; clearing it before the hook runs means the
                    // first-open work runs once each time the flag is set.
                    if (DbManager.tablesCreated) {
                        DbManager.tablesCreated = false;
                        runOnFirstOpen();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }               
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }  

    @Override
    public void close() {
        // opened is cleared even when database is null, and nothing in this class reopens the
        // connection, so the store stays inert afterwards.
        if (database != null) {
            database.close();
        }
        opened = false;
    }  
    
    private void runOnFirstOpen() {
    }
    
   
	@Override
	public long latestUpdateTime() {
		if (opened) {
			// Uses the AppConfig.userId current when the query runs, so a later user change
			// affects the next call.
			String where = "buyUserId=" + AppConfig.userId;
			Cursor cursor = database.query(
					"tab_transaction", new String[] { "max(updateTime)"},
					where, null, null);
			// The aggregate gives one column at index 0; when no row is found or getLong throws,
			// control falls through to return 0, the same value a closed store returns.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					try {
						long updateTime = cursor.getLong(0);
						cursor.close();
						return updateTime;
					} catch (Exception ex) {
					}

				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	@Override
	public void saveOrders(List list) {
		if (opened) {
			for (int i = 0; i < list.size(); i++) {
				// Every element must be a SearchFilter; any other type throws ClassCastException
				// partway through, leaving the earlier items already written.
				SearchFilter goods =(SearchFilter)list.get(i);				
				String where = "_id="+goods.getId();
				// The cursor only tests whether a row with this _id exists; its columns and
				// ordering are not read.
				Cursor cursor = database.query("tab_transaction", DbColumns.goodsColumns, where, null, "updateTime desc");
				ContentValues values = new ContentValues();
				values.put("_id",goods.getId());
				values.put("goodsId", goods.getGoodsId());
				values.put("goodsName", goods.getGoodsName());
				values.put("goodsTypeId",goods.getGoodsTypeId());
				values.put("state", goods.getState());
				values.put("goodsUserId", goods.getGoodsUserId());
				values.put("buyUserId", goods.getBuyUserId());
				values.put("paymentId", goods.getPaymentId());
				values.put("count", goods.getCount());
				values.put("amount", goods.getAmount());				
				values.put("postTime", goods.getPostTime());
				values.put("updateTime", goods.getUpdateTime());
				values.put("picts", goods.getPicts());
				values.put("presales", goods.getPresales());
				values.put("goodsNo", goods.getGoodsNo());
				// No matching row means insert, otherwise the row with the same _id is updated.
				// Example: an order with id 7 saved twice, the second time with a new state,
				// leaves one row holding the new state.
				if (cursor == null || cursor.getCount() <= 0) {
					database.insert("tab_transaction", values);
				} else {
					database.update("tab_transaction", values, where, null);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
			
		}
	}

	@Override
	public List loadUnpaidOrders() {
		List orders = null;
		if (opened) {
			// state 0 is the unpaid filter; rows come newest first by updateTime and only for the
			// current user.
			String where = "buyUserId="+AppConfig.userId+" and state = 0";
			Cursor cursor = database.query("tab_transaction", DbColumns.goodsColumns, where, null, "updateTime desc");				
			// orders stays null rather than empty when the store is closed or no row matches, so
			// callers must test for null.
			if (cursor != null && cursor.getCount() > 0) {
				orders = new ArrayList();
				if (cursor.moveToFirst()) {
					do {
						SearchFilter goods = new SearchFilter();
						goods.setId(cursor.getInt(cursor.getColumnIndex("_id")));
						goods.setGoodsId(cursor.getInt(cursor.getColumnIndex("goodsId")));
						goods.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
						goods.setGoodsTypeId(cursor.getInt(cursor.getColumnIndex("goodsTypeId")));
						goods.setSubTypeId(cursor.getInt(cursor.getColumnIndex("subTypeId")));
						goods.setState(cursor.getInt(cursor.getColumnIndex("state")));
						goods.setGoodsUserId(cursor.getInt(cursor.getColumnIndex("goodsUserId")));
						goods.setBuyUserId(cursor.getInt(cursor.getColumnIndex("buyUserId")));
						goods.setPaymentId(cursor.getInt(cursor.getColumnIndex("paymentId")));
						goods.setCount(cursor.getInt(cursor.getColumnIndex("count")));
						goods.setAmount(cursor.getDouble(cursor.getColumnIndex("amount")));
					
						goods.setPostTime(cursor.getString(cursor.getColumnIndex("postTime")));
						goods.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
						goods.setPicts(cursor.getString(cursor.getColumnIndex("picts")));
						goods.setPresales(cursor.getInt(cursor.getColumnIndex("presales")));
						goods.setGoodsNo(cursor.getString(cursor.getColumnIndex("goodsNo")));
						
						// picts goes through splitString with ';'; only when the first piece is
						// non-empty is that piece split again with ',' and each resulting string
						// appended to getItems(), so later pieces are not used.
						String[] strs = CommonUtils.splitString(goods.getPicts(), ";");
						if (strs != null && strs.length > 0
								&& strs[0].length() > 0) {
							String[] picts = CommonUtils.splitString(strs[0],",");
							for (int j = 0; j < picts.length; j++) {
								goods.getItems().add(picts[j]);
							}
						}
						goods.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
						orders.add(goods);
						
					} while (cursor.moveToNext());
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return orders;
		
	}
    
	@Override
	public boolean saveAccount(Coupon account) {
		// Starts true, so only a closed store or a negative insert result turns it false.
		boolean success = true;
	    if(opened){	     	    
	        ContentValues values = new ContentValues();
	        values.put("_id", account.getId());
            values.put("state", account.getState());
            values.put("role", account.getRole());
            values.put("accountName", account.getAccountName());
            values.put("nickName", account.getName());
            values.put("gender", account.getGender());
            values.put("birthday", account.getBirthday());
            values.put("photoUrl", account.getIconUrl());
            values.put("totalMoney", account.getMoney());
            values.put("score", account.getScore());
	        
	        // The update has no where clause, so it rewrites every row; when it changes none, as
	        // with an empty table, a row is inserted. Example: the first save updates 0 rows and
	        // inserts one; the next save updates that row.
	        if(database.update("tab_account", values, null, null) == 0){ 		        
		        if(database.insert("tab_account", values) < 0){
		            success = false;
		        }
	        }
	    }else{
	        success = false;
	    }
	    return success;
	}
    
	@Override
	public Coupon loadAccount(){
	    Coupon account = null;
	    if(opened){
	        // No filter or ordering is given and only the first row is read, matching the one-row
	        // use in saveAccount.
	        Cursor cursor = database.query("tab_account", DbColumns.accountColumns, null, null, null);
	        if(cursor != null && cursor.getCount() > 0){
	            if(cursor.moveToFirst()){
	                account = new Coupon();
	                account.setId(cursor.getInt(cursor.getColumnIndex("_id")));
	                account.setRole(cursor.getInt(cursor.getColumnIndex("role")));
	                account.setState(cursor.getInt(cursor.getColumnIndex("state")));
	                account.setAccountName(cursor.getString(cursor.getColumnIndex("accountName")));
	                account.setName(cursor.getString(cursor.getColumnIndex("nickName")));
	                account.setIconUrl(cursor.getString(cursor.getColumnIndex("photoUrl")));                
	                account.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
	                account.setBirthday(cursor.getLong(cursor.getColumnIndex("birthday")));
                    account.setMoney(cursor.getDouble(cursor.getColumnIndex("totalMoney")));
                    account.setScore(cursor.getLong(cursor.getColumnIndex("score")));
	            }
	        }	        
	        if(cursor != null){
	            cursor.close();
	        }
	    }
	    return account;
	}
	
@Override
public void saveRecharge(Advertisement model) {
	if (opened) {
		// Same existence check and upsert as saveOrders, keyed on model.getId().
		String where = "_id=" + model.getId();
		Cursor cursor = database.query("tab_recharge",
				DbColumns.rechargeColumns, where, null, "updateTime desc");
		ContentValues values = toRechargeValues(model);
		if (cursor == null || cursor.getCount() <= 0) {
			database.insert("tab_recharge", values);
		} else {
			database.update("tab_recharge", values, where, null);
		}
		if (cursor != null) {
			cursor.close();
		}
	}
}

/**
 * Builds the column values shared by the recharge insert and update, each column taken from the
 * Advertisement getter beside it.
 */
private ContentValues toRechargeValues(Advertisement model) {
	ContentValues values = new ContentValues();
	values.put("userId", model.getType());
	values.put("accountName", model.getTitle());
	values.put("rechargeChannel", model.getSortOrder());
	values.put("rechargeType", model.getClickCount());
	values.put("amount", model.getDuration());
	values.put("state", model.getPosition());
	values.put("sync", model.getMaxShow());
	values.put("paymentId", model.getLinkUrl());
	values.put("localNo", model.getImageUrl());
	values.put("thirdpartNo", model.getCreatedTime());
	values.put("updateTime", model.getStartTime());
	return values;
}

}
