/*
 * Goods entry of the post-type popup: it shows the goods label, closes the popup and calls
 * setPostMode(true) only from service mode, so an unchanged mode keeps the typed form.
 */
package com.zm.DragonMarket.Fragment;

import android.view.View;

import com.zm.DragonMarket.R;

class GoodsTypeListener implements View.OnClickListener {
    final PostGoodsFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.postTypeText.setText(fragment.getString(R.string.goods));
        fragment.postTypeWindow.dismiss();
        if (!fragment.isGoodsPost)
            fragment.setPostMode(true);
    }

    GoodsTypeListener(PostGoodsFragment fragment) {
        this.fragment = fragment;
    }
}
