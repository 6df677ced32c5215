/*
 * Drives one list with two loaders: loader 0 fills it with the series that share a category with
 * the given series, shown through a series adapter with series placeholders. A tap on a series
 * restarts loader 1 with that series' id, so the same list is refilled with books by the base
 * class. Taps on books go to the base class's selection handling.
 */
package com.aldelio.cc.client.ui.dialog;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.ui.adapter.ContentListAdapter;
import com.aldelio.cc.client.ui.adapter.ScrollStateListener;
import com.aldelio.cc.client.ui.loader.ContentListLoader;
import com.aldelio.cc.client.ui.loader.SeriesCoverLoader;
import com.aldelio.cc.client.util.BookIconResolver;

import java.util.List;

/**
 * Lists the series that share a category with a series; picking one lists that series' books.
 */
public class SameCategoryDialog extends BookListDialogFragment {

  private static final String SERIES_ID_KEY = SameCategoryDialog.class.getName() + ".SeriesID";

  public static SameCategoryDialog newInstance(SeriesID seriesId, BookSelectionListener listener) {
    SameCategoryDialog dialog = new SameCategoryDialog();
    Bundle arguments = new Bundle();
    arguments.putSerializable(SERIES_ID_KEY, seriesId);
    dialog.setArguments(arguments);
    dialog.setListener(listener);
    return dialog;
  }

  /**
   * Loader 0 lists the series of the same category, loader 1 the books of the series picked.
   */
  @Override
  public Loader<List<? extends Content>> onCreateLoader(int id, Bundle arguments) {
    // Both loaders read the series id under SERIES_ID_KEY: loader 0 from the bundle it is started
    // with, loader 1 from the bundle built in onItemClick. The flag is false only for loader 0.
    return new ContentListLoader(getActivity(), (SeriesID) arguments.getSerializable(SERIES_ID_KEY), id != 0);
  }

  @Override
  public void showBooks(Loader<List<Book>> loader, List<Book> data) {
    // A null or empty series result from loader 0 falls through to the base display, as does every
    // loader 1 result.
    if (loader.getId() == 0 && data != null && data.size() != 0) {
      SeriesCoverLoader coverLoader = new SeriesCoverLoader(getActivity());
      coverLoader.setPlaceholder(BookIconResolver.getSeriesIconRes());
      ContentListAdapter seriesAdapter = new ContentListAdapter(getActivity(), new ScrollStateListener(this.listView), coverLoader);
      seriesAdapter.replaceItems(data);
      this.listView.setAdapter(seriesAdapter);
    } else {
      super.showBooks(loader, data);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Object item = parent.getItemAtPosition(position);
    if (item instanceof Series) {
      Bundle arguments = new Bundle();
      arguments.putSerializable(SERIES_ID_KEY, ((Series) item).getId());
      // restartLoader drops any earlier loader 1 result, so picking a second series replaces the
      // first one's books.
      getLoaderManager().restartLoader(1, arguments, this);
    } else {
      super.onItemClick(parent, view, position, id);
    }
  }

  @Override
  protected int getTitleRes() {
    return R.string.viewer_list_menu_show_same_category;
  }
}
