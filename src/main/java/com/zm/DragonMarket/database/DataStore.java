/*
 * Persistence contract covering one stored account, transaction orders with their newest update
 * time, unpaid-order lookup and recharge records; close ends access.
 */
package com.zm.DragonMarket.database;

import com.zm.DragonMarket.model.Advertisement;
import com.zm.DragonMarket.model.Coupon;

import java.util.List;

public interface DataStore {

    public boolean saveAccount(Coupon account);

    public Coupon loadAccount();

    public long latestUpdateTime();
    public void saveOrders(List list);
    public List loadUnpaidOrders();

    public void saveRecharge(Advertisement model);

    public void close();
}
