package com.aldelio.cc.client.cache;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Cache on the file system with a byte limit: each entry is a key with valueCount files, and the
 * least recently used entries are removed when the limit is passed. A journal file records every
 * edit, read and removal, so the cache is rebuilt from it when opened again.
 */
public final class DiskLruCache implements Closeable {

  static final String JOURNAL_FILE = "journal";
  static final String JOURNAL_FILE_TMP = "journal.tmp";
  /**
   * The journal header must match these lines exactly, or open treats the journal as corrupt and
   * clears the directory.
   */
  static final String MAGIC = "libcore.io.DiskLruCache";
  static final String VERSION_1 = "1";
  private static final String CLEAN = "CLEAN";
  private static final String DIRTY = "DIRTY";
  private static final String REMOVE = "REMOVE";
  private static final String READ = "READ";
  private static final Charset US_ASCII = Charset.forName("US-ASCII");

  private final File directory;
  private final File journalFile;
  private final File journalFileTmp;
  private final int appVersion;
  private final int valueCount;
  private final long maxSize;
  private long size = 0;

  /** Null once the cache is closed. */
  Writer journalWriter;

  /** Access order, so the first entry is the least recently used. */
  private final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<String, Entry>(0, 0.75f, true);

  /** Journal lines that a rebuilt journal would not hold. */
  int redundantOpCount;

  /** Trims and rebuilds the journal on one background thread. */
  private final ExecutorService executorService = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
  private final Callable<Void> cleanupCallable = new JournalRebuildTask(this);

  private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
    this.directory = directory;
    this.appVersion = appVersion;
    this.journalFile = new File(directory, JOURNAL_FILE);
    this.journalFileTmp = new File(directory, JOURNAL_FILE_TMP);
    this.valueCount = valueCount;
    this.maxSize = maxSize;
  }

  /**
   * Opens the cache in directory, made if missing. A journal of another app version or value
   * count, or a damaged one, empties the directory.
   */
  public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
    DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
    if (cache.journalFile.exists()) {
      try {
        cache.readJournal();
        cache.processJournal();
        // Append mode, so new lines extend the journal that was just read.
        cache.journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cache.journalFile, true), US_ASCII));
        return cache;
      } catch (IOException journalIsCorrupt) {
        // delete() returns from close() at once, since no writer is open yet. It then removes the
        // whole directory.
        cache.delete();
      }
    }

    directory.mkdirs();
    // A fresh instance is made because the failed one holds partly read entries and size.
    cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
    cache.rebuildJournal();
    return cache;
  }

  private void readJournal() throws IOException {
    JournalLineReader reader = new JournalLineReader(new FileInputStream(journalFile), US_ASCII);
    try {
      String magic = reader.readLine();
      String version = reader.readLine();
      String appVersionString = reader.readLine();
      String valueCountString = reader.readLine();
      String blank = reader.readLine();
      if (!MAGIC.equals(magic) || !VERSION_1.equals(version) || !Integer.toString(appVersion).equals(appVersionString)
          || !Integer.toString(valueCount).equals(valueCountString) || !"".equals(blank)) {
        throw new IOException("unexpected journal header: [" + magic + ", " + version + ", " + valueCountString + ", " + blank + "]");
      }

      int lineCount = 0;
      // The loop ends only on EOFException. A last line cut off without a line end is therefore
      // ignored.
      while (true) {
        try {
          readJournalLine(reader.readLine());
          lineCount++;
        } catch (EOFException endOfJournal) {
          break;
        }
      }
      // For example, 10 lines naming 3 live keys give 7 redundant lines.
      redundantOpCount = lineCount - lruEntries.size();
    } finally {
      reader.close();
    }
  }

  private void readJournalLine(String line) throws IOException {
    String[] parts = line.split(" ");
    if (parts.length < 2) {
      throw new IOException("unexpected journal line: " + line);
    }

    String key = parts[1];
    if (parts[0].equals(REMOVE) && parts.length == 2) {
      lruEntries.remove(key);
      return;
    }

    // In an access-order map, get also moves the key to the most recent end. That is how READ
    // lines replay recency.
    Entry entry = lruEntries.get(key);
    if (entry == null) {
      entry = new Entry(key);
      lruEntries.put(key, entry);
    }

    // With valueCount 2, a CLEAN line has 4 parts, as in "CLEAN k 120 0".
    if (parts[0].equals(CLEAN) && parts.length == 2 + valueCount) {
      entry.readable = true;
      entry.currentEditor = null;
      entry.setLengths(ArrayUtils.copyOfRange(parts, 2, parts.length));
    } else if (parts[0].equals(DIRTY) && parts.length == 2) {
      // If no later CLEAN or REMOVE line follows this DIRTY line, processJournal drops the entry.
      entry.currentEditor = new Editor(entry);
    } else if (!(parts[0].equals(READ) && parts.length == 2)) {
      throw new IOException("unexpected journal line: " + line);
    }
  }

  /**
   * Sums the sizes of the clean entries; an edit the journal shows unfinished is dropped with its
   * files.
   */
  private void processJournal() throws IOException {
    // A temp journal left by an interrupted rebuild is discarded.
    deleteIfExists(journalFileTmp);
    for (Iterator<Entry> i = lruEntries.values().iterator(); i.hasNext(); ) {
      Entry entry = i.next();
      if (entry.currentEditor == null) {
        for (int t = 0; t < valueCount; t++) {
          size += entry.lengths[t];
        }
      } else {
        // An unfinished edit loses its clean files too, even if the entry was readable before.
        entry.currentEditor = null;
        for (int t = 0; t < valueCount; t++) {
          deleteIfExists(entry.getCleanFile(t));
          deleteIfExists(entry.getDirtyFile(t));
        }
        i.remove();
      }
    }
  }

  /**
   * Writes a journal without redundant lines, replacing the current one.
   */
  synchronized void rebuildJournal() throws IOException {
    if (journalWriter != null) {
      journalWriter.close();
    }

    // Written to the temp file and then renamed, so the journal is never read half written.
    Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFileTmp), US_ASCII));
    try {
      writer.write(MAGIC + "\n" + VERSION_1 + "\n" + appVersion + "\n" + valueCount + "\n\n");
      for (Entry entry : lruEntries.values()) {
        // Entries are written in LRU order, so reopening restores the same recency.
        writer.write(entry.currentEditor != null ? DIRTY + ' ' + entry.key + '\n' : CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
      }
    } finally {
      writer.close();
    }

    if (!journalFileTmp.renameTo(journalFile)) {
      throw new IOException("failed to rename " + journalFileTmp);
    }
    journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), US_ASCII));
  }

  private static void deleteIfExists(File file) throws IOException {
    if (file.exists() && !file.delete()) {
      throw new IOException("failed to delete " + file);
    }
  }

  /**
   * Returns a snapshot of the entry, or null if it is missing or not readable. Its streams are
   * opened at once, so a later removal does not take the files away.
   */
  public synchronized Snapshot get(String key) throws IOException {
    checkNotClosed();
    validateKey(key);
    Entry entry = lruEntries.get(key);
    if (entry == null || !entry.readable) {
      return null;
    }

    // Either every value stream is opened or none is returned.
    InputStream[] ins = new InputStream[valueCount];
    try {
      for (int i = 0; i < valueCount; i++) {
        ins[i] = new FileInputStream(entry.getCleanFile(i));
      }
    } catch (FileNotFoundException e) {
      // A file was deleted behind the cache's back.
      new Snapshot(ins).close();
      return null;
    }

    // Each READ line counts as redundant, since a rebuilt journal keeps only one line per entry.
    redundantOpCount++;
    journalWriter.append(READ + ' ' + key + '\n');
    if (journalRebuildRequired()) {
      executorService.submit(cleanupCallable);
    }
    return new Snapshot(ins);
  }

  /**
   * No journal line is written here. The lookup still moves the key to most recently used in
   * memory.
   */
  public synchronized boolean contains(String key) {
    Entry entry = lruEntries.get(key);
    return entry != null && entry.readable;
  }

  /**
   * Returns an editor for the entry, or null if another edit of it is in progress.
   */
  public synchronized Editor edit(String key) throws IOException {
    checkNotClosed();
    validateKey(key);
    Entry entry = lruEntries.get(key);
    if (entry == null) {
      // The new entry is not readable until commit, so get returns null for it meanwhile.
      entry = new Entry(key);
      lruEntries.put(key, entry);
    } else if (entry.currentEditor != null) {
      return null;
    }

    Editor editor = new Editor(entry);
    entry.currentEditor = editor;
    // Flushed before any file is made, so a crash cannot leave files the journal does not name.
    journalWriter.write(DIRTY + ' ' + key + '\n');
    journalWriter.flush();
    return editor;
  }

  private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
    Entry entry = editor.entry;
    // A new entry needs every value written.
    for (int i = 0; i < valueCount; i++) {
      // For an entry that was already readable, a value without a temp file keeps its old file.
      success &= entry.readable || entry.getDirtyFile(i).exists();
    }

    for (int i = 0; i < valueCount; i++) {
      File dirty = entry.getDirtyFile(i);
      if (success && dirty.exists()) {
        File clean = entry.getCleanFile(i);
        dirty.renameTo(clean);
        long oldLength = entry.lengths[i];
        long newLength = clean.length();
        entry.lengths[i] = newLength;
        // For example, an old length of 100 and a new one of 250 raise size by 150.
        size = size - oldLength + newLength;
      } else {
        deleteIfExists(dirty);
      }
    }

    redundantOpCount++;
    entry.currentEditor = null;
    // The non-short-circuit | keeps a readable entry readable on abort, so it is rewritten as
    // CLEAN with its old values. An aborted new entry is removed.
    if (entry.readable | success) {
      entry.readable = true;
      journalWriter.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
    } else {
      lruEntries.remove(entry.key);
      journalWriter.write(REMOVE + ' ' + entry.key + '\n');
    }
    journalWriter.flush();

    // Trimming runs on the background thread, so size can stay above maxSize for a while.
    if (size > maxSize || journalRebuildRequired()) {
      executorService.submit(cleanupCallable);
    }
  }

  /**
   * The journal is rebuilt once it holds at least 2000 redundant lines and more of them than
   * entries.
   */
  boolean journalRebuildRequired() {
    // For example, 2500 redundant lines with 3000 entries do not trigger a rebuild.
    return redundantOpCount >= 2000 && redundantOpCount >= lruEntries.size();
  }

  /**
   * Removes the entry unless it is being edited.
   */
  public synchronized void remove(String key) throws IOException {
    checkNotClosed();
    validateKey(key);
    Entry entry = lruEntries.get(key);
    if (entry == null || entry.currentEditor != null) {
      return;
    }

    for (int i = 0; i < valueCount; i++) {
      deleteIfExists(entry.getCleanFile(i));
      // size drops by the recorded lengths even if the file was already gone.
      size -= entry.lengths[i];
      entry.lengths[i] = 0;
    }

    redundantOpCount++;
    journalWriter.append(REMOVE + ' ' + key + '\n');
    lruEntries.remove(key);

    if (journalRebuildRequired()) {
      executorService.submit(cleanupCallable);
    }
  }

  public boolean isClosed() {
    return journalWriter == null;
  }

  private void checkNotClosed() {
    if (journalWriter == null) {
      throw new IllegalStateException("cache is closed");
    }
  }

  public synchronized void flush() throws IOException {
    checkNotClosed();
    trimToSize();
    journalWriter.flush();
  }

  /**
   * Aborts the edits in progress and closes the journal.
   */
  @Override
  public synchronized void close() throws IOException {
    if (journalWriter == null) {
      return;
    }
    // The list is copied because abort can remove entries from the map while it is being walked.
    for (Entry entry : new ArrayList<Entry>(lruEntries.values())) {
      if (entry.currentEditor != null) {
        entry.currentEditor.abort();
      }
    }
    // This has to run before the writer is nulled, because remove calls checkNotClosed.
    trimToSize();
    journalWriter.close();
    journalWriter = null;
  }

  void trimToSize() throws IOException {
    while (size > maxSize) {
      // Evicts from the least recently used end of the access-order map.
      remove(lruEntries.keySet().iterator().next());
    }
  }

  /**
   * Closes the cache and deletes its directory with everything in it.
   */
  public void delete() throws IOException {
    // Works on an already closed cache too, because close returns at once.
    close();
    FileUtils.deleteDirectory(directory);
  }

  /** Keys name files and journal lines, so they hold no spaces or line breaks. */
  private void validateKey(String key) {
    // A null key throws NullPointerException here.
    if (key.contains(" ") || key.contains("\n") || key.contains("\r")) {
      throw new IllegalArgumentException("keys must not contain spaces or newlines: \"" + key + "\"");
    }
  }

  /**
   * The values of one entry as read at the time of get.
   */
  public static final class Snapshot {
    private final InputStream[] ins;

    Snapshot(InputStream[] ins) {
      this.ins = ins;
    }

    /**
     * index runs from 0 to valueCount - 1. The caller closes the snapshot.
     */
    public InputStream getInputStream(int index) {
      return ins[index];
    }

    public void close() {
      for (InputStream in : ins) {
        IOUtils.closeQuietly(in);
      }
    }
  }

  /**
   * Writes the values of one entry; they become visible on commit.
   */
  public final class Editor {
    private final Entry entry;

    Editor(Entry entry) {
      this.entry = entry;
    }

    /**
     * A stream to the value's temporary file. If the file cannot be made even after the
     * directory is made again, the bytes are dropped and the commit keeps the old value.
     */
    public OutputStream newOutputStream(int index) throws IOException {
      synchronized (DiskLruCache.this) {
        // After commit or abort the entry has no current editor, so a stale editor fails here.
        if (entry.currentEditor != this) {
          throw new IllegalStateException();
        }
        File dirtyFile = entry.getDirtyFile(index);
        try {
          return new FileOutputStream(dirtyFile);
        } catch (FileNotFoundException e) {
          directory.mkdirs();
          try {
            return new FileOutputStream(dirtyFile);
          } catch (FileNotFoundException e2) {
            return new NullOutputStream();
          }
        }
      }
    }

    public void commit() throws IOException {
      // For a new entry, commit acts as abort unless every value was written.
      completeEdit(this, true);
    }

    public void abort() throws IOException {
      completeEdit(this, false);
    }
  }

  private final class Entry {
    private final String key;
    private final long[] lengths;
    /** True once the entry has been committed. */
    private boolean readable;
    /** The edit in progress, or null. */
    private Editor currentEditor;

    Entry(String key) {
      this.key = key;
      this.lengths = new long[valueCount];
    }

    /**
     * Each length gets a leading space and is appended right after the key. For example, {12, 0}
     * gives " 12 0".
     */
    String getLengths() {
      StringBuilder result = new StringBuilder();
      for (long length : lengths) {
        result.append(' ').append(length);
      }
      return result.toString();
    }

    /**
     * A bad number becomes an IOException, so open treats the journal as corrupt.
     */
    void setLengths(String[] strings) throws IOException {
      try {
        for (int i = 0; i < strings.length; i++) {
          lengths[i] = Long.parseLong(strings[i]);
        }
      } catch (NumberFormatException e) {
        throw new IOException("unexpected journal lengths: " + Arrays.toString(strings));
      }
    }

    File getCleanFile(int i) {
      // Value i lives in "key.i" and is written first to "key.i.tmp".
      return new File(directory, key + "." + i);
    }

    File getDirtyFile(int i) {
      return new File(directory, key + "." + i + ".tmp");
    }
  }
}
