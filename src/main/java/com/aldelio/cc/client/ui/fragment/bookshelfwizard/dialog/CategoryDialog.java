/*
 * Browses categories one level per dialog: each instance loads the children of its parent with a
 * CategoryLoader and lists them. Tapping a child opens a new CategoryDialog for that child with
 * the same clause and listener. OK, offered only below the root, makes the clause refer to the
 * current parent and reports it.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Category;
import com.aldelio.cc.client.model.CategoryID;
import com.aldelio.cc.client.model.clause.CategoryReferenceClause;
import com.aldelio.cc.client.ui.adapter.CategoryAdapter;
import com.aldelio.cc.client.ui.loader.CategoryLoader;

import java.util.List;

/**
 * Walks the category tree: lists the children of parent (the root categories when it is null); a
 * tap opens the next level and OK makes the clause refer to parent.
 */
public class CategoryDialog extends EditDialogBase<CategoryReferenceClause> implements LoaderManager.LoaderCallbacks<List<Category>> {

  private Category parent;

  private CategoryAdapter adapter;

  public static CategoryDialog newInstance(CategoryReferenceClause clause, Category parent, EditDialogListener listener) {
    CategoryDialog dialog = new CategoryDialog();
    dialog.setup(clause != null ? clause : new CategoryReferenceClause(), listener);
    dialog.parent = parent;
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    this.adapter = new CategoryAdapter(getActivity());
    AlertDialog.Builder builder = builder().setAdapter(this.adapter, this);
    if (this.parent != null) {
      // At the root there is no OK, so a choice must go at least one level down; below it the
      // parent's caption replaces the clause summary as title.
      builder.setTitle(this.parent.getCaption()).setPositiveButton(R.string.ui_common_ok, this);
    }
    return builder.create();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Started after onCreateDialog has built the adapter that onLoadFinished fills.
    getLoaderManager().initLoader(0, null, this);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
    // A null parent asks the loader for the root categories.
    return new CategoryLoader(getActivity(), this.parent == null ? null : (CategoryID) this.parent.getId());
  }

  @Override
  public void onLoadFinished(Loader<List<Category>> loader, List<Category> categories) {
    this.adapter.replaceItems(categories);
  }

  @Override
  public void onLoaderReset(Loader<List<Category>> loader) {
    this.adapter.clear();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Item taps arrive with which as the list index (0, 1, ...), while OK arrives as
    // BUTTON_POSITIVE, a negative constant, so the two cannot be confused.
    if (which == DialogInterface.BUTTON_POSITIVE) {
      refer(this.clause, this.parent, this.listener.get());
    } else {
      // The new dialog reuses this fragment's tag; tapping row 2, for example, opens the level
      // under the third listed category.
      newInstance(this.clause, this.adapter.getItem(which), this.listener.get()).show(getFragmentManager(), getTag());
    }
  }
}
