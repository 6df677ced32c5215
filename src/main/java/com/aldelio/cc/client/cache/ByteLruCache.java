/*
 * An LRU cache of byte arrays keyed by string. Each entry weighs its byte count, so maxSize is a
 * byte budget. Every entry that LruCache removes is passed, with the owning PageCache, to
 * PageCache.persistToDisk.
 */
package com.aldelio.cc.client.cache;

import android.support.v4.util.LruCache;

class ByteLruCache extends LruCache<String, byte[]> {

  final PageCache owner;

  ByteLruCache(PageCache owner, int maxSize) {
    super(maxSize);
    this.owner = owner;
  }

  protected int dataSize(String key, byte[] value) {
    return value.length;
  }

  @Override
  protected void entryRemoved(boolean evicted, String key, byte[] oldValue, byte[] newValue) {
    onEntryRemoved(evicted, key, oldValue, newValue);
  }

  // An evicted entry writes its old value to disk, a replaced one its new value.
  protected void onEntryRemoved(boolean evicted, String key, byte[] oldValue, byte[] newValue) {
    if (evicted) {
      PageCache.persistToDisk(this.owner, key, oldValue);
      return;
    }
    // Replacements and remove() calls end up here, and for remove() LruCache passes a null
    // newValue.
    PageCache.persistToDisk(this.owner, key, newValue);
  }

  @Override
  protected int sizeOf(String key, byte[] value) {
    return dataSize(key, value);
  }
}
