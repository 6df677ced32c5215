package com.aldelio.cc.client.ui.adapter;

import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Collection of view holders.
 */
public class ViewHolders {
	/**
	 * View holder
	 */
	public static class ItemHolder {

        /** Position index */
        int position;

        /** Text view */
        TextView textView;

        /** Icon image */
        ImageView iconView;

        /** Arrow icon */
        TextView arrowView;

    }

    /**
     * Checkable Holder
     */
    public static class CheckableHolder {

        /** Text view */
        CheckedTextView checkText;

        /** Icon image */
        ImageView iconView;

    }

    /**
     * Radio button Holder
     */
    public static class RadioHolder {

        /** Position index */
        int position;

        /** Text view */
        TextView textView;

        /** Icon image */
        ImageView iconView;

        /** Radio Button */
        RadioButton radioButton;

    }

    /**
     * Icon and text holder
     */
    public static class IconTextHolder {
        /**
         * Unlike the other holders this one has a page number field, set by BookPageAdapter.
         */
        ImageView iconView;
        TextView textView;
        int pageNo;
    }

    /**
     * Title Holder
     */
    public static class TitleHolder {

        /** Title View */
        TextView titleView;

        /** Subtitle View */
        TextView subtitleView;

        /** Icon image */
        ImageView iconView;

    }

    /**
     * Book Holder
     */
    public static class BookHolder {

        /** Position index */
        int position;

        /** Title View */
        TextView titleView;

        /** Date view */
        TextView dateView;

        /** Book size view */
        TextView sizeView;

        /** The total number of pages */
        TextView pagesView;

        /** Thumbnail image */
        ImageView thumbnailView;

    }

    /**
     * Download Holder
     */
    public static class DownloadHolder {

        /** Title View */
        TextView titleView;

        /** Subtitle View */
        TextView subtitleView;

        /** Detail View */
        TextView detailView;

        /** Progress percent view */
        TextView percentView;

        /** Download status view */
        TextView statusView;

        /** Thumbnail image */
        ImageView thumbnailView;

        /**
         * Progress of the download row; unlike the other fields it has no doc comment.
         */
        ProgressBar progressBar;

    }

    /**
     * Multi-line Holder
     */
    public static class MultiLineHolder {

        /** Top text view */
        TextView topText;

        /** Bottom text view */
        TextView bottomText;

        /** Icon image */
        ImageView iconView;

    }

    /**
     * Shelf Holder
     */
    public static class ShelfHolder {

        /** Container view */
        LinearLayout container;

        /** Title View */
        TextView titleView;

        /** Subtitle View */
        TextView subtitleView;

        /** Icon image */
        ImageView iconView;

        /** Second icon */
        ImageView secondIconView;

        /** Position index */
        int position;
    }
}
