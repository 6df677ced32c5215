/*
 * Caches page images at two levels: an in-memory LRU limited to 4 MB, and a DiskLruCache of up to
 * 24 MB in a directory named by the subclass. Subclasses supply the cache name, the absolute
 * expiry time and the key for an ID; a null key makes each method skip caching and return null or
 * do nothing. putPage writes to both levels, getPage reads memory only, and loadPage reads disk
 * and refills memory. On disk, each entry is a header of cache time, expiry time and data length,
 * followed by the raw image bytes. Disk access is serialized on the inherited lock.
 */
package com.aldelio.cc.client.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.util.CanvasTextUtils;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.DisplayUtils;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * ページをキャッシュするためのクラス
 *
 * DownloadするImageBitmapをここにキャッシュします。
 *
 */
public abstract class AbstractPageCache extends DiskCacheBase {

	protected final File diskCacheDir;

	/**
	 * Sizes are in bytes as PageLruCache measures them, which counts both the encoded data and the
	 * decoded bitmap.
	 */
	protected final LruCache<String, CachedPage> memoryCache = new PageLruCache(this, 4 * 1024 * 1024);

	/**
	 * Stays null when no directory is found or opening fails; every disk path then acts as a miss
	 * or does nothing.
	 */
	protected DiskLruCache diskCache;

	public AbstractPageCache(Context context) {
		diskCacheDir = getDiskCacheDir(context, getCacheName());
		if (diskCacheDir != null) {
			try {
				// Version 1, one value per entry (read back as index 0), 24 MB limit.
				diskCache = DiskLruCache.open(diskCacheDir, 1, 1, 24 * 1024 * 1024);
				DebugLog.info("allocate disk cache -- " + diskCacheDir.getAbsolutePath());
			} catch (IOException ex) {
				DebugLog.warn("failed to create DiskLruCache");
				diskCache = null;
			}
		}
	}

	/**
	 * Checks memory first, then disk; a disk hit is also placed in memory by loadFromDisk.
	 */
	private CachedPage findPage(ID id) {
		String key = getCacheKey(id);
		if (key == null) {
			return null;
		} else {
			CachedPage page = this.memoryCache.get(key);
			if (page == null) {
				page = loadFromDisk(key);
			}
			return page;
		}
	}

	/**
	 * A page held only on disk returns null here; loadPage reaches it.
	 */
	public CachedPage getPage(ID id) {
		String key = getCacheKey(id);
		return key == null ? null : getFromMemory(key);
	}

	private CachedPage getFromMemory(String key) {
		return this.memoryCache.get(key);
	}

	public CachedPage loadPage(ID id) {
		String key = getCacheKey(id);
		return key == null ? null : loadFromDisk(key);
	}

	/**
	 * The snapshot is closed in finally on every path, and an IllegalArgumentException or
	 * IOException is logged and treated as a miss. Expired pages are still returned, so callers
	 * check isExpired.
	 */
	private CachedPage loadFromDisk(String key) {
		synchronized (lock) {
			DiskLruCache.Snapshot snap = null;
			try {
				snap = diskCache != null ? diskCache.get(key) : null;
				if (snap == null) {
					return null;
				}

				byte[] data = IOUtils.toByteArray(new BufferedInputStream(snap.getInputStream(0)));
				if (data == null) {
					return null;
				}

				CachedPage result = deserializePage(data);
				if (result != null) {
					this.memoryCache.put(key, result);
				}
				return result;
			} catch (IllegalArgumentException ex) {
				DebugLog.warn("failed to get page from cache.", ex);
			} catch (IOException ex) {
				DebugLog.warn("failed to get page from cache.", ex);
			} finally {
				if (snap != null) {
					snap.close();
				}
			}
			return null;
		}
	}

	/**
	 * Serializes before the key is checked, so serializePage stamps a null cachedAt or expiresAt
	 * onto the page object even when nothing is stored. For example, putPageBytes passes a null
	 * expiresAt, which is set here to getExpirationTime().
	 */
	public CachedPage putPage(ID id, CachedPage page) {
		byte[] data = serializePage(page);

		String key = getCacheKey(id);
		if (key != null) {
			this.memoryCache.put(key, page);
			writeToDisk(key, data);
		}

		return page;
	}

	public CachedPage putPageBytes(ID id, byte[] data, Date cachedAt) {
		return putPage(id, new CachedPage(data, cachedAt, null));
	}

	/**
	 * Clearing expiresAt makes putPage assign a new expiry from getExpirationTime and write the
	 * page back to both levels.
	 */
	public void invalidatePage(ID id) {
		CachedPage page = findPage(id);
		if (page != null) {
			page.expiresAt = null;
			putPage(id, page);
		}
	}

	/**
	 * Removes from memory first, then from disk under the lock; an IOException from the disk cache
	 * is ignored.
	 */
	public void removePage(ID id) {
		String key = getCacheKey(id);
		if (key != null) {
			this.memoryCache.remove(key);
			synchronized (lock) {
				try {
					if (diskCache != null) {
						diskCache.remove(key);
					}
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * The entry is committed and the cache flushed only when writeBytes reports success. On
	 * failure, IllegalArgumentException or IOException, the edit is aborted instead.
	 */
	private void writeToDisk(String key, byte[] data) {
		synchronized (lock) {
			DiskLruCache.Editor editor = null;
			try {
				if (diskCache != null) {
					editor = diskCache.edit(key);
					if (writeBytes(data, editor)) {
						editor.commit();
						diskCache.flush();
					} else {
						abortEdit(editor);
					}
				}
			} catch (IllegalArgumentException ex) {
				DebugLog.warn("disk cache error.", ex);
				abortEdit(editor);
			} catch (IOException ex) {
				DebugLog.warn("disk cache error.", ex);
				abortEdit(editor);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			super.finalize();
		} finally {
			this.memoryCache.evictAll();
		}
	}

	/**
	 * Holds a page's encoded bytes and its timestamps. The bitmap is decoded on the first
	 * getBitmap call and then kept.
	 */
	public static class CachedPage {
		private final byte[] data;

		public Date cachedAt;

		public Date expiresAt;

		private Bitmap bitmap;

		public CachedPage(byte[] data, Date cachedAt, Date expiresAt) {
			this.data = data;
			this.cachedAt = cachedAt;
			this.expiresAt = expiresAt;
		}

		public Bitmap getBitmap() {
			if (this.bitmap == null) {
				this.bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(this.data), null, CanvasTextUtils.BITMAP_OPTIONS);
			}
			return this.bitmap;
		}

		public byte[] getData() {
			return this.data;
		}

		/**
		 * Calls getBitmap, so measuring a page decodes it; the memory cache measures every page it
		 * stores.
		 */
		public int getSize() {
			return this.data.length + DisplayUtils.getBitmapSize(getBitmap());
		}

		/**
		 * A null expiry never expires. Otherwise the page is expired once its stored time is
		 * strictly earlier than now.
		 */
		public boolean isExpired() {
			return (this.expiresAt != null) && (this.expiresAt.getTime() < System.currentTimeMillis());
		}
	}

	/**
	 * Layout is an 8-byte cachedAt, an 8-byte expiresAt and a 4-byte length, then the bytes, so a
	 * 1000-byte image becomes 1020 bytes. A missing cachedAt becomes Long.MIN_VALUE, the earliest
	 * possible time. An IOException returns null.
	 */
	private byte[] serializePage(CachedPage page) {
		if (page.cachedAt == null) {
			page.cachedAt = new Date(Long.MIN_VALUE);
		}
		if (page.expiresAt == null) {
			page.expiresAt = new Date(getExpirationTime());
		}

		DataOutputStream outputStream = null;
		try {
			ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
			outputStream = new DataOutputStream(bufferStream);
			outputStream.writeLong(page.cachedAt.getTime());
			outputStream.writeLong(page.expiresAt.getTime());
			outputStream.writeInt(page.getData().length);
			outputStream.write(page.getData());
			return bufferStream.toByteArray();
		} catch (IOException ex) {
			;
		} finally {
			IOUtils.closeQuietly(outputStream);
		}
		return null;
	}

	/**
	 * Reads the layout that serializePage writes. A buffer shorter than the header throws an
	 * IOException and yields null.
	 */
	private CachedPage deserializePage(byte[] data) {
		CachedPage result = null;
		if (data != null) {
			DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(data));
			try {
				Date cacheTime = new Date(inputStream.readLong());
				Date expiryTime = new Date(inputStream.readLong());
				byte[] pageData = new byte[inputStream.readInt()];
				inputStream.read(pageData);
				result = new CachedPage(pageData, cacheTime, expiryTime);
			} catch (IOException ex) {
			} finally {
				IOUtils.closeQuietly(inputStream);
			}
		}
		return result;
	}

	protected abstract String getCacheName();

	/**
	 * This is an absolute time in milliseconds, not a duration; CoverImageCache returns now plus
	 * an offset.
	 */
	protected abstract long getExpirationTime();

	/**
	 * Returning null skips caching for that id in every method.
	 */
	protected abstract String getCacheKey(ID id);

}
