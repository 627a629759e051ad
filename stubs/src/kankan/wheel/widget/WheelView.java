/*
 * Stand-in for the kankan wheel picker (kankan.wheel.widget.WheelView), small: a column of the
 * visible items around the current one, the current one selected; touching an item turns the
 * wheel to it and tells the change listeners, then the click listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {
	private int visibleItems = 5;
	private int currentItem;
	private AbstractWheelTextAdapter adapter;
	private List<OnWheelChangedListener> changedListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelClickedListener> clickedListeners = new ArrayList<OnWheelClickedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** sets how many items show */
	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidateWheel(false);
	}

	/** sets the adapter giving the items */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		invalidateWheel(false);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changedListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickedListeners.add(listener);
	}

	/** turns the wheel to item index */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidateWheel(false);
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changedListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	/** the current item */
	public int getCurrentItem() {
		return currentItem;
	}

	/** shows the items again, after the adapter's data changed (no cached item views here to clear) */
	public void invalidateWheel(boolean clearCaches) {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
			if (i >= 0 && i < adapter.getItemsCount()) {
				final int index = i;
				View item = adapter.getItem(i, null, this);
				item.setSelected(i == currentItem);
				item.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Unlike the library's wheel, where a tap only tells the click listeners
						// and leaves turning the wheel to them, this stub first makes the tapped
						// item current, so change listeners fire too.
						setCurrentItem(index);
						for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickedListeners)) {
							listener.onItemClicked(WheelView.this, index);
						}
					}
				});
				addView(item);
			}
		}
	}
}
