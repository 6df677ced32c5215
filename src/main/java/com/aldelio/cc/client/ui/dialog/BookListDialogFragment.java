/*
 * Base class for dialogs that list books and report the one tapped. onCreate makes the cover
 * loader, onCreateDialog inflates the list and starts loader 0 with the fragment arguments, and
 * onActivityCreated builds the BookAdapter from that list and cover loader. Subclasses supply the
 * loader through onCreateLoader and the title through getTitleRes. A non-empty result fills the
 * adapter, a null or empty one swaps in the empty text, and a tap passes the book to a
 * BookSelectionListener and closes the dialog.
 */
package com.aldelio.cc.client.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.ui.adapter.BookAdapter;
import com.aldelio.cc.client.ui.adapter.ScrollStateListener;
import com.aldelio.cc.client.ui.loader.BookCoverLoader;
import com.aldelio.cc.client.util.BookIconResolver;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BookListDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

  protected BookCoverLoader coverLoader;

  protected BookAdapter adapter;

  protected ListView listView;

  protected TextView emptyView;

  /**
   * The reference is weak, so a listener held by a destroyed activity can be collected; once it is
   * cleared, no callback is made.
   */
  protected WeakReference<BookSelectionListener> listenerRef;

  public void setListener(BookSelectionListener listener) {
    this.listenerRef = new WeakReference<BookSelectionListener>(listener);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Needs listView from onCreateDialog and coverLoader from onCreate, and both run before this
    // method.
    this.adapter = new BookAdapter(getActivity(), new ScrollStateListener(this.listView), this.coverLoader);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.coverLoader = new BookCoverLoader(getActivity());
    // Covers that have not loaded yet show the book icon from BookIconResolver.
    this.coverLoader.setPlaceholder(BookIconResolver.getBookIconRes());
  }

  /**
   * Builds the list and starts the subclass's loader with the arguments.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_select_list_dialog, null, false);
    this.listView = (ListView) view.findViewById(R.id.list_view);
    this.listView.setOnItemClickListener(this);
    this.emptyView = (TextView) view.findViewById(R.id.text_empty);
    getLoaderManager().initLoader(0, getArguments(), this);
    return new AlertDialog.Builder(getActivity()).setTitle(getTitleRes()).setView(view).create();
  }

  /**
   * Returns the string resource id used as the dialog title.
   */
  protected abstract int getTitleRes();

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases adapter resources once the list is gone; after a pause the list is still drawn.
    this.adapter.release();
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // This cast is unchecked, so the subclass's loader must deliver a List<Book>.
    showBooks(loader, (List<Book>) data);
  }

  public void showBooks(Loader<List<Book>> loader, List<Book> data)
  {
    // For example, three books fill the adapter, while a null list or zero books show only the
    // empty text.
    if (data != null && data.size() != 0)
    {
      adapter.replaceItems(data);
      listView.setAdapter(adapter);
      // An earlier empty result may have left the empty view in place of the list.
      listView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    } else
    {
      listView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onLoaderReset(Loader loader) {
    // The null check covers a reset that happens before onActivityCreated has built the adapter.
    if (this.adapter != null)
    {
      this.adapter.clear();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // A null book skips the callback, but the dialog is still dismissed below.
    Book book = (Book) parent.getItemAtPosition(position);
    // listenerRef is null if setListener was never called, as in a dialog the system recreated; a
    // listening activity, such as the viewer, is told instead.
    BookSelectionListener listener = listenerRef != null ? listenerRef.get()
        : getActivity() instanceof BookSelectionListener ? (BookSelectionListener) getActivity() : null;
    if (listener != null && book != null)
    {
      listener.onBookSelected(this, book);
    }
    dismiss();
  }

  public interface BookSelectionListener {

    void onBookSelected(Fragment fragment, Book book);
  }
}
