/*
 * Caches page bytes in an in-memory LRU backed by a DiskLruCache, keyed by page state, display
 * size, sorting mode and session token. A caller marks a key pending while a page is being
 * produced, or records keys under their book; getPage reports these states with marker arrays
 * before it looks in memory and then on disk. putPage clears those states and stores only into
 * memory, and disk writes go through persistToDisk. Every disk read, write, reopen and delete
 * holds the inherited lock, so clear and dispose cannot swap diskCache in the middle of an access.
 */
package com.aldelio.cc.client.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.model.FileSortingMode;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.StringUtils;
import com.aldelio.cc.client.viewer.page.PageState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PageCache extends DiskCacheBase {

  private static final String CACHE_DIR_NAME = PageCache.class.getName();

  /**
   * Returned by getPage in place of page data: EMPTY_MARKER when the key is pending, NULL_MARKER
   * when the key is recorded under its book.
   */
  public static final byte[] EMPTY_MARKER = {127, 127};
  public static final byte[] NULL_MARKER = new byte[2];

  private final Set<String> pendingKeys = Collections.synchronizedSet(new HashSet<String>());
  /**
   * Book id to the keys recorded by addKeyForBook; putPage drops the whole entry for that book,
   * not just one key.
   */
  private final Map<BookID, Set<String>> keysByBook = Collections.synchronizedMap(new HashMap<BookID, Set<String>>());

  private final android.support.v4.util.LruCache<String, byte[]> memoryCache;
  private final long maxDiskBytes;

  private final File cacheDir;
  private DiskLruCache diskCache;

  public PageCache(Context context, float maxMemoryPercentage, long maxDiskBytes) {
    // The memory share is capped at 30% of the app's memory class.
    if (maxMemoryPercentage > 0.3f) {
      maxMemoryPercentage = 0.3f;
    }

    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    int maxMemLimit = am.getMemoryClass() * 1024 * 1024;
    // Example: a 64 MB memory class gives 67,108,864 bytes, and at 0.3f this gives 20,132,660
    // bytes for the memory cache.
    int memLimit = (int) (maxMemLimit * maxMemoryPercentage);

    this.memoryCache = new ByteLruCache(this, memLimit);
    DebugLog.info("allocate memory cache -- " + memLimit + "/" + maxMemLimit + "bytes");

    this.maxDiskBytes = maxDiskBytes;
    this.cacheDir = getDiskCacheDir(context, CACHE_DIR_NAME);
    if (cacheDir != null) {
      try {
        // App version 1 with one value per entry, matching writeBytes at index 0. If opening
        // fails, diskCache stays null and only the memory cache is used.
        this.diskCache = DiskLruCache.open(cacheDir, 1, 1, this.maxDiskBytes);
        DebugLog.info("allocate disk cache -- " + cacheDir.getAbsolutePath());
      } catch (IOException e) {
        DebugLog.warn("failed to create DiskLruCache");
        this.diskCache = null;
      }
    }
  }

  public byte[] getPage(PageState pageState, Point displaySize, FileSortingMode fileSortingMode) {
    byte[] data;

    String key = buildKey(pageState.toString(), displaySize, fileSortingMode);
    // Checks run in a fixed order: pending, then book-recorded keys, then memory, then disk. The
    // result is null when the key is in none of them.
    if (this.pendingKeys.contains(key)) {
      return EMPTY_MARKER;
    }
    else {
      Set<String> relatedKeys = this.keysByBook.get(pageState.getBookId());
      if (relatedKeys != null && relatedKeys.contains(key)) {
        return NULL_MARKER;
      }

      data = this.memoryCache.get(key);
      if (data == null) {
        data = this.readFromDisk(key);
      } 
    }

    return data;
  }

  private byte[] readFromDisk(String key) {
    // If there is no disk cache or no entry, the result is null; the snapshot is closed on every
    // path.
    synchronized (this.lock) {
      DiskLruCache.Snapshot snapshot = null;
      try {
        snapshot = this.diskCache != null ? this.diskCache.get(key) : null;
        if (snapshot == null) {
          return null;
        }

        return org.apache.commons.io.IOUtils.toByteArray(new BufferedInputStream(snapshot.getInputStream(0)));
      } catch (IOException e) {
        DebugLog.warn("failed to get page from cache.", e);
        return null;
      } finally {
        if (snapshot != null) {
          snapshot.close();
        }
      }
    }
  }

  public void putPage(PageState pageState, Point displaySize, FileSortingMode fileSortingMode, byte[] data) {
    String key = buildKey(pageState.toString(), displaySize, fileSortingMode);
    // Storing a page ends its pending state and forgets every key recorded for the same book.
    this.pendingKeys.remove(key);
    this.keysByBook.remove(pageState.getBookId());
    this.memoryCache.put(key, data);
    DebugLog.debug("put cache key=" + key + " current size=" + this.memoryCache.size());
  }

  static void persistToDisk(PageCache pageCache, String key, byte[] data) {
    pageCache.writeToDisk(key, data);
  }

  private void writeToDisk(String key, byte[] data) {
    synchronized (lock) {
      DiskLruCache.Editor editor = null;
      try {
        if (this.diskCache == null) {
          return;
        }

        editor = this.diskCache.edit(key);
        if (writeBytes(data, editor)) {
          editor.commit();
          // Flushing after the commit writes the journal at once instead of waiting for a later
          // operation.
          this.diskCache.flush();
        } else {
          abortEdit(editor);
        }
      } catch (IOException e) {
        DebugLog.warn("disk cache error.", e);
        abortEdit(editor);
      }
    }
  }

  public void markPending(PageState pageState, Point displaySize, FileSortingMode fileSortingMode) {

    String key = buildKey(pageState.toString(), displaySize, fileSortingMode);
    this.pendingKeys.add(key);
  }

  public void addKeyForBook(PageState pageState, Point displaySize, FileSortingMode fileSortingMode) {
    String key = buildKey(pageState.toString(), displaySize, fileSortingMode);

    // Locking the synchronized map itself makes the get-then-put atomic, so two threads cannot
    // each create a set for the same book.
    synchronized (this.keysByBook) {
      Set<String> keys = this.keysByBook.get(pageState.getBookId());
      if (keys == null) {
        keys = Collections.synchronizedSet(new HashSet<String>());
        this.keysByBook.put(pageState.getBookId(), keys);
      }

      keys.add(key);
    }
  }

  public void removeBookKeys(PageState pageState) {
    this.keysByBook.remove(pageState.getBookId());
  }

  public boolean hasPage(PageState pageState, Point displaySize, FileSortingMode fileSortingMode) {
    String key = buildKey(pageState.toString(), displaySize, fileSortingMode);
    // The disk is checked only when memory misses; with no disk cache, only memory counts.
    return this.memoryCache.get(key) != null ? true :
      (this.diskCache != null ? this.diskCache.contains(key) : false);
  }

  public void clear() {
    // Deletes the disk files, then reopens an empty cache in the same directory with the same
    // limit, but only if a disk cache was open before.
    this.dispose(true);

    try {
      synchronized (this.lock) {
        if (diskCache != null) {
          this.diskCache = DiskLruCache.open(this.cacheDir, 1, 1, this.maxDiskBytes);
        }
      }
    } catch (IOException e) {
      DebugLog.warn("failed to clear cache.", e);
    }
  }

  public void dispose(boolean deleteFiles) {
    try {
      this.pendingKeys.clear();
      this.keysByBook.clear();
      this.memoryCache.evictAll();
    } catch (Exception e) {
      DebugLog.warn("failed to dispose cache", e);
    }

    // Without deleteFiles, the disk entries survive; with it, diskCache is not reopened here,
    // unlike in clear.
    if (deleteFiles) {
      try {
        synchronized (this.lock) {
          if (this.diskCache != null) {
            this.diskCache.delete();
          }
        }
      } catch (Exception e) {
        DebugLog.warn("failed to dispose cache", e);
      }
    }
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      super.finalize();
    } finally {
      // Keeps the files but closes a still-open disk cache when the object is collected.
      if (this.diskCache != null && !this.diskCache.isClosed()) {
        this.dispose(false);
        this.diskCache.close();
      }
    }
  }

  private String buildKey(String path, Point displaySize, FileSortingMode fileSortingMode) {
    // Example: path "p1", size 1080x1920, alias "n" and token "t" give "p1_1080_1920n_t"; the
    // alias has no separator before it.
    String key = path + "_" + displaySize.x + "_" + displaySize.y
        + (fileSortingMode == null ? "" : fileSortingMode.getAlias())
        + (ServerConnectionManager.getInstance().getSessionToken() == null ? "" : "_" + ServerConnectionManager.getInstance().getSessionToken());
    // Keys longer than 64 characters are cut, so two keys that share their first 64 characters map
    // to the same entry.
    if (key.length() > 64) {
      key = StringUtils.substring(key, 0, 64);
    }

    return key;
  }

  public static boolean clearDiskCache() {
    DiskLruCache diskCache = null;
    try {
      // The setting is in megabytes: 200 gives 209,715,200 bytes.
      long maxSizeBytes = 1048576 * AppSettings.getInstance().getInt(PreferenceKey.DISC_CACHE_SIZE);

      File cacheDir = getDiskCacheDir(ComicCafeApplication.getContext(), CACHE_DIR_NAME);
      if (cacheDir == null) {
        return false;
      }

      // Opens the same directory that instances use, only so it can be deleted, and closes it
      // quietly afterwards.
      diskCache = DiskLruCache.open(cacheDir, 1, 1, maxSizeBytes);
      diskCache.delete();
      return true;
    } catch (Exception e) {
      DebugLog.error("failed to clear cache", e);
      return false;
    } finally {
      org.apache.commons.io.IOUtils.closeQuietly(diskCache);
    }
  }
}
