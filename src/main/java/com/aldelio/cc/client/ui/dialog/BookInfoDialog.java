/*
 * Opens an alert dialog that shows a loading message, and starts a loader for the book id kept in
 * the arguments. When the loader delivers, onLoadFinished rewrites the title and message of that
 * same dialog in place rather than building a new one. The message is one line per field, and
 * captions joins each list of authors or tags into a single comma-separated string.
 */
package com.aldelio.cc.client.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.ui.loader.BookDetailLoader;
import com.aldelio.cc.client.ui.loader.BookDetailLoader.BookDetail;
import com.aldelio.cc.client.util.StringUtils;

import java.util.List;

/**
 * Shows a book's authors, publisher, tags, format, size and page count, loaded from the server.
 */
public class BookInfoDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<BookDetail> {

  private static final String ARGUMENT_BOOK_ID = BookInfoDialog.class.getName() + ".BookID";

  public static BookInfoDialog newInstance(BookID bookId) {
    BookInfoDialog dialog = new BookInfoDialog();
    Bundle arguments = new Bundle();
    arguments.putSerializable(ARGUMENT_BOOK_ID, bookId);
    dialog.setArguments(arguments);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Id 0 is this fragment's only loader. After recreation, initLoader reuses the existing loader
    // and its result instead of loading again.
    getLoaderManager().initLoader(0, null, this);
    // The title and message are replaced once the details arrive.
    return new AlertDialog.Builder(getActivity()).setTitle(R.string.context_menu_show_book_info)
        .setMessage(R.string.ui_common_loading).setPositiveButton(R.string.ui_common_close, null).create();
  }

  @Override
  public Loader<BookDetail> onCreateLoader(int id, Bundle args) {
    return new BookDetailLoader(getActivity(), (BookID) getArguments().getSerializable(ARGUMENT_BOOK_ID));
  }

  @Override
  public void onLoadFinished(Loader<BookDetail> loader, BookDetail detail) {
    AlertDialog dialog = (AlertDialog) getDialog();
    // Null means the book could not be loaded.
    if (detail == null) {
      dialog.setMessage(getString(R.string.ui_common_empty_list));
      return;
    }
    Book book = detail.getBook();
    dialog.setTitle(book.getCaption());
    // The fields are joined with \n. A missing publisher gives an empty value, and an empty author
    // or tag list gives an empty string. The format is upper-cased, so "zip" shows as "ZIP".
    dialog.setMessage(getString(R.string.book_search_list_text_author) + ": " + captions(detail.getAuthors())
        + "\n" + getString(R.string.book_search_list_text_publisher) + ": "
        + (detail.getPublisher() == null ? "" : detail.getPublisher().getCaption())
        + "\n" + getString(R.string.book_search_list_text_tag) + ": " + captions(detail.getTags())
        + "\n" + getString(R.string.book_list_format_and_size, book.getFormat().toUpperCase(),
            StringUtils.formatSize(book.getSize().longValue()))
        + "\n" + getString(R.string.book_list_total_pages, book.getPageCount()));
  }

  @Override
  public void onLoaderReset(Loader<BookDetail> loader) {
  }

  private static String captions(List<? extends Content> contents) {
    StringBuilder text = new StringBuilder();
    for (Content content : contents) {
      // The separator goes only before the second and later captions, so [A, B] gives "A, B" and
      // an empty list gives "".
      text.append(text.length() == 0 ? "" : ", ").append(content.getCaption());
    }
    return text.toString();
  }
}
