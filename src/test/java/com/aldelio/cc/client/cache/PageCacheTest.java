/*
 * Checks that PageCache moves a page from memory to disk on dispose(false), so a new PageCache
 * over the same context finds it. The page is looked up by state, size and sorting mode. A lookup
 * with another size misses, and clear() removes the stored copy.
 */
package com.aldelio.cc.client.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;

import com.aldelio.cc.client.model.FileSortingMode;
import com.aldelio.cc.client.viewer.page.PageState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageCacheTest {

  @Test
  public void pageLeftOnPauseIsReadFromDiskAfterReopenUntilCleared() {
    Context context = RuntimeEnvironment.getApplication();
    // The page state is parsed from its string form and used only as part of the lookup key.
    PageState state = PageState.parse("12_3_n_n_r2l");
    Point size = new Point(600, 800);
    byte[] page = {1, 2, 3, 4, 5};

    PageCache cache = new PageCache(context, 0.3f, 1 << 20);
    cache.putPage(state, size, FileSortingMode.PADDING_ZERO, page);
    // the viewer's pause: memory goes to the disk cache
    cache.dispose(false);

    // A new instance over the same context can only find the page through what dispose(false)
    // wrote.
    PageCache reopened = new PageCache(context, 0.3f, 1 << 20);
    assertTrue(reopened.hasPage(state, size, FileSortingMode.PADDING_ZERO));
    assertArrayEquals(page, reopened.getPage(state, size, FileSortingMode.PADDING_ZERO));
    // The size is part of the key, so the same page at 800x600 instead of 600x800 is not found.
    assertNull(reopened.getPage(state, new Point(800, 600), FileSortingMode.PADDING_ZERO));

    reopened.clear();
    assertNull(reopened.getPage(state, size, FileSortingMode.PADDING_ZERO));
  }
}
