/*
 * Shows a mixed list of Content, where books and series or series containers use different row
 * layouts and view holders. getItemViewType and getViewTypeCount keep the two kinds of recycled
 * rows apart. Row height and font sizes are scaled by the COVER_IMAGE_SIZE setting when a row is
 * inflated. Covers are requested from the shared ContentCoverLoader when SHOW_COVER_IMAGE is on,
 * and loading is paused while the ScrollStateListener reports scrolling. updateItem refreshes one
 * changed item in place.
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
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.ContentType;
import com.aldelio.cc.client.model.CoverImageSize;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.ui.loader.ContentCoverLoader;
import com.aldelio.cc.client.util.BookIconResolver;
import com.aldelio.cc.client.util.DateFormatUtil;
import com.aldelio.cc.client.util.StringUtils;

public class BookAndSeriesListAdapter extends ArrayListAdapter<Content>
{
  private final LayoutInflater  inflater;

  /**
   * Shared with the caller. Every bind asks this loader for a cover and switches its paused state.
   */
  private ContentCoverLoader     coverLoader;
  /**
   * Queried on every bind to decide whether cover loading should be paused.
   */
  private ScrollStateListener   scrollListener;

  public BookAndSeriesListAdapter(Context context, ScrollStateListener scrollListener, ContentCoverLoader coverLoader)
  {
    super(context, R.layout.image_list_item);
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.coverLoader = coverLoader;
    this.scrollListener = scrollListener;
  }

  /**
   * Refreshes a changed item at the position it already holds. When getPosition returns a negative
   * value, the item is not in the list and nothing happens.
   */
  public void updateItem(final Content content)
  {
    int pos = this.getPosition(content);

    if (pos >= 0)
    {
      // The cover is removed from the cache before remove and insert so the redraw triggered by
      // insert fetches it again.
      this.coverLoader.removeFromCache(content.getId());
      this.remove(content);
      this.insert(content, pos);
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    final Content item = this.getItem(position);
    View rowView = convertView;

    // reuse views
    final ViewHolders.ItemHolder holder;
    final ViewHolders.BookHolder bookHolder;
    // The layout and holder type are chosen from the item's content type. This only works because
    // getItemViewType hands back only rows of the matching type.
    if (rowView == null)
    {
      if (item.getContentType() == ContentType.BOOK)
      {
        rowView = this.inflater.inflate(R.layout.book_list_item, parent, false);
        holder = null;

        // The size setting is read only when a row is inflated. A recycled row keeps the height
        // and font sizes it was created with, even if the setting has changed since.
        final CoverImageSize size = AppSettings.getInstance().getValue(PreferenceKey.COVER_IMAGE_SIZE);
        {
          ViewGroup.LayoutParams layoutParams;
          
          // The row height is a 70 dp base scaled by the chosen cover size and converted to
          // pixels.
          final int previewHeightPx = ComicCafeApplication.dpToPx(size.scale(70.0F));
          layoutParams = rowView.getLayoutParams();
          layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
          layoutParams.height = previewHeightPx;
          rowView.setLayoutParams(layoutParams);
        }

        bookHolder = new ViewHolders.BookHolder();
        bookHolder.titleView = (TextView) rowView.findViewById(R.id.text_title);
        // The title uses a scaled 12 dp font, and the date, size and page lines each use a scaled
        // 8 dp font.
        bookHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.scaleFont(12.0F));
        bookHolder.dateView = (TextView) rowView.findViewById(R.id.text_creation_time);
        bookHolder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.scaleFont(8.0F));
        bookHolder.sizeView = (TextView) rowView.findViewById(R.id.text_size);
        bookHolder.sizeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.scaleFont(8.0F));
        bookHolder.pagesView = (TextView) rowView.findViewById(R.id.text_pages);
        bookHolder.pagesView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.scaleFont(8.0F));
        bookHolder.thumbnailView = (ImageView) rowView.findViewById(R.id.image_thumbnail);

        rowView.setTag(bookHolder);
      }
      else
      {
        rowView = this.inflater.inflate(R.layout.image_list_item, parent, false);
        bookHolder = null;

        final CoverImageSize size = AppSettings.getInstance().<CoverImageSize> getValue(PreferenceKey.COVER_IMAGE_SIZE);
        {
          ViewGroup.LayoutParams layoutParams;

          final int elmHeightPx = ComicCafeApplication.dpToPx(size.scale(70.0F));
          layoutParams = rowView.getLayoutParams();
          layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
          layoutParams.height = elmHeightPx;
          rowView.setLayoutParams(layoutParams);
        }

        holder = new ViewHolders.ItemHolder();

        holder.textView = (TextView) rowView.findViewById(R.id.row_text);
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.scaleFont(12.0F));
        holder.iconView = (ImageView) rowView.findViewById(R.id.row_icon);
        holder.arrowView = (TextView) rowView.findViewById(R.id.text_row_arrow);
        holder.arrowView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.scaleFont(10.0F));

        rowView.setTag(holder);
      }
    }
    else
    {
      // Casting the tag is safe only because the recycled view has the same view type as this
      // item. A row from the other kind would carry the other holder class and the cast would
      // fail.
      if (item.getContentType() == ContentType.BOOK)
      {
        bookHolder = (ViewHolders.BookHolder) rowView.getTag();
        holder = null;
      }
      else
      {
        holder = (ViewHolders.ItemHolder) rowView.getTag();
        bookHolder = null;
      }
    }

    if (item.getContentType() == ContentType.BOOK)
    {
      Book book = (Book) item;
      bookHolder.position = position;
      bookHolder.titleView.setText(book.getCaption());
      bookHolder.dateView.setText(DateFormatUtil.formatDateTime(book.getCreationTime()));
      // The format is uppercased and shown together with the size from StringUtils.formatSize in
      // one formatted string.
      bookHolder.sizeView.setText(ComicCafeApplication.getFormattedString(R.string.book_list_format_and_size, book.getFormat().toUpperCase(),
        StringUtils.formatSize(book.getSize())));
      bookHolder.pagesView.setText(ComicCafeApplication.getFormattedString(R.string.book_list_total_pages, book.getPageCount()));

      if (AppSettings.getInstance().getBoolean(PreferenceKey.SHOW_COVER_IMAGE))
      {
        // The placeholder icon is set before the loader runs, so a recycled row does not show the
        // previous item's cover while the new one loads.
        bookHolder.thumbnailView.setImageResource(BookIconResolver.getBookIconRes());
        this.coverLoader.display(book, bookHolder.thumbnailView);
        // Loading is paused while the list is scrolling. Because this runs on every bind, the last
        // row bound decides the loader's state.
        if (this.scrollListener.isScrolling())
          this.coverLoader.setPaused(true);
        else
          this.coverLoader.setPaused(false);
      }
      else
      {
        bookHolder.thumbnailView.setImageResource(BookIconResolver.getBookIconRes());
      }
    }
    else
    {
      // Every item that is not a BOOK is cast to Series.
      Series series = (Series) item;
      // Stays empty when the count is zero or the type is neither SERIES nor SERIES_CONTAINER,
      // which leaves the arrow with no number. A SERIES uses getBookCount, and a container counts
      // the books it holds.
      String countText = "";
      if (series.getContentType() == ContentType.SERIES)
      {
        if (series.getBookCount() != 0)
        {
          countText = String.valueOf(series.getBookCount());
        }
      }
      else if (series.getContentType() == ContentType.SERIES_CONTAINER)
      {
        if (series.getBooks().size() != 0)
        {
          countText = String.valueOf(series.getBooks().size());
        }
      }

      holder.position = position;
      holder.textView.setText(series.getCaption());
      holder.arrowView.setVisibility(View.VISIBLE);
      holder.arrowView.setText(countText);

      if (AppSettings.getInstance().getBoolean(PreferenceKey.SHOW_COVER_IMAGE))
      {
        holder.iconView.setImageResource(BookIconResolver.getSeriesIconRes());
        this.coverLoader.display(series, holder.iconView);
        if (this.scrollListener.isScrolling())
          this.coverLoader.setPaused(true);
        else
          this.coverLoader.setPaused(false);
      }
      else
      {
        holder.iconView.setImageResource(BookIconResolver.getSeriesIconRes());
      }
    }

    return rowView;
  }

  /**
   * There are two layouts: one for books and one for every other content type.
   */
  @Override
  public int getViewTypeCount()
  {
    return 2;
  }

  @Override
  public int getItemViewType(int position)
  {
    // BOOK maps to 1 and every other type maps to 0. The values must stay below getViewTypeCount.
    return (this.getItem(position).getContentType() == ContentType.BOOK) ? 1 : 0;
  }

}
