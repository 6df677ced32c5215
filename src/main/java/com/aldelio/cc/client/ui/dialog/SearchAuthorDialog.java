/*
 * Lets the user search authors by typed filter text and pick one. Typing in the filter field goes
 * to RestartLoaderTextWatcher. The loader from onCreateLoader searches with the field's current
 * text, and onLoadFinished switches between the result list and the empty message. Tapping a row
 * passes the author to a weakly held listener and closes the dialog.
 */
package com.aldelio.cc.client.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.ui.adapter.AuthorAdapter;
import com.aldelio.cc.client.ui.loader.AuthorSearchLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchAuthorDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<List<Author>>,
  AdapterView.OnItemClickListener {

  /**
   * Created in onActivityCreated, which runs after onCreateDialog, so it is null while the dialog
   * is being built; onLoaderReset checks for that.
   */
  private AuthorAdapter adapter;

  private WeakReference<OnAuthorSelectedListener> listenerRef;

  private ListView listView;

  private EditText filterInput;

  private TextView emptyView;

  public static SearchAuthorDialog newInstance(OnAuthorSelectedListener listener) {

    SearchAuthorDialog dialog = new SearchAuthorDialog();
    dialog.setListener(listener);

    return dialog;
  }

  public void setListener(OnAuthorSelectedListener listener) {
    this.listenerRef = new WeakReference<OnAuthorSelectedListener>(listener);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    LayoutInflater inflater = this.getActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.fragment_searchable_list, null, false);

    this.listView = (ListView) view.findViewById(R.id.list_view);
    this.listView.setItemsCanFocus(false);
    this.listView.setOnItemClickListener(this);
    // Until a search returns results, only the empty message is visible.
    this.listView.setVisibility(View.GONE);

    this.filterInput = (EditText) view.findViewById(R.id.text_filter);
    this.filterInput.addTextChangedListener(new RestartLoaderTextWatcher(this, savedInstanceState));

    this.emptyView = (TextView) view.findViewById(R.id.text_empty);
    this.emptyView.setVisibility(View.VISIBLE);

    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
    builder.setTitle(R.string.dialog_search_author);
    builder.setNegativeButton(R.string.ui_common_cancel, new DismissDialogClickListener(this));
    builder.setView(view);

    return builder.create();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);

    this.adapter = new AuthorAdapter(this.getActivity());
  }

  @Override
  public Loader<List<Author>> onCreateLoader(int id, Bundle bundle) {
    // The query is the filter text at the moment the loader is created, so a changed search needs
    // a new loader rather than just a changed field.
    return new AuthorSearchLoader(this.getActivity(), this.filterInput.getText().toString());
  }

  @Override
  public void onLoadFinished(Loader<List<Author>> listLoader, List<Author> authors) {
    this.updateResults(listLoader, authors);
  }

  public void updateResults(Loader<List<Author>> loader, List<Author> authors) {

    // Null and empty results are treated alike; for three authors, the list is shown and the
    // adapter's items are replaced by those three.
    if (authors == null || authors.size() == 0) {
      this.listView.setVisibility(View.GONE);
      this.emptyView.setVisibility(View.VISIBLE);
    }
    else {
      this.listView.setVisibility(View.VISIBLE);
      this.emptyView.setVisibility(View.GONE);
      this.adapter.replaceItems(authors);
      // Setting the adapter on every non-empty result also covers the first result, before which
      // the list has no adapter.
      this.listView.setAdapter(adapter);
    }
  }

  @Override
  public void onLoaderReset(Loader<List<Author>> listLoader) {

    if (adapter != null) {
      adapter.clear();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    Author author = (Author) adapterView.getItemAtPosition(position);

    OnAuthorSelectedListener listener = this.listenerRef.get();

    // The dialog is dismissed even when the listener has been collected or the row holds no
    // author.
    if (listener != null && author != null) {
      listener.onAuthorSelected(this, author);
    }

    this.dismiss();
  }

  public static interface OnAuthorSelectedListener {

    void onAuthorSelected(Fragment fragment, Author author);
  }


}
