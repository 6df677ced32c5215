package com.aldelio.cc.client.cache;

import android.support.v4.util.LruCache;

/**
 * In-memory cache of byte arrays where each entry is weighed by its length, so the constructor's
 * size is a byte budget.
 */
class ByteLruCache extends LruCache<String, byte[]> {

  final PageCache owner;

  ByteLruCache(PageCache paramDiskCache, int paramInt) {
    super(paramInt);
    this.owner = paramDiskCache;
  }

  protected int dataSize(String paramString, byte[] paramArrayOfByte) {
    return paramArrayOfByte.length;
  }

  /**
   * Every removal, whether by eviction or replacement, is passed to the owner so the data reaches
   * disk.
   */
  @Override
  protected void entryRemoved(boolean paramBoolean, String paramString, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
    onEntryRemoved(paramBoolean, paramString, paramArrayOfByte1, paramArrayOfByte2);
  }

  // An evicted entry writes its old value to disk, a replaced one its new value.
  protected void onEntryRemoved(boolean paramBoolean, String paramString, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
    if (paramBoolean) {
      PageCache.persistToDisk(this.owner, paramString, paramArrayOfByte1);
      return;
    }
    PageCache.persistToDisk(this.owner, paramString, paramArrayOfByte2);
  }

  /**
   * An entry weighs its byte count, so a 2048-byte page uses 2048 of the budget.
   */
  @Override
  protected int sizeOf(String paramString, byte[] paramArrayOfByte) {
    return dataSize(paramString, paramArrayOfByte);
  }
}
