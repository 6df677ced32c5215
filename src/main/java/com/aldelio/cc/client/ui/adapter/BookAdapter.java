/*
 * Renders Book entries as list rows with title, creation time, format and size, page count and a
 * cover thumbnail. Row height and font sizes follow the COVER_IMAGE_SIZE preference, which is read
 * only when a row is first inflated. With SHOW_COVER_IMAGE on, each bind sets a placeholder, asks
 * the BookCoverLoader for the cover, and pauses or resumes the loader by scroll state. refresh
 * evicts a book's cached cover and reinserts the book at its index so its row is rebuilt.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.CoverImageSize;
import com.aldelio.cc.client.ui.adapter.ViewHolders.BookHolder;
import com.aldelio.cc.client.ui.loader.BookCoverLoader;
import com.aldelio.cc.client.util.BookIconResolver;
import com.aldelio.cc.client.util.DateFormatUtil;
import com.aldelio.cc.client.util.StringUtils;

/**
 * Adapter for book list items.
 */
public class BookAdapter extends ArrayListAdapter<Content> {

    /**
     * Instantiates a new book adapter.
     *
     * @param context the context
     * @param scrollListener the scroll state listener
     * @param coverLoader the cover loader
     */
    public BookAdapter(Context context, ScrollStateListener scrollListener, BookCoverLoader coverLoader) {
        super(context, R.layout.book_list_item);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.coverLoader = coverLoader;
        this.scrollListener = scrollListener;
    }

    /** The inflater */
    private final LayoutInflater inflater;

    /** callback to load cover images */
    private BookCoverLoader coverLoader;

    /** scroll state listener */
    private ScrollStateListener scrollListener;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BookHolder holder;

        if (view == null) {

            view = inflater.inflate(R.layout.book_list_item, parent, false);

            // Recycled rows skip this block, so a change of cover size only reaches rows inflated
            // afterwards.
            final CoverImageSize imageSize = (CoverImageSize) AppSettings.getInstance().getValue(PreferenceKey.COVER_IMAGE_SIZE);
            // The 70 dp base height is scaled by the cover size, then converted to pixels.
            final int imageHeightPx = ComicCafeApplication.dpToPx(imageSize.scale(70.0F));

            LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = imageHeightPx;
            view.setLayoutParams(layoutParams);

            holder = new BookHolder();
            holder.titleView = (TextView) view.findViewById(R.id.text_title);
            // Title text starts from 12 dp and the three detail lines from 8 dp, each scaled with
            // the same cover size.
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, imageSize.scaleFont(12.0F));
            holder.dateView = (TextView) view.findViewById(R.id.text_creation_time);
            holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, imageSize.scaleFont(8.0F));
            holder.sizeView = (TextView) view.findViewById(R.id.text_size);
            holder.sizeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, imageSize.scaleFont(8.0F));
            holder.pagesView = (TextView) view.findViewById(R.id.text_pages);
            holder.pagesView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, imageSize.scaleFont(8.0F));
            holder.thumbnailView = (ImageView) view.findViewById(R.id.image_thumbnail);
            view.setTag(holder);

        } else {
            holder = (BookHolder) view.getTag();
        }

        // Items are stored as Content, but each one must be a Book or this cast fails.
        Book book = (Book) getItem(position);
        holder.position = position;

        holder.titleView.setText(book.getCaption());
        holder.dateView.setText(DateFormatUtil.formatDateTime(book.getCreationTime()));
        // The format is upper-cased, so cbz shows as CBZ, and the size is passed to
        // StringUtils.formatSize as a long.
        holder.sizeView.setText(
                ComicCafeApplication.getFormattedString(
                        R.string.book_list_format_and_size,
                        book.getFormat().toUpperCase(),
                        StringUtils.formatSize(book.getSize().longValue())));
        holder.pagesView.setText(ComicCafeApplication.getFormattedString(R.string.book_list_total_pages, book.getPageCount()));

        if (AppSettings.getInstance().getBoolean(PreferenceKey.SHOW_COVER_IMAGE)) {
            // The placeholder comes first so a recycled row does not keep the previous book's
            // cover while this one loads.
            holder.thumbnailView.setImageResource(BookIconResolver.getBookIconRes());
            coverLoader.loadCover(book.getId(), holder.thumbnailView);
            // The pause flag is reset from the listener on every bind, so binds during a scroll
            // pause loading and later binds resume it.
            if (this.scrollListener.isScrolling()) {
                coverLoader.setPaused(true);
            } else {
                coverLoader.setPaused(false);
            }
        } else {
            holder.thumbnailView.setImageResource(BookIconResolver.getBookIconRes());
        }

        return view;
    }

    /**
     * Release
     */
    public void release() {
        // getView and refresh use both fields, so the adapter must not bind rows or refresh once
        // released.
        this.scrollListener = null;
        this.coverLoader = null;
    }

    public void refresh(Book updatedBook) {
        // getPosition gives -1 for a book not in the list, and then nothing changes.
        int position = this.getPosition(updatedBook);
        if (position >= 0) {
            // Evicting first makes the rebuilt row load a new cover instead of the cached one.
            this.coverLoader.removeFromCache(updatedBook.getId());

            this.remove(updatedBook);
            this.insert(updatedBook, position);
        }
    }
}
