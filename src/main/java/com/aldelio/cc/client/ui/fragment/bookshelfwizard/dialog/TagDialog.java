/*
 * Lets the user pick one tag for a TagReferenceClause from a list that a ReferencedTagsLoader
 * fills in the background. onCreateDialog builds an empty adapter, onActivityCreated starts the
 * loader, and onLoadFinished fills the adapter with captions while keeping the tag list, so a
 * tapped row can be mapped back to its Tag. The tap hands the clause, that tag and the listener to
 * refer from EditDialogBase.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.ArrayAdapter;

import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.model.clause.TagReferenceClause;
import com.aldelio.cc.client.ui.loader.ReferencedTagsLoader;

import java.util.List;

/**
 * Lists the tags in use; a tap makes the clause refer to that tag.
 */
public class TagDialog extends EditDialogBase<TagReferenceClause> implements LoaderManager.LoaderCallbacks<List<Tag>> {

  private ArrayAdapter<String> adapter;

  /**
   * Holds the tags in the same order as the adapter's captions; it stays null until the first load
   * finishes.
   */
  private List<Tag> tags;

  public static TagDialog newInstance(TagReferenceClause clause, EditDialogListener listener) {
    TagDialog dialog = new TagDialog();
    // A null clause is replaced by a new TagReferenceClause, so the dialog always has a clause to
    // edit.
    dialog.setup(clause != null ? clause : new TagReferenceClause(), listener);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    this.adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
    return builder().setAdapter(this.adapter, this).create();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Loader id 0 only needs to be unique within this fragment's own LoaderManager.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public Loader<List<Tag>> onCreateLoader(int id, Bundle args) {
    return new ReferencedTagsLoader(getActivity());
  }

  @Override
  public void onLoadFinished(Loader<List<Tag>> loader, List<Tag> tags) {
    // The adapter shows the keywords in the same order as the tags.
    this.tags = tags;
    this.adapter.clear();
    for (Tag tag : tags) {
      this.adapter.add(tag.getCaption());
    }
  }

  @Override
  public void onLoaderReset(Loader<List<Tag>> loader) {
    this.adapter.clear();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is used directly as an index into tags, because the captions were added in the same
    // order.
    refer(this.clause, this.tags.get(which), this.listener.get());
  }
}
