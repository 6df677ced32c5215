/*
 * Shows reading history entries as single rows with their caption, reusing recycled views through
 * a view holder. The row height is scaled by the COVER_IMAGE_SIZE setting when a row is inflated.
 * When SHOW_COVER_IMAGE is on, the BookCoverLoader fetches each entry's cover by book id and is
 * paused while the ScrollStateListener reports scrolling. The arrow area is always hidden.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.CoverImageSize;
import com.aldelio.cc.client.model.ReadingHistory;
import com.aldelio.cc.client.ui.loader.BookCoverLoader;
import com.aldelio.cc.client.util.BookIconResolver;

public class ReadingHistoryAdapter extends ArrayListAdapter<ReadingHistory>
{
  private final LayoutInflater inflater;

  private BookCoverLoader     coverLoader;
  private ScrollStateListener scrollListener;

  public ReadingHistoryAdapter(Context context, ScrollStateListener scrollListener, BookCoverLoader coverLoader)
  {
    super(context, R.layout.image_list_item);
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.coverLoader = coverLoader;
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

      {
        final AppSettings settings = AppSettings.getInstance();
        // The height is a 70 dp base scaled by the cover size, fixed when the row is created. The
        // width is WRAP_CONTENT, unlike the other list adapters, which use MATCH_PARENT.
        int pixcel = ComicCafeApplication
          .dpToPx(settings.<CoverImageSize> getValue(PreferenceKey.COVER_IMAGE_SIZE).scale(70.0F));
        ViewGroup.LayoutParams slp = rowView.getLayoutParams();
        slp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        slp.height = pixcel;
        rowView.setLayoutParams(slp);
      }

      holder.textView = (TextView) rowView.findViewById(R.id.row_text);
      holder.iconView = (ImageView) rowView.findViewById(R.id.row_icon);
      holder.arrowView = (TextView) rowView.findViewById(R.id.text_row_arrow);

      rowView.setTag(holder);
    }
    else
    {
      holder = (ViewHolders.ItemHolder) rowView.getTag();
    }

    ReadingHistory item = this.getItem(position);

    holder.position = position;
    holder.textView.setText(item.getCaption());
    // History rows never show the arrow. INVISIBLE keeps its space, so the caption width stays the
    // same in every row.
    holder.arrowView.setVisibility(View.INVISIBLE);

    if (AppSettings.getInstance().getBoolean(PreferenceKey.SHOW_COVER_IMAGE))
    {
      // The placeholder icon replaces whatever cover the recycled row showed before the book's
      // cover is loaded by its id.
      holder.iconView.setImageResource(BookIconResolver.getBookIconRes());
      this.coverLoader.loadCover(item.getBookId(), holder.iconView);
      // Cover loading is paused during scrolling. The state is set again on each bind, so the most
      // recent bind wins.
      if (this.scrollListener.isScrolling())
        this.coverLoader.setPaused(true);
      else
        this.coverLoader.setPaused(false);
    }
    else
    {
      holder.iconView.setImageResource(BookIconResolver.getBookIconRes());
    }

    return rowView;
  }
}
