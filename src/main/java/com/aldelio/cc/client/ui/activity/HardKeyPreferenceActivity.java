/*
 * Shows the hardware key mappings stored as one settings string and lets the user add, edit or
 * delete them through dialogs. Every change reloads the map from settings, changes that copy and
 * hands it to saveMap, which writes it back and refills the adapter, so the stored string and not
 * the adapter holds the truth. editingCode links a tap to the save callback that follows it.
 */
package com.aldelio.cc.client.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.HardwareKeyMap;
import com.aldelio.cc.client.model.HardwareKeyMap.HardwareKey;
import com.aldelio.cc.client.ui.adapter.HardwareKeyListAdapter;
import com.aldelio.cc.client.ui.dialog.HardwareKeySettingDialog;
import com.aldelio.cc.client.ui.dialog.SelectListDialog;
import com.aldelio.cc.client.ui.dialog.SelectListDialog.ListItem;

import java.util.ArrayList;

/**
 * Lists the hardware key mappings kept in HARD_KEY_MAPPING; a tap edits one, a long press deletes
 * it and the menu adds one.
 */
public class HardKeyPreferenceActivity extends ActionBarActivity
  implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SelectListDialog.SelectListener, HardwareKeySettingDialog.OnHardwareKeySavedListener
{
  /**
   * Holds a list taken from the map; saveMap replaces its items after each change.
   */
  private HardwareKeyListAdapter adapter;

  /** Code of the key being edited, replaced on save; 0 while adding. */
  private int editingCode;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The list starts from the stored mappings as they are at creation.
    this.adapter = new HardwareKeyListAdapter(this, loadMap().getMappingAsList());
    ListView listView = new ListView(this);
    listView.setAdapter(this.adapter);
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);
    setContentView(listView);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // The only menu item, so onOptionsItemSelected does not look at which item was chosen.
    menu.add(R.string.menu_add_hardware_key);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Reset because a code left from an earlier tap would make the next save remove that mapping.
    this.editingCode = 0;
    HardwareKeySettingDialog.newInstance(new HardwareKey(), this).show(getSupportFragmentManager(), "hardwareKey");
    return true;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Taken before the dialog opens; the save removes this code even if the dialog changed the
    // key, so editing a mapping from code A to code B replaces it instead of adding a second one.
    this.editingCode = this.adapter.getItem(position).getCode();
    // The dialog gets a fresh copy, so a cancelled edit leaves the list as it is.
    HardwareKeySettingDialog.newInstance(loadMap().getByCode(this.editingCode), this).show(getSupportFragmentManager(), "hardwareKey");
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
  {
    ArrayList<ListItem> items = new ArrayList<ListItem>();
    // The only choice, so onItemSelected does not check its id; the target is the tapped mapping.
    items.add(new ListItem(R.string.ui_common_delete, R.drawable.context_menu_delete, 1, this.adapter.getItem(position)));
    SelectListDialog.newInstance(items, this).show(getSupportFragmentManager(), "contextMenu");
    return true;
  }

  @Override
  public void onItemSelected(int id, Object target)
  {
    HardwareKeyMap map = loadMap();
    // Removed from a freshly loaded map, so a stale adapter item cannot undo other changes.
    map.removeByCode(((HardwareKey) target).getCode());
    saveMap(map);
  }

  @Override
  public void onHardwareKeySaved(HardwareKeySettingDialog dialog, HardwareKey hardwareKey)
  {
    HardwareKeyMap map = loadMap();
    // Old entry out first, then the saved one in; while adding, the code removed is 0.
    map.removeByCode(this.editingCode);
    map.addHardKey(hardwareKey);
    saveMap(map);
  }

  private HardwareKeyMap loadMap()
  {
    // Parses whatever string is stored under the key each time it is called.
    return new HardwareKeyMap(AppSettings.getInstance().getString(PreferenceKey.HARD_KEY_MAPPING));
  }

  private void saveMap(HardwareKeyMap map)
  {
    // Stored first, then shown, so the list matches what was written.
    AppSettings.getInstance().setString(PreferenceKey.HARD_KEY_MAPPING, map.toJsonString());
    this.adapter.replaceItems(map.getMappingAsList());
  }
}
