package com.aldelio.cc.client.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.ui.loader.ReferencedTagsLoader;

import java.util.List;

/**
 * Lists the tags in use, for browsing by tag.
 */
public class TagSearchFragment extends BaseContentListFragment<Tag> {
  /**
   * The id and args are not used. The base list shows whatever this loader returns.
   */
  @Override
  public Loader<List<Tag>> onCreateLoader(int id, Bundle args) {
    return new ReferencedTagsLoader(getActivity());
  }
}
