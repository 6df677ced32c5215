/*
 * Lists browsable Content of mixed kinds, such as series, categories, bookshelves, books, authors,
 * publishers and tags. Each row shows a caption, an icon for its kind and an optional count on the
 * right. Series rows are resized from the cover-size setting, and when covers are enabled they get
 * cover images from the SeriesCoverLoader, which is paused while the shared ScrollStateListener
 * reports scrolling. Series rows use their own view type so that their enlarged size stays among
 * series rows. The showCounts flag, set when items are replaced, decides whether the count column
 * is shown at all.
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
import com.aldelio.cc.client.model.ContentType;
import com.aldelio.cc.client.model.CoverImageSize;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.ui.loader.SeriesCoverLoader;
import com.aldelio.cc.client.util.BookIconResolver;

import java.util.List;

/**
 * @see android.widget.ArrayAdapter
 */
public class ContentListAdapter extends ArrayListAdapter<Content>
{
  protected final LayoutInflater inflater;
  /**
   * Decides whether the right-hand text view is visible in every row; either replaceItems sets it
   * and getView reads it.
   */
  protected boolean showCounts;
  
  private SeriesCoverLoader coverLoader;
  private ScrollStateListener scrollListener;

  /**
   * コンストラクタ
   */
  public ContentListAdapter(Context context, ScrollStateListener scrollListener, SeriesCoverLoader coverLoader)
  {
    super(context, R.layout.image_list_item);
    
    // get the layout inflater service
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    this.coverLoader = coverLoader;
    this.scrollListener = scrollListener;
  }

  /**
   * replace all items
   * @param items
   */
  @Override
  public void replaceItems(List<? extends Content> items)
  {
    this.clear();
    
    // On null or empty input the list is only cleared, and showCounts keeps its previous value.
    if(items != null && items.size() > 0){
      // Only the first item decides: a list that starts with a book hides counts for all rows, and
      // anything else shows them, even if later items are books.
      if(items.get(0).getId().getContentType() == ContentType.BOOK){
        this.showCounts = false;
      } else {
        this.showCounts = true;
      }
      this.appendItems(items);
    }
  }
  
  /**
   * Lets the caller set showCounts directly instead of inferring it from the first item.
   */
  public void replaceItems(List<? extends Content> items, boolean showCounts) {
    this.clear();
    
    this.showCounts = showCounts;
    this.appendItems(items);
  }
  
  public void updateSeries(Series series) {
  	// A negative index means the series is not in the list, and nothing changes.
  	int index = this.getPosition(series);
  	if (index >= 0){
  		// The cached cover is dropped so that a later load does not take the old image from the
  		// cache, and reinserting the series at its old index keeps its place in the list.
  		this.coverLoader.removeFromCache(series.getId());
  		this.remove(series);
  		this.insert(series, index);
  	}
  }
  
  /**
   * 表示する行を返す
   * @return 表示する行
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view;
    ViewHolders.ItemHolder holder;

    if (convertView == null)
    {
      // inflate item layout
      view = inflater.inflate(R.layout.image_list_item, parent, false);
      holder = new ViewHolders.ItemHolder();

      // set views to holder
      holder.textView = (TextView) view.findViewById(R.id.row_text);
      holder.iconView = (ImageView) view.findViewById(R.id.row_icon);
      holder.arrowView = (TextView) view.findViewById(R.id.text_row_arrow);
      
      // set holder to view
      view.setTag(holder);
    }
    else
    {
      // acquire holder from view
      view = convertView;
      holder = (ViewHolders.ItemHolder) view.getTag();
    }

    // get data from data list
    Content data = this.getItem(position);

    // set data to holder
    holder.position = position;
    // Rows are recycled only within their view type, so the size and font changes for series rows
    // never reach rows of other content types.
    holder.textView.setText(data.getCaption());

    switch (data.getId().getContentType())
    {
      case SERIES_CONTAINER:
      case SERIES:
      {
        CoverImageSize coverImageSize = (CoverImageSize) AppSettings.getInstance().getValue(PreferenceKey.COVER_IMAGE_SIZE);
        // Row height is 70 dp scaled by the chosen cover size, then converted to pixels.
        int coverImageHeight = ComicCafeApplication.dpToPx(coverImageSize.scale(70.0f));
        
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = coverImageHeight;
        view.setLayoutParams(layoutParams);
        
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, coverImageSize.scaleFont(12));
        holder.arrowView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, coverImageSize.scaleFont(10));
        
        if (AppSettings.getInstance().getBoolean(PreferenceKey.SHOW_COVER_IMAGE))
        {
          Series series = (Series)data;
          // The series icon is set before the cover load, so a recycled row drops the previous
          // row's image at once.
          holder.iconView.setImageResource(BookIconResolver.getSeriesIconRes());

          coverLoader.loadCover(series, holder.iconView);

          // After the load is queued, loading is paused while scrolling; the listener's refresh on
          // idle reruns getView and resumes it.
          if (scrollListener.isScrolling())
          {
            coverLoader.setPaused(true);
          }
          else
          {
            coverLoader.setPaused(false);
          }
        }
        else
        {
          holder.iconView.setImageResource(BookIconResolver.getSeriesIconRes());
        }
        break;
      }
      case CATEGORY:
      {
        holder.iconView.setImageResource(R.drawable.list_folder);
        break;
      }
      case BOOKSHELF:
      {
        holder.iconView.setImageResource(R.drawable.list_bookshelf);
        break;
      }
      case BOOK:
      case BOOKMARK:
      case READ_HISTORY:
      {
        holder.iconView.setImageResource(BookIconResolver.getBookIconRes());
        break;
      }
      case AUTHOR:
      {
        holder.iconView.setImageResource(R.drawable.list_author);
        break;
      }
      case PUBLISHER:
      {
        holder.iconView.setImageResource(R.drawable.list_publisher);
        break;
      }
      case TAG:
      {
        holder.iconView.setImageResource(R.drawable.list_tag);
        break;
      }
      default:
      {
        break;
      }
    }

    // if its a series, appends count of containing books
    if (this.showCounts)
    {
      holder.arrowView.setVisibility(View.VISIBLE);
      
      // Only series kinds carry a count; other rows keep the arrow view visible but blank.
      if (data.getId().getContentType() == ContentType.SERIES || data.getId().getContentType() == ContentType.SERIES_CONTAINER)
      {
        String countText;
        Series series = (Series)data;
        if (data.getId().getContentType() == ContentType.SERIES)
        {
          // A zero count gives empty text rather than "0", while 5 books show "5"; for a
          // SERIES_CONTAINER the count is the size of its book list instead.
          if (series.getBookCount() != 0){ 
            countText = String.valueOf(series.getBookCount());
          } else {
            countText = "";
          }
        }
        else
        {
          if (data.getId().getContentType() == ContentType.SERIES_CONTAINER && series.getBooks().size() != 0){
            countText = String.valueOf(series.getBooks().size());
          } else {
            countText = "";
          }
        }

        holder.arrowView.setText(countText);
      }
      else
      {
        holder.arrowView.setText("");
      }
    }
    else
    {
      // Invisible keeps the space that the arrow view takes in the layout.
      holder.arrowView.setVisibility(View.INVISIBLE);
    }

    return view;
  }

  @Override
  public int getViewTypeCount()
  {
    // Two types, matching the 0 and 1 returned by getItemViewType; the list keeps a separate pool
    // of recycled rows for each.
    return 2;
  }

  @Override
  public int getItemViewType(int position)
  {
    // Series rows use type 1, with their enlarged height and fonts, and everything else type 0.
    ContentType type = this.getItem(position).getId().getContentType();
    return (type == ContentType.SERIES || type == ContentType.SERIES_CONTAINER) ? 1 : 0;
  }
}
