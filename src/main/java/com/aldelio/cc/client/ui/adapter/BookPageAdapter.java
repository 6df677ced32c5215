/*
 * Supplies a page picker in which each row is a page thumbnail above its page number, built in
 * code rather than from a layout. Rows map to page numbers in reading order, reversed when the
 * page direction setting is right-to-left, and the book's current page is shown in magenta.
 * Thumbnails come from the PagePreviewManager, which getView pauses or resumes according to the
 * shared ScrollStateListener. With no book, the adapter shows three blank rows.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.ui.loader.PagePreviewManager;
import com.aldelio.cc.client.viewer.page.PageDirection;

/**
 * ブックのページを選択するリストのアダプタです<br>
 * <br>
 * 内部的にitemId=1で動作
 */
public class BookPageAdapter extends BaseAdapter
{
  private final Context      context;
  private final Book         book;
  private final int          currentPage;
  private final int          imageWidth;
  private final int          imageHeight;
  /**
   * Both this and scrollListener are dereferenced in getView whenever book is set, so a book must
   * come with both; the short constructor passes null for all three.
   */
  private PagePreviewManager pagePreviewManager;
  private ScrollStateListener scrollListener;

  /**
   * コンストラクタ
   */
  public BookPageAdapter(Context context, int imageWidth, int imageHeight)
  {
    // Placeholder form: with a null book, getCount returns 3 and getView builds empty rows without
    // binding anything.
    this(context, null, null, null, 0, imageWidth, imageHeight);
  }

  /**
   * コンストラクタ
   */
  public BookPageAdapter(Context context, ScrollStateListener scrollStateListener, PagePreviewManager loader,
      Book book, int currentPage, int imageWidth, int imageHeight)
  {
    this.context = context;
    this.scrollListener = scrollStateListener;
    this.pagePreviewManager = loader;
    this.book = book;
    this.currentPage = currentPage;
    this.imageWidth = imageWidth;
    this.imageHeight = imageHeight;
  }

  /**
   * 表示する項目数を返します<br>
   * Bookを設定していれば、Bookのページ数を返します<br>
   * 設定していなければ、3を返します
   * 
   * @return 表示する項目数
   */
  @Override
  public int getCount()
  {
    if (this.book == null)
    {
      // Three empty rows let the list lay out before a book is available; getView skips binding
      // for them.
      return 3;
    }
    else
    {
      return this.book.getPageCount();
    }
  }

  /**
   * 指定された位置のアイテムを返します
   * 
   * @return 位置に1を加えた値
   */
  @Override
  public Object getItem(int position)
  {
    // Item and id are the 1-based position, so position 0 gives 1; they do not follow the
    // right-to-left reversal applied in getView.
    return position + 1;
  }

  /**
   * 指定された位置のアイテムIDを返します
   * 
   * @return 位置に1を加えた値
   */
  @Override
  public long getItemId(int position)
  {
    return position + 1;
  }

  /**
   * 表示する行を返す
   * 
   * @return 表示する行
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view;
    ViewHolders.IconTextHolder holder;

    if (convertView == null)
    {
      // The row is an outer LinearLayout holding a vertical, centred child with a 1 px margin on
      // each side; the image and the number stack inside that child.
      ViewGroup main = new LinearLayout(this.context);
      
      // 表示レイアウトの設定
      LinearLayout child = new LinearLayout(this.context);
      child.setOrientation(LinearLayout.VERTICAL);
      child.setGravity(Gravity.CENTER);
      main.addView(child);

      // 表示項目の設定
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
      layoutParams.setMargins(1, 1, 1, 1);
      child.setLayoutParams(layoutParams);
      
      view = main;
      holder = new ViewHolders.IconTextHolder();
      
      // The thumbnail box is fixed at the requested size, and the minimums keep it from collapsing
      // before an image arrives; CENTER_INSIDE scales the image down to fit without cropping.
      layoutParams = new LinearLayout.LayoutParams(this.imageWidth, this.imageHeight);
      holder.iconView = new ImageView(this.context);
      holder.iconView.setLayoutParams(layoutParams);
      holder.iconView.setMinimumWidth(this.imageWidth);
      holder.iconView.setMinimumHeight(this.imageHeight);
      holder.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      holder.iconView.setAdjustViewBounds(true);
      child.addView(holder.iconView);

      layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      holder.textView = new TextView(this.context);
      holder.textView.setLayoutParams(layoutParams);
      holder.textView.setGravity(Gravity.CENTER);
      holder.textView.setTextAppearance(this.context, android.R.style.TextAppearance_Medium);
      holder.textView.setTypeface(Typeface.DEFAULT_BOLD);
      child.addView(holder.textView);
      
      // viewにholderを埋め込む
      view.setTag(holder);
    }
    else
    {
      view = convertView;
      holder = (ViewHolders.IconTextHolder) view.getTag();
    }

    if (this.book != null)
    {
      if ((PageDirection) AppSettings.getInstance().getValue(PreferenceKey.PAGE_DIRECTION) == PageDirection.RIGHT_TO_LEFT)
      {
        // Right-to-left reverses the order: with 10 pages, position 0 is page 10 and position 9 is
        // page 1, while left-to-right maps position 0 to page 1.
        holder.pageNo = this.book.getPageCount() - position;
      }
      else
      {
        holder.pageNo = position + 1;
      }
      
      // pageNo is compared after the reversal, so the highlight follows the page and not the row
      // position; the colour is set in both branches because a recycled row may still carry the
      // highlight.
      if (this.currentPage == holder.pageNo)
      {
        holder.textView.setTextColor(Color.MAGENTA);
      }
      else
      {
        holder.textView.setTextColor(Color.WHITE);
      }

      // set the page number
      holder.textView.setText(String.valueOf(holder.pageNo));

      // load page image
      pagePreviewManager.loadPreview(this.book, holder.pageNo, this.imageWidth, this.imageHeight, holder.iconView);

      // pause loading while scrolling
      if (scrollListener.isScrolling())
      {
        // The preview request is queued first, and then the pause state is set from the current
        // scroll state; when scrolling stops, the listener's refresh reruns getView, which resumes
        // loading.
        pagePreviewManager.setPaused(true);
      }
      else
      {
        pagePreviewManager.setPaused(false);
      }
    }
    
    return view;
  }
}
