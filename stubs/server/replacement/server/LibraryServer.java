// Stand-in for the real comic-library server: the HTTP API the client calls, served on 127.0.0.1.
package replacement.server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.toList;
import static replacement.server.Library.get;
import static replacement.server.Library.idList;
import static replacement.server.Library.map;
import static replacement.server.Library.num;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves a library folder under http://127.0.0.1:PORT/comic-cafe/api to its users, who sign every
 * request with HTTP Basic auth. The path's user segment is not read: the user is the signer.
 */
public final class LibraryServer {

  private static final String BASE = "/comic-cafe/api";
  private static final Pattern PAGE_STATE = Pattern.compile("\\d+_\\d+_[a-zA-Z]+_[a-zA-Z]+_[a-zA-Z0-9]+");
  private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

  private final Library lib;
  private final Map<String, String> passwords = new HashMap<>();
  // the password of the restart call
  private final String adminPassword = System.getProperty("adminPassword", "admin");
  // changes with every server start, as the client's caches key on it
  private final String databaseId = String.format("%08x", new Random().nextInt());
  private HttpServer http;
  private ExecutorService pool;
  private int port;
  private DatagramSocket discovery;

  /** The users come as name, password, name, password and so on. */
  public LibraryServer(File libraryDir, String... usersAndPasswords) {
    this.lib = new Library(libraryDir);
    for (int i = 0; i + 1 < usersAndPasswords.length; i += 2) {
      passwords.put(usersAndPasswords[i], usersAndPasswords[i + 1]);
    }
  }

  /**
   * Runs the server by hand: LibraryServer [DIR [PORT [USER:PASSWORD,...]]], else the properties
   * library, port and users; -Ddiscovery=ADDRESS:PORT also answers discovery there.
   */
  public static void main(String[] args) throws IOException {
    String dir = args.length > 0 ? args[0] : System.getProperty("library", "library");
    String port = args.length > 1 ? args[1] : System.getProperty("port", "9999");
    String users = args.length > 2 ? args[2] : System.getProperty("users", "guest:guest");
    LibraryServer server = new LibraryServer(new File(dir), users.split("[:,]"));
    System.out.println("serving " + dir + " at http://127.0.0.1:" + server.start(Integer.parseInt(port)) + BASE);
    String[] udp = System.getProperty("discovery", "").split(":");
    if (udp.length == 2) server.answerDiscovery(udp[0], Integer.parseInt(udp[1]), dir);
  }

  /** Reads the library and listens on 127.0.0.1; port 0 takes a free port. Returns the port. */
  public int start(int port) throws IOException {
    synchronized (lib) {
      lib.scan();
    }
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext(BASE, this::handle);
    if (pool == null) {
      pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "library-server");
        t.setDaemon(true);
        return t;
      });
    }
    http.setExecutor(pool);
    http.start();
    return this.port = http.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
    if (discovery != null) discovery.close();
  }

  /** Answers first, then stops listening, reads the library again and listens on the same port. */
  private void restart() {
    HttpServer old = http;
    Thread t = new Thread(() -> {
      old.stop(1);
      try {
        start(port);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }, "library-server-restart");
    // keeps a server run by hand alive while it has no listener
    t.setDaemon(false);
    t.start();
  }

  /**
   * Answers each datagram "ComicCafe" that reaches the address and port (a multicast address is
   * joined as a group) with {"hostname","port","description"} in JSON, the port a string, sent to
   * the datagram's sender. Call it once the server is started.
   */
  public void answerDiscovery(String address, int udpPort, String description) throws IOException {
    InetAddress group = InetAddress.getByName(address);
    MulticastSocket socket = new MulticastSocket(
        group.isMulticastAddress() ? new InetSocketAddress(udpPort) : new InetSocketAddress(group, udpPort));
    if (group.isMulticastAddress()) socket.joinGroup(new InetSocketAddress(group, 0), null);
    discovery = socket;
    byte[] answer = Json.write(map("hostname", "127.0.0.1", "port", String.valueOf(port), "description", description))
        .getBytes(UTF_8);
    Thread t = new Thread(() -> {
      byte[] buf = new byte[64];
      while (!socket.isClosed()) {
        try {
          DatagramPacket probe = new DatagramPacket(buf, buf.length);
          socket.receive(probe);
          if (new String(buf, 0, probe.getLength(), UTF_8).equals("ComicCafe")) {
            socket.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
          }
        } catch (IOException closed) {
          // stop() closed the socket
        }
      }
    }, "library-server-discovery");
    t.setDaemon(true);
    t.start();
  }

  private static final class Reply {
    final int status;
    final byte[] body;
    final String type;
    final Map<String, String> headers = new LinkedHashMap<>();
    File file;
    long from;
    long length;

    Reply(int status, byte[] body, String type) {
      this.status = status;
      this.body = body;
      this.type = type;
    }
  }

  private static Reply status(int status) {
    return new Reply(status, null, null);
  }

  private static Reply json(Object value) {
    return new Reply(200, Json.write(value).getBytes(UTF_8), "application/json; charset=UTF-8");
  }

  private void handle(HttpExchange ex) throws IOException {
    try (ex) {
      Reply reply;
      try {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> params = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("form-urlencoded")) parse(new String(body, UTF_8), params);
        String path = ex.getRequestURI().getPath().substring(BASE.length());
        String user = signer(ex.getRequestHeaders().getFirst("Authorization"), path, body);
        if (user == null) {
          reply = status(401);
          reply.headers.put("WWW-Authenticate", "Basic realm=\"comic-cafe\"");
        } else {
          synchronized (lib) {
            reply = route(ex.getRequestMethod(), path, params, body, ex, lib.user(user));
          }
        }
      } catch (NoSuchElementException | IndexOutOfBoundsException e) {
        reply = status(404);
      } catch (Exception e) {
        e.printStackTrace();
        reply = status(500);
      }
      send(ex, reply);
    }
  }

  private static void parse(String query, Map<String, String> params) {
    if (query == null || query.isEmpty()) return;
    for (String pair : query.split("&")) {
      String[] kv = pair.split("=", 2);
      params.putIfAbsent(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
    }
  }

  /** The user whose right password signs the request, or null. */
  private String signer(String header, String path, byte[] body) {
    if (header != null && header.startsWith("Basic ")) {
      String[] account = new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF_8).split(":", 2);
      if (account.length == 2 && account[1].equals(passwords.get(account[0]))) return account[0];
    }
    // the login call may also prove the account with its body alone
    Object login = path.equals("/user/auth") ? Json.parse(new String(body, UTF_8)) : null;
    Object name = login instanceof Map ? ((Map<?, ?>) login).get("username") : null;
    return name != null && passwords.containsKey(name) && passwords.get(name).equals(((Map<?, ?>) login).get("password"))
        ? (String) name : null;
  }

  private static void send(HttpExchange ex, Reply r) throws IOException {
    r.headers.forEach(ex.getResponseHeaders()::set);
    if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
    long length = r.file != null ? r.length : r.body == null ? 0 : r.body.length;
    ex.sendResponseHeaders(r.status, length == 0 ? -1 : length);
    try (OutputStream out = ex.getResponseBody()) {
      if (r.body != null) out.write(r.body);
      if (r.file != null && length > 0) {
        try (InputStream in = new FileInputStream(r.file)) {
          in.skipNBytes(r.from);
          byte[] buf = new byte[65536];
          for (long left = length; left > 0; ) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, left));
            if (n < 0) break;
            out.write(buf, 0, n);
            left -= n;
          }
        }
      }
    }
  }

  @SuppressWarnings("unchecked")
  private Reply route(String method, String path, Map<String, String> q, byte[] rawBody, HttpExchange ex,
      Library.User user) throws IOException {
    // the route is the path with numbers as # and a page state as $
    List<Long> numbers = new ArrayList<>();
    String pageState = null;
    StringBuilder route = new StringBuilder(method + " ");
    for (String segment : path.split("/")) {
      if (segment.isEmpty()) continue;
      if (segment.matches("-?\\d+")) {
        numbers.add(Long.parseLong(segment));
        segment = "#";
      } else if (PAGE_STATE.matcher(segment).matches()) {
        pageState = segment;
        segment = "$";
      }
      route.append('/').append(segment);
    }
    String key = route.toString();
    long id = numbers.isEmpty() ? 0 : numbers.get(numbers.size() - 1);
    String text = new String(rawBody, UTF_8);
    Object body = null;
    try {
      body = Json.parse(text);
    } catch (RuntimeException notJson) {
      // a form body: its values are in q
    }
    String[] part = path.split("/");

    if (path.equals("/author/reanalyze")) {
      lib.reanalyzeAuthors();
      return status(200);
    }
    if (key.matches("POST /(book|series|category)/#/(authors|publisher|read)")) {
      for (Library.Book b : lib.booksOf(part[1], id)) {
        if (part[3].equals("authors")) {
          b.authors.clear();
          b.authors.addAll(idList(body));
        } else if (part[3].equals("publisher")) {
          b.publisher = num(body);
        } else {
          if (Boolean.parseBoolean(q.get("value"))) user.read.add(b.id);
          else user.read.remove(b.id);
          user.changed = Library.now();
        }
      }
      return status(200);
    }
    if (key.matches("POST /(series|category)/#/tags")) {
      for (Library.Series s : part[1].equals("series") ? List.of(get(lib.series, id))
          : lib.series.values().stream().filter(s -> lib.inCategory(s, id)).collect(toList())) {
        s.tags.clear();
        s.tags.addAll(idList(body));
      }
      return status(200);
    }

    switch (key) {
      case "GET ":
        return json(map("version", "0.6.37", "consoleUrl", "http://127.0.0.1:" + port + BASE,
            "seriesCount", lib.series.size(), "bookCount", lib.books.size()));
      case "POST /restart":
        if (body == null || !adminPassword.equals(((Map<String, Object>) body).get("password"))) return status(403);
        restart();
        return status(200);
      case "POST /clearCache":
        for (Library.Book b : lib.books.values()) lib.load(b);
        return status(200);
      case "POST /user/auth": {
        Reply r = json(map("userId", user.id));
        r.headers.put("cc-database-unique-id", databaseId);
        return r;
      }

      case "POST /book/import":
        lib.scan();
        return status(200);
      case "DELETE /book/brokenLink":
        lib.removeBrokenLinks();
        return status(200);
      case "GET /book/random":
        return json(lib.json(new ArrayList<>(lib.books.values()).get(new Random().nextInt(lib.books.size()))));
      case "POST /book/list":
        return json(idList(body).stream().filter(lib.books::containsKey).map(i -> lib.json(lib.books.get(i)))
            .collect(toList()));
      case "GET /book/recent/summarize":
        return json(lib.recent(Integer.parseInt(q.getOrDefault("count", "40"))));
      case "GET /book/#":
        return json(lib.json(get(lib.books, id)));
      case "GET /book/#/next":
      case "GET /book/#/prev": {
        Library.Book b = get(lib.books, id);
        return json(lib.json(b.series.books.get(b.series.books.indexOf(b) + (key.endsWith("next") ? 1 : -1))));
      }
      case "GET /book/#/sameAuthor": {
        Library.Book b = get(lib.books, id);
        return json(lib.books.values().stream().filter(o -> o != b && !Collections.disjoint(o.authors, b.authors))
            .map(lib::json).collect(toList()));
      }
      case "GET /book/#/authors":
        return json(get(lib.books, id).authors.stream().map(lib::author).collect(toList()));
      case "GET /book/#/publisher": {
        Long publisher = get(lib.books, id).publisher;
        return publisher == null ? status(404) : json(lib.publisher(publisher));
      }
      case "GET /book/#/tags": { // the book's own tags and its series' tags
        Library.Book b = get(lib.books, id);
        return json(java.util.stream.Stream.concat(b.tags.stream(), b.series.tags.stream()).distinct().map(lib::tag).collect(toList()));
      }
      case "POST /book/#/tags": {
        Set<Long> tags = get(lib.books, id).tags;
        tags.clear();
        tags.addAll(idList(body));
        return status(200);
      }
      case "GET /book/#/cover":
        return cover(get(lib.books, id), q, ex.getRequestHeaders().getFirst("If-Modified-Since"), user);
      case "POST /book/#/cover/$": {
        // the page with the asked sorting, split offset and password becomes the cover
        Library.Book b = get(lib.books, id);
        if (Library.locked(b, q.get("password"))) return status(403);
        b.pages.get(Integer.parseInt(pageState.split("_")[1]) - 1);
        b.coverState = pageState;
        b.coverQuery = q;
        b.coverTime = Library.now();
        return status(200);
      }
      case "GET /book/#/download":
        return download(get(lib.books, id), ex.getRequestHeaders().getFirst("Range"));
      case "GET /book/#/$": {
        Library.Book b = get(lib.books, id);
        if (Library.locked(b, q.get("password"))) return status(403);
        return new Reply(200, Pages.jpeg(Pages.render(lib, b, pageState, q), Pages.number(q, "quality", 75)), "image/jpeg");
      }

      case "GET /author":
        return json(Library.list(lib.authors, null, lib::author));
      case "GET /author/search":
        return json(Library.list(lib.authors, q.get("keyword"), lib::author));
      case "GET /author/#/serieses":
        return json(lib.json(lib.select(lib.hasAuthor(id))));
      case "GET /publisher":
        return json(Library.list(lib.publishers, null, lib::publisher));
      case "GET /publisher/search":
        return json(Library.list(lib.publishers, q.get("keyword"), lib::publisher));
      case "GET /publisher/#/serieses":
        return json(lib.json(lib.select(lib.hasPublisher(id))));
      case "GET /tag":
        return json(Library.list(lib.tags, null, lib::tag));
      case "GET /tag/referenced":
        return json(Library.list(lib.tags, null, lib::tag).stream()
            .filter(t -> num(((Map<String, Object>) t).get("referencedCounting")) > 0).collect(toList()));
      case "GET /tag/#/serieses":
        return json(lib.json(lib.select(lib.hasTag(id))));

      case "GET /category/root":
        return json(lib.categories.values().stream().filter(c -> c.parent == null).map(lib::json).collect(toList()));
      case "GET /category/child/#":
        return json(lib.categories.values().stream().filter(c -> c.parent == get(lib.categories, id))
            .map(lib::json).collect(toList()));
      case "GET /category/#/serieses":
        return json(lib.json(lib.select(b -> b.series.category == get(lib.categories, id))));
      case "GET /category/serieses/sameCategory/#": {
        Library.Category c = get(lib.series, id).category;
        return json(lib.json(lib.select(b -> b.series.category == c)));
      }

      case "GET /series/root":
        return json(lib.json(lib.select(b -> b.series.category == null)));
      case "GET /series/search":
        return json(lib.json(lib.select(lib.search(q.getOrDefault("keyword", q.get("title")), q.get("condition")))));
      case "GET /series/#": {
        Library.Series s = get(lib.series, id);
        return json(lib.json(s, s.books));
      }
      case "GET /series/#/books":
        return json(get(lib.series, id).books.stream().map(lib::json).collect(toList()));
      case "POST /series/#":
        get(lib.series, id).completion = Boolean.parseBoolean(q.get("completion"));
        return status(200);

      case "GET /history/#":
        return json(user.histories.stream().limit(Integer.parseInt(q.getOrDefault("count", "40")))
            .map(lib::withBook).collect(toList()));
      case "GET /history/#/newest":
        return user.histories.isEmpty() ? status(204) : json(lib.withBook(user.histories.get(0)));
      case "GET /history/#/#":
        return user.histories.stream().filter(h -> num(h.get("bookId")) == id).findFirst()
            .map(h -> json(lib.withBook(h))).orElse(status(204));
      case "POST /history/#": {
        // one entry a book, newest first
        Map<String, Object> h = (Map<String, Object>) body;
        user.histories.removeIf(o -> num(o.get("bookId")) == num(h.get("bookId")));
        h.put("readHistoryId", lib.nextId());
        h.putIfAbsent("readTime", Library.now());
        user.histories.add(h);
        user.changed = Library.now();
        user.histories.sort(Comparator.comparingLong((Map<String, Object> o) -> num(o.get("readTime"))).reversed());
        return status(200);
      }
      case "DELETE /history/#":
        user.histories.clear();
        user.changed = Library.now();
        return status(200);
      case "DELETE /history/#/#":
        user.changed = Library.now();
        return status(user.histories.removeIf(h -> num(h.get("readHistoryId")) == id) ? 200 : 404);

      case "GET /bookmark/#":
        return json(user.bookmarks.stream().map(lib::withBook).collect(toList()));
      case "POST /bookmark/#": {
        Map<String, Object> m = (Map<String, Object>) body;
        m.put("bookmarkId", lib.nextId());
        m.putIfAbsent("creationTime", Library.now());
        user.bookmarks.add(m);
        return status(200);
      }
      case "DELETE /bookmark/#":
        user.bookmarks.clear();
        return status(200);
      case "DELETE /bookmark/#/#":
        return status(user.bookmarks.removeIf(m -> num(m.get("bookmarkId")) == id) ? 200 : 404);

      case "GET /bookshelf/#":
        user.shelves.forEach(s -> lib.fillNames(s.get("where")));
        return json(user.shelves);
      case "GET /bookshelf/#/serieses": {
        Map<String, Object> shelf = shelf(user, id);
        List<Map.Entry<Library.Series, List<Library.Book>>> entries = lib.select(b -> lib.matches(shelf.get("where"), b, user));
        lib.sort(entries, shelf.get("order"));
        return json(lib.json(entries));
      }
      case "POST /bookshelf/#": {
        Map<String, Object> m = (Map<String, Object>) body;
        m.put("bookshelfId", lib.nextId());
        user.shelves.add(m);
        return status(200);
      }
      case "PUT /bookshelf/#/#": {
        Map<String, Object> m = (Map<String, Object>) body;
        m.put("bookshelfId", id);
        user.shelves.set(user.shelves.indexOf(shelf(user, id)), m);
        return status(200);
      }
      case "DELETE /bookshelf/#/#":
        user.shelves.remove(shelf(user, id));
        return status(200);
      default:
        return status(404);
    }
  }

  private static Map<String, Object> shelf(Library.User user, long id) {
    return user.shelves.stream().filter(s -> num(s.get("bookshelfId")) == id).findFirst().orElseThrow();
  }

  /** How far the user read the book: all when marked read, else to its history entry's page. */
  private static double progress(Library.Book b, Library.User user) {
    return user.read.contains(b.id) ? 1 : user.histories.stream().filter(h -> num(h.get("bookId")) == b.id)
        .mapToDouble(h -> Integer.parseInt(((String) h.get("pageNo")).split("_")[1]) / (double) b.pages.size())
        .findFirst().orElse(0);
  }

  /**
   * The book's cover page (or the page set as its cover) fitted into width x height, with
   * Last-Modified and 304 when the client's copy is current.
   */
  private Reply cover(Library.Book b, Map<String, String> q, String ifModifiedSince, Library.User user)
      throws IOException {
    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    boolean decoration = Boolean.parseBoolean(q.get("decoration"));
    long modified = Math.max(Math.max(b.file.lastModified(), b.coverTime), decoration ? user.changed : 0) / 1000 * 1000;
    try {
      // a date still to come is one the client made up
      long since = ifModifiedSince == null ? -1 : format.parse(ifModifiedSince).getTime();
      if (since >= modified && since <= Library.now()) return status(304);
    } catch (ParseException ignored) {
      // an unreadable date asks for the image
    }
    Map<String, String> p = new HashMap<>(q);
    p.putAll(b.coverQuery);
    if (Library.locked(b, p.get("password"))) return status(403);
    BufferedImage img = Pages.render(lib, b, b.coverState != null ? b.coverState : b.id + "_1_n_n_r2l", p);
    img = Pages.cover(img, Pages.number(q, "width", 0), Pages.number(q, "height", 0),
        Boolean.parseBoolean(q.get("padding")), decoration ? progress(b, user) : 0);
    Reply r = new Reply(200, Pages.jpeg(img, 85), "image/jpeg");
    r.headers.put("Last-Modified", format.format(new Date(modified)));
    return r;
  }

  /** The file's bytes; a Range "bytes=N-" or "bytes=N-M" gets 206 from N, the end clamped to the file. */
  private static Reply download(Library.Book b, String range) {
    long size = b.file.length();
    long from = 0;
    long to = size - 1;
    Matcher m = RANGE.matcher(range == null ? "" : range.trim());
    Reply r = new Reply(m.matches() ? 206 : 200, null, "application/octet-stream");
    if (m.matches()) {
      from = Long.parseLong(m.group(1));
      if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
      r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + size);
    }
    r.headers.put("Accept-Ranges", "bytes");
    r.file = b.file;
    r.from = from;
    r.length = Math.max(0, to - from + 1);
    return r;
  }
}
