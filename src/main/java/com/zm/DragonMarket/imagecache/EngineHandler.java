/*
 * Handler tied to the looper of its creating thread; keeps its HttpWorker and handles no messages.
 */
package com.zm.DragonMarket.imagecache;

import android.os.Handler;
import android.os.Message;

class EngineHandler extends Handler {
    final HttpWorker owner;

    EngineHandler(HttpWorker owner) {
        this.owner = owner;
    }
    
    @Override
    public void handleMessage(Message msg) {
    }
}
