/*
 * Moves a condition row after a drag ends in the fragment's list: the clause at index from is
 * taken out of the adapter and inserted again at index to.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard;

import com.aldelio.cc.client.model.clause.ConditionClause;
import com.mobeta.android.dslv.DragSortListView;

class ConditionReorderListener implements DragSortListView.DropListener
{
  final WhereConditionFragment fragment;

  ConditionReorderListener(WhereConditionFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void drop(int from, int to)
  {
    // Equal indices mean the row was dropped where it started, so the adapter is left untouched.
    if (from != to)
    {
      final ConditionClause item = fragment.adapter.getItem(from);
      fragment.adapter.remove(item);
      fragment.adapter.insert(item, to);
    }
  }
}
