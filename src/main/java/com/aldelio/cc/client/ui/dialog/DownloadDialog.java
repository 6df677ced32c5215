/*
 * Two paths lead to showBooks. A book given directly is shown at once; a series id starts a loader
 * whose result arrives in onLoadFinished. showBooks fills the adapter and pre-checks rows. On OK,
 * the checked rows are collected from the adapter and handed to DownloadService through a
 * short-lived binding. The volume argument only matters for a series, since newInstance(Book)
 * never sets it and it then reads back as null, which checks every row.
 */
package com.aldelio.cc.client.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.service.DownloadService;
import com.aldelio.cc.client.ui.adapter.BookListAdapter;
import com.aldelio.cc.client.ui.loader.BookListLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists one book, or the books of a series, with check boxes and queues the checked ones in
 * DownloadService. For a series, the books from the given volume on are checked (all when null).
 */
public class DownloadDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<List<Book>>, DialogInterface.OnClickListener {

  private static final String ARGUMENT_BOOK = DownloadDialog.class.getName() + ".Book";

  private static final String ARGUMENT_SERIES_ID = DownloadDialog.class.getName() + ".SeriesID";

  private static final String ARGUMENT_VOLUME = DownloadDialog.class.getName() + ".Volume";

  private BookListAdapter adapter;

  private ListView listView;

  private TextView emptyView;

  public static DownloadDialog newInstance(Book book) {
    DownloadDialog dialog = new DownloadDialog();
    Bundle arguments = new Bundle();
    arguments.putSerializable(ARGUMENT_BOOK, book);
    dialog.setArguments(arguments);
    return dialog;
  }

  public static DownloadDialog newInstance(SeriesID seriesId, Integer volume) {
    DownloadDialog dialog = new DownloadDialog();
    Bundle arguments = new Bundle();
    arguments.putSerializable(ARGUMENT_SERIES_ID, seriesId);
    // A null volume is stored as well and reads back as null, which checks every book of the
    // series.
    arguments.putSerializable(ARGUMENT_VOLUME, volume);
    dialog.setArguments(arguments);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_select_list_dialog, null, false);
    listView = (ListView) view.findViewById(R.id.list_view);
    listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    emptyView = (TextView) view.findViewById(R.id.text_empty);
    adapter = new BookListAdapter(getActivity());
    listView.setAdapter(adapter);

    Book book = (Book) getArguments().getSerializable(ARGUMENT_BOOK);
    // A single book skips the loader entirely, so onCreateLoader only ever runs for a series.
    if (book != null) {
      showBooks(Collections.singletonList(book));
    } else {
      getLoaderManager().initLoader(0, null, this);
    }
    return new AlertDialog.Builder(getActivity()).setTitle(R.string.context_menu_download).setView(view)
        .setPositiveButton(R.string.ui_common_ok, this).setNegativeButton(R.string.ui_common_cancel, null).create();
  }

  @Override
  public Loader<List<Book>> onCreateLoader(int id, Bundle args) {
    return new BookListLoader(getActivity(), (SeriesID) getArguments().getSerializable(ARGUMENT_SERIES_ID));
  }

  @Override
  public void onLoadFinished(Loader<List<Book>> loader, List<Book> books) {
    showBooks(books);
  }

  @Override
  public void onLoaderReset(Loader<List<Book>> loader) {
  }

  private void showBooks(List<Book> books) {
    // Both null and an empty list hide the list and show the empty text instead.
    if (books == null || books.isEmpty()) {
      listView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
      return;
    }
    adapter.replaceItems(books);
    Integer volume = (Integer) getArguments().getSerializable(ARGUMENT_VOLUME);
    for (int i = 0; i < books.size(); i++) {
      Integer bookVolume = books.get(i).getVolume();
      // Pre-check rule, for example with volume 3: a book of volume 2 stays unchecked, volumes 3
      // and 4 are checked, and a book with no volume is always checked.
      listView.setItemChecked(i, volume == null || bookVolume == null || bookVolume >= volume);
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    SparseBooleanArray checked = listView.getCheckedItemPositions();
    List<Book> books = new ArrayList<Book>();
    // Positions follow the adapter order that showBooks set with replaceItems, so position i is
    // adapter.getItem(i).
    for (int i = 0; i < adapter.getCount(); i++) {
      if (checked.get(i)) {
        books.add(adapter.getItem(i));
      }
    }
    // With nothing checked, the service is neither started nor bound.
    if (books.isEmpty()) {
      return;
    }
    // Started as well as bound, so the downloads go on after this dialog is gone.
    Context context = getActivity().getApplicationContext();
    Intent intent = new Intent(context, DownloadService.class);
    context.startService(intent);
    context.bindService(intent, new RequestConnection(context, books), Context.BIND_AUTO_CREATE);
  }

  /**
   * Hands the books to the bound service, then unbinds.
   */
  static class RequestConnection implements ServiceConnection {

    private final Context context;

    private final List<Book> books;

    RequestConnection(Context context, List<Book> books) {
      this.context = context;
      this.books = books;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      // Each book is queued in list order. The connection then unbinds itself, and the started
      // state keeps the service running.
      DownloadService service = ((DownloadService.DownloadBinder) binder).getService();
      for (Book book : books) {
        service.requestDownload(book);
      }
      context.unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
  }
}
