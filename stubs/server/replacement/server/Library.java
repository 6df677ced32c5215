// Stand-in for the real comic-library server: the library it serves, read from a folder and kept in memory.
package replacement.server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.toList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.imageio.ImageIO;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * A folder of folders is a category, a folder holding .zip/.cbz/.pdf files is a series, and each
 * archive is a book whose pages are its image entries in name order (a PDF's are its pages). A
 * series folder named "[Name] Title" has the author Name; an optional series.properties in it
 * names its publisher and tags (comma-separated). A "BOOK.zip.password" file beside a book holds
 * its password.
 */
final class Library {

  static final Pattern IMAGE = Pattern.compile("(?i).*\\.(png|jpe?g|gif|bmp)");
  private static final Pattern NAMED = Pattern.compile("\\[([^\\]]*)\\]\\s*(.*)");
  private static final Pattern DIGITS = Pattern.compile("\\d+");
  private static final Pattern VOLUME = Pattern.compile("(\\d+)\\D*$");

  static final class Category {
    long id;
    String name;
    Category parent;
    File dir;
  }

  static final class Series {
    long id;
    String title;
    Category category;
    File dir;
    boolean completion;
    final List<Book> books = new ArrayList<>();
    final Set<Long> tags = new TreeSet<>();
  }

  static final class Book {
    long id;
    Series series;
    File file;
    String title;
    int volume;
    List<String> pages;
    String hash;
    long coverTime;
    String coverState;
    Map<String, String> coverQuery = Map.of();
    Long publisher;
    final Set<Long> tags = new TreeSet<>();
    final Set<Long> authors = new TreeSet<>();
  }

  private final File root;
  final Map<Long, Category> categories = new LinkedHashMap<>();
  final Map<Long, Series> series = new LinkedHashMap<>();
  final Map<Long, Book> books = new LinkedHashMap<>();
  final Map<Long, String> tags = new LinkedHashMap<>();
  final Map<Long, String> authors = new LinkedHashMap<>();
  final Map<Long, String> publishers = new LinkedHashMap<>();
  private final Map<String, User> users = new LinkedHashMap<>();
  private long nextId = 1;

  /** What one user keeps: read marks, reading history, bookmarks and bookshelves. */
  final class User {
    final long id = nextId();
    final Set<Long> read = new TreeSet<>();
    final List<Map<String, Object>> histories = new ArrayList<>();
    final List<Map<String, Object>> bookmarks = new ArrayList<>();
    // the default shelf, shown under the client's own caption
    final List<Map<String, Object>> shelves = new ArrayList<>(List.of(
        map("bookshelfId", nextId(), "name", "${ALL_BOOKS}", "displayOrder", 0, "icon", 1)));
    // when the read marks or history last changed, as covers show the reading progress
    long changed;
  }

  Library(File root) {
    this.root = root;
  }

  User user(String name) {
    return users.computeIfAbsent(name, n -> new User());
  }

  long nextId() {
    return nextId++;
  }

  static Map<String, Object> map(Object... keysAndValues) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      m.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return m;
  }

  static long now() {
    return Instant.now().toEpochMilli();
  }

  // ---- reading the folder

  /** Adds the folders and archives not known yet; known ones keep their ids and marks. */
  void scan() throws IOException {
    walk(root, null);
  }

  private void walk(File dir, Category parent) throws IOException {
    for (File d : list(dir)) {
      File[] files = list(d);
      if (Arrays.stream(files).anyMatch(Library::isBook)) {
        addSeries(d, parent, files);
      } else if (d.isDirectory() && Arrays.stream(files).anyMatch(File::isDirectory)) {
        Category c = categories.values().stream().filter(x -> x.dir.equals(d)).findFirst().orElse(null);
        if (c == null) {
          c = new Category();
          c.id = nextId();
          c.name = d.getName();
          c.parent = parent;
          c.dir = d;
          categories.put(c.id, c);
        }
        walk(d, c);
      }
    }
  }

  private static File[] list(File dir) {
    File[] files = dir.listFiles();
    if (files == null) return new File[0];
    Arrays.sort(files);
    return files;
  }

  private static boolean isBook(File f) {
    return f.isFile() && f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(zip|cbz|pdf)");
  }

  private static boolean isPdf(File f) {
    return f.getName().toLowerCase(Locale.ROOT).endsWith(".pdf");
  }

  /** The authors a "[Name] Title" folder name gives. */
  private Set<Long> folderAuthors(File dir) {
    Matcher m = NAMED.matcher(dir.getName());
    return names(authors, m.matches() ? m.group(1) : null);
  }

  private static Properties meta(File dir) throws IOException {
    Properties meta = new Properties();
    File metaFile = new File(dir, "series.properties");
    if (metaFile.exists()) {
      try (Reader r = new InputStreamReader(new FileInputStream(metaFile), UTF_8)) {
        meta.load(r);
      }
    }
    return meta;
  }

  /** Gives every book its series' folder-named authors again and drops the authors no book has. */
  void reanalyzeAuthors() {
    for (Series s : series.values()) {
      Set<Long> named = folderAuthors(s.dir);
      s.books.forEach(b -> b.authors.addAll(named));
    }
    authors.keySet().removeIf(a -> books.values().stream().noneMatch(hasAuthor(a)));
  }

  private void addSeries(File dir, Category parent, File[] files) throws IOException {
    Properties meta = meta(dir);
    Series s = series.values().stream().filter(x -> x.dir.equals(dir)).findFirst().orElse(null);
    if (s == null) {
      s = new Series();
      s.id = nextId();
      Matcher named = NAMED.matcher(dir.getName());
      s.title = named.matches() ? named.group(2) : dir.getName();
      s.category = parent;
      s.dir = dir;
      s.tags.addAll(names(tags, meta.getProperty("tags")));
      series.put(s.id, s);
    }
    for (File f : files) {
      if (!isBook(f) || books.values().stream().anyMatch(b -> b.file.equals(f))) continue;
      Book b = new Book();
      b.id = nextId();
      b.series = s;
      b.file = f;
      b.title = f.getName().replaceFirst("\\.[^.]*$", "");
      b.authors.addAll(folderAuthors(dir));
      b.publisher = names(publishers, meta.getProperty("publisher")).stream().findFirst().orElse(null);
      load(b);
      s.books.add(b);
      books.put(b.id, b);
    }
    s.books.sort(Comparator.comparing(b -> b.file.getName()));
    // the volume is the last number in the file name, else the place in the series
    for (int i = 0; i < s.books.size(); i++) {
      Matcher m = VOLUME.matcher(s.books.get(i).title);
      s.books.get(i).volume = m.find() ? Integer.parseInt(m.group(1)) : i + 1;
    }
  }

  /** Ids of the given comma-separated names, adding the names not known yet. */
  Set<Long> names(Map<Long, String> known, String csv) {
    Set<Long> ids = new TreeSet<>();
    for (String name : csv == null ? new String[0] : csv.split(",")) {
      if (name.trim().isEmpty()) continue;
      Long id = known.entrySet().stream().filter(e -> e.getValue().equals(name.trim())).map(Map.Entry::getKey)
          .findFirst().orElse(null);
      if (id == null) known.put(id = nextId(), name.trim());
      ids.add(id);
    }
    return ids;
  }

  /** Reads the archive's page list (a PDF's page count) and the file's MD5. */
  void load(Book b) throws IOException {
    if (isPdf(b.file)) {
      try (PDDocument pdf = PDDocument.load(b.file)) {
        b.pages = Collections.nCopies(pdf.getNumberOfPages(), "");
      }
    } else {
      try (ZipFile zip = new ZipFile(b.file)) {
        b.pages = zip.stream().map(ZipEntry::getName).filter(n -> IMAGE.matcher(n).matches()).sorted().collect(toList());
      }
    }
    try (InputStream in = new DigestInputStream(new FileInputStream(b.file), MessageDigest.getInstance("MD5"))) {
      in.transferTo(OutputStream.nullOutputStream());
      b.hash = String.format("%032x", new BigInteger(1, ((DigestInputStream) in).getMessageDigest().digest()));
    } catch (NoSuchAlgorithmException e) {
      throw new IOException(e);
    }
  }

  /** A page (from 0) as an RGB image, the archive's entries ordered by the sorting mode. */
  BufferedImage page(Book b, int index, String sortingMode) throws IOException {
    String name = sorted(b.pages, sortingMode).get(index);
    BufferedImage img;
    if (isPdf(b.file)) {
      try (PDDocument pdf = PDDocument.load(b.file)) {
        img = new PDFRenderer(pdf).renderImageWithDPI(index, 120);
      }
    } else {
      try (ZipFile zip = new ZipFile(b.file)) {
        img = ImageIO.read(zip.getInputStream(zip.getEntry(name)));
      }
    }
    BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = rgb.createGraphics();
    g.drawImage(img, 0, 0, Color.WHITE, null);
    g.dispose();
    return rgb;
  }

  /**
   * "pad" compares names with their numbers zero-padded (2 before 10), "number" their numbers
   * only; no mode keeps name order.
   */
  private static List<String> sorted(List<String> names, String mode) {
    if (mode == null) return names;
    Function<String, String> padded = n -> DIGITS.matcher(n).replaceAll(m -> "0".repeat(Math.max(0, 20 - m.group().length())) + m.group());
    Function<String, String> key = mode.equals("number") ? padded.andThen(n -> n.replaceAll("\\D", "")) : padded;
    return names.stream().sorted(Comparator.comparing(key).thenComparing(n -> n)).collect(toList());
  }

  /** Whether a book with a password file beside it was asked for without that password. */
  static boolean locked(Book b, String password) throws IOException {
    File f = new File(b.file.getPath() + ".password");
    return f.exists() && !Files.readString(f.toPath(), UTF_8).trim().equals(password);
  }

  /** Drops the books whose files are gone, and the series and categories left empty. */
  void removeBrokenLinks() {
    books.values().removeIf(b -> !b.file.exists() && b.series.books.remove(b));
    series.values().removeIf(s -> s.books.isEmpty());
    categories.values().removeIf(c -> !c.dir.exists());
  }

  // ---- lookups

  static <T> T get(Map<Long, T> m, long id) {
    return Optional.ofNullable(m.get(id)).orElseThrow();
  }

  boolean inCategory(Series s, long categoryId) {
    for (Category c = s.category; c != null; c = c.parent) {
      if (c.id == categoryId) return true;
    }
    return false;
  }

  /** The books a setting on a book, series or category applies to. */
  List<Book> booksOf(String kind, long id) {
    if (kind.equals("book")) return List.of(get(books, id));
    if (kind.equals("series")) return get(series, id).books;
    get(categories, id);
    return books.values().stream().filter(b -> inCategory(b.series, id)).collect(toList());
  }

  Predicate<Book> hasTag(long id) {
    return b -> b.tags.contains(id) || b.series.tags.contains(id);
  }

  Predicate<Book> hasAuthor(long id) {
    return b -> b.authors.contains(id);
  }

  Predicate<Book> hasPublisher(long id) {
    return b -> Long.valueOf(id).equals(b.publisher);
  }

  /** Matching books grouped by series, in library order. */
  List<Map.Entry<Series, List<Book>>> select(Predicate<Book> p) {
    List<Map.Entry<Series, List<Book>>> result = new ArrayList<>();
    for (Series s : series.values()) {
      List<Book> matched = s.books.stream().filter(p).collect(toList());
      if (!matched.isEmpty()) result.add(new SimpleEntry<>(s, matched));
    }
    return result;
  }

  /** Keyword over series title, book title and author names; condition by its alias. */
  Predicate<Book> search(String keyword, String condition) {
    String k = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
    Predicate<Book> p = b -> (b.series.title + "\n" + b.title + "\n" + b.authors.stream().map(authors::get)
        .collect(toList())).toLowerCase(Locale.ROOT).contains(k);
    switch (String.valueOf(condition)) {
      case "completed_book": return p.and(b -> b.series.completion);
      case "not_completed_book": return p.and(b -> !b.series.completion);
      case "missing_issue": return p.and(b -> b.series.books.stream().map(x -> x.volume).filter(v -> v > 0).distinct()
          .count() < b.series.books.stream().mapToInt(x -> x.volume).max().orElse(0));
      case "unknown_auther": return p.and(b -> b.authors.isEmpty());
      case "unknown_publisher": return p.and(b -> b.publisher == null);
      default: return p;  // no book has an ISBN here, so unknown_isbn keeps them all
    }
  }

  /** Whether a book meets a bookshelf's where-condition tree (null: every book). */
  @SuppressWarnings("unchecked")
  boolean matches(Object node, Book b, User user) {
    if (node == null) return true;
    Map<String, Object> n = (Map<String, Object>) node;
    Object value = n.get("value");
    Map<String, Object> v = value instanceof Map ? (Map<String, Object>) value : Map.of();
    switch ((String) n.get("class")) {
      case "AndClause": return ((List<Object>) value).stream().allMatch(c -> matches(c, b, user));
      case "OrClause": return ((List<Object>) value).stream().anyMatch(c -> matches(c, b, user));
      case "NotClause": return value == null || !matches(value, b, user);
      case "CategoryReferenceClause": return inCategory(b.series, num(v.get("id")));
      case "AuthorReferenceClause": return hasAuthor(num(v.get("id"))).test(b);
      case "PublisherReferenceClause": return hasPublisher(num(v.get("id"))).test(b);
      case "TagReferenceClause": return hasTag(num(v.get("id"))).test(b);
      case "IsCompletionClause": return b.series.completion == (Boolean) v.get("condition");
      case "LastModifiedClause": return compare((String) v.get("operation"), b.file.lastModified(), num(v.get("date")));
      case "RecentLastModifiedClause": return b.file.lastModified() >= now() - num(v.get("days")) * 86400000L;
      case "ReadProgressClause":
        long read = b.series.books.stream().filter(x -> user.read.contains(x.id)).count();
        return compare((String) v.get("operation"), 100 * read / b.series.books.size(), num(v.get("criterion")));
      default: return false;
    }
  }

  static long num(Object o) {
    return ((Number) o).longValue();
  }

  private static boolean compare(String operation, long a, long b) {
    switch (operation) {
      case "MORE_THAN": return a > b;
      case "MORE_THAN_OR_EQUAL": return a >= b;
      case "LESS_THAN": return a < b;
      default: return a <= b;
    }
  }

  /** Sorts by a bookshelf's order clauses, the first clause the strongest. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  void sort(List<Map.Entry<Series, List<Book>>> entries, Object order) {
    if (!(order instanceof List)) return;
    List<Object> clauses = new ArrayList<>((List<Object>) order);
    Collections.reverse(clauses);
    for (Object o : clauses) {
      Map<String, Object> c = (Map<String, Object>) o;
      String column = (String) c.get("column");
      Comparator<Map.Entry<Series, List<Book>>> cmp = (x, y) -> {
        Comparable a = key(column, x.getKey(), x.getValue()), b = key(column, y.getKey(), y.getValue());
        return a == null ? (b == null ? 0 : 1) : b == null ? -1 : a.compareTo(b);
      };
      entries.sort(Boolean.TRUE.equals(c.get("desc")) ? cmp.reversed() : cmp);
    }
  }

  private Comparable<?> key(String column, Series s, List<Book> bs) {
    switch (column) {
      case "LAST_MODIFIED": return bs.stream().mapToLong(b -> b.file.lastModified()).max().getAsLong();
      case "CATEGORY": return s.category == null ? null : path(s.category);
      case "TITLE": return bs.get(0).title;
      case "SERIES_TITLE": return s.title;
      case "AUTHOR": return first(bs.stream().flatMap(b -> b.authors.stream()).map(authors::get));
      case "PUBLISHER": return first(bs.stream().filter(b -> b.publisher != null).map(b -> publishers.get(b.publisher)));
      default: return first(Stream.concat(s.tags.stream(), bs.stream().flatMap(b -> b.tags.stream())).map(tags::get));
    }
  }

  private static String first(Stream<String> names) {
    return names.min(Comparator.naturalOrder()).orElse(null);
  }

  private static String path(Category c) {
    return c.parent == null ? c.name : path(c.parent) + "/" + c.name;
  }

  /** Gives each reference in a where-condition tree the current name of what it points to. */
  @SuppressWarnings("unchecked")
  void fillNames(Object node) {
    if (node instanceof List) ((List<Object>) node).forEach(this::fillNames);
    if (!(node instanceof Map)) return;
    Map<String, Object> n = (Map<String, Object>) node;
    String cls = String.valueOf(n.get("class"));
    if (!cls.endsWith("ReferenceClause")) {
      fillNames(n.get("value"));
      return;
    }
    Map<String, Object> v = (Map<String, Object>) n.get("value");
    long id = num(v.get("id"));
    String name = cls.startsWith("Category") ? Optional.ofNullable(categories.get(id)).map(c -> c.name).orElse(null)
        : (cls.startsWith("Author") ? authors : cls.startsWith("Tag") ? tags : publishers).get(id);
    v.put("name", name == null ? "${INVALID_REFERENCE}" : name);
  }

  /** The most recently added books; several books of one series come as that series. */
  List<Object> recent(int count) {
    Map<Series, List<Book>> groups = new LinkedHashMap<>();
    books.values().stream().sorted(Comparator.comparingLong((Book b) -> b.file.lastModified()).reversed()).limit(count)
        .forEach(b -> groups.computeIfAbsent(b.series, k -> new ArrayList<>()).add(b));
    return groups.entrySet().stream()
        .map(e -> e.getValue().size() == 1 ? json(e.getValue().get(0)) : json(e.getKey(), e.getValue())).collect(toList());
  }

  // ---- JSON forms

  Map<String, Object> json(Book b) {
    return map("bookId", b.id, "seriesId", b.series.id, "filePath", b.file.getName(), "title", b.title,
        "volume", b.volume, "volumeCount", b.series.books.size(), "pageCount", b.pages.size(),
        "size", b.file.length(), "hash", b.hash, "creationTime", b.file.lastModified(),
        "tags", b.tags, "authors", b.authors);
  }

  /** A series; given only some of its books, a container of those books. */
  Map<String, Object> json(Series s, List<Book> part) {
    Map<String, Object> m = map("seriesId", s.id, "title", s.title, "completion", s.completion,
        "coverBookId", part.get(0).id, "bookCount", part.size(), "tags", s.tags);
    if (part.size() < s.books.size()) m.put("books", part.stream().map(b -> b.id).collect(toList()));
    return m;
  }

  List<Object> json(List<Map.Entry<Series, List<Book>>> entries) {
    return entries.stream().map(e -> json(e.getKey(), e.getValue())).collect(toList());
  }

  Map<String, Object> json(Category c) {
    Map<String, Object> m = map("categoryId", c.id, "name", c.name, "title", c.name);
    if (c.parent != null) m.put("parentCategoryId", c.parent.id);
    return m;
  }

  Map<String, Object> tag(long id) {
    List<Long> ids = ids(hasTag(id));
    return map("tagId", id, "keyword", get(tags, id), "referencedCounting", ids.size(), "books", ids);
  }

  Map<String, Object> author(long id) {
    String name = get(authors, id);
    return map("authorId", id, "name", name, "searchName", name, "referencedCounting", ids(hasAuthor(id)).size());
  }

  Map<String, Object> publisher(long id) {
    List<Long> ids = ids(hasPublisher(id));
    return map("publisherId", id, "name", get(publishers, id), "referencedCounting", ids.size(), "books", ids);
  }

  private List<Long> ids(Predicate<Book> p) {
    return books.values().stream().filter(p).map(b -> b.id).collect(toList());
  }

  /** Named entities sorted by name, those containing the keyword when one is given. */
  static List<Object> list(Map<Long, String> names, String keyword, Function<Long, Map<String, Object>> form) {
    String k = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
    return names.entrySet().stream().filter(e -> e.getValue().toLowerCase(Locale.ROOT).contains(k))
        .sorted(Map.Entry.comparingByValue()).map(e -> form.apply(e.getKey())).collect(toList());
  }

  /** A stored history entry or bookmark with its book's title and volume. */
  Map<String, Object> withBook(Map<String, Object> entry) {
    Map<String, Object> m = new LinkedHashMap<>(entry);
    Book b = books.get(num(entry.get("bookId")));
    if (b != null) {
      m.put("title", b.title);
      m.put("volume", b.volume);
    }
    return m;
  }

  static List<Long> idList(Object jsonArray) {
    return ((Collection<?>) jsonArray).stream().map(Library::num).collect(toList());
  }
}
