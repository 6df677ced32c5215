/*
 * Binds Book items to checkable rows inflated from image_checkbox_list_item, each showing the
 * book's caption and an icon chosen by its type. getView reuses a recycled row through the holder
 * stored as its tag, or inflates a new row and tags it. replaceItems swaps the whole list by
 * clearing it before appending the new items.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.util.MimeTypes;

import java.util.List;

/**
 * @see android.widget.ArrayAdapter
 */
public class BookListAdapter extends ArrayListAdapter<Book>
{
  private final LayoutInflater inflater;

  /**
   * コンストラクタ
   */
  public BookListAdapter(Context context)
  {
    super(context, R.layout.image_checkbox_list_item);

    // get the layout inflater service
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * 表示アイテムを設定します
   * @param items 表示アイテムのリスト
   */
  @Override
  public void replaceItems(List<? extends Book> items)
  {
    // Clearing first makes this a full replacement rather than an append, so books from an earlier
    // load never remain.
    this.clear();
    this.appendItems(items);
  }

  /**
   * 表示する行を返す
   * @return 表示する行
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view;
    ViewHolders.CheckableHolder holder;

    if (convertView == null)
    {
      // inflate item layout
      view = inflater.inflate(R.layout.image_checkbox_list_item, parent, false);
      holder = new ViewHolders.CheckableHolder();

      // set view to holder
      holder.checkText = (CheckedTextView) view.findViewById(R.id.row_text);
      holder.iconView = (ImageView) view.findViewById(R.id.row_icon);
      
      // set holder to view
      view.setTag(holder);
    }
    else
    {
      // acquire holder from view
      view = convertView;
      // Recycled rows carry a CheckableHolder because this method tags every row it inflates with
      // one.
      holder = (ViewHolders.CheckableHolder) view.getTag();
    }

    // get data from data list
    Book data = this.getItem(position);
    holder.checkText.setText(data.getCaption());
    
    // PDFs get a fixed icon; any other book's icon is looked up from its format string through
    // MimeTypes.
    if (data.isPDF())
    {
      holder.iconView.setImageResource(R.drawable.list_mime_pdf);
    }
    else
    {
      holder.iconView.setImageResource(MimeTypes.getIconForExtension(data.getFormat()));
    }
    
    return view;
  }
}
