/*
 * LRU cache of page image bytes keyed by page number, whose capacity is counted in bytes rather
 * than entries.
 */
package com.aldelio.cc.client.ui.loader;

import android.support.v4.util.LruCache;

class PageBytesCache extends LruCache<Integer, byte[]>
{
	final PagePreviewManager manager;

	/**
	 * constructor
	 * @param manager {@link PagePreviewManager}
	 * @param maxSize {@link int}
	 */
	PageBytesCache(PagePreviewManager manager, int maxSize)
	{
		super(maxSize);
		this.manager = manager;
	}

	@Override
	protected int sizeOf(Integer key, byte[] value)
	{
		return this.computeSize(key, value);
	}

	protected int computeSize(Integer key, byte[] value)
	{
		// Each entry weighs its array length, so maxSize acts as a byte budget.
		return value.length;
	}
}
