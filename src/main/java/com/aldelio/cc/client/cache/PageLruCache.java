/*
 * LruCache whose entry size is the page's getSize, so the byte limit passed in covers both encoded
 * data and decoded bitmaps.
 */
package com.aldelio.cc.client.cache;

import android.support.v4.util.LruCache;

class PageLruCache extends LruCache {
	final AbstractPageCache owner;

	PageLruCache(AbstractPageCache owner, int maxSize) {
		super(maxSize);
		this.owner = owner;
	}

	@Override
	protected int sizeOf(Object key, Object value) {
		// Uses raw LruCache types, so the casts depend on AbstractPageCache storing only String
		// keys and CachedPage values.
		return sizeOfPage((String) key, (AbstractPageCache.CachedPage) value);
	}

	protected int sizeOfPage(String key, AbstractPageCache.CachedPage page) {
		return page.getSize();
	}
}
