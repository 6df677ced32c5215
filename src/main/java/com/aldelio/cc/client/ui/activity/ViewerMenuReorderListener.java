/*
 * Applies a drag-sort drop to the viewer menu adapter. The item moves from its old index to the
 * new one, and the whole item order is then saved through ViewerMenuOrder.
 */
package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.ui.ViewerMenuItem;
import com.aldelio.cc.client.ui.ViewerMenuOrder;
import com.mobeta.android.dslv.DragSortListView;

class ViewerMenuReorderListener implements DragSortListView.DropListener
{
	final ViewerMenuPreferenceActivity activity;

	ViewerMenuReorderListener(ViewerMenuPreferenceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void drop(int from, int to)
	{
		// Dropping an item where it started changes nothing, so the remove, the insert and the
		// save are all skipped.
		if (from != to)
		{
			ViewerMenuItem item = this.activity.adapter.getItem(from);
			this.activity.adapter.remove(item);
			this.activity.adapter.insert(item, to);
			ViewerMenuOrder.saveOrder(this.activity.adapter.getItems());
		}
	}
}
