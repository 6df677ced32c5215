/*
 * An immutable, serializable position in a book: the page number plus the layout mode, the split
 * half and the direction. toString joins the five fields with underscores, and parse reads that
 * form back into a new instance. toPageKey builds a page key string against a page count. equals
 * and hashCode cover all five fields, so equal positions match as map keys, as in
 * PageHistoryCache.
 */
package com.aldelio.cc.client.viewer.page;

import com.aldelio.cc.client.model.BookID;

import java.io.Serializable;

public class PageState implements Serializable {

  private final BookID bookId;
  private final int page;
  private final PageOperation operation;
  private final PageLocation location;
  private final PageDirection direction;

  public PageState(BookID bookId, int page, PageOperation operation, PageLocation location, PageDirection direction) {
    this.bookId = bookId;
    this.page = page;
    this.operation = operation;
    this.location = location;
    this.direction = direction;
  }

  public BookID getBookId() {
    return this.bookId;
  }

  public int getPage() {
    return this.page;
  }

  public PageOperation getOperation() {
    return this.operation;
  }

  public PageLocation getLocation() {
    return this.location;
  }

  public PageDirection getDirection() {
    return this.direction;
  }

  /**
   * Expects exactly five underscore-separated parts: a numeric book id, a page number, then the
   * operation, location and direction as names or codes. For example, the last four parts 3, s, l,
   * l2r give page 3, SPLIT, LEFT, LEFT_TO_RIGHT.
   */
  public static PageState parse(String str) {
    String[] params = str.split("_");
    if (params.length != 5) {
      return null;
    }
    try {
      long    bookIdLong = Long.valueOf(params[0]);
      int     page       = Integer.valueOf(params[1]);
      PageOperation            po = PageOperation.parse(params[2]);
      PageLocation             pl = PageLocation.parse(params[3]);
      PageDirection            pd = PageDirection.parse(params[4]);

      // An unknown enum token makes the whole string invalid.
      if (po == null || pl == null || pd == null) {
        return null;
      }
      return new PageState(new BookID(bookIdLong), page, po, pl, pd);
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * PageKey値を取得する
   * @return pageKey値
   */
  public String toPageKey(int maxPage) {
    // With maxPage 10: NONE page 3 gives 3/10, SPLIT page 3 LEFT gives 3-L/10, and MERGE page 3
    // gives 3-4/10. MERGE page 10 gives 10-10/10 because the second page is held at maxPage.
    switch (this.operation) {
      case NONE:
        return this.page + "/" + maxPage;
      case SPLIT:
        return this.page + "-" + this.location.getCode().toUpperCase() + "/" + maxPage;
      case MERGE:
        int secondPage = this.page + 1 > maxPage ? this.page : this.page + 1;
        return this.page + "-" + secondPage + "/" + maxPage;
      default:
        return null;
    }
  }

  @Override
  public String toString() {
    // Writes the codes, not the enum names, which parse also accepts.
    return bookId + "_" + page + "_" + operation.getCode() + "_" + location.getCode() + "_" + direction.getCode();
  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals, so equal states hash alike.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((bookId == null) ? 0 : bookId.hashCode());
    result = prime * result + page;
    result = prime * result + ((direction == null) ? 0 : direction.hashCode());
    result = prime * result + ((location == null) ? 0 : location.hashCode());
    result = prime * result + ((operation == null) ? 0 : operation.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } 
    if (obj == null) {
      return false;
    } 
    if (getClass() != obj.getClass()) {
      return false;
    }
    PageState other = (PageState) obj;
    if (bookId == null) {
      if (other.bookId != null) {
        return false;
      }
    } 
    else if (!bookId.equals(other.bookId)) {
      return false;
    }
    if (page != other.page) {
      return false;
    }
    // The enums are compared by identity, which is the same as equals for enum constants.
    if (direction != other.direction) {
      return false;
    }
    if (location != other.location) {
      return false;
    }
    if (operation != other.operation) {
      return false;
    }
    return true;
  }
}
