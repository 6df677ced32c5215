/*
 * Stores cover images in a disk cache folder named by TAG, and supplies AbstractPageCache with the
 * key, folder name and expiry it needs. Keys combine book or series, the chosen cover size alias
 * and the session token, so each size and each session gets its own entries.
 */
package com.aldelio.cc.client.cache;

import android.content.Context;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.model.CoverImageSize;
import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.StringUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;

public class SeriesCoverCache extends AbstractPageCache {

  /** Name of the cache folder on disk, which keeps the covers already stored there. */
  private static final String TAG = "com.aldelio.cc.client.cache.PageCache2";

  public SeriesCoverCache(Context context) {
    super(context);
  }

  /**
   * Opens the folder as a DiskLruCache (app version 1, one value per entry, 24 MiB limit) only to
   * delete it. Returns false when no folder is found or any step throws.
   */
  public static boolean clearCache() {
    DiskLruCache cache = null;
    try {
      File cacheDir = getDiskCacheDir(ComicCafeApplication.getContext(), TAG);
      if (cacheDir == null) {
        return false;
      }
      cache = DiskLruCache.open(cacheDir, 1, 1, 25165824L);
      cache.delete();
      return true;
    } catch (Exception e) {
      DebugLog.error("failed to clear cache", e);
      return false;
    } finally {
      IOUtils.closeQuietly(cache);
    }
  }

  @Override
  protected String getCacheKey(ID id) {
    // For example, a BookID printing as 42 with alias m and token t1 gives b_42_m_t1; without a
    // token the key ends after the alias.
    String key = (id instanceof BookID ? "b_" : "s_") + id.toString() + "_" + ((CoverImageSize) AppSettings.getInstance().getValue(PreferenceKey.COVER_IMAGE_SIZE)).getAlias() + (ServerConnectionManager.getInstance().getSessionToken() == null ? "" : "_" + ServerConnectionManager.getInstance().getSessionToken());
    if (key.length() > 64) {
      key = StringUtils.substring(key, 0, 64);
    }
    return key;
  }

  @Override
  protected String getCacheName() {
    return TAG;
  }

  // Expires after a random 1 to 24 hours.
  @Override
  protected long getExpirationTime() {
    // For example, Math.random() 0.5 gives 1 + 12 = 13 hours, which is 46800000 ms past now.
    return 3600000 * (1 + (int) (24.0D * Math.random())) + System.currentTimeMillis();
  }
}
