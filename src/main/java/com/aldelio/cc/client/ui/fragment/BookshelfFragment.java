/*
 * Shows the series of one bookshelf as a grid of square covers and lets the user edit a series
 * through a long-press command menu. onCreateView builds the grid with a progress view in front of
 * it. onActivityCreated reads the bookshelf ID, attaches SeriesGridAdapter and starts loader 0,
 * and showSeries puts that loader's result into the adapter. Long presses open a SelectListDialog
 * whose command ids come back to onItemSelected, which either opens an author, publisher, tag or
 * download dialog or runs a completion or read task through a factory and
 * AsyncTaskUtils.executeWithRetry; the three Selected callbacks then start the matching set task
 * for dialog choices. One SeriesCoverLoader created in onCreate serves the adapter, which pauses
 * it while the grid scrolls.
 */
package com.aldelio.cc.client.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.api.SeriesApi;
import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.model.BookshelfID;
import com.aldelio.cc.client.model.CoverImageSize;
import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.Publisher;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.ui.adapter.ArrayListAdapter;
import com.aldelio.cc.client.ui.adapter.ScrollStateListener;
import com.aldelio.cc.client.ui.component.ShelvesGridView;
import com.aldelio.cc.client.ui.dialog.AuthorDialog;
import com.aldelio.cc.client.ui.dialog.PublisherSelectedListener;
import com.aldelio.cc.client.ui.dialog.TagsSelectedListener;
import com.aldelio.cc.client.ui.dialog.DownloadDialog;
import com.aldelio.cc.client.ui.dialog.PublisherSearchDialog;
import com.aldelio.cc.client.ui.dialog.SelectListDialog;
import com.aldelio.cc.client.ui.dialog.SelectListDialog.ListItem;
import com.aldelio.cc.client.ui.dialog.SelectListDialog.SelectListener;
import com.aldelio.cc.client.ui.dialog.SeriesTagDialog;
import com.aldelio.cc.client.ui.dialog.AuthorsSelectedListener;
import com.aldelio.cc.client.ui.loader.BookshelfSeriesLoader;
import com.aldelio.cc.client.ui.loader.LoadResult;
import com.aldelio.cc.client.ui.loader.SeriesCoverLoader;
import com.aldelio.cc.client.util.AsyncTaskUtils;
import com.aldelio.cc.client.util.BookIconResolver;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 書棚表示用のFragment
 * 
 */
public class BookshelfFragment extends Fragment implements LoaderCallbacks<LoadResult<List<Series>>>, OnItemClickListener, OnItemLongClickListener, PublisherSelectedListener,
    TagsSelectedListener, AuthorsSelectedListener, SelectListener 
{
    /**
     * Bundle key for the bookshelf ID, prefixed with the class name. Both newInstance's arguments
     * and onSaveInstanceState use it, so onActivityCreated reads the ID with one key from
     * whichever bundle it gets.
     */
    private static final String BOOKSHELF_ID_KEY = BookshelfFragment.class.getName() + ".BookshelfID";

    /** 選択コンテンツへのコールバックで使用するリスナー */
    protected WeakReference<ContentSelectListener> listener;
    
    /** 書棚ID */
    private BookshelfID bookshelfId;

    /** Gridビュー */
    private ShelvesGridView gridView;

    /** Gridデータ用のアダプタ */
    private SeriesGridAdapter seriesAdapter;

    /** 画像ロード用Loader */
    private SeriesCoverLoader imageLoader;

    /** プログレス表示用コントロール */
    private View progressContainer;

    /** Gridデータ表示用コントロール */
    private View gridContainer;

    /**
     * 作品表示用のGridアダプタ
     */
    public class SeriesGridAdapter extends ArrayListAdapter<Series>
    {
        /** ビューをインフレートするためのインフレーター */
        private final LayoutInflater inflater;
        
        /**
         * The same SeriesCoverLoader the fragment created in onCreate, so the cache removal in
         * refreshSeries acts on the loader that getView uses.
         */
        private SeriesCoverLoader imageLoader;
        /**
         * Asked on every getView call whether the grid is scrolling, which sets the loader's
         * paused flag.
         */
        private ScrollStateListener scrollListener;

        @SuppressWarnings("unchecked")
        public SeriesGridAdapter(Context context, ScrollStateListener gridScrollListener, SeriesCoverLoader imageLoader)
        {
            super(context, R.layout.bookshelf_item);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.imageLoader = imageLoader;
            this.scrollListener = gridScrollListener;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            GridItemHolder holder;
            // A null convertView means there is no recycled cell, so a new one is inflated, sized
            // and given a holder. Otherwise the holder kept in its tag is reused and the
            // findViewById lookups are skipped.
            if (convertView == null)
            {
                // Inflated against the parent but not attached, so the view gets layout params
                // from the grid that the next lines can resize in place.
                convertView = this.inflater.inflate(R.layout.bookshelf_item, parent, false);
                holder = new GridItemHolder();

                // Cell edge in pixels: a 96.0 base scaled by the cover size setting, then passed
                // through dpToPx. It is set as both width and height, so cells are square and
                // match the row height and column width that onCreateView sets on the grid.
                int coverWidthButtom = ComicCafeApplication
                        .dpToPx(((CoverImageSize) AppSettings.getInstance().getValue(PreferenceKey.COVER_IMAGE_SIZE)).scale(96.0F));
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                params.width = coverWidthButtom;
                params.height = coverWidthButtom;
                convertView.setLayoutParams(params);

                holder.titleView  = (TextView)  convertView.findViewById(R.id.row_title);
                holder.coverView  = (ImageView) convertView.findViewById(R.id.row_cover_image);
                convertView.setTag(holder);
            } else
            {
                holder = (GridItemHolder) convertView.getTag();
            }

            // Row data is bound on every call, whether the cell is new or recycled.
            Series item = getItem(position);

            // Updated on each bind because a recycled cell may have shown a different row before.
            holder.position = position;
            holder.titleView.setText(item.getCaption());
            // The book icon replaces whatever image a recycled cell last showed before loadCover
            // is called for this item; it is the same icon that onCreate sets as the loader's
            // placeholder.
            holder.coverView.setImageResource(BookIconResolver.getBookIconRes());
            this.imageLoader.loadCover(item, holder.coverView);
            
            // The paused flag follows isScrolling() as read at the latest bind, so it is
            // re-evaluated each time a cell is drawn.
            if (scrollListener.isScrolling())
                this.imageLoader.setPaused(true);
            else
                this.imageLoader.setPaused(false);
            
            return convertView;
        }
        
        /**
         * Swaps an item found by getPosition for a newer copy, as SetCompletedTask delivers after
         * a server update. A negative index leaves the list unchanged. The cached cover for the
         * series ID is dropped so the next getView loads it again, and removing then inserting at
         * the old index keeps the item's place in the grid. The caller must call
         * notifyDataSetChanged afterwards.
         */
        public void refreshSeries(Series newItem)
        {
            int itemIndex = getPosition(newItem);
            if (itemIndex >= 0)
            {
                this.imageLoader.removeFromCache(newItem.getId());
                remove(newItem);
                insert(newItem, itemIndex);
            }
        }
    }

    /**
     * Views of one grid cell, looked up once when the cell is inflated and kept in the view's tag
     * for reuse.
     */
    static class GridItemHolder
    {
        int position;
        TextView titleView;
        ImageView coverView;
    }

    /**
     * Creates the fragment with its bookshelf ID in the arguments bundle. The listener is set
     * directly on the instance and is not stored in the bundle, so a fragment recreated by the
     * system reports to its parent fragment instead.
     */
    public static BookshelfFragment newInstance(BookshelfID bookshelfId, ContentSelectListener listener)
    {
        BookshelfFragment instance = new BookshelfFragment();
        
        Bundle bundle = new Bundle();
        bundle.putSerializable(BOOKSHELF_ID_KEY, bookshelfId);
        instance.setListener(listener);
        instance.setArguments(bundle);
        
        return instance;
    }

    /**
     * Only a weak reference is held, so this fragment does not keep the listener alive. Once the
     * listener is collected, get() returns null and taps are ignored.
     */
    public void setListener(ContentSelectListener listener)
    {
        this.listener = new WeakReference<ContentSelectListener>(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created before onActivityCreated builds the adapter that receives it, and kept for the
        // fragment's lifetime.
        this.imageLoader = new SeriesCoverLoader(getActivity());
        this.imageLoader.setPlaceholder(BookIconResolver.getBookIconRes());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Saved state wins over the arguments: after recreation the ID comes from
        // onSaveInstanceState, and on first creation from the newInstance bundle.
        if (savedInstanceState == null)
            savedInstanceState = getArguments();
        if (savedInstanceState != null)
            this.bookshelfId = (BookshelfID) savedInstanceState.getSerializable(BOOKSHELF_ID_KEY);
        
        // gridView is already set, because onCreateView runs before onActivityCreated, and the
        // ScrollStateListener is built on that grid.
        this.seriesAdapter = new SeriesGridAdapter(getActivity(), new ScrollStateListener(this.gridView), this.imageLoader);
        this.gridView.setAdapter(this.seriesAdapter);

        // onCreateLoader ignores the bundle and reads bookshelfId, so the ID must be set before
        // this call. If the LoaderManager still holds a loader with id 0, initLoader reuses it and
        // delivers its last result instead of loading again.
        getLoaderManager().initLoader(0, savedInstanceState, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Kept for recreation; onActivityCreated prefers it over the arguments.
        outState.putSerializable(BOOKSHELF_ID_KEY, this.bookshelfId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        this.gridView = (ShelvesGridView) v.findViewById(R.id.grid_shelves);
        this.gridView.setOnItemClickListener(this);
        this.gridView.setOnItemLongClickListener(this);
        
        // The same pixel size as each cell in getView, so the grid's rows and columns fit the
        // square cells.
        int coverWidthBase = ComicCafeApplication.dpToPx(((CoverImageSize) AppSettings.getInstance().getValue(PreferenceKey.COVER_IMAGE_SIZE)).scale(96.0F));
        this.gridView.setRowHeight(coverWidthBase);
        this.gridView.setColumnWidth(coverWidthBase);
        
        this.progressContainer = v.findViewById(R.id.container_progress);
        this.gridContainer = v.findViewById(R.id.container_grid);
        // The progress view stays in front until showSeries gets the first load result.
        this.progressContainer.setVisibility(View.VISIBLE);
        this.gridContainer.setVisibility(View.GONE);
        return v;
    }

    @Override
    public Loader<LoadResult<List<Series>>> onCreateLoader(int id, Bundle args)
    {
        return new BookshelfSeriesLoader(getActivity(), this.bookshelfId);
    }

    @Override
    public void onLoadFinished(Loader<LoadResult<List<Series>>> loader, LoadResult<List<Series>> result)
    {
        showSeries(loader, result);
    }

    public void showSeries(Loader<LoadResult<List<Series>>> loader, LoadResult<List<Series>> result)
    {
        // Both branches hide the progress view and reveal the grid. On failure the adapter keeps
        // the items it already had, and the loader's error message appears as a toast.
        if (result.isSuccess())
        {
            // replaceItems swaps the whole list for the loaded series.
            this.seriesAdapter.replaceItems(result.getValue());
            this.progressContainer.setVisibility(View.GONE);
            this.gridContainer.setVisibility(View.VISIBLE);
        } else {
            this.progressContainer.setVisibility(View.GONE);
            this.gridContainer.setVisibility(View.VISIBLE);
            ToastHelper.showErrorTextToast(getActivity(), result.getErrorMessage());
        }
    }

    @Override
    public void onLoaderReset(Loader<LoadResult<List<Series>>> loader)
    {
        // Guards against a reset arriving while seriesAdapter is still null.
        if (this.seriesAdapter != null)
            this.seriesAdapter.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The series at the tapped position, taken from the grid's adapter.
        Series contents = (Series) parent.getItemAtPosition(position);

        // listener is only set through newInstance or setListener. A fragment the system recreated
        // has neither, so the parent fragment that set it is asked instead.
        ContentSelectListener callbackListener = this.listener != null ? this.listener.get() : (ContentSelectListener) getParentFragment();
        // Nothing is reported when neither listener source yields an object or there is no series
        // at that position.
        if (callbackListener != null && contents != null)
            callbackListener.onContentSelected(this, contents);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The long-pressed series is attached to every menu item as its target, so onItemSelected
        // gets it back from the dialog.
        Series series = (Series) this.gridView.getItemAtPosition(position);
        
        // Command ids 1 to 8 must match the cases in onItemSelected.
        ArrayList<ListItem> values = new ArrayList<ListItem>();
        values.add(new ListItem(R.string.context_menu_set_author,   R.drawable.context_menu_set_author,   1, series));
        values.add(new ListItem(R.string.context_menu_set_publisher,R.drawable.context_menu_set_publisher,2, series));
        values.add(new ListItem(R.string.context_menu_set_tag,      R.drawable.context_menu_set_tag,      3, series));

        // Only one completion command is offered: 5 (set uncompleted) for a series already marked
        // complete, 4 (set completed) otherwise.
        if (series.isCompletion())
            values.add(new ListItem(R.string.context_menu_set_uncompleted, R.drawable.context_menu_set_uncompleted, 5, series));
        else
            values.add(new ListItem(R.string.context_menu_set_completed, R.drawable.context_menu_set_completed, 4, series));
        
        values.add(new ListItem(R.string.context_menu_set_read,     R.drawable.context_menu_set_read,     6, series));
        values.add(new ListItem(R.string.context_menu_set_unread,   R.drawable.context_menu_set_unread,   7, series));

        values.add(new ListItem(R.string.context_menu_download,     R.drawable.context_menu_download,     8, series));
        
        SelectListDialog dialog = SelectListDialog.newInstance(values, this);
        dialog.show(getFragmentManager(), "contextMenu");

        // Returning true consumes the long press, so onItemClick is not also fired.
        return true;
    }

    @Override
    public void onItemSelected(int commandId, Object target)
    {
        // target is the Series attached in onItemLongClick. Ids outside 1 to 8 match no case and
        // do nothing.
        Series series = (Series) target;
        switch (commandId)
        {
            case 1: // 著者を設定
                // Cases 1 to 3 pass this fragment as the dialog's listener, so choices come back
                // through onAuthorsSelected, onPublisherSelected or onTagsSelected with the series
                // ID as target.
                AuthorDialog authorSearchDialog = AuthorDialog.newInstance(series.getId(), this);
                authorSearchDialog.show(getFragmentManager(), "author");
                break;
            case 2: // 出版社を設定
                PublisherSearchDialog publisherSearchDialog = PublisherSearchDialog.newInstance(series.getId(), this);
                publisherSearchDialog.show(getFragmentManager(), "publisher");
                break;
            case 3: //タグを設定
                SeriesTagDialog tagSearchDialog = SeriesTagDialog.newInstance(series.getId(), this);
                tagSearchDialog.show(getFragmentManager(), "tag");
                break;
            case 4: // 完結にする
                // Each factory builds a new inner task bound to this fragment whenever its
                // create() is called. Cases 4 and 5 share SetCompletedTask with flag true or
                // false, and cases 6 and 7 share SetReadTask.
                AsyncTaskUtils.executeWithRetry(new SetCompletedTaskFactory(this, series));
                break;
            case 5: // 未完結にする
                AsyncTaskUtils.executeWithRetry(new SetUncompletedTaskFactory(this, series));
                break;
            case 6: // 既読にする
                AsyncTaskUtils.executeWithRetry(new SetReadTaskFactory(this, series));
                break;
            case 7: // 未読にする
                AsyncTaskUtils.executeWithRetry(new SetUnreadTaskFactory(this, series));
                break;
            case 8: // ダウンロード
                DownloadDialog downloadDialog = DownloadDialog.newInstance(series.getId(), null);
                downloadDialog.show(getFragmentManager(), "download");
                break;
        }
    }
    
    /**
     * Marks a series complete or not on the server off the main thread, then puts the refreshed
     * series back into the grid on success. It is an inner class so it can reach this fragment's
     * seriesAdapter and activity, which is why the factories create it with owner.new.
     */
    class SetCompletedTask extends AsyncTask<Void, Void, Series>
    {
        private final SeriesID seriesId;
        private final boolean completed;
        
        SetCompletedTask(SeriesID seriesId, boolean completed)
        {
            this.seriesId   = seriesId;
            this.completed = completed;
        }

        @Override
        protected Series doInBackground(Void... params)
        {
            // null means failure: it stays null when setCompletion returns false or any exception
            // is thrown, and onCompletionUpdated then shows the failure toast.
            Series result = null;
            try {
                // The series is read again only after a successful update, so the grid gets the
                // server's current copy rather than a locally edited one.
                if (SeriesApi.setCompletion(this.seriesId, this.completed))
                    result = SeriesApi.getSeries(this.seriesId);
            } catch (Exception e)
            {
                // The exception is only logged; the user sees the failure toast.
                DebugLog.error("error occurred while executing AsyncTask.", e);
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(Series result)
        {
            // onPostExecute runs on the main thread, so the toast and the adapter changes happen
            // there.
            onCompletionUpdated(result);
        }
        
        protected void onCompletionUpdated(Series newSeries)
        {
            if (newSeries != null)
            {
                // The toast text follows the completed flag: set_completed or set_uncompleted on
                // success, and the matching failed_ string otherwise.
                if (this.completed)
                    ToastHelper.showDoneToast(getActivity(), R.string.series_list_toast_set_completed);
                else
                    ToastHelper.showDoneToast(getActivity(), R.string.series_list_toast_set_uncompleted);
                // refreshSeries swaps the entry and drops its cached cover, and
                // notifyDataSetChanged then redraws the grid.
                seriesAdapter.refreshSeries(newSeries);
                seriesAdapter.notifyDataSetChanged();
            } else {
                if (this.completed)
                    ToastHelper.showErrorToast(getActivity(), R.string.series_list_toast_failed_to_set_completed);
                else
                    ToastHelper.showErrorToast(getActivity(), R.string.series_list_toast_failed_to_set_uncompleted);
            }
        }
    };
    
    /**
     * Marks a series read or unread on the server, then fetches it again; a non-null result
     * selects the success toast and null selects the error toast.
     */
    class SetReadTask extends AsyncTask<Void, Void, Series>
    {
        private final SeriesID seriesId;
        private final boolean read;
        
        SetReadTask(SeriesID seriesId, boolean read)
        {
            this.seriesId = seriesId;
            this.read     = read;
        }

        @Override
        protected Series doInBackground(Void... params)
        {
            // Same failure rule as SetCompletedTask: false from setRead or any exception leaves
            // null.
            Series result = null;
            try {
                if (SeriesApi.setRead(this.seriesId, this.read))
                    result = SeriesApi.getSeries(this.seriesId);
            } catch (Exception e)
            {
                DebugLog.error("error occurred while executing AsyncTask.", e);
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(Series result)
        {
            onReadUpdated(result);
        }
        
        protected void onReadUpdated(Series newSeries)
        {
            if (newSeries != null)
            {
                if (this.read)
                    ToastHelper.showDoneToast(getActivity(), R.string.series_list_toast_set_read);
                else
                    ToastHelper.showDoneToast(getActivity(), R.string.series_list_toast_set_unread);
            } else {
                if (this.read)
                    ToastHelper.showErrorToast(getActivity(), R.string.series_list_toast_failed_to_set_read);
                else
                    ToastHelper.showErrorToast(getActivity(), R.string.series_list_toast_failed_to_set_unread);
            }
        }
    };

    @Override
    public void onAuthorsSelected(Fragment dialog, ID target, List<Author> values)
    {
        // The selected authors become the execute parameters of the SetAuthorTask that the factory
        // creates for target.
        AsyncTaskUtils.executeWithRetry(new AuthorTaskFactory(this, target), values);
    }
    
    @Override
    public void onPublisherSelected(Fragment dialog, ID target, Publisher publisher)
    {
        // The publisher is passed as the single execute parameter of the task the factory creates.
        AsyncTaskUtils.executeWithRetry(new PublisherTaskFactory(this, target), publisher);
    }
    
    @Override
    public void onTagsSelected(Fragment dialog, ID target, List<Tag> tags)
    {
        // The list is copied into an array because AsyncTask.execute takes its parameters as
        // varargs of Tag.
        AsyncTaskUtils.executeWithRetry(new TagTaskFactory(this, target), tags.toArray(new Tag[tags.size()]));
    }
};
