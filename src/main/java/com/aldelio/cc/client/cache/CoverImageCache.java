/*
 * Caches cover images under keys tied to the current server session, the session token and the
 * chosen cover size. A new session, token or size therefore misses entries written under the old
 * values. Entries expire three minutes after they are written, and clearCache empties the disk
 * directory without needing an instance.
 */
package com.aldelio.cc.client.cache;

import android.content.Context;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.model.CoverImageSize;
import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.StringUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;

public class CoverImageCache extends AbstractPageCache {

	/**
	 * The fully qualified class name is the disk directory name, shared by every instance and by
	 * clearCache.
	 */
	private static final String cacheName = CoverImageCache.class.getName();

	public CoverImageCache(Context context) {
		super(context);
	}

	@Override
	protected String getCacheName() {
		return cacheName;
	}

	@Override
	protected String getCacheKey(ID id) {
		// Returns null while disconnected, which makes AbstractPageCache skip both reads and
		// writes.
		if (!ServerConnectionManager.getInstance().isConnected()) {
			return null;
		} else {
			String result = id.toString() + "_" +
  							ServerConnectionManager.getInstance().getSessionId()+ "_" +
  							((CoverImageSize) AppSettings.getInstance().getValue(PreferenceKey.COVER_IMAGE_SIZE)).getAlias() +
							(ServerConnectionManager.getInstance().getSessionToken() != null ? "_" + 
	  						ServerConnectionManager.getInstance().getSessionToken() : ""); 
			// Keys are cut to their first 64 characters, so anything past that point no longer
			// distinguishes entries.
			if (result.length() > 64) {
				result = StringUtils.substring(result, 0, 64);
			}
			return result;
		}
	}

	/**
	 * カバー画像のキャッシュをクリアします
	 *
	 * @return true 成功の場合
	 */
	public static boolean clearCache() {
		DiskLruCache cache = null;
		try {
			final File diskCacheDir = AbstractPageCache.getDiskCacheDir(ComicCafeApplication.getContext(), cacheName);
			if (diskCacheDir == null) return false;
			// Opens with the same version, value count and size as the constructor, then delete
			// discards the on-disk cache.
			cache = DiskLruCache.open(diskCacheDir, 1, 1, 24 * 1024 * 1024);
			cache.delete();
		} catch (Exception ex) {
			DebugLog.error("failed to clear cache", ex);
			return false;
		} finally {
			IOUtils.closeQuietly(cache);
		}
		return true;
	}

	@Override
	protected long getExpirationTime() {
		// 180000 ms is three minutes from now.
		return System.currentTimeMillis() + 180000L;
	}

}
