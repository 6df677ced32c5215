/*
 * Keeps the owning fragment's searchCondition in step with the spinner, so the search button and
 * saved state read the latest choice.
 */
package com.aldelio.cc.client.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.aldelio.cc.client.model.AdditionalSearchCondition;

class SearchConditionSelectedListener implements AdapterView.OnItemSelectedListener {
  final KeywordSearchFragment owner;

  SearchConditionSelectedListener(KeywordSearchFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View convertView, int position, long id) {
    owner.searchCondition = (AdditionalSearchCondition) parent.getItemAtPosition(position);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
