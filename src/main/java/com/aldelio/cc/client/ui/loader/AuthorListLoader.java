/*
 * Fetches the full author list from AuthorApi on the loader's background thread, and BaseLoader
 * keeps that result and delivers it while the loader is started.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.api.AuthorApi;
import com.aldelio.cc.client.model.Author;

import java.util.List;

public class AuthorListLoader extends BaseLoader<List<Author>> {

  public AuthorListLoader(Context context) {
    super(context);
  }

  @Override
  public List<Author> loadInBackground() {
    return this.load();
  }

  public List<Author> load() {
    return AuthorApi.listAuthors();
  }

}
