/*
 * Fetches recent books from BookApi, as many as the RECENTLY_COUNT setting allows. The setting is
 * read on each load, so a changed value applies on the next reload.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.api.BookApi;
import com.aldelio.cc.client.model.Content;

import java.util.List;

public class RecentContentLoader extends BaseLoader<List<Content>> {

  public RecentContentLoader(Context context) {
    super(context);
  }

  @Override
  public List<Content> loadInBackground() {
    return this.load();
  }

  public List<Content> load() {
    return BookApi.getRecentBooks(AppSettings.getInstance().getInt(PreferenceKey.RECENTLY_COUNT));
  }
}
