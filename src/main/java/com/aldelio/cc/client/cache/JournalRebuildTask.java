/*
 * Trims a DiskLruCache to its size limit and rebuilds its journal when the cache asks for it,
 * resetting the redundant-operation count, all while holding the cache's monitor.
 */
package com.aldelio.cc.client.cache;

import java.io.IOException;
import java.util.concurrent.Callable;

class JournalRebuildTask implements Callable<Void> {

  final DiskLruCache cache;

  JournalRebuildTask(final DiskLruCache cache) {
    this.cache = cache;
  }

  @Override
  public Void call() throws IOException {
    return this.rebuildIfNeeded();
  }

  public Void rebuildIfNeeded() throws IOException {
    synchronized (this.cache) {
      // A null journal writer means there is nothing to maintain, so the task returns at once.
      if (this.cache.journalWriter == null) {
        return null;
      }

      this.cache.trimToSize();

      if (this.cache.journalRebuildRequired()) {
        this.cache.rebuildJournal();
        this.cache.redundantOpCount = 0;
      }
    }

    return null;
  }
}
