/*
 * Helpers shared by disk-backed caches: they pick a cache directory, write a byte array as the
 * single value of a DiskLruCache edit, and abort a failed edit. Subclasses guard their disk access
 * with the protected lock object.
 */
package com.aldelio.cc.client.cache;

import android.content.Context;
import android.os.Environment;

import com.aldelio.cc.client.util.DebugLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public abstract class DiskCacheBase {

  /** used for synchronized */
  protected final Object lock = new Object();

  protected static File getDiskCacheDir(Context context, String uniqueName) {
    try {
      // Uses the directory from DiskCacheUtils when storage is mounted or not removable, and the
      // internal cache dir otherwise; if any step throws, the method returns null.
      String cachePath = "mounted".equals(Environment.getExternalStorageState()) ||
          !DiskCacheUtils.isExternalStorageRemovable() ? 
              DiskCacheUtils.getDiskCacheDir(context).getPath() :
              context.getCacheDir().getPath();

              return new File(cachePath + File.separator + uniqueName);

    } catch (Exception e) {
      DebugLog.warn("cannot use disk cache", e);
    }

    return null;
  }

  protected static boolean writeBytes(byte[] bytes, DiskLruCache.Editor editor) {
    OutputStream out = null;
    try {
      // Writes value index 0, so the cache must be opened with one value per entry; the stream is
      // closed quietly even when the write fails.
      out = new BufferedOutputStream(editor.newOutputStream(0));
      out.write(bytes);
      return true;
    } catch (IOException ioe) {
      DebugLog.warn("failed to write cache to disk", ioe);
      return false;
    } finally {
      org.apache.commons.io.IOUtils.closeQuietly(out);
    }
  }

  protected static void abortEdit(DiskLruCache.Editor editor) {
    if (editor != null) {
      try {
        editor.abort();
      } catch (IOException e) {
        DebugLog.warn("disk cache error.", e);
      }
    }
  }
}
