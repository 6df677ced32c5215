/*
 * Computes reading positions in a book of maxPage pages under a layout mode and a reading
 * direction. Methods build new PageState values instead of changing one. Steps forward and back
 * stop at pages 1 and maxPage, so stepping past either end gives an equal state. In SPLIT mode
 * each page takes two steps, left half then right half for LEFT_TO_RIGHT and the reverse for
 * RIGHT_TO_LEFT. In MERGE mode one step covers two pages. changeOperation alone replaces the
 * navigator's own mode and direction, which createState, distance and shift read later.
 */
package com.aldelio.cc.client.viewer.page;

import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.util.DebugLog;

public class PageNavigator {

  /**
   * The upper bound for every move; the moves use 1 as the lower bound.
   */
  private final int    maxPage;
  private final BookID bookId;

  /**
   * Mutable: changeOperation replaces this field and operation. getInitialState, createState,
   * distance and the SPLIT branches of retreat and shift read these fields rather than the
   * state's.
   */
  private PageDirection direction;
  private PageOperation operation;

  public PageNavigator(BookID bookId, int maxPage, PageOperation po, PageDirection pd) {
    // Rejected here because every switch below would otherwise throw NullPointerException on a
    // null enum.
    if (po == null || pd == null) {
      throw new IllegalArgumentException();
    }
    this.bookId = bookId;
    this.maxPage = maxPage;
    this.direction = pd;
    this.operation = po;
  }

  /**
   * 初期状態のPageStateを取得します。
   * 最初に表示するとPageStateを取得するメソッドです。
   * 戻り値のPageStateは、各種オプションによって一意に決まります。
   * @return PageState
   */
  public PageState getInitialState() {
    // Always starts on page 1. Under SPLIT, the first half shown is the one reading starts from:
    // LEFT for LEFT_TO_RIGHT, RIGHT for RIGHT_TO_LEFT.
    switch (this.operation) {
      case NONE:
        return new PageState(this.bookId, 1, this.operation, PageLocation.NONE, this.direction);
      case SPLIT:
        switch (this.direction) {
          case LEFT_TO_RIGHT:
            return new PageState(this.bookId, 1, this.operation, PageLocation.LEFT, this.direction);
          case RIGHT_TO_LEFT:
            return new PageState(this.bookId, 1, this.operation, PageLocation.RIGHT, this.direction);
        }
        break;
      case MERGE:
        return new PageState(this.bookId, 1, this.operation, PageLocation.NONE, this.direction);
    }
    // Reached only when no case above returned a state.
    throw new IllegalStateException("PageOperation=" + this.operation + " PageDirection=" + this.direction);
  }

  /**
   * Moves one step forward using the state's own mode and direction, not the navigator's.
   */
  public PageState advance(PageState currentState) {
    int page = currentState.getPage();
    PageOperation op = currentState.getOperation();
    PageLocation loc = currentState.getLocation();
    PageDirection pd = currentState.getDirection();

    switch (op) {
      case NONE:
        if (page < this.maxPage) {
          page++;
        }
        break;
      case SPLIT:
        switch (pd) {
          case LEFT_TO_RIGHT:
            // Left half then right half, for example page 4 LEFT to 4 RIGHT to 5 LEFT. On maxPage
            // RIGHT nothing changes.
            if (loc == PageLocation.LEFT) {
              loc = PageLocation.RIGHT;
            }
            else if (loc == PageLocation.RIGHT) {
              if (page < this.maxPage) {
                page++;
                loc = PageLocation.LEFT;
              }
            }
            else {
              // A SPLIT state with location NONE is inconsistent and is rejected.
              throw new IllegalStateException("page direction is " + pd + " but page location is None");
            }
            break;
          case RIGHT_TO_LEFT:
            // The mirror order: 4 RIGHT to 4 LEFT to 5 RIGHT, and maxPage LEFT stays where it is.
            if (loc == PageLocation.RIGHT) {
              loc = PageLocation.LEFT;
            }
            else if (loc == PageLocation.LEFT) {
              if (page < this.maxPage) {
                page++;
                loc = PageLocation.RIGHT;
              }
            }
            else {
              throw new IllegalStateException("page direction is " + pd + " but page location is None");
            }
            break;
        }
        break;
      // Two single steps, each held at maxPage. With maxPage 10, page 7 goes to 9, page 9 goes to
      // 10, and page 10 stays at 10.
      case MERGE:
        if (page < this.maxPage) {
          page++;
        }
        if (page < this.maxPage) {
          page++;
        }
        break;
    }
    return new PageState(this.bookId, page, op, loc, pd);
  }

  /**
   * The mirror of advance. In SPLIT mode the half order follows the navigator's direction, while
   * the page and location come from the state.
   */
  public PageState retreat(PageState currentState) {
    int page = currentState.getPage();
    PageOperation op = currentState.getOperation();
    PageLocation loc = currentState.getLocation();
    PageDirection pd = currentState.getDirection();

    switch (op) {
      case NONE:
        if (page > 1) {
          page--;
        }
        break;
      case SPLIT:
        switch (this.direction) {
          case LEFT_TO_RIGHT:
            // Backing out of a left half crosses to the previous page's right half: 5 LEFT becomes
            // 4 RIGHT. Page 1 LEFT stays where it is.
            if (loc == PageLocation.LEFT) {
              if (page > 1) {
                page--;
                loc = PageLocation.RIGHT;
              }
            }
            else if (loc == PageLocation.RIGHT) {
              loc = PageLocation.LEFT;
            }
            else {
              throw new IllegalStateException("page direction is " + pd + " but page location is None");
            }
            break;
          case RIGHT_TO_LEFT:
            // 5 RIGHT becomes 4 LEFT; page 1 RIGHT stays where it is.
            if (loc == PageLocation.RIGHT) {
              if (page > 1) {
                page--;
                loc = PageLocation.LEFT;
              }
            }
            else if (loc == PageLocation.LEFT) {
              loc = PageLocation.RIGHT;
            }
            else {
              throw new IllegalStateException("page direction is " + pd + " but page location is None");
            }
            break;
        }
        break;
      // Page 4 goes to 2, page 2 goes to 1 because the second step is held at 1, and page 1 stays
      // at 1.
      case MERGE:
        if (page > 1) {
          page--;
        }
        if (page > 1) {
          page--;
        }
        break;
    }
    return new PageState(this.bookId, page, op, loc, pd);
  }

  /**
   * A null argument keeps the current mode or direction, so either can be changed alone. The page
   * is kept and only the location is recomputed. NONE and MERGE force NONE. SPLIT keeps a half
   * already set, even after a direction change; coming from NONE it starts on the new direction's
   * first half.
   */
  public PageState changeOperation(PageOperation po, PageDirection pd, PageState currentState) {
    PageLocation loc = null;

    if (po != null) {
      this.operation = po;
    }
    if (pd != null) {
      this.direction = pd;
    }

    switch (this.operation) {
      case NONE:
        loc = PageLocation.NONE;
        break;
      case SPLIT:
        if (currentState.getLocation() == PageLocation.NONE) {
          switch (this.direction) {
            case LEFT_TO_RIGHT:
              loc = PageLocation.LEFT;
              break;
            case RIGHT_TO_LEFT:
              loc = PageLocation.RIGHT;
              break;
          }
        }
        else {
          loc = currentState.getLocation();
        }
        break;
      case MERGE:
        loc = PageLocation.NONE;
        break;
    }

    return new PageState(this.bookId, currentState.getPage(), this.operation, loc, this.direction);
  }

  public PageState createState(int page) {
    // A page below 0 or above maxPage gives null instead of being clamped. Under SPLIT the
    // location is the direction's first half.
    if (page > this.maxPage || page < 0) {
      DebugLog.info("page > this.maxPage || page < 0");
      return null;
    }
    PageState result = null;
    switch (this.operation) {
      case SPLIT:
        switch (this.direction) {
          case LEFT_TO_RIGHT:
            result = new PageState(this.bookId, page, this.operation, PageLocation.LEFT, this.direction);
            break;
          case RIGHT_TO_LEFT:
            result = new PageState(this.bookId, page, this.operation, PageLocation.RIGHT, this.direction);
            break;
        }
        break;
      case NONE:
      case MERGE:
        result = new PageState(this.bookId, page, this.operation, PageLocation.NONE, this.direction);
        break;
    }
    return result;
  }

  /**
   * Counts the steps between two states under the navigator's mode, not the states' own modes.
   * NONE uses the page difference. MERGE halves it, rounding down, so pages 1 and 4 are 1 step
   * apart.
   */
  public int distance(PageState state1, PageState state2) {
    int distance = 0;
    switch (this.operation) {
      case NONE:
        distance = Math.abs(state1.getPage() - state2.getPage());
        break;
      case MERGE:
        distance = Math.abs(state1.getPage() - state2.getPage()) / 2;
        break;
      case SPLIT:
        switch (this.direction) {
          case LEFT_TO_RIGHT:
            // Two halves per page, then adjusted by the halves. For example, state1 3 RIGHT and
            // state2 5 LEFT give 2*2 = 4, minus 1 = 3, which matches 3R to 4L to 4R to 5L.
            distance = Math.abs(state1.getPage() - state2.getPage()) * 2;
            if (state1.getLocation() == PageLocation.RIGHT && state2.getLocation() == PageLocation.LEFT) {
              distance--;
            }
            else if (state1.getLocation() == PageLocation.LEFT && state2.getLocation() == PageLocation.RIGHT) {
              distance++;
            }
            break;
          case RIGHT_TO_LEFT:
            // The mirror: the right half comes first, so state1 3 LEFT and state2 5 RIGHT give 4 -
            // 1 = 3 (3L to 4R to 4L to 5R).
            distance = Math.abs(state1.getPage() - state2.getPage()) * 2;
            if (state1.getLocation() == PageLocation.RIGHT && state2.getLocation() == PageLocation.LEFT) {
              distance++;
            }
            else if (state1.getLocation() == PageLocation.LEFT && state2.getLocation() == PageLocation.RIGHT) {
              distance--;
            }
            break;
        }
        break;
    }
    return distance;
  }

  /**
   * Moves distance steps at once; a negative distance goes back. A distance of 0 returns the same
   * instance. NONE adds distance to the page and MERGE adds twice it, so page 3 moved by 2 becomes
   * 7. Both clamp the result to 1..maxPage. The mode comes from the state, and the SPLIT half
   * order comes from the navigator.
   */
  public PageState shift(PageState currentState, int distance) {
    if (distance == 0) {
      return currentState;
    }

    int page = currentState.getPage();
    PageOperation op = currentState.getOperation();
    PageLocation loc = currentState.getLocation();
    PageDirection pd = currentState.getDirection();

    switch (op) {
      case NONE:
        page = currentState.getPage() + distance;
        if (page < 1) {
          page = 1;
        }
        if (page > this.maxPage) {
          page = this.maxPage;
        }
        break;

      case MERGE:
        page = currentState.getPage() + distance * 2;
        if (page < 1) {
          page = 1;
        }
        if (page > this.maxPage) {
          page = this.maxPage;
        }
        break;

      case SPLIT:
        switch (this.direction) {

          case LEFT_TO_RIGHT:
            // Whole pages first: distance / 2 truncates toward zero, so -3 gives -1 page and
            // leaves a half-step back.
            page =currentState.getPage() + distance / 2;
            // An odd distance adds one half-step. For example, 4 LEFT moved by 3 becomes page 5
            // and then RIGHT (5 RIGHT). 4 LEFT moved by -3 becomes page 3, then 2 RIGHT.
            if (Math.abs(distance) % 2 == 1) {
              if (distance > 0) {
                if (currentState.getLocation() == PageLocation.LEFT) {
                  loc = PageLocation.RIGHT;
                }
                else if (currentState.getLocation() == PageLocation.RIGHT) {
                  if (page < this.maxPage) {
                    loc = PageLocation.LEFT;
                    page++;
                  }
                }
                else {
                  throw new IllegalStateException("page direction is " + this.direction + " but page location is None");
                }
              }
              else {
                if (currentState.getLocation() == PageLocation.LEFT) {
                  if (page > 1) {
                    loc = PageLocation.RIGHT;
                    page--;
                  }
                }
                else if (currentState.getLocation() == PageLocation.RIGHT) {
                  loc = PageLocation.LEFT;
                }
                else {
                  throw new IllegalStateException("page direction is " + this.direction + " but page location is None");
                }
              }
            }
            break;

          case RIGHT_TO_LEFT:
            // 4 RIGHT moved by 3 becomes page 5 and then LEFT, the same as 4R to 4L to 5R to 5L.
            page = currentState.getPage() + distance / 2;
            if (Math.abs(distance) % 2 == 1) {
              if (distance > 0) {
                if (currentState.getLocation() == PageLocation.LEFT) {
                  if (page < this.maxPage) {
                    loc = PageLocation.RIGHT;
                    page++;
                  }
                }
                else if (currentState.getLocation() == PageLocation.RIGHT) {
                  loc = PageLocation.LEFT;
                }
                else {
                  throw new IllegalStateException("page direction is " + this.direction + " but page location is None");
                }
              }
              else {
                if (currentState.getLocation() == PageLocation.LEFT) {
                  loc = PageLocation.RIGHT;
                }
                else if (currentState.getLocation() == PageLocation.RIGHT) {
                  if (page > 1) {
                    loc = PageLocation.LEFT;
                    page--;
                  }
                }
                else {
                  throw new IllegalStateException("page direction is " + this.direction + " but page location is None");
                }
              }
            }
            break;
        }
        break;
    }
    // The result carries the navigator's direction, not the state's.
    return new PageState(this.bookId, page, op, loc, this.direction);
  }
  
  /**
   * Moves a merged pair by a single page, so pages 3-4 become 4-5. Any other mode returns the same
   * instance unchanged.
   */
  public PageState incrementMergedPage(PageState ps) {
    if (ps.getOperation() != PageOperation.MERGE) {
      return ps;
    }
    int page = ps.getPage();
    if (page < this.maxPage) {
      page++;
    }
    return new PageState(this.bookId, page, ps.getOperation(), ps.getLocation(), ps.getDirection());
  }
  
  /**
   * A single-page step back within MERGE, held at page 1. Other modes return ps unchanged.
   */
  public PageState decrementMergedPage(PageState ps) {
    if (ps.getOperation() != PageOperation.MERGE) {
      return ps;
    }
    int page = ps.getPage();
    if (page > 1) {
      page--;
    }
    return new PageState(this.bookId, page, ps.getOperation(), ps.getLocation(), ps.getDirection());
  }

}
