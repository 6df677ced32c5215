/*
 * Loads the tags that TagApi.listReferencedTags returns on a background thread, with BaseLoader
 * keeping and redelivering the last result.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.api.TagApi;
import com.aldelio.cc.client.model.Tag;

import java.util.List;

public class ReferencedTagsLoader extends BaseLoader<List<Tag>> {

  public ReferencedTagsLoader(Context context) {
    super(context);
  }

  @Override
  public List<Tag> loadInBackground() {
    return this.load();
  }

  public List<Tag> load() {
    return TagApi.listReferencedTags();
  }
}
