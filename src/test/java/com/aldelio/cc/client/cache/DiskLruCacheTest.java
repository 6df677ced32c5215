/*
 * Checks that DiskLruCache drops the least recently used entry once its contents exceed the limit,
 * and that reopening the folder drops an edit that was never committed. put and read are small
 * helpers for single-value entries at index 0.
 */
package com.aldelio.cc.client.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiskLruCacheTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void evictsLeastRecentlyUsedOverMaxSizeAndDropsUnfinishedEditOnReopen() throws IOException {
    File dir = folder.newFolder();
    // With 4-byte values and a limit of 10, the third put brings the total to 12, so one entry
    // must go.
    DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 10);
    put(cache, "a", "1234");
    put(cache, "b", "5678");
    // reading a makes b the least recently used
    cache.get("a").close();
    put(cache, "c", "abcd");
    // The check comes after flush, so it sees the cache once the pending writes are settled.
    cache.flush();
    assertFalse(cache.contains("b"));

    // an edit never committed, as when the app dies while writing
    try (OutputStream out = cache.edit("d").newOutputStream(0)) {
      out.write(1);
    }

    // A second instance over the same folder rebuilds its state from what the first left on disk.
    DiskLruCache reopened = DiskLruCache.open(dir, 1, 1, 10);
    assertEquals("1234", read(reopened, "a"));
    assertEquals("abcd", read(reopened, "c"));
    assertNull(reopened.get("b"));
    assertNull(reopened.get("d"));
    // The unfinished value for key "d" at index 0 was written to this temporary file, and
    // reopening must remove it.
    assertFalse(new File(dir, "d.0.tmp").exists());
    reopened.close();
  }

  /**
   * Without commit the entry stays an unfinished edit, as the "d" case shows.
   */
  private static void put(DiskLruCache cache, String key, String value) throws IOException {
    DiskLruCache.Editor editor = cache.edit(key);
    try (OutputStream out = editor.newOutputStream(0)) {
      out.write(value.getBytes(StandardCharsets.US_ASCII));
    }
    editor.commit();
  }

  /**
   * The snapshot is closed even if reading fails; a missing key would give a null snapshot here,
   * so this is only called for keys that are present.
   */
  private static String read(DiskLruCache cache, String key) throws IOException {
    DiskLruCache.Snapshot snapshot = cache.get(key);
    try {
      return IOUtils.toString(snapshot.getInputStream(0), StandardCharsets.US_ASCII);
    } finally {
      snapshot.close();
    }
  }
}
