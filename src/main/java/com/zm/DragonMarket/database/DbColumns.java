/*
 * Each array repeats, in the same order, the columns of the matching create table statement in
 * DbManager for tab_transaction, tab_account and tab_recharge. A schema change therefore needs the
 * matching array changed too.
 */
package com.zm.DragonMarket.database;

/**
 * The columns LocalStore reads from each table.
 */
class DbColumns {

	static final String[] goodsColumns = { "_id", "goodsId", "goodsName", "goodsTypeId", "subTypeId", "state",
			"goodsUserId", "buyUserId", "paymentId", "count", "amount", "postTime", "updateTime", "picts",
			"presales", "goodsNo" };

	static final String[] accountColumns = { "_id", "state", "role", "accountName", "nickName", "gender",
			"birthday", "photoUrl", "totalMoney", "score" };

	static final String[] rechargeColumns = { "_id", "userId", "accountName", "rechargeChannel", "rechargeType",
			"amount", "state", "sync", "paymentId", "localNo", "thirdpartNo", "updateTime" };
}
