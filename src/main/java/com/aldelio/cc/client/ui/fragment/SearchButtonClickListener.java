/*
 * Handles the search button: copies the typed text into the owning fragment's keyword, warns with
 * a toast when both keyword and extra condition are empty, and otherwise hides the soft keyboard
 * and passes a new SearchCriteria to the fragment's listener.
 */
package com.aldelio.cc.client.ui.fragment;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.api.SeriesApi.SearchCriteria;
import com.aldelio.cc.client.model.AdditionalSearchCondition;
import com.aldelio.cc.client.util.ToastHelper;

class SearchButtonClickListener implements View.OnClickListener {
  final KeywordSearchFragment owner;

  SearchButtonClickListener(KeywordSearchFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    SpannableStringBuilder builder = (SpannableStringBuilder) owner.keywordView.getText();
    owner.keyword = builder.toString();

    // E.g. empty text with condition NONE only warns; empty text with any other condition still
    // searches, with an empty keyword.
    if (org.apache.commons.lang3.StringUtils.isEmpty(owner.keyword) && owner.searchCondition == AdditionalSearchCondition.NONE) {
      ToastHelper.showWarnToast(owner.getActivity(), R.string.book_search_no_keyword);
    } else {
      InputMethodManager inputManager = (InputMethodManager)
          owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      inputManager.hideSoftInputFromWindow(owner.keywordView.getWindowToken(), 0);

      // With no listener, or one already collected, the click only hides the keyboard and stores
      // the keyword.
      if (owner.listener != null) {
        KeywordSearchFragment.SearchListener searchListener = owner.listener.get();
        if (searchListener != null) {
          SearchCriteria criteria = new SearchCriteria();
          criteria.keyword = owner.keyword;
          criteria.condition = owner.searchCondition;
          searchListener.onSearch(owner, criteria);
        }
      }
    }
  }
}
