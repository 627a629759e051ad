/*
 * Replays the checked-tab handling on the owning GoodsListView for any message it receives,
 * ignoring the message contents; the list view posts one 200 ms after it is constructed.
 */
package com.zm.DragonMarket.view;

import android.os.Handler;
import android.os.Message;

class CheckedChangeHandler extends Handler
{
	final GoodsListView owner;

	CheckedChangeHandler(GoodsListView owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg)
	{
		owner.onCheckedChanged(owner.typeGroup, 0);
	}

}
