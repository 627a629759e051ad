package com.zm.DragonMarket.Fragment;

import com.zm.DragonMarket.model.PageStats;

/**
 * A slide of the top slideshow: opens its goods or page as any advert does.
 */
class GoodsClickListener extends AdvClickListener {

	GoodsClickListener(HomepageFragment fragment, PageStats adv) {
		super(fragment, adv);
	}
}
