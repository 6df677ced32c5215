/*
 * The contract a book viewer offers its callers: page navigation, layout mode and reading
 * direction, page-cache control, page image fetching, and book actions such as tags, bookmarks and
 * the cover image. Positions are exchanged as PageState values, which carry the page, the
 * operation, the split half and the direction. The merged-page increment and decrement move a
 * two-page view by one page instead of a full step.
 */
package com.aldelio.cc.client.viewer;

import android.graphics.Point;

import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.viewer.page.PageDirection;
import com.aldelio.cc.client.viewer.page.PageOperation;
import com.aldelio.cc.client.viewer.page.PageState;

import java.util.List;

public interface ViewerController {

  public void clearCache();

  public void refresh();

  public void gotoPage(int page);

  public void previousPage();

  public void dispose();

  public boolean hasPreviousPage();

  public boolean moveForward();

  public boolean moveToPage(int page);

  public Book getBook();
  
  public boolean containsBook(Book book);

  public boolean moveBackward();

  public boolean incrementMergedPage();

  public boolean decrementMergedPage();

  public void setOperationAndDirection(PageOperation op, PageDirection direction);
  
  public PageState getPageState();
  
  public void setPageState(PageState pageState);

  /**
   * Image of the current page; forceRefresh skips the cache, timeout is the socket timeout in ms.
   */
  public byte[] getPageImage(int timeout, boolean forceRefresh);

  public void setTags(List<Tag> tags);

  public void addBookmark();

  public void setCoverImage();

  public void discardCachedPages();

  public void setScreenSize(Point point);
  
  public void showMessage(String message);

  public boolean isPageCached();

}
