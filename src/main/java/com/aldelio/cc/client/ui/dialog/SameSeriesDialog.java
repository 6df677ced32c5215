/*
 * Shows a book list dialog filled by a SeriesBookLoader for one book; the book travels in the
 * fragment arguments under BOOK_KEY, while the selection listener is set directly on the instance.
 */
package com.aldelio.cc.client.ui.dialog;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.ui.loader.SeriesBookLoader;

import java.util.List;

/**
 * Lists the books of the series a book belongs to.
 */
public class SameSeriesDialog extends BookListDialogFragment {

  private static final String BOOK_KEY = SameSeriesDialog.class.getName() + ".Book";

  public static SameSeriesDialog newInstance(Book book, BookSelectionListener listener) {
    SameSeriesDialog dialog = new SameSeriesDialog();
    Bundle arguments = new Bundle();
    arguments.putSerializable(BOOK_KEY, book);
    dialog.setArguments(arguments);
    dialog.setListener(listener);
    return dialog;
  }

  @Override
  public Loader<List<Book>> onCreateLoader(int id, Bundle arguments) {
    // Reads the book from the bundle the loader is started with, so that bundle must carry
    // BOOK_KEY the way newInstance puts it in the fragment arguments.
    return new SeriesBookLoader(getActivity(), (Book) arguments.getSerializable(BOOK_KEY));
  }

  @Override
  protected int getTitleRes() {
    return R.string.viewer_list_menu_show_same_series;
  }
}
