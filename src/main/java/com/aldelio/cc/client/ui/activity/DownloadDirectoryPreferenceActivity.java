/*
 * Lets the user browse the file system and pick a download directory. It starts from the path
 * saved across recreation or from the stored setting. loadDirectory lists the current folder with
 * root and parent rows first, then subdirectories, then files, each group sorted by name. Tapping
 * a readable directory opens it, and if it is writable it also becomes the selection candidate,
 * which enables the Select button. The list position of each opened entry is remembered per parent
 * path and restored when the user goes back up.
 */
package com.aldelio.cc.client.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.MimeTypes;
import com.aldelio.cc.client.util.ToastHelper;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class DownloadDirectoryPreferenceActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

  private static final String CURRENT_PATH_EXTRA =
      DownloadDirectoryPreferenceActivity.class.getName() + ".CurrentPath";

  private String currentPath;
  /**
   * The writable directory that Select would use, or null when the shown directory cannot be
   * written to.
   */
  File currentDirectory;

  /**
   * Runs parallel to entries: index i holds the path of list row i, which is how onItemClick maps
   * a tapped position to a file.
   */
  private List<String> entryPaths;
  private List<Map<String, Object>> entries;
  private ListView listView;
  private Button selectButton;
  private Button cancelButton;
  private TextView pathText;
  /**
   * For each parent path, the row that was last tapped to leave it. Used to restore the scroll
   * position when navigating back up.
   */
  private Map<String, Integer> positionByPath = new HashMap<String, Integer>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_download_directory);

    // After recreation, the saved path wins over the stored setting.
    if ((savedInstanceState != null) && savedInstanceState.containsKey(CURRENT_PATH_EXTRA)) {
      this.currentPath = savedInstanceState.getString(CURRENT_PATH_EXTRA);
    } else {
      this.currentPath =
          AppSettings.getInstance().getString(PreferenceKey.DOWNLOAD_DIRECTORY);
    }

    this.listView = (ListView) this.findViewById(android.R.id.list);
    this.listView.setOnItemClickListener(this);

    this.selectButton = (Button) this.findViewById(R.id.button_select);
    this.selectButton.setOnClickListener(new ConfirmDownloadDirectoryListener(this));
    this.cancelButton = (Button) this.findViewById(R.id.button_cancel);
    this.cancelButton.setOnClickListener(new CancelDownloadDirectoryListener(this));

    this.pathText = (TextView) this.findViewById(R.id.current_path);

    this.currentDirectory = new File(this.currentPath);
    // An unwritable starting directory leaves no selection candidate.
    if (!currentDirectory.canWrite()) {
      currentDirectory = null;
    }
    loadDirectory(this.currentPath);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    File file = new File(entryPaths.get(position));
    // Tapping a plain file only re-evaluates the Select button below.
    if (file.isDirectory()) {
      if (file.canRead()) {
        // Remembers which row was tapped in the current directory before leaving it.
        this.positionByPath.put(this.currentPath, position);
        if (file.canWrite()) {
          currentDirectory = file;
        } else {
          currentDirectory = null;
        }
        loadDirectory(entryPaths.get(position));
      } else {
        ToastHelper.showWarnToast(this, R.string.download_directory_toast_permission_denied);
      }
    }
    
    if (currentDirectory == null) {
      this.selectButton.setEnabled(false);
    } else {
      this.selectButton.setEnabled(true);
    }
  }

  private void loadDirectory(String path) {
    
    DebugLog.debug("get position path=" + path + "  currentPath=" + this.currentPath);
    // Going up is judged by path length alone. From "/sdcard/Download" to "/sdcard" the new path
    // is shorter, so a saved position is restored. A jump to "/" from any deeper folder also
    // counts as going up.
    boolean isGoingUp = path.length() < currentPath.length();
    // Read before currentPath is overwritten, because the lookup key is the target path.
    Integer savedPosition = this.positionByPath.get(path);
    
    currentPath = path;
    File currentFile = new File(currentPath);
    File[] files = currentFile.listFiles();
    // Fall back to the root when the directory cannot be listed
    if (files == null) {
      currentPath = "/";
      currentFile = new File(currentPath);
      files = currentFile.listFiles();
      // When the root cannot be listed either, the list stays empty.
      if (files == null) {
        files = new File[0];
      }
    }

    pathText.setText("Path:" + this.currentPath);
    entries = new ArrayList<Map<String, Object>>();
    entryPaths = new ArrayList<String>();
    // The root itself gets no "/" and "../" rows. Elsewhere, row 0 always leads to the root and
    // row 1 to the parent path.
    if (!currentPath.equals("/")) {
      addRow("/", true);
      entryPaths.add("/");
      addRow("../", true);
      entryPaths.add(currentFile.getParent());
    }

    // TreeMap orders each group by name. Names are unique within one directory, so no entry is
    // lost.
    SortedMap<String, String> directories = new TreeMap<String, String>();
    SortedMap<String, String> plainFiles = new TreeMap<String, String>();

    for (File file : files) {
      if (file.isDirectory()) {
        directories.put(file.getName(), file.getPath());
      } else {
        plainFiles.put(file.getName(), file.getPath());
      }
    }

    for (Map.Entry<String, String> each : directories.entrySet()) {
      addRow(each.getKey(), true);
      entryPaths.add(each.getValue());
    }

    for (Map.Entry<String, String> each : plainFiles.entrySet()) {
      addRow(each.getKey(), false);
      entryPaths.add(each.getValue());
    }

    // The "name" and "image" keys of each row are bound to the text and icon views of the row
    // layout.
    SimpleAdapter adapter = new SimpleAdapter(this, entries, R.layout.image_list_item,
        new String[] {"name", "image"}, new int[] {R.id.row_text,
            R.id.row_icon});

    adapter.notifyDataSetChanged();
    listView.setAdapter(adapter);
    
    // Only restores the position when going up, so opening a subfolder always starts at the top.
    if (savedPosition != null && isGoingUp) {
      listView.setSelection(savedPosition);
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (this.currentPath != null) {
      // Saves the path that is shown, including a fallback to "/" that loadDirectory made.
      outState.putString(CURRENT_PATH_EXTRA, this.currentPath);
    }
  }

  /**
   * Directories get the folder icon. Files get an icon chosen from their extension, for example
   * "pdf" for "a.pdf".
   */
  private void addRow(String name, boolean isDirectory) {
    HashMap<String, Object> row = new HashMap<String, Object>();
    row.put("name", name);
    if (isDirectory) {
      row.put("image", R.drawable.list_mime_folder);
    } else {
      row.put("image", MimeTypes.getIconForExtension(FilenameUtils.getExtension(name)));
    }
    entries.add(row);
  }

}
