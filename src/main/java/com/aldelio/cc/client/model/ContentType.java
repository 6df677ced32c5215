/*
 * Kinds of content that an ID or a Content item reports.
 */
package com.aldelio.cc.client.model;

public enum ContentType
{
    CATEGORY,
    SERIES,
    SERIES_CONTAINER,
    BOOK,
    BOOKMARK,
    BOOKSHELF,
    READ_HISTORY,
    AUTHOR,
    PUBLISHER,
    TAG
}
