/*
 * Drop-sort removal callback for the order page. It looks up the clause at the reported index and
 * removes that object from the fragment's orderAdapter, which removes by item and not by index.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard;

import com.aldelio.cc.client.model.clause.OrderClause;
import com.mobeta.android.dslv.DragSortListView;

class DragRemoveListener implements DragSortListView.RemoveListener {

  final BookshelfOrderConditionFragment fragment;

  DragRemoveListener(BookshelfOrderConditionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void remove(int which) {
    OrderClause item = this.fragment.orderAdapter.getItem(which);
    this.fragment.orderAdapter.remove(item);
  }
}
