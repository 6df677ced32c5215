/*
 * One Robolectric test of the download folder flow. The download preference starts the folder
 * picker for a result, and that intent is used to build DownloadDirectoryPreferenceActivity. A
 * folder is then chosen and selected, and the result goes back so the preference summary shows the
 * new path. The starting folder, set in AppSettings, is a temporary folder holding two folders and
 * one file.
 */
package com.aldelio.cc.client.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadDirectoryPreferenceActivityTest {

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void chosenFolderIsSavedAndShownInThePreferences() throws Exception {
    File root = temp.newFolder("storage");
    new File(root, "comics").mkdir();
    new File(root, "books").mkdir();
    new File(root, "a.zip").createNewFile();
    AppSettings.getInstance().setString(PreferenceKey.DOWNLOAD_DIRECTORY, root.getPath());
    AppPreferenceActivity preferences = Robolectric.buildActivity(AppPreferenceActivity.class).setup().get();
    Preference preference = preferences.findPreference(preferences.getText(R.string.preference_key_download_directory));
    // Calls the click listener directly instead of tapping a row.
    preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    Intent request = shadowOf(preferences).getNextStartedActivityForResult().intent;

    // Built from the captured intent, so the picker gets the same extras the preference screen
    // sent.
    DownloadDirectoryPreferenceActivity picker = Robolectric.buildActivity(DownloadDirectoryPreferenceActivity.class, request).setup().get();
    ListView list = (ListView) picker.findViewById(android.R.id.list);
    List<Object> names = new ArrayList<>();
    for (int i = 0; i < list.getCount(); i++) {
      names.add(((Map<?, ?>) list.getItemAtPosition(i)).get("name"));
    }
    // the root and the parent, then folders before files, each sorted
    assertEquals(Arrays.asList("/", "../", "books", "comics", "a.zip"), names);
    // Position 3 is "comics" in the order asserted above.
    list.performItemClick(null, 3, 3);
    assertEquals("Path:" + new File(root, "comics").getPath(), ((TextView) picker.findViewById(R.id.current_path)).getText().toString());
    // Select saves the path shown, sets RESULT_OK and finishes the picker.
    picker.findViewById(R.id.button_select).performClick();

    assertEquals(new File(root, "comics").getPath(), AppSettings.getInstance().getString(PreferenceKey.DOWNLOAD_DIRECTORY));
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    assertTrue(picker.isFinishing());
    // The result carries no data, yet the summary shows the folder the picker saved.
    shadowOf(preferences).receiveResult(request, Activity.RESULT_OK, null);
    assertEquals(new File(root, "comics").getPath(), preference.getSummary().toString());
  }
}
