/*
 * Reorders the order page's list after a drag: the clause at the old index is taken out of
 * orderAdapter and put back at the drop index. Nothing changes when both indices match.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard;

import com.aldelio.cc.client.model.clause.OrderClause;
import com.mobeta.android.dslv.DragSortListView;

class DragMoveListener implements DragSortListView.DropListener {

  final BookshelfOrderConditionFragment fragment;

  DragMoveListener(BookshelfOrderConditionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void drop(int from, int to) {
    if (from != to) {
      OrderClause item = this.fragment.orderAdapter.getItem(from);
      this.fragment.orderAdapter.remove(item);
      // After the removal, later items shift down by one; for example, dragging from 0 to 2 in [a,
      // b, c] gives [b, c] and then [b, c, a].
      this.fragment.orderAdapter.insert(item, to);
    }
  }
}
