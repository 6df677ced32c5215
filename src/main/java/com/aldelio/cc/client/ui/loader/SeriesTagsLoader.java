/*
 * Fetches the full tag list and then the series, in that order, and returns both as a Pair with
 * the tags first.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.api.SeriesApi;
import com.aldelio.cc.client.api.TagApi;
import com.aldelio.cc.client.model.Pair;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.model.Tag;

import java.util.List;

public class SeriesTagsLoader extends BaseLoader<Pair<List<Tag>,Series>> {

  private final SeriesID seriesId;

  public SeriesTagsLoader(Context context, SeriesID seriesId) {
    super(context);
    this.seriesId = seriesId;
  }

  @Override
  public Pair<List<Tag>, Series> loadInBackground() {
    return this.load();
  }

  public Pair<List<Tag>, Series> load() {
    List<Tag> allTags = TagApi.listTags();
    // The series may come back null; it is passed on in the pair rather than checked here.
    Series series = SeriesApi.getSeries(this.seriesId);
    return new Pair<List<Tag>, Series>(allTags, series);
  }

}
