/*
 * Robolectric tests of the rest of AppPreferenceActivity: plain settings, clearing the local
 * cache, server maintenance actions against a running TestLibrary, links to the help and review
 * pages, and export and import of client settings. Taps go through TestLibrary.clickPreference,
 * and actions that end later are awaited by polling until their toast text appears. Only the
 * maintenance test starts a library, and tearDown stops it when one was started.
 */
package com.aldelio.cc.client.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.TestLibrary;
import com.aldelio.cc.client.cache.CoverImageCache;
import com.aldelio.cc.client.cache.PageCache;
import com.aldelio.cc.client.cache.SeriesCoverCache;
import com.aldelio.cc.client.model.CoverImageSize;
import com.aldelio.cc.client.model.FileSortingMode;
import com.aldelio.cc.client.ui.component.numberpicker.NumberPickerPreference;
import com.aldelio.cc.client.viewer.page.PageState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The preference screen's own settings, the local cache, the server's maintenance and the client settings backup. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferenceActivityTest {

  /**
   * Null unless the test started a server; tearDown checks for null so tests without one do not
   * fail there.
   */
  private TestLibrary library;
  private AppPreferenceActivity activity;

  @After
  public void tearDown() throws Exception {
    if (library != null) {
      library.stop();
    }
  }

  /**
   * Called inside each test instead of a Before method, so a test can change settings or start the
   * library before the activity reads them.
   */
  private void open() {
    activity = Robolectric.buildActivity(AppPreferenceActivity.class).setup().get();
  }

  /** Taps the preference and waits for the toast it ends with. */
  private void clickUntilToast(int keyRes, int toastRes) {
    TestLibrary.clickPreference(activity, keyRes);
    String expected = activity.getString(toastRes);
    // Polls until the toast text matches, because the action's result can come after the click
    // returns.
    TestLibrary.await(() -> expected.equals(TestLibrary.toastText()));
  }

  @Test
  public void checkboxAndNumberPickerChangeWhatAppSettingsReturns() {
    open();
    // Full screen starts enabled, so one tap turns it off.
    assertTrue(AppSettings.getInstance().getBoolean(PreferenceKey.FULL_SCREEN_ENABLED));
    TestLibrary.clickPreference(activity, R.string.preference_key_full_screen_enabled);
    assertFalse(AppSettings.getInstance().getBoolean(PreferenceKey.FULL_SCREEN_ENABLED));

    // The tap opens the number picker dialog that the next lines read.
    TestLibrary.clickPreference(activity, R.string.preference_key_disc_cache_size);
    NumberPickerPreference size = (NumberPickerPreference) activity.findPreference(activity.getString(R.string.preference_key_disc_cache_size));
    AlertDialog dialog = (AlertDialog) size.getDialog();
    ((NumberPicker) dialog.findViewById(R.id.pref_num_picker)).setValue(64);
    // The positive button stores the picked value; the summary shows it with an MB suffix, so 64
    // reads as "64MB".
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(64, AppSettings.getInstance().getInt(PreferenceKey.DISC_CACHE_SIZE));
    assertEquals("64MB", size.getSummary());
  }

  @Test
  public void clearingTheCacheDeletesTheCacheFolders() {
    open();
    // Writes one page and disposes the cache so its folder is on disk, then creates the two cover
    // caches so their folders exist too.
    PageCache pages = new PageCache(activity, 0.3f, 1 << 20);
    pages.putPage(PageState.parse("12_3_n_n_r2l"), new Point(600, 800), FileSortingMode.PADDING_ZERO, new byte[] {1, 2, 3});
    pages.dispose(false);
    new SeriesCoverCache(activity);
    new CoverImageCache(activity);
    File[] folders = {
        new File(activity.getExternalCacheDir(), PageCache.class.getName()),
        new File(activity.getExternalCacheDir(), "com.aldelio.cc.client.cache.PageCache2"),
        new File(activity.getExternalCacheDir(), CoverImageCache.class.getName())};
    // The page folder holds more than one entry after a single page is written.
    assertTrue(folders[0].list().length > 1);
    for (File folder : folders) {
      assertTrue(folder.isDirectory());
    }

    // Clearing removes the three folders themselves, not only their contents.
    clickUntilToast(R.string.preference_key_disc_cache_clear, R.string.configuration_toast_succeed_to_clear_cache);
    for (File folder : folders) {
      assertFalse(folder.exists());
    }
  }

  @Test
  public void serverMaintenanceReachesTheServerAndToastsItsResult() throws Exception {
    library = TestLibrary.start().connect();
    open();
    File quietGarden = new File(library.dir, "Manga/[Rin Sato] Quiet Garden");
    File added = new File(quietGarden, "[Rin Sato] Quiet Garden 03.cbz");
    // A copy of issue 02 under a new name, so the import finds exactly one new book next to the
    // two already there.
    Files.copy(new File(quietGarden, "[Rin Sato] Quiet Garden 02.cbz").toPath(), added.toPath());
    clickUntilToast(R.string.preference_key_server_import_book, R.string.configuration_toast_succeed_to_import_book);
    assertNotNull(TestLibrary.book("[Rin Sato] Quiet Garden 03"));

    // Deleting the file leaves a broken link; removing it brings the count back to 2.
    added.delete();
    clickUntilToast(R.string.preference_key_delete_broken_link, R.string.configuration_toast_succeed_to_delete_broken_link);
    assertEquals(2, quietGardenBooks());

    // These two actions are checked only by their success toasts.
    clickUntilToast(R.string.preference_key_reanalyze_author_name, R.string.configuration_toast_succeed_to_reanalyze_author_name);
    clickUntilToast(R.string.preference_key_clear_server_cache, R.string.configuration_toast_succeed_to_clear_server_cache);

    // the console opens in the browser
    Intent console = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:" + library.port + "/comic-cafe/api"));
    // Registered so the view intent for the console URL, built from the library's port, resolves
    // to an app.
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(console, new ResolveInfo());
    TestLibrary.clickPreference(activity, R.string.preference_key_open_console);
    // peek leaves the started intent queued, so the get below still returns it.
    TestLibrary.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    assertEquals(console.getData(), shadowOf(activity).getNextStartedActivity().getData());

    // a wrong admin password is refused; the right one restarts the server, which reads the folder again
    restart("wrong");
    // The wrong password ends in this failure toast.
    String failed = activity.getString(R.string.configuration_toast_failed_to_restart_server);
    TestLibrary.await(() -> failed.equals(TestLibrary.toastText()));
    // The file is copied again so the restarted server finds three books when it reads the folder.
    Files.copy(new File(quietGarden, "[Rin Sato] Quiet Garden 02.cbz").toPath(), added.toPath());
    // The admin password comes from the adminPassword system property, or "admin" when it is
    // unset.
    restart(System.getProperty("adminPassword", "admin"));
    // Lookups can fail while the server restarts, so those errors count as not yet done and
    // polling goes on.
    TestLibrary.await(() -> {
      try {
        return quietGardenBooks() == 3;
      } catch (RuntimeException | AssertionError notYet) {
        return false;
      }
    });
    // The last toast is still the failure one from the refused attempt.
    assertEquals(failed, TestLibrary.toastText());
  }

  /**
   * Counts which of issues 01 to 03 the library lists, from 0 to 3; TestLibrary.book signals a
   * missing title with an AssertionError, which is caught here.
   */
  private static int quietGardenBooks() {
    int count = 0;
    for (String title : new String[] {"01", "02", "03"}) {
      try {
        TestLibrary.book("[Rin Sato] Quiet Garden " + title);
        count++;
      } catch (AssertionError missing) {
        // not in the library
      }
    }
    return count;
  }

  private void restart(String password) {
    // The dialog's view is a LinearLayout whose first child is the password field; no idle follows
    // the click, so callers await the result.
    TestLibrary.clickPreference(activity, R.string.preference_key_server_restart);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(password);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  @Test
  public void helpAndReviewOpenTheirPagesWhereAnAppCan() {
    open();
    // No app handles the market intent yet, so the review tap ends in the cannot-handle toast.
    TestLibrary.clickPreference(activity, R.string.preference_key_write_review);
    assertEquals(activity.getString(R.string.ui_common_cannot_handle_intent), TestLibrary.toastText());

    Intent help = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.online_help_url)));
    Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
    // Each pass registers a resolver for its page and then taps: help opens the URL from
    // resources, review opens the market details for this package.
    for (int keyRes : new int[] {R.string.preference_key_read_help, R.string.preference_key_write_review}) {
      Intent page = keyRes == R.string.preference_key_read_help ? help : market;
      shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, new ResolveInfo());
      TestLibrary.clickPreference(activity, keyRes);
      assertEquals(page.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
  }

  @Test
  public void exportThenImportOfClientSettingsRestoresAChangedValue() throws Exception {
    // Set before the screen opens, so the exported text holds 9.
    AppSettings.getInstance().setValue(PreferenceKey.SLIDESHOW_INTERVAL, 9);
    open();
    TestLibrary.clickPreference(activity, R.string.preference_key_client_settings_export);
    Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    File file = File.createTempFile("client", ".txt");
    file.deleteOnExit();
    // a cover size that this version does not know reads as the default
    String exported = share.getStringExtra(Intent.EXTRA_TEXT).replace("\"SMALL\"", "\"HUGE\"");
    Files.write(file.toPath(), exported.getBytes(StandardCharsets.UTF_8));

    // Changed to 30, so only the import can bring 9 back.
    AppSettings.getInstance().setValue(PreferenceKey.SLIDESHOW_INTERVAL, 30);
    Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("text/plain");
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(pick, new ResolveInfo());
    TestLibrary.clickPreference(activity, R.string.preference_key_client_settings_import);
    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

    assertEquals(9, AppSettings.getInstance().getInt(PreferenceKey.SLIDESHOW_INTERVAL));
    // The replaced value came back as SMALL, so SMALL is the default the import falls back to.
    assertEquals(CoverImageSize.SMALL, AppSettings.getInstance().getValue(PreferenceKey.COVER_IMAGE_SIZE));
    assertEquals(activity.getString(R.string.configuration_toast_imported_client_settings), TestLibrary.toastText());
    // the screen is opened again to show the imported values
    assertTrue(activity.isFinishing());
    // The screen finishes itself and starts a new AppPreferenceActivity.
    assertEquals(AppPreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
