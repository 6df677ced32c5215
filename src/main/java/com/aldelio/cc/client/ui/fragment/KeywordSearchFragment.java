/*
 * Shows a single-line keyword box, a search button and a spinner of extra search conditions, and
 * hands the chosen criteria to a weakly held listener. The click, editor-action and spinner
 * listeners are separate classes that read and write this fragment's package-private fields: the
 * spinner sets searchCondition, and the button copies the typed text into keyword before calling
 * onSearch. onCreate restores keyword and condition from saved state, or failing that from the
 * arguments, before onCreateView puts them into the views. onSaveInstanceState writes them back
 * under the same two keys.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.api.SeriesApi.SearchCriteria;
import com.aldelio.cc.client.model.AdditionalSearchCondition;
import com.aldelio.cc.client.ui.adapter.MenuAdapter;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class KeywordSearchFragment extends Fragment {

  public interface SearchListener {
    void onSearch(Fragment fragment, SearchCriteria criteria);
  }

  /**
   * Prefixing with the class name keeps these keys distinct from other entries in the same Bundle.
   */
  public static final String KEYWORD_KEY = KeywordSearchFragment.class.getName() + ".Keyword";

  public static final String SEARCH_CONDITION_KEY = KeywordSearchFragment.class.getName() + ".SearchCondition";

  TextView keywordView;

  ImageButton searchButton;

  private Spinner conditionSpinner;

  /**
   * Text the button last took from the box, or the restored value; null until one of those sets
   * it.
   */
  String keyword;

  WeakReference<SearchListener> listener;

  /**
   * Defaults to NONE; an empty keyword together with NONE makes the search button warn instead of
   * searching.
   */
  AdditionalSearchCondition searchCondition = AdditionalSearchCondition.NONE;

  public KeywordSearchFragment setListener(SearchListener searchListener) {
    this.listener = new WeakReference<>(searchListener);
    return this;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Saved state wins over the arguments, so a recreated fragment keeps the user's latest values
    // rather than the ones it was created with.
    Bundle restoreData = savedInstanceState != null ? savedInstanceState : getArguments();
    if (restoreData != null) {
      if (restoreData.containsKey(KEYWORD_KEY)) {
        this.keyword = restoreData.getString(KEYWORD_KEY);
      }
      if (restoreData.containsKey(SEARCH_CONDITION_KEY)) {
        // A key that is absent leaves the default in place: keyword null, condition NONE.
        this.searchCondition = (AdditionalSearchCondition) restoreData.getSerializable(SEARCH_CONDITION_KEY);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_keyword_search, container, false);

    keywordView = (TextView) root.findViewById(R.id.text_keyword);

    searchButton = (ImageButton) root.findViewById(R.id.button_search);
    searchButton.setOnClickListener(new SearchButtonClickListener(this));

    // Single-line mode makes Enter an editor action rather than a newline, so the editor-action
    // listener can start the search.
    keywordView.setSingleLine();
    keywordView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    keywordView.setOnEditorActionListener(new KeywordEditorActionListener(this));

    if (keyword != null) {
      keywordView.setText(keyword);
    }

    conditionSpinner = (Spinner) root.findViewById(R.id.spinner_search_condition);
    conditionSpinner.setOnItemSelectedListener(new SearchConditionSelectedListener(this));

    // The spinner lists every AdditionalSearchCondition value, so the selection listener can cast
    // each item straight back to the enum.
    MenuAdapter adapter = new MenuAdapter(
        getActivity(), R.layout.image_spinner_item, Arrays.asList(AdditionalSearchCondition.values()));
    conditionSpinner.setAdapter(adapter);
    // The list is in declaration order, so the restored condition sits at its ordinal.
    conditionSpinner.setSelection(searchCondition.ordinal());

    return root;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (this.keyword != null) {
      outState.putString(KEYWORD_KEY, this.keyword);
    }
    // NONE is not written; on restore the missing key falls back to the NONE default, which gives
    // the same value.
    if (this.searchCondition != AdditionalSearchCondition.NONE) {
      outState.putSerializable(SEARCH_CONDITION_KEY, this.searchCondition);
    }
  }
}
