package com.zm.DragonMarket.Fragment;

import android.content.DialogInterface;

import java.util.List;

/**
 * Dialog button handler that forwards the captured count-0 page numbers to
 * deleteTransactions.
 */
class ZeroCountDeleteListener implements DialogInterface.OnClickListener {
	final ShoppingCartFragment fragment;
	private final List itemsToDelete;

	ZeroCountDeleteListener(ShoppingCartFragment fragment, List list) {
		this.fragment = fragment;
		this.itemsToDelete = list;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.deleteTransactions(itemsToDelete);
	}
}
