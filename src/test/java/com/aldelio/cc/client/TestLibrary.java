package com.aldelio.cc.client;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelio.cc.client.api.CategoryApi;
import com.aldelio.cc.client.api.SeriesApi;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.CategoryID;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.model.ServerSetting;

import replacement.server.LibraryServer;

/**
 * A small library in a temporary folder, served by the replacement server on 127.0.0.1 at a free
 * port: categories Manga (Sky Pirates by Aki Mori: 3 books, Quiet Garden by Rin Sato: 2 .cbz books)
 * and Comics/Classic (Night Watch by Aki Mori: 2 books), and the root series Short Stories (1 book)
 * and Extras (a zip locked with BOOK_PASSWORD, a 2-page PDF); books have 2 to 4 PNG pages.
 */
public final class TestLibrary {

  public static final String USER = "guest";
  public static final String PASSWORD = "guest";
  public static final String BOOK_PASSWORD = "secret";

  public final File dir;
  public final int port;
  public final LibraryServer server;
  public final String user;
  public final String password;
  /**
   * Cleared by serve(), so stop() leaves an existing library folder on disk.
   */
  private boolean temporary = true;

  private TestLibrary(File dir, String user, String password) throws IOException {
    this.dir = dir;
    this.user = user;
    this.password = password;
    this.server = new LibraryServer(dir, user, password);
    // Port 0 asks for a free port, and the port actually bound is kept for clients.
    this.port = server.start(0);
    // As in a new process, though the singletons outlive a test: AppSettings, made once, listens to
    // the first test's preferences, the manager keeps the last session and notice time.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .registerOnSharedPreferenceChangeListener(AppSettings.getInstance());
    ReflectionHelpers.setField(ServerConnectionManager.getInstance(), "sessionInfo", null);
    ReflectionHelpers.setField(ServerConnectionManager.getInstance(), "lastErrorNoticeTime", 0L);
  }

  /** Serves an existing library folder to the user given by -Duser and -Dpassword (default guest). */
  public static TestLibrary serve(File dir) throws IOException {
    // -Duser and -Dpassword override the account, so a served folder can require a different
    // login.
    TestLibrary library = new TestLibrary(dir, System.getProperty("user", USER), System.getProperty("password", PASSWORD));
    library.temporary = false;
    return library;
  }

  /** Saves this server as the current profile, as the server settings screen saves one made current. */
  public TestLibrary useAsServer(String password) {
    ServerSetting setting = new ServerSetting();
    setting.setId(1);
    setting.setDescription("replacement server");
    setting.setHostName("127.0.0.1");
    setting.setPortNumber(String.valueOf(port));
    setting.setUsername(user);
    setting.setPassword(password);
    setting.setCurrent(true);
    // Saved both as the only listed profile and as the current setting.
    AppSettings.getInstance().saveServerSettings(Collections.singletonList(setting));
    AppSettings.getInstance().saveServerSetting(setting);
    return this;
  }

  /** Uses this server and logs in (on this thread), as the app does at its start. */
  public TestLibrary connect() {
    useAsServer(PASSWORD);
    ServerConnectionManager.getInstance().login();
    return this;
  }

  /** The book with this title ("[Aki Mori] Sky Pirates 02"), found through the app's API; needs connect(). */
  public static Book book(String title) {
    List<Content> series = new ArrayList<>(SeriesApi.listRootSeries());
    // Walks the categories breadth-first: pop takes from the head and addAll appends children at
    // the tail. Every series found on the way is collected.
    for (Deque<Content> categories = new ArrayDeque<>(CategoryApi.listRootCategories()); !categories.isEmpty(); ) {
      CategoryID id = (CategoryID) categories.pop().getId();
      categories.addAll(CategoryApi.listChildCategories(id));
      series.addAll(CategoryApi.listSeriesByCategory(id));
    }
    for (Content s : series) {
      for (Book b : SeriesApi.listBooksBySeries((SeriesID) s.getId())) {
        // The first match is returned, so titles are expected to be unique across the library.
        if (b.getTitle().equals(title)) return b;
      }
    }
    // Thrown as an AssertionError, so a wrong title shows up as a test failure.
    throw new AssertionError("no book " + title);
  }

  /** Runs the main looper until CONDITION holds; fails after about 20 s (counted, as the clock is fake). */
  public static void await(BooleanSupplier condition) {
    // The condition is checked before each round, so one that already holds returns without
    // idling. Failing after 1000 rounds of 20 ms gives about 20 s.
    for (int i = 0; !condition.getAsBoolean(); i++) {
      if (i == 1000) throw new AssertionError("timed out");
      ShadowLooper.idleMainLooper();
      try {
        // A real sleep lets work on other threads progress between runs of the main looper.
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** The text of the latest toast (ToastHelper puts it in the toast's view), or null. */
  public static String toastText() {
    Toast toast = ShadowToast.getLatestToast();
    // Reads the text view that ToastHelper puts in the toast, not the toast's own text.
    return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
  }

  /** Taps the preference's row in the preference screen's list, as a user does. */
  public static void clickPreference(PreferenceActivity activity, int keyRes) {
    Preference preference = activity.findPreference(activity.getString(keyRes));
    ListView list = activity.getListView();
    for (int i = 0; i < list.getCount(); i++) {
      // Compared by identity, because the list's items are the Preference objects themselves.
      if (list.getItemAtPosition(i) == preference) {
        Shadows.shadowOf(list).performItemClick(i);
        // Runs the work the click posted, so the caller sees its effect.
        ShadowLooper.idleMainLooper();
        return;
      }
    }
    throw new AssertionError("no row for " + preference.getKey());
  }

  public static TestLibrary start() throws IOException {
    // A new temporary folder on every call, so tests never share library files.
    return new TestLibrary(create(Files.createTempDirectory("library").toFile()), USER, PASSWORD);
  }

  /** Writes the sample library into -Dlibrary=DIR, for the README's start command. */
  public static void main(String[] args) throws IOException {
    // Writes into ./library when -Dlibrary is not given.
    create(new File(System.getProperty("library", "library")));
  }

  private static File create(File dir) throws IOException {
    series(dir, "Manga/[Aki Mori] Sky Pirates", ".zip", 3, "publisher=Kite Press\ntags=Action,Adventure\n");
    series(dir, "Manga/[Rin Sato] Quiet Garden", ".cbz", 2, "publisher=Leaf Books\ntags=Drama\n");
    series(dir, "Comics/Classic/[Aki Mori] Night Watch", ".zip", 2, "tags=Mystery\n");
    series(dir, "Short Stories", ".zip", 1, null);
    series(dir, "Extras", ".zip", 1, null);
    // Locks Extras 01 with a file named after the book plus ".password".
    Files.write(new File(dir, "Extras/Extras 01.zip.password").toPath(), BOOK_PASSWORD.getBytes(StandardCharsets.UTF_8));
    // A two-page blank PDF, so Extras lists two books: the zip and this PDF.
    try (PDDocument pdf = new PDDocument()) {
      pdf.addPage(new PDPage());
      pdf.addPage(new PDPage());
      pdf.save(new File(dir, "Extras/Extras 02.pdf"));
    }
    return dir;
  }

  public void stop() throws IOException {
    server.stop();
    if (!temporary) {
      return;
    }
    try (Stream<Path> files = Files.walk(dir.toPath())) {
      // Reverse order puts children before their parents, so each folder is already empty when it
      // is deleted.
      files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }
  }

  private static void series(File root, String path, String extension, int books, String properties)
      throws IOException {
    File dir = new File(root, path);
    // mkdirs also creates the category folders above, such as Comics/Classic.
    dir.mkdirs();
    if (properties != null) {
      Files.write(new File(dir, "series.properties").toPath(), properties.getBytes(StandardCharsets.UTF_8));
    }
    for (int volume = 1; volume <= books; volume++) {
      try (ZipOutputStream zip = new ZipOutputStream(
          new FileOutputStream(new File(dir, String.format("%s %02d%s", dir.getName(), volume, extension))))) {
        // 2 + volume % 3 pages: volume 1 has 3, volume 2 has 4, volume 3 has 2.
        for (int page = 1; page <= 2 + volume % 3; page++) {
          // Zero-padded names such as 001.png, so pages sort in reading order by name.
          zip.putNextEntry(new ZipEntry(String.format("%03d.png", page)));
          // The mask keeps only the 24 RGB bits of the sum, so the colour varies with series,
          // volume and page.
          zip.write(png(60, 90, (path.hashCode() + volume * 40 + page * 90) & 0xffffff));
        }
      }
    }
  }

  /** A PNG of a coloured panel on a white page. */
  private static byte[] png(int width, int height, int rgb) throws IOException {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, width, height);
    g.setColor(new Color(rgb));
    // The panel is inset by a tenth on each side. On 60x90 it spans x 6 to 54 and y 9 to 81.
    g.fillRect(width / 10, height / 10, width - width / 5, height - height / 5);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }
}
