package com.aldelio.cc.client.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Base array list adapter
 */
public abstract class ArrayListAdapter<T> extends ArrayAdapter<T> {
    /**
     * Instantiates a new array list adapter.
     *
     * @param context the context
     * @param resource the resource
     */
    public ArrayListAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Instantiates a new array list adapter.
     *
     * @param context the context
     * @param resource the resource
     * @param objects the objects
     */
    public ArrayListAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    /**
     * Append items.
     *
     * @param additionalItems additional items
     */
    public void appendItems(List<? extends T> additionalItems) {
        // A null or empty list is ignored, so replaceItems with null or an empty list just leaves
        // the adapter empty.
        if (additionalItems == null || additionalItems.size() <= 0) {
            return;
        }

        for (T item : additionalItems) {
            // Each add goes through ArrayAdapter and, with its default notify-on-change, notifies
            // observers once per item.
            add(item);
        }
    }

    /**
     * Replace all items.
     *
     * @param newItems new items
     */
    public void replaceItems(List<? extends T> newItems) {
        // Clearing first makes this a full replacement; the new items keep the order of the given
        // list.
        clear();
        appendItems(newItems);
    }

    /**
     * Replace all items with the given array.
     *
     * @param newItems new items
     */
    public void replaceItems(T[] newItems) {
        // A null array throws from Arrays.asList before clear runs.
        List<T> list = Arrays.asList(newItems);
        replaceItems(list);
    }
}
