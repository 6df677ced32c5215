/*
 * Lists authors through the shared content-list fragment; the only part of its own is the
 * AuthorListLoader it creates for the hosting activity.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.ui.loader.AuthorListLoader;

import java.util.List;

public class AuthorListFragment extends BaseContentListFragment<Author> {

    @Override
    public Loader<List<Author>> onCreateLoader(int id, Bundle bundle) {
        return new AuthorListLoader(this.getActivity());
    }

}
