/*
 * Pager adapter over a fixed list of prebuilt views. Each page object is the view itself: it is
 * added to the ViewPager when the page is instantiated and removed when it is destroyed. No pager
 * state is saved or restored.
 */
package com.zm.DragonMarket.Adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	private int currentPosition = 0;
	private List views;
	
	public ImagePagerAdapter(List views) {
		this.views = views;
	};
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		// Any exception during removal, such as a position outside the list, is swallowed and
		// leaves the pager as it was.
		try{
		((ViewPager) container).removeView((View) views.get(position));}
		catch(Exception e){
			
		}
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {		
		return (views != null) ? views.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
			
        ((ViewPager) container).addView((View) views.get(position),0);
		
       
	// Returning the view itself is what lets isViewFromObject match a page to its object by
	// identity.
	return views.get(position);	
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {		
		
	}

	@Override
	public Parcelable saveState() {
		
		return null;
	}

	@Override
	public void startUpdate(View container) {		
	}

}
