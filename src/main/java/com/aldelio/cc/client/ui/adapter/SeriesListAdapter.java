/*
 * Shows series as single-line rows with a caption and a cover icon, reusing recycled views through
 * a view holder. The row height and font sizes are scaled by the COVER_IMAGE_SIZE setting when a
 * row is inflated. When SHOW_COVER_IMAGE is on, the SeriesCoverLoader loads each series' cover and
 * is paused while the ScrollStateListener reports scrolling.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.CoverImageSize;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.ui.loader.SeriesCoverLoader;
import com.aldelio.cc.client.util.BookIconResolver;

public class SeriesListAdapter extends ArrayListAdapter<Content>
{
  private final LayoutInflater    inflater;

  /**
   * Shared cover loader. Each bind requests a cover from it and updates its paused state.
   */
  private SeriesCoverLoader       seriesLoader;
  private ScrollStateListener     scrollListener;

  public SeriesListAdapter(Context context, ScrollStateListener scrollListener, SeriesCoverLoader seriesLoader)
  {
    super(context, R.layout.image_list_item);
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.seriesLoader = seriesLoader;
    this.scrollListener = scrollListener;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View rowView = convertView;

    // reuse views
    final ViewHolders.ItemHolder holder;
    if (rowView == null)
    {
      rowView = this.inflater.inflate(R.layout.image_list_item, parent, false);

      holder = new ViewHolders.ItemHolder();

      // The size setting is read only at inflation, so recycled rows keep their original height
      // and font sizes after the setting changes.
      final CoverImageSize size = AppSettings.getInstance().getValue(PreferenceKey.COVER_IMAGE_SIZE);
      {
        // The row height is a 70 dp base scaled by the cover size and converted to pixels.
        final int elmHeightPx = ComicCafeApplication.dpToPx(size.scale(70.0F));
        ViewGroup.LayoutParams slp = rowView.getLayoutParams();
        slp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        slp.height = elmHeightPx;
        rowView.setLayoutParams(slp);
      }

      holder.textView = (TextView) rowView.findViewById(R.id.row_text);
      // The caption uses a scaled 12 dp font and the arrow text a scaled 10 dp font, even though
      // this adapter keeps the arrow hidden.
      holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.scaleFont(12.0F));
      holder.iconView = (ImageView) rowView.findViewById(R.id.row_icon);
      holder.arrowView = (TextView) rowView.findViewById(R.id.text_row_arrow);
      holder.arrowView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.scaleFont(10.0F));

      rowView.setTag(holder);
    }
    else
    {
      holder = (ViewHolders.ItemHolder) rowView.getTag();
    }

    // Although the list holds Content, every item must be a Series. Any other subtype would fail
    // this cast.
    Series series = (Series) this.getItem(position);

    holder.position = position;
    holder.textView.setText(series.getCaption());
    // Unlike the mixed book and series list, these rows show no book count.
    holder.arrowView.setVisibility(View.INVISIBLE);

    if (AppSettings.getInstance().getBoolean(PreferenceKey.SHOW_COVER_IMAGE))
    {
      // The placeholder is set first so the cover of a recycled row's earlier series is not shown
      // while the new one loads.
      holder.iconView.setImageResource(BookIconResolver.getSeriesIconRes());
      this.seriesLoader.loadCover(series, holder.iconView);
      // Loading is paused while scrolling, and each bind sets the state again.
      if (this.scrollListener.isScrolling())
        this.seriesLoader.setPaused(true);
      else
        this.seriesLoader.setPaused(false);
    }
    else
    {
      holder.iconView.setImageResource(BookIconResolver.getSeriesIconRes());
    }

    return rowView;
  }
}
