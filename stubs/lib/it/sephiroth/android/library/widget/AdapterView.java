package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Stand-in for the HListView library's it.sephiroth.android.library.widget.AdapterView (the
 * library is not served here): the base of the horizontal list, with its item click listener.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

  public interface OnItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
  }

  public AdapterView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public abstract T getAdapter();
}
