/*
 * Row model: gives a view type and a layout id, and fills an inflated view.
 */
package list;

import android.view.View;

public interface ListItem
{
	int getViewType();

	int getLayoutId();

	void bindView(View view);
}
