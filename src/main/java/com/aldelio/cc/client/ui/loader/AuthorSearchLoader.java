/*
 * Searches authors by name through AuthorApi on a background thread, with BaseLoader keeping and
 * redelivering the last result.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;
import android.text.TextUtils;

import com.aldelio.cc.client.api.AuthorApi;
import com.aldelio.cc.client.model.Author;

import java.util.ArrayList;
import java.util.List;

public class AuthorSearchLoader extends BaseLoader<List<Author>> {

  private final String authorName;

  public AuthorSearchLoader(Context context, String authorName) {
    super(context);
    this.authorName = authorName;
  }

  @Override
  public List<Author> loadInBackground() {
    return this.load();
  }

  public List<Author> load() {
    // A null or empty name makes no request and yields a new empty list, so the result is never
    // null in that case.
    return TextUtils.isEmpty(this.authorName) ? new ArrayList<Author>() : AuthorApi.searchAuthors(this.authorName);
  }

}
