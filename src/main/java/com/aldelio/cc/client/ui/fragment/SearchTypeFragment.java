/*
 * Shows the fixed list of SearchType entries through MenuAdapter and reports the tapped entry to a
 * listener. Each enum constant supplies its own text, icon and arrow flag, and the constant order
 * sets the row order. The listener is held weakly, so if it is unset or has been collected, taps
 * are ignored.
 */
package com.aldelio.cc.client.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ui.adapter.MenuAdapter;
import com.aldelio.cc.client.ui.adapter.MenuEntry;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class SearchTypeFragment extends ListFragment
{
  /**
   * A weak reference keeps this fragment from holding the listener alive.
   */
  private WeakReference<OnSearchTypeListener> listener;

  public interface OnSearchTypeListener
  {
    void onSearchTypeSelected(Fragment fragment, SearchType searchType);
  }

  public enum SearchType implements MenuEntry
  {
    /**
     * Row order follows the order of these constants; every entry passes true, so all rows show an
     * arrow.
     */
    BOOKSHELF(R.string.book_search_list_text_bookshelf, R.drawable.list_bookshelf_search, true),
    CATEGORY(R.string.book_search_list_text_category, R.drawable.list_category_search, true),
    AUTHOR(R.string.book_search_list_text_author, R.drawable.list_author_search, true),
    PUBLISHER(R.string.book_search_list_text_publisher, R.drawable.list_publisher_search, true),
    TAG(R.string.book_search_list_text_tag, R.drawable.list_tag_search, true),
    BOOKMARK(R.string.book_search_list_text_bookmark, R.drawable.list_bookmark_search, true),
    HISTORY(R.string.book_search_list_text_history, R.drawable.list_history_search, true),
    RECENTLY(R.string.book_search_list_text_recently, R.drawable.list_recently_search, true),
    RANDOM(R.string.book_search_list_text_random, R.drawable.list_open_random_book, true);

    private final int textId;
    private final int iconId;
    private final boolean showArrow;

    /**
     * The hasChild argument is stored as showArrow.
     */
    private SearchType(int textId, int iconId, boolean hasChild)
    {
      this.textId = textId;
      this.iconId = iconId;
      this.showArrow = hasChild;
    }

    @Override
    public int getTextId()
    {
      return textId;
    }

    @Override
    public int getIconId()
    {
      return iconId;
    }

    @Override
    public boolean isShowArrow()
    {
      return showArrow;
    }
  }

  public SearchTypeFragment setListener(OnSearchTypeListener listener)
  {
    this.listener = new WeakReference<>(listener);
    return this;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // The adapter rows are the SearchType constants themselves, which onListItemClick casts back.
    this.setListAdapter(new MenuAdapter(this.getActivity(), R.layout.image_list_item, Arrays.asList(SearchType.values())));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Only delegates to ListFragment, which supplies the default list layout.
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id)
  {
    super.onListItemClick(l, v, position, id);
    SearchType searchType = (SearchType) l.getItemAtPosition(position);
    // The tap is dropped when no listener was set or the listener has been collected.
    if (listener != null)
    {
      OnSearchTypeListener selectListener = listener.get();
      if (selectListener != null)
      {
        selectListener.onSearchTypeSelected(this, searchType);
      }
    }
  }
}
