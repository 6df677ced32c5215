/*
 * Loads a list for one series on a background thread: either the books of that series or the
 * series in the same category. The preferBooks flag, set at construction, picks between them, and
 * both results share the Content element type.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.api.CategoryApi;
import com.aldelio.cc.client.api.SeriesApi;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.SeriesID;

import java.util.List;

public class ContentListLoader extends BaseLoader<List<? extends Content>> {

  private final SeriesID seriesId;

  /**
   * This flag is fixed for each loader, so making the other choice needs a new loader instance.
   */
  private final boolean preferBooks;

  public ContentListLoader(Context context, SeriesID seriesId, boolean preferBooks) {
    super(context);
    this.seriesId = seriesId;
    this.preferBooks = preferBooks;
  }

  @Override
  public List<? extends Content> loadInBackground() {
    return this.load();
  }

  public List<? extends Content> load() {
    // When preferBooks is true this lists the books of the series, otherwise same-category series.
    return preferBooks ? SeriesApi.listBooksBySeries(this.seriesId)
      : CategoryApi.listSameCategorySeries(this.seriesId);
  }
}
