/*
 * Click handler for one entry of PostGoodsFragment's style popup: it stores the R.string.ke text
 * as selectedStyle, shows it on the style button and closes the popup.
 */
package com.zm.DragonMarket.Fragment;

import android.view.View;

import com.zm.DragonMarket.R;

class KeStyleListener implements View.OnClickListener {
    final PostGoodsFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.selectedStyle = fragment.getString(R.string.ke);
        fragment.styleButton.setText(fragment.selectedStyle);
        fragment.styleWindow.dismiss();
    }

    KeStyleListener(PostGoodsFragment fragment) {
        this.fragment = fragment;
    }
}
