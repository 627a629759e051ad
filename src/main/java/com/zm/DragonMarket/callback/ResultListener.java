/*
 * Callback contract for an action code, a loaded Shop, and page-by-page progress.
 */
package com.zm.DragonMarket.callback;

import com.zm.DragonMarket.model.Shop;

public interface ResultListener {
	
    public void onAction(int code);
    
    public void onResult(Shop templateModel);

	public void onProgress(int i, int totalPageCount);
    
}
