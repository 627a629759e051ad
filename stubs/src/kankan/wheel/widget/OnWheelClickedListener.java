/*
 * Stand-in for the kankan wheel picker's item click listener (kankan.wheel.widget).
 */
package kankan.wheel.widget;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int index);
}
