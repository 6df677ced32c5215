/*
 * Handles a drag-sort removal by fetching the adapter item at the removed position and removing
 * it. No saveOrder call is made here, unlike in ViewerMenuReorderListener.
 */
package com.aldelio.cc.client.ui.activity;

import com.aldelio.cc.client.ui.ViewerMenuItem;
import com.mobeta.android.dslv.DragSortListView;

class ViewerMenuRemoveListener implements DragSortListView.RemoveListener
{
	final ViewerMenuPreferenceActivity activity;

	ViewerMenuRemoveListener(ViewerMenuPreferenceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void remove(int which)
	{
		ViewerMenuItem item = this.activity.adapter.getItem(which);
		this.activity.adapter.remove(item);
	}
}
