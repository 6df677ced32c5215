/*
 * Removes the row at position which from the owning fragment's adapter when the drag-sort list
 * reports a removal, first looking up the clause at that index.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard;

import com.mobeta.android.dslv.DragSortListView;

class ConditionRemoveListener implements DragSortListView.RemoveListener
{
  final WhereConditionFragment fragment;

  ConditionRemoveListener(WhereConditionFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void remove(int which)
  {
    fragment.adapter.remove(fragment.adapter.getItem(which));
  }
}
