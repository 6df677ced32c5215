/*
 * Shows Bookmark entries in image_list_item rows: the caption, a hidden arrow, and in the icon
 * slot either a generic book icon or the cover of the bookmarked book. Row height follows the
 * COVER_IMAGE_SIZE preference and is applied only when a row is first inflated, while the width
 * wraps its content. Cover loading works in three steps: set a placeholder, load the cover by the
 * bookmark's book id, then pause or resume the loader according to the scroll listener.
 */
package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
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
import com.aldelio.cc.client.model.Bookmark;
import com.aldelio.cc.client.model.CoverImageSize;
import com.aldelio.cc.client.ui.adapter.ViewHolders.ItemHolder;
import com.aldelio.cc.client.ui.loader.BookCoverLoader;
import com.aldelio.cc.client.util.BookIconResolver;

/**
 * The Class BookmarkAdapter.
 */
public class BookmarkAdapter extends ArrayListAdapter<Bookmark> {

    /**
     * Instantiates a new bookmark adapter.
     *
     * @param context the context
     * @param scrollListener the scroll state listener
     * @param coverLoader the cover loader
     */
    public BookmarkAdapter(Context context, ScrollStateListener scrollListener, BookCoverLoader coverLoader) {
        super(context, R.layout.image_list_item);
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
        ItemHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.image_list_item, parent, false);

            holder = new ItemHolder();

            // Height is the 70 dp base scaled by the cover size and converted to pixels; recycled
            // rows keep the height they were inflated with.
            final CoverImageSize imageSize = (CoverImageSize) AppSettings.getInstance().getValue(PreferenceKey.COVER_IMAGE_SIZE);
            final int imageHeightPx = ComicCafeApplication.dpToPx(imageSize.scale(70.0F));

            LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = imageHeightPx;
            view.setLayoutParams(layoutParams);

            holder.textView = (TextView) view.findViewById(R.id.row_text);
            holder.iconView = (ImageView) view.findViewById(R.id.row_icon);
            holder.arrowView = (TextView) view.findViewById(R.id.text_row_arrow);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }

        Bookmark bookmark = getItem(position);
        holder.position = position;
        holder.textView.setText(bookmark.getCaption());
        holder.arrowView.setVisibility(View.INVISIBLE);


        // The placeholder goes in before the load so a recycled row does not go on showing the
        // previous bookmark's cover.
        if (AppSettings.getInstance().getBoolean(PreferenceKey.SHOW_COVER_IMAGE)) {
            holder.iconView.setImageResource(BookIconResolver.getBookIconRes());
            // The bookmark's book id, not an id of the bookmark itself, selects the cover.
            coverLoader.loadCover(bookmark.getBookId(), holder.iconView);
            // The pause state follows the scroll listener at every bind, so binds during a scroll
            // pause the loader and later binds restart it.
            if (this.scrollListener.isScrolling()) {
                coverLoader.setPaused(true);
            } else {
                coverLoader.setPaused(false);
            }
        } else {
            holder.iconView.setImageResource(BookIconResolver.getBookIconRes());
        }

        return view;
    }

}
