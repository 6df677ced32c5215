/*
 * Searches publishers by a filter string and lets the user pick one. onCreateDialog builds a
 * hidden list, an empty-state text and a filter box; in this class only the filter watcher starts
 * the loader. Each result goes through onLoadFinished into showPublishers, which switches between
 * the list and the empty text. A tap reports the publisher, together with the ID given to
 * newInstance, to the weakly held listener and then dismisses. The ID and listener live only in
 * fields, not in any bundle.
 */
package com.aldelio.cc.client.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.Publisher;
import com.aldelio.cc.client.ui.adapter.PublisherListAdapter;
import com.aldelio.cc.client.ui.loader.PublisherSearchLoader;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This class is PublisherSearchDialog
 */
public class PublisherSearchDialog extends DialogFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

  /**
   * The caller's ID, returned unchanged with the selection; only newInstance sets it.
   */
  private ID id;

  private WeakReference<PublisherSelectedListener> listener;

  private ListView listView;

  private TextView emptyText;

  private EditText filterText;

  private PublisherListAdapter publisherAdapter;

  @SuppressWarnings("unchecked")
  @Override
  public void onLoadFinished(Loader loader, Object data) {
    showPublishers((Loader<List<Publisher>>)loader, (List<Publisher>)data);
  }

  public static PublisherSearchDialog newInstance(final ID id, final PublisherSelectedListener listener) {
    PublisherSearchDialog dialog = new PublisherSearchDialog();
    dialog.id = id;
    dialog.setListener(listener);
    return dialog;
  }

  public void setListener(final PublisherSelectedListener listener) {
    this.listener = new WeakReference<>(listener);
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {

    LayoutInflater inflater = getActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.fragment_searchable_list, null, false);

    this.listView = (ListView)view.findViewById(R.id.list_view);
    this.listView.setItemsCanFocus(false);
    this.listView.setOnItemClickListener(this);
    // Hidden until a non-empty result arrives; the empty text shows in the meantime.
    this.listView.setVisibility(View.GONE);

    this.filterText = (EditText)view.findViewById(R.id.text_filter);
    // savedInstanceState becomes the bundle for restartLoader, which onCreateLoader does not read.
    this.filterText.addTextChangedListener(new PublisherFilterWatcher(this, savedInstanceState));

    this.emptyText = (TextView) view.findViewById(R.id.text_empty);
    this.emptyText.setVisibility(View.VISIBLE);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.dialog_search_publisher);
    builder.setNegativeButton(R.string.ui_common_cancel, new PublisherSearchCancelListener(this));
    builder.setView(view);
    return builder.create();
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Created once and refilled by each result, so the list keeps a single adapter instance.
    this.publisherAdapter = new PublisherListAdapter(getActivity());
  }

  @Override
  public Loader<List<Publisher>> onCreateLoader(final int id, final Bundle bundle) {
    // Reads the live filter text, so each restart searches for what is typed at that moment; id
    // and bundle are ignored.
    return new PublisherSearchLoader(getActivity(), this.filterText.getText().toString());
  }

  public void showPublishers(final Loader<List<Publisher>> loader, final List<Publisher> items) {
    // A null or empty result hides the list and leaves the adapter's previous items in place.
    if (items == null || items.size() == 0) {
      this.listView.setVisibility(View.GONE);
      this.emptyText.setVisibility(View.VISIBLE);
    } else {
      this.listView.setVisibility(View.VISIBLE);
      this.emptyText.setVisibility(View.GONE);
      this.publisherAdapter.replaceItems(items);
      this.listView.setAdapter(this.publisherAdapter);
    }
  }

  @Override
  public void onLoaderReset(final Loader loader) {
    // The null check covers a reset that comes before onActivityCreated has created the adapter.
    if (this.publisherAdapter != null) {
      this.publisherAdapter.clear();
    }
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    Publisher publisher = (Publisher) parent.getItemAtPosition(position);

    // The publisher is reported only if the listener is still reachable and the row had an item;
    // the dialog closes either way.
    PublisherSelectedListener listener = this.listener.get();
    if (listener != null && publisher != null) {
      listener.onPublisherSelected(this, this.id, publisher);
    }

    dismiss();
  }
}
