/*
 * Loads the tag list and the series together as one pair from a SeriesTagsLoader. onLoadFinished
 * hands the tags to the base class for display first and only then marks rows, because the check
 * loop walks the rows already in the list view.
 */
package com.aldelio.cc.client.ui.dialog;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.aldelio.cc.client.model.Pair;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.ui.loader.SeriesTagsLoader;

import java.util.List;

/**
 * Tag checklist for one series; checks the tags the series already has.
 */
public class SeriesTagDialog extends TagSelectionDialogFragment {

  private static final String ARGUMENT_SERIES_ID = SeriesTagDialog.class.getName() + ".SeriesID";

  public static SeriesTagDialog newInstance(SeriesID seriesId, TagsSelectedListener listener)
  {
    SeriesTagDialog instance = new SeriesTagDialog();
    Bundle arguments = new Bundle();
    arguments.putSerializable(ARGUMENT_SERIES_ID, seriesId);
    instance.setArguments(arguments);
    instance.setListener(listener);
    return instance;
  }

  @Override
  public Loader<Pair<List<Tag>, Series>> onCreateLoader(int id, Bundle args) {
    // Ignores args and builds the loader from the base class's selectedId, cast to SeriesID.
    return new SeriesTagsLoader(this.getActivity(), (SeriesID) this.selectedId);
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    Pair<List<Tag>, Series> results = (Pair<List<Tag>, Series>) data;
    showTags(loader, results == null ? null : results.getValue1());
    // checks the tags the series already has; the list is empty when no tags came
    for (int i = 0; i < listView.getCount(); i++)
    {
      // Matching is by id value: a row is checked when its tag's id value is in the series' tag
      // collection, and unmatched rows keep their current state.
      if (results.getValue2().getTags().contains(((Tag) listView.getItemAtPosition(i)).getId().getValue()))
        listView.setItemChecked(i, true);
    }
  }

  @Override
  protected String getArgumentKey() {
    return ARGUMENT_SERIES_ID;
  }
}
