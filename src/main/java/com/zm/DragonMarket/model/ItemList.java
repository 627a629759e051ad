/*
 * Wrapper around one raw list that starts empty, has no setter and is exposed directly, so callers
 * fill it in place.
 */
package com.zm.DragonMarket.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An advert group: its PageStats items.
 */
public class ItemList {

	private List items = new ArrayList();

	public List getItems() {
		return items;
	}
}
