/*
 * Tag picker for a single book: it lists every tag and pre-checks the ones the book already has.
 * The book id travels under ARGUMENT_BOOK_ID. The base class reads it into selectedId in
 * onCreateDialog before starting the loader, so onCreateLoader can pass it to BookTagsLoader.
 */
package com.aldelio.cc.client.ui.dialog;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.model.Pair;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.ui.loader.BookTagsLoader;

import java.util.List;

public class BookTagsDialogFragment extends TagSelectionDialogFragment {

  private static final String ARGUMENT_BOOK_ID = BookTagsDialogFragment.class.getName() + ".BookID";

  public static BookTagsDialogFragment newInstance(BookID bookId, TagsSelectedListener listener)
  {
    BookTagsDialogFragment instance = new BookTagsDialogFragment();
    Bundle arguments = new Bundle();
    arguments.putSerializable(ARGUMENT_BOOK_ID, bookId);
    instance.setArguments(arguments);
    instance.setListener(listener);
    return instance;
  }

  /**
   * Public and without arguments, so the framework can recreate the dialog.
   */
  public BookTagsDialogFragment() {
  }

  @Override
  public Loader<Pair<List<Tag>, Book>> onCreateLoader(int id, Bundle args) {
    return new BookTagsLoader(this.getActivity(), (BookID) this.selectedId);
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // The loader yields a pair: value1 holds all tags and value2 holds the book.
    showTagsAndBook(loader, (Pair<List<Tag>, Book>) data);
  }

  public void showTagsAndBook(Loader<Pair<List<Tag>, Book>> loader, Pair<List<Tag>, Book> results)
  {
    if (results != null && results.getValue1() != null && results.getValue1().size() != 0)
    {
      adapter.replaceItems(results.getValue1());
      listView.setAdapter(adapter);
      // select tags which belongs to the book
      for (int i = 0; i < listView.getCount(); i++)
      {
        Tag tag = (Tag) listView.getItemAtPosition(i);
        // A row is checked when the book's tag list contains that tag's id value; for example,
        // book tags [3, 7] check the rows whose tags have ids 3 and 7.
        if (results.getValue2().getTags().contains(tag.getId().getValue()))
          listView.setItemChecked(i, true);
      }
    } else
    {
      listView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected String getArgumentKey() {
    // Overrides the base key, so the id is both read from and saved under the book key.
    return ARGUMENT_BOOK_ID;
  }
}
