/*
 * Lists bookshelves sorted by display order, then by name, and routes taps, long presses and menu
 * actions. BookshelfLoader, under loader id 0, supplies the list; it is started in
 * onActivityCreated and restarted on every onResume, and showBookshelves fills the adapter and
 * reveals the list. A tap hands the item as Content to the weakly held ContentSelectListener. A
 * long press opens a SelectListDialog whose commands come back to onItemSelected, which either
 * opens BookshelfWizardActivity to edit the shelf or runs DeleteBookshelfTask. The options menu
 * starts the wizard, the viewer or preferences, or shows an information dialog.
 */
package com.aldelio.cc.client.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.api.BookshelfApi;
import com.aldelio.cc.client.model.Bookshelf;
import com.aldelio.cc.client.model.BookshelfID;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.ui.activity.AppPreferenceActivity;
import com.aldelio.cc.client.ui.activity.BookshelfWizardActivity;
import com.aldelio.cc.client.ui.activity.ViewerActivity;
import com.aldelio.cc.client.ui.adapter.BookshelfAdapter;
import com.aldelio.cc.client.ui.dialog.AppInformationDialogFragment;
import com.aldelio.cc.client.ui.dialog.SelectListDialog;
import com.aldelio.cc.client.ui.dialog.SelectListDialog.ListItem;
import com.aldelio.cc.client.ui.dialog.SelectListDialog.SelectListener;
import com.aldelio.cc.client.ui.loader.BookshelfLoader;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 書棚選択リストを表示するFragment
 * 
 */
public class BookshelfListFragment extends ListFragment implements LoaderCallbacks<List<Bookshelf>>, OnItemLongClickListener, SelectListener
{
    /** 書棚用のアダプタ */
    private BookshelfAdapter bookshelfAdapter;

    /**
     * Weak, so this fragment does not keep the listener alive; it is set only through setListener.
     */
    private WeakReference<ContentSelectListener> listener;

    /** 書棚削除用のタスク */
    private class DeleteBookshelfTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * The shelf to delete on the server, which is also the item removed from the adapter on
         * success.
         */
        private final Bookshelf bookshelf;

        private DeleteBookshelfTask(Bookshelf bookshelf)
        {
            this.bookshelf = bookshelf;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            return deleteBookshelf(params);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            onBookshelfDeleted(result);
        }

        protected Boolean deleteBookshelf(Void... params)
        {
            // Stays false unless the server call reports success.
            Boolean result = false;

            try {
                // Without a connection no delete is attempted: login() is called and false is
                // returned, so onBookshelfDeleted shows the failure toast.
                if (ServerConnectionManager.getInstance().isConnected())
                    result = BookshelfApi.deleteBookshelf(ServerConnectionManager.getInstance().getSessionId(), (BookshelfID) this.bookshelf.getId());
                else {
                    ServerConnectionManager.getInstance().login();
                }
            } catch (Exception e)
            {
                // Any exception counts as failure.
                DebugLog.error("error occurred while executing AsyncTask.", e);
                result = false;
            }

            return result;
        }

        protected void onBookshelfDeleted(Boolean result)
        {
            // Runs on the main thread via onPostExecute. getListAdapter returns the
            // BookshelfAdapter set in onActivityCreated, and the shelf is removed from it directly
            // without reloading the list.
            if (result)
            {
                BookshelfAdapter adapter = (BookshelfAdapter) getListAdapter();
                adapter.remove(this.bookshelf);
                adapter.notifyDataSetChanged();
            } else {
                ToastHelper.showErrorToast(getActivity(), R.string.bookshelf_list_toast_failed_to_delete);
            }
        }
    };

    /**
     * Returns this so the call can be chained after construction.
     */
    public BookshelfListFragment setListener(ContentSelectListener listener)
    {
        this.listener = new WeakReference<ContentSelectListener>(listener);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setEmptyText(ComicCafeApplication.getResourceString(R.string.ui_common_empty_list));

        this.bookshelfAdapter = new BookshelfAdapter(getActivity());
        setListAdapter(this.bookshelfAdapter);
        // load中は表示しない
        setListShown(false);
        // Long presses are handled by onItemLongClick below, while short taps go to
        // onListItemClick.
        getListView().setOnItemLongClickListener(this);

        // onCreateLoader ignores this bundle, because BookshelfLoader is built from the activity
        // alone.
        getLoaderManager().initLoader(0, savedInstanceState, this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads every time the fragment resumes, including on return from the wizard, viewer or
        // preferences activities started here; on the first resume this follows the initLoader
        // call.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Items already in the menu are removed before bookshelf_list_menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.bookshelf_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
            case R.id.menu_add_bookshelf:
                startActivity(new Intent(getActivity(), BookshelfWizardActivity.class));
                result = true;
                break;
            case R.id.menu_read_last_book:
                // Without a connection the viewer is not opened: a connection is started and the
                // superclass's result is returned instead of true.
                if (!ServerConnectionManager.getInstance().isConnected())
                {
                    ServerConnectionManager.getInstance().connect(getActivity(), false);
                    result = super.onOptionsItemSelected(item);
                } else {
                    startActivity(new Intent(getActivity(), ViewerActivity.class));
                    result = true;
                }
                break;
            case R.id.menu_preferences:
                startActivity(new Intent(getActivity(), AppPreferenceActivity.class));
                result = true;
                break;
            case R.id.menu_info:
                AppInformationDialogFragment dialog = new AppInformationDialogFragment();
                dialog.show(getFragmentManager(), "info");
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // List items are handed on as Content.
        Content content = (Content) l.getItemAtPosition(position);
        // Unlike BookshelfFragment there is no parent fallback: with no listener set, or one
        // already collected, the tap goes no further.
        if (this.listener != null)
        {
            ContentSelectListener callBackListener = this.listener.get();
            if (callBackListener != null)
                callBackListener.onContentSelected(this, content);
        }
    }

    @Override
    public Loader<List<Bookshelf>> onCreateLoader(int id, Bundle args)
    {
        return new BookshelfLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Bookshelf>> loader, List<Bookshelf> data)
    {
        showBookshelves(loader, data);
    }

    public void showBookshelves(Loader<List<Bookshelf>> loader, List<Bookshelf> data)
    {
        // The adapter's contents are replaced, then sorted in place by BookshelfOrderComparator.
        this.bookshelfAdapter.replaceItems(data);
        this.bookshelfAdapter.sort(new BookshelfOrderComparator(this));
        // The list animates in only while the fragment is resumed; otherwise it appears at once.
        if (isResumed())
        {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Bookshelf>> loader)
    {
        // Guards against a reset arriving while bookshelfAdapter is still null.
        if (this.bookshelfAdapter != null)
            this.bookshelfAdapter.clear();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        ArrayList<ListItem> values = new ArrayList<ListItem>();
        // Both entries carry the long-pressed Bookshelf as target; ids 1 (edit) and 2 (delete)
        // match the cases in onItemSelected.
        values.add(new ListItem(R.string.ui_common_edit, R.drawable.context_menu_edit, 1, getListView().getItemAtPosition(position)));
        values.add(new ListItem(R.string.ui_common_delete, R.drawable.context_menu_delete, 2, getListView().getItemAtPosition(position)));
        SelectListDialog dialog = SelectListDialog.newInstance(values, this);
        dialog.show(getFragmentManager(), "contextMenu");
        // Returning true consumes the long press, so onListItemClick is not also called.
        return true;
    }

    @Override
    public void onItemSelected(int commandId, Object target)
    {
        Bookshelf bookshelf = (Bookshelf) target;
        switch (commandId)
        {
            case 1: // 編集
                Intent intent = new Intent(getActivity(), BookshelfWizardActivity.class);
                // The wizard gets the shelf under BOOKSHELF_JSON_EXTRA, while the add action in
                // the menu opens the same activity with no extra.
                intent.putExtra(BookshelfWizardActivity.BOOKSHELF_JSON_EXTRA, bookshelf);
                startActivity(intent);
                break;
            case 2: // 削除
                // A new task per delete, because an AsyncTask runs only once; its result arrives
                // in onBookshelfDeleted.
                new DeleteBookshelfTask(bookshelf).execute();
                break;
        }
    }
}
