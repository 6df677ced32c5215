/*
 * Hosts the search flow in a navigation container: it starts with a keyword search fragment, swaps
 * in series results on a search, and swaps in a book list when a series or series container is
 * picked, adding each step to the child back stack. It listens to both the keyword fragment and
 * the content lists it creates. Searches and selections first check the server connection; when
 * offline they only start connecting, so the user has to repeat the action. It also handles the
 * options menu for reading the last book, preferences and app information.
 */
package com.aldelio.cc.client.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.api.SeriesApi.SearchCriteria;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.ContentType;
import com.aldelio.cc.client.model.SeriesContainerID;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.ui.activity.AppPreferenceActivity;
import com.aldelio.cc.client.ui.activity.ViewerActivity;
import com.aldelio.cc.client.ui.dialog.AppInformationDialogFragment;
import com.aldelio.cc.client.util.DebugLog;

import java.util.ArrayList;

public class SearchMainFragment extends BaseNavigationFragment implements
    KeywordSearchFragment.SearchListener, ContentSelectListener {

  @Override
  protected Fragment createFragment() {
    // The first child is wired back to this fragment so its searches reach onSearch.
    KeywordSearchFragment fragment = new KeywordSearchFragment();
    fragment.setListener(this);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Retaining the instance keeps this fragment object across activity recreation, such as a
    // rotation.
    setRetainInstance(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first drops menu items added earlier, so only main_menu's items show.
    menu.clear();
    inflater.inflate(R.menu.main_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean processed = true;
    // Every menu choice hides the keyboard first, so it does not stay over the next screen or
    // dialog.
    this.hideKeyboard();
    switch (item.getItemId()) {
      case R.id.menu_read_last_book:
        if (ServerConnectionManager.getInstance().isConnected()) {
          // Opens the viewer with no book id; this happens only when connected.
          Intent intent = new Intent(getActivity(), ViewerActivity.class);
          startActivity(intent);
        } else {
          ServerConnectionManager.getInstance().connect(getActivity(), false);
          // When offline the item is also passed to the superclass, whose result is what this
          // method returns.
          processed = super.onOptionsItemSelected(item);
        }
        break;
      case R.id.menu_preferences:
        Intent intent = new Intent(getActivity(), AppPreferenceActivity.class);
        startActivity(intent);
        break;
      case R.id.menu_info:
        AppInformationDialogFragment dialogFragment = new AppInformationDialogFragment();
        dialogFragment.show(getFragmentManager(), "info");
        break;
      default:
        processed = super.onOptionsItemSelected(item);
        break;
    }

    return processed;
  }

  @Override
  public void onSearch(Fragment fragment, SearchCriteria criteria) {
    if (!ServerConnectionManager.getInstance().isConnected()) {
      ServerConnectionManager.getInstance().connect(getActivity(), false);
    } else {
      SeriesSearchFragment searchFragment = new SeriesSearchFragment();
      searchFragment.setListener(this);

      Bundle args = new Bundle();
      // The whole criteria object goes into the arguments; SeriesSearchFragment reads it back
      // under this key in onCreate.
      args.putSerializable(SeriesSearchFragment.SEARCH_CONDITION_KEY, criteria);
      searchFragment.setArguments(args);

      FragmentManager fragmentManager = getChildFragmentManager();
      // Replacing and adding to the back stack lets Back return to the previous screen.
      fragmentManager.beginTransaction()
          .replace(R.id.root_fragment, searchFragment)
          .addToBackStack(null)
          .commit();
    }
  }

  @Override
  public void onContentSelected(Fragment fragment, Content content) {
    if (!ServerConnectionManager.getInstance().isConnected()) {
      ServerConnectionManager.getInstance().connect(getActivity(), false);
    } else {
      FragmentManager fragmentManager = getChildFragmentManager();
      // Books open the viewer with their id; series and series containers push a book list into
      // this container.
      switch (content.getId().getContentType()) {
        case BOOK:
          Intent intent = new Intent(getActivity(), ViewerActivity.class);
          intent.putExtra(ViewerActivity.EXTRA_BOOK_ID, content.getId());
          startActivity(intent);
          break;
        case SERIES:
        case SERIES_CONTAINER:
          BookListFragment bookListFragment;
          if (content.getId().getContentType() == ContentType.SERIES) {
            // A single series is passed by its id; a container passes its list of books, cast to
            // ArrayList.
            bookListFragment = BookListFragment.newInstance((SeriesID) content.getId(), SearchMainFragment.this);
          } else {
            bookListFragment = BookListFragment.newInstance(
                (ArrayList) ((SeriesContainerID) content.getId()).getBooks(), SearchMainFragment.this);
          }

          fragmentManager.beginTransaction()
              .replace(R.id.root_fragment, bookListFragment)
              .addToBackStack(null)
              .commit();
          break;
        default:
          DebugLog.error("detect unexpected ContentType -- " + content.getId().getContentType());
          // Any other content type is logged and ends the call with an exception.
          throw new IllegalStateException();
      }
    }
  }

  private void hideKeyboard() {
    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // getCurrentFocus is null when no view has focus; then there is no window token to hide the
    // keyboard from.
    if (getActivity().getCurrentFocus() != null) {
      inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }
  }
}
