/*
 * Multiple-choice dialog of all tags that passes the checked tags and a target id to a
 * TagsSelectedListener when OK is pressed. The id comes from the saved state or the arguments
 * under getArgumentKey(), which subclasses override, and onSaveInstanceState saves it again so it
 * survives recreation. onCreateDialog builds the list and starts loader 0, onActivityCreated
 * builds the adapter, and showTags fills it once TagListLoader delivers. listView, selectedId and
 * listenerRef are package-private so TagSelectionConfirmListener can read the checked rows, the id
 * and the listener.
 */
package com.aldelio.cc.client.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.CategoryID;
import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.ui.adapter.CheckboxContentAdapter;
import com.aldelio.cc.client.ui.loader.TagListLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class TagSelectionDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks {

  /**
   * Default argument key, used by newInstance and by getArgumentKey unless a subclass overrides
   * it.
   */
  private static final String ARGUMENT_CATEGORY_ID = SeriesTagDialog.class.getName() + ".CategoryID";

  protected CheckboxContentAdapter adapter;

  protected TextView emptyView;

  ID selectedId;

  /**
   * The reference is weak, so the dialog does not keep the listener alive.
   */
  WeakReference<TagsSelectedListener> listenerRef;

  ListView listView;

  /**
   * The listener is set directly and is not stored in the arguments, so a recreated fragment
   * starts with listenerRef null.
   */
  public static TagSelectionDialogFragment newInstance(CategoryID categoryId, TagsSelectedListener listener) {
    TagSelectionDialogFragment instance = new TagSelectionDialogFragment();
    Bundle arguments = new Bundle();
    arguments.putSerializable(ARGUMENT_CATEGORY_ID, categoryId);
    instance.setArguments(arguments);
    instance.setListener(listener);
    return instance;
  }

  public void setListener(TagsSelectedListener listener) {
    this.listenerRef = new WeakReference<TagsSelectedListener>(listener);
  }

  public TagSelectionDialogFragment() {
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Saved state wins over arguments, so after recreation the id saved in onSaveInstanceState is
    // used; the chosen bundle is also passed to the loader.
    if (savedInstanceState == null)
      savedInstanceState = getArguments();

    if (savedInstanceState != null && savedInstanceState.containsKey(getArgumentKey()))
      selectedId = (ID) savedInstanceState.getSerializable(getArgumentKey());

    View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_select_list_dialog, null, false);
    listView = (ListView) view.findViewById(R.id.list_view);
    listView.setItemsCanFocus(false);
    // Multiple-choice mode keeps a checked state for each row, which the OK listener reads through
    // getCheckedItemPositions.
    listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    emptyView = (TextView) view.findViewById(R.id.text_empty);

    getLoaderManager().initLoader(0, savedInstanceState, this);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setPositiveButton(R.string.ui_common_ok, new TagSelectionConfirmListener(this));
    builder.setNegativeButton(R.string.ui_common_cancel, new TagSelectionCancelListener(this));
    builder.setView(view);

    return builder.create();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The adapter draws each tag row with the list_tag drawable.
    this.adapter = new CheckboxContentAdapter(getActivity(), R.drawable.list_tag);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (selectedId != null)
      outState.putSerializable(getArgumentKey(), selectedId);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public Loader<?> onCreateLoader(int id, Bundle args) {
    return new TagListLoader(this.getActivity());
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    showTags(loader, (List<Tag>) data);
  }

  public void showTags(Loader<List<Tag>> loader, List<Tag> results)
  {
    // Only a non-empty list is attached; with zero tags, getCount is 0 and OK passes an empty list
    // to the listener.
    if (results != null && results.size() != 0)
    {
      adapter.replaceItems(results);
      listView.setAdapter(adapter);
    } else
    {
      listView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Key under which the arguments and the saved state hold the target id.
   */
  protected String getArgumentKey() {
    return ARGUMENT_CATEGORY_ID;
  }

  /**
   * The null check covers a reset that happens before onActivityCreated has built the adapter.
   */
  @Override
  public void onLoaderReset(Loader loader) {
    if (this.adapter != null)
    {
      this.adapter.clear();
    }
  }

}
