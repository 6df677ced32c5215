package com.aldelio.cc.client.util;

import com.aldelio.cc.client.R;

/**
 * Icons shown for books and series until (or instead of) their covers.
 */
public final class BookIconResolver {

  private BookIconResolver() {
  }

  /**
   * MimeTypes also uses this icon for every extension except pdf.
   */
  public static int getBookIconRes() {
    return R.drawable.bookshelf_icon_comic;
  }

  /** The series icon. */
  public static int getSeriesIconRes() {
    return R.drawable.list_mime_folder;
  }
}
