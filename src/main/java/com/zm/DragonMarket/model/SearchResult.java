/*
 * Pairs a total with an items list; neither has a setter, items is filled in place, and total is
 * not tied to items.size().
 */
package com.zm.DragonMarket.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group-buy item.
 */
public class SearchResult {

	private int total;
	private List items = new ArrayList();

	public int getTotal() {
		return total;
	}

	public List getItems() {
		return items;
	}
}
