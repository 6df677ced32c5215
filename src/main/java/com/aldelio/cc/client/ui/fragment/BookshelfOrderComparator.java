/*
 * Orders bookshelves by ascending display order and breaks ties by name; BookshelfListFragment
 * sorts its adapter with it after each load. For example, orders 1 and 3 give 1 - 3 = -2, so the
 * first shelf comes first.
 */
package com.aldelio.cc.client.ui.fragment;

import com.aldelio.cc.client.model.Bookshelf;

import java.util.Comparator;

class BookshelfOrderComparator implements Comparator
{
    final BookshelfListFragment owner;

    BookshelfOrderComparator(BookshelfListFragment owner)
    {
        this.owner = owner;
    }

    public int compare(Object o1, Object o2)
    {
        return compareBookshelves((Bookshelf)o1, (Bookshelf)o2);
    }

    public int compareBookshelves(Bookshelf o1, Bookshelf o2)
    {
        int diff = o1.getDisplayOrder() - o2.getDisplayOrder();

        if (diff == 0)
            diff = o1.getName().compareTo(o2.getName());

        return diff;
    }

}
