/*
 * Lists series matching search criteria received in its arguments, with loading, display and tap
 * handling from BaseContentListFragment. The criteria come from saved state when present, else
 * from the arguments, and feed both the SeriesLoader and the empty-list text.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.api.SeriesApi.SearchCriteria;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.ui.loader.SeriesLoader;
import com.aldelio.cc.client.util.StringUtils;

import java.util.List;

public class SeriesSearchFragment extends BaseContentListFragment<Series> {

  public static final String SEARCH_CONDITION_KEY = SeriesSearchFragment.class.getName() + ".SearchCondition";

  private SearchCriteria searchCondition;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Saved state wins over arguments. The base onCreate runs first, but the loader and empty text
    // are only built in onActivityCreated, after searchCondition is set here.
    Bundle restoreData = savedInstanceState != null ? savedInstanceState : getArguments();
    if (restoreData != null) {
      this.searchCondition = (SearchCriteria) restoreData.getSerializable(SEARCH_CONDITION_KEY);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (this.searchCondition != null) {
      outState.putSerializable(SEARCH_CONDITION_KEY, this.searchCondition);
    }
  }

  @Override
  public Loader<List<Series>> onCreateLoader(int id, Bundle args) {
    return new SeriesLoader(getActivity(), this.searchCondition);
  }

  @Override
  protected String getEmptyMessage() {
    // E.g. a keyword of "abc" gives the keyword-specific message formatted with "abc"; null
    // criteria or an empty keyword fall back to the generic text.
    if (this.searchCondition != null && !StringUtils.isEmpty(this.searchCondition.keyword)) {
      return ComicCafeApplication.getFormattedString(R.string.ui_common_empty_list_with_keyword, this.searchCondition.keyword);
    } else {
      return super.getEmptyMessage();
    }
  }
}
