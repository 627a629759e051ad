/*
 * Dialog button handler that passes the page numbers captured when the dialog was built to
 * ShoppingCartFragment.deleteTransactions, which starts the server delete.
 */
package com.zm.DragonMarket.Fragment;

import android.content.DialogInterface;

import java.util.List;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final ShoppingCartFragment fragment;
	private final List itemsToDelete;

	DeleteConfirmListener(ShoppingCartFragment fragment, List list) {
		this.fragment = fragment;
		this.itemsToDelete = list;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.deleteTransactions(itemsToDelete);
	}
}
