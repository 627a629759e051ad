/*
 * Service entry of the post-type popup: it shows the service label, closes the popup and calls
 * setPostMode(false) only from goods mode, so an unchanged mode keeps the typed form.
 */
package com.zm.DragonMarket.Fragment;

import android.view.View;

import com.zm.DragonMarket.R;

class ServiceTypeListener implements View.OnClickListener {
    final PostGoodsFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.postTypeText.setText(fragment.getString(R.string.service));
        fragment.postTypeWindow.dismiss();
        if (fragment.isGoodsPost)
            fragment.setPostMode(false);
    }

    ServiceTypeListener(PostGoodsFragment fragment) {
        this.fragment = fragment;
    }
}
