/*
 * Handler that answers every message, whatever its content, by calling the SubGoodsAdapter's
 * refreshThrottled on the thread whose looper it was created on.
 */
package com.zm.DragonMarket.Adapter;

import android.os.Handler;
import android.os.Message;

class SubGoodsRefreshHandler extends Handler {

    SubGoodsRefreshHandler(SubGoodsAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    public void handleMessage(Message msg) {
        adapter.refreshThrottled();
    }

    final SubGoodsAdapter adapter;
}
