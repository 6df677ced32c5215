/*
 * Screen for reordering the viewer menu entries. A DragSortListView shows the entries from
 * ViewerMenuOrder.loadOrder() through an ImageItemAdapter, below a bold, centred header that
 * cannot be selected. Drops go to ViewerMenuReorderListener and removals to
 * ViewerMenuRemoveListener, both built with this activity, while the drag controller keeps removal
 * off.
 */
package com.aldelio.cc.client.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.TextView;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ui.ViewerMenuOrder;
import com.aldelio.cc.client.ui.adapter.ImageItemAdapter;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class ViewerMenuPreferenceActivity extends ActionBarActivity
{
  private DragSortListView dragListView;
  private DragSortController dragController;
  /**
   * Package-visible, unlike the other fields, so other classes in this package can reach the
   * adapter.
   */
  ImageItemAdapter adapter;

  private DragSortListView.DropListener   dropListener   = new ViewerMenuReorderListener(this);
  private DragSortListView.RemoveListener removeListener = new ViewerMenuRemoveListener(this);

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    this.setContentView(R.layout.activity_viewer_menu_order);

    this.dragListView = (DragSortListView) this.findViewById(android.R.id.list);
    // The controller is built before the next lines install it on the list.
    this.dragController = this.createDragController(this.dragListView);

    this.dragListView.setFloatViewManager(this.dragController);
    // One controller serves as both float view manager and touch listener, so the touches it
    // receives and the dragged row it draws come from the same object.
    this.dragListView.setOnTouchListener(this.dragController);
    this.dragListView.setDragEnabled(true);
    this.dragListView.setDropListener(this.dropListener);
    this.dragListView.setRemoveListener(this.removeListener);

    TextView headerView = new TextView(ComicCafeApplication.getContext());
    headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    headerView.setGravity(Gravity.CENTER);
    headerView.setTypeface(null, Typeface.BOLD);
    headerView.setText(ComicCafeApplication.getResourceString(R.string.configuration_viewer_menu_order_title));

    // The header is added before setAdapter, as ListView requires on older platform versions;
    // false keeps it from being selected, and null attaches no data to it.
    this.dragListView.addHeaderView(headerView, null, false);


    this.adapter = new ImageItemAdapter(this);
    // The items come from the saved order each time the activity is created.
    this.adapter.replaceItems(ViewerMenuOrder.loadOrder());

    this.dragListView.setAdapter(this.adapter);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  /**
   * Sets up the drag controller: rows are dragged by their icon from touch down; removal stays off.
   */
  private DragSortController createDragController(DragSortListView listView)
  {
    DragSortController dragController = new DragSortController(listView);
    dragController.setDragHandleId(R.id.row_icon);
    dragController.setRemoveEnabled(false);
    dragController.setSortEnabled(true);
    dragController.setDragInitMode(DragSortController.ON_DOWN);
    // Fling removal is set as the mode, but removal is disabled above, so a fling removes no rows.
    dragController.setRemoveMode(DragSortController.FLING_REMOVE);
    return dragController;
  }
}
