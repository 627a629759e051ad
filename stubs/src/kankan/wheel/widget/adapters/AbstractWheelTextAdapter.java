/*
 * Stand-in for the kankan wheel picker's text item adapter
 * (kankan.wheel.widget.adapters.AbstractWheelTextAdapter): makes each item's view from a layout
 * and shows the item's text in it.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
	private Context context;
	private int itemResource;
	private int itemTextResource;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	/** sets the id of the TextView in the item layout; 0: the layout is the TextView */
	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	/** the item count */
	public abstract int getItemsCount();

	/** the text of item index */
	protected abstract CharSequence getItemText(int index);

	/** the view of item index, made from the item layout unless cachedView is given */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// No index check here, unlike the library, which returns null for an index outside 0 to
		// getItemsCount() - 1.
		View view = cachedView != null ? cachedView : LayoutInflater.from(context).inflate(itemResource, parent, false);
		TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
		text.setText(getItemText(index));
		return view;
	}
}
