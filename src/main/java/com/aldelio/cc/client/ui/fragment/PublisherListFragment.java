/*
 * Lists publishers by giving the shared content list fragment a PublisherLoader; loading, display
 * and tap handling all come from BaseContentListFragment.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.aldelio.cc.client.model.Publisher;
import com.aldelio.cc.client.ui.loader.PublisherLoader;

import java.util.List;

public class PublisherListFragment extends BaseContentListFragment<Publisher> {
  @Override
  public Loader<List<Publisher>> onCreateLoader(int id, Bundle args) {
    return new PublisherLoader(getActivity());
  }
}
