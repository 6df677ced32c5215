/*
 * Root navigation fragment that starts with the SearchTypeFragment menu and swaps deeper screens
 * into R.id.root_fragment through its child fragment manager, pushing each one onto the back
 * stack. A search-type choice opens the matching list fragment, with this fragment as listener, so
 * later picks arrive at onContentSelected. That method routes content by its type, either to
 * another list fragment or to ViewerActivity. When the server is not connected, both handlers only
 * start a connection and do nothing else, so the user has to choose again.
 */
package com.aldelio.cc.client.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.model.Bookmark;
import com.aldelio.cc.client.model.BookshelfID;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.ContentType;
import com.aldelio.cc.client.model.ReadingHistory;
import com.aldelio.cc.client.model.SeriesContainerID;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.ui.activity.AppPreferenceActivity;
import com.aldelio.cc.client.ui.activity.ViewerActivity;
import com.aldelio.cc.client.ui.dialog.AppInformationDialogFragment;
import com.aldelio.cc.client.util.AsyncTaskUtils;

import java.util.ArrayList;

public class MainFragment extends BaseNavigationFragment implements SearchTypeFragment.OnSearchTypeListener, ContentSelectListener
{

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu is never called for this fragment.
    this.setHasOptionsMenu(true);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Keeps this instance across configuration changes instead of recreating it.
    this.setRetainInstance(true);
  }

  @Override
  protected Fragment createFragment()
  {
    // The first child is the search-type menu, with this fragment as its listener so taps reach
    // onSearchTypeSelected.
    SearchTypeFragment listFragment = new SearchTypeFragment();
    listFragment.setListener(this);
    return listFragment;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    // Starts from an empty menu so only main_menu items are shown.
    menu.clear();
    inflater.inflate(R.menu.main_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    final boolean ret;
    
    // Runs for every menu item, before the switch.
    hideKeyboard();

    switch (item.getItemId())
    {
    case R.id.menu_preferences:
    {
      startActivity(new Intent(this.getActivity(), AppPreferenceActivity.class));
      ret = true;
      break;
    }
    case R.id.menu_read_last_book:
    {
      // When offline, only a connection attempt is made and super's result is returned; the viewer
      // is not opened.
      if (ServerConnectionManager.getInstance().isConnected() == false)
      {
        ServerConnectionManager.getInstance()
            .connect(this.getActivity(), false);
        ret = super.onOptionsItemSelected(item);
      }
      else
      {
        // No book id or page extra is set on this intent.
        startActivity(new Intent(this.getActivity(), ViewerActivity.class));
        ret = true;
      }
      break;
    }
    case R.id.menu_info:
    {
      new AppInformationDialogFragment().show(this.getFragmentManager(), "info");
      ret = true;
      break;
    }
    default:
    {
      ret = super.onOptionsItemSelected(item);
      break;
    }
    }
    return ret;
  }

  @Override
  public void onSearchTypeSelected(Fragment fragment, SearchTypeFragment.SearchType searchType)
  {
    // Offline selections only trigger a connection attempt; the chosen screen is not opened.
    if (ServerConnectionManager.getInstance().isConnected() == false)
    {
      ServerConnectionManager.getInstance().connect(this.getActivity(), false);
    }
    else
    {
      ListFragment childFragment = null;
      // Every SearchType value has a case and RANDOM returns early, so childFragment is non-null
      // when the transaction below runs.
      switch (searchType)
      {
      case BOOKSHELF:
      {
        childFragment = new BookshelfListFragment();
        ((BookshelfListFragment) childFragment).setListener(this);
        break;
      }
      case CATEGORY:
      {
        // Built without a content id, unlike the ChildContentListFragment created in
        // onContentSelected.
        childFragment = ChildContentListFragment.newInstance(this);
        break;
      }
      case AUTHOR:
      {
        childFragment = new AuthorListFragment();
        ((AuthorListFragment) childFragment).setListener(this);
        break;
      }
      case PUBLISHER:
      {
        childFragment = new PublisherListFragment();
        ((PublisherListFragment) childFragment).setListener(this);
        break;
      }
      case TAG:
      {
        childFragment = new TagSearchFragment();
        ((TagSearchFragment) childFragment).setListener(this);
        break;
      }
      case BOOKMARK:
      {
        childFragment = new BookmarkListFragment();
        ((BookmarkListFragment) childFragment).setListener(this);
        break;
      }
      case HISTORY:
      {
        childFragment = new ReadingHistoryListFragment();
        ((ReadingHistoryListFragment) childFragment).setListener(this);
        break;
      }
      case RECENTLY:
      {
        childFragment = new ContentListFragment();
        ((ContentListFragment) childFragment).setListener(this);
        break;
      }
      case RANDOM:
      {
        // RANDOM opens the viewer directly with ViewerActivity.SENTINEL_BOOK_ID and returns, so no
        // fragment transaction happens.
        Intent intent = new Intent(this.getActivity(), ViewerActivity.class);
        intent.putExtra(ViewerActivity.EXTRA_BOOK_ID, ViewerActivity.SENTINEL_BOOK_ID);
        startActivity(intent);
        return;
      }
      }

      // Replacing inside the child manager and adding to the back stack lets Back return to the
      // previous screen.
      this.getChildFragmentManager().beginTransaction()
          .replace(R.id.root_fragment, childFragment)
          .addToBackStack(null)
          .commit();
    }
  }

  @Override
  public void onContentSelected(Fragment fragment, Content content)
  {
    if (ServerConnectionManager.getInstance().isConnected() == false)
    {
      ServerConnectionManager.getInstance().connect(this.getActivity(), false);
    }
    else
    {
      FragmentManager fragmentManager = this.getChildFragmentManager();

      // Routes by the content id's type; any type without a case here is ignored.
      switch (content.getId().getContentType())
      {
      case CATEGORY:
      case AUTHOR:
      case PUBLISHER:
      case TAG:
      {
        ChildContentListFragment childFragment = ChildContentListFragment.newInstance(content.getId(), this);
        fragmentManager.beginTransaction().replace(R.id.root_fragment, childFragment).addToBackStack(null).commit();
        break;
      }
      case SERIES:
      case SERIES_CONTAINER:
      {
        BookListFragment childFragment = null;
        // SERIES loads by series id, while SERIES_CONTAINER passes its book list cast to
        // ArrayList, so getBooks must return an ArrayList or this throws ClassCastException.
        if (content.getId().getContentType() == ContentType.SERIES)
        {
          childFragment = BookListFragment.newInstance((SeriesID) content.getId(), this);
        }
        else
        {
          childFragment = BookListFragment.newInstance((ArrayList) ((SeriesContainerID) content.getId()).getBooks(), this);
        }
        fragmentManager.beginTransaction().replace(R.id.root_fragment, childFragment).addToBackStack(null).commit();
        break;
      }
      case BOOK:
      {
        Intent intent = new Intent(this.getActivity(), ViewerActivity.class);
        intent.putExtra(ViewerActivity.EXTRA_BOOK_ID, content.getId());
        startActivity(intent);
        break;
      }
      case BOOKMARK:
      {
        // When auto-delete is on, the bookmark is deleted on a separate thread while the viewer
        // starts; nothing waits for the delete to finish.
        if (AppSettings.getInstance().getBoolean(PreferenceKey.BOOKMARK_AUTO_DELETE))
        {
          AsyncTaskUtils.startThread(new BookmarkDeleteTask(this, content));
        }

        Intent intent = new Intent(this.getActivity(), ViewerActivity.class);
        // Opens the bookmarked book at its saved page number.
        intent.putExtra(ViewerActivity.EXTRA_BOOK_ID, ((Bookmark) content).getBookId());
        intent.putExtra(ViewerActivity.EXTRA_PAGE_NO, ((Bookmark) content).getPageNo().getPage());
        startActivity(intent);
        break;
      }
      case BOOKSHELF:
      {
        BookshelfFragment childFragment = BookshelfFragment.newInstance((BookshelfID) content.getId(), this);
        childFragment.setListener(this);
        fragmentManager.beginTransaction().replace(R.id.root_fragment, childFragment).addToBackStack(null).commit();
        break;
      }
      case READ_HISTORY:
      {
        // Same as the bookmark case but nothing is deleted.
        Intent intent = new Intent(this.getActivity(), ViewerActivity.class);
        intent.putExtra(ViewerActivity.EXTRA_BOOK_ID, ((ReadingHistory) content).getBookId());
        intent.putExtra(ViewerActivity.EXTRA_PAGE_NO, ((ReadingHistory) content).getPageNo().getPage());
        startActivity(intent);
        break;
      }
      }
    }
  }

  private void hideKeyboard()
  {
    final InputMethodManager inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    // With no focused view there is no window token, so nothing is hidden.
    if (this.getActivity().getCurrentFocus() != null)
    {
      inputMethodManager.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), 0);
    }
  }
}
