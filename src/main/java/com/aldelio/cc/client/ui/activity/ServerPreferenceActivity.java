/*
 * Lists the server profiles stored as JSON, read with Gson, and lets the user choose the current
 * one, edit, add or delete profiles, or look for a server on the LAN. The settings list is the one
 * the adapter shows, so each change to it is followed by save, which stores the whole list and
 * refreshes the view. showEditor sets editing and inputs and onClick reads them, so one editor
 * dialog is tracked at a time. A loader fills the SSID suggestions, and the current profile is
 * handed to saveServerSetting.
 */
package com.aldelio.cc.client.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.ServerSetting;
import com.aldelio.cc.client.ui.adapter.AccessPointAdapter;
import com.aldelio.cc.client.ui.adapter.ServerSettingAdapter;
import com.aldelio.cc.client.ui.dialog.SelectListDialog;
import com.aldelio.cc.client.ui.dialog.SelectListDialog.ListItem;
import com.aldelio.cc.client.ui.loader.SsidLoader;
import com.aldelio.cc.client.util.StringUtils;
import com.aldelio.cc.client.util.ToastHelper;
import com.aldelio.cc.client.viewer.ServerDiscovery;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Server profiles kept in SERVER_SETTINGS. A tap makes a profile current and writes it to the
 * connection settings (in secure mode, once the editor has asked for its password); a long press
 * edits or deletes one; the menu adds one or finds a server on the LAN.
 */
public class ServerPreferenceActivity extends ActionBarActivity
  implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SelectListDialog.SelectListener,
  DialogInterface.OnClickListener, LoaderManager.LoaderCallbacks<List<String>>
{
  /** Hints of the editor's fields, in the order of the values in showEditor. */
  private static final int[] HINTS = {
      R.string.server_setting_hint_description, R.string.server_setting_hint_host_name, R.string.server_setting_hint_port_no,
      R.string.server_setting_hint_ssid, R.string.server_setting_hint_host_name_3g, R.string.server_setting_hint_port_no_3g,
      R.string.server_setting_hint_user_name, R.string.server_setting_hint_password };

  /**
   * The same list the adapter displays, so changing it and calling notifyDataSetChanged keeps both
   * in step.
   */
  private List<ServerSetting> settings;

  private ServerSettingAdapter adapter;

  /** Network names offered for the SSID field. */
  private AccessPointAdapter accessPointAdapter;

  /** The profile in the editor; a new one joins the list when saved. */
  private ServerSetting editing;

  /**
   * One field per hint, in the same order: 0 description, 1 host, 2 port, 3 SSID, 4 and 5 host and
   * port on 3G, 6 user, 7 password.
   */
  private EditText[] inputs;

  /** Waits for a server's answer on the LAN and opens it in the editor. */
  private class DiscoverTask extends AsyncTask<Void, Void, ServerSetting>
  {
    @Override
    protected ServerSetting doInBackground(Void... params)
    {
      // A null result means nothing answered and leads to the warning toast.
      return new ServerDiscovery(ServerPreferenceActivity.this, 5000).find();
    }

    @Override
    protected void onPostExecute(ServerSetting found)
    {
      if (found == null)
      {
        ToastHelper.showWarnToast(ServerPreferenceActivity.this, R.string.server_setting_toast_server_notfound);
      }
      else
      {
        // Given a fresh id like a profile added from the menu; it joins the list only when the
        // editor's OK saves it.
        found.setId(System.currentTimeMillis());
        // onPostExecute runs on the UI thread, so the dialog can be built here.
        showEditor(found);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // An empty or missing value starts an empty list instead of calling Gson.
    String json = AppSettings.getInstance().getString(PreferenceKey.SERVER_SETTINGS);
    // The type token keeps the element type, so Gson builds ServerSetting objects rather than
    // generic maps.
    this.settings = StringUtils.isEmpty(json)
        ? new ArrayList<ServerSetting>()
        : new Gson().<List<ServerSetting>>fromJson(json, new ServerSettingListTypeToken(this).getType());

    this.adapter = new ServerSettingAdapter(this, this.settings);
    ListView listView = new ListView(this);
    listView.setAdapter(this.adapter);
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);
    setContentView(listView);

    this.accessPointAdapter = new AccessPointAdapter(this, R.layout.image_list_item);
    // The SSID loader's results arrive in onLoadFinished and feed the SSID field's suggestions.
    getSupportLoaderManager().initLoader(0, null, this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Ids 1 and 2 are tested in onOptionsItemSelected; any id other than 1 starts discovery.
    menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_add_server_setting);
    menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_discover_server);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == 1)
    {
      ServerSetting setting = new ServerSetting();
      // The clock gives the new profile its id; it is not in the list until onClick adds it.
      setting.setId(System.currentTimeMillis());
      showEditor(setting);
    }
    else
    {
      // A new task per choice, since an AsyncTask can run only once.
      new DiscoverTask().execute();
    }
    return true;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    ServerSetting selected = this.adapter.getItem(position);
    // Compared by reference, so exactly the tapped profile is marked current and all others are
    // cleared.
    for (ServerSetting each : this.settings)
      each.setCurrent(each == selected);
    // Saved before the branch, so the new current profile is stored even if the secure-mode editor
    // is then cancelled.
    save();
    // Secure mode keeps no password in the profiles: the editor asks for it, and its OK logs in.
    if (AppSettings.getInstance().getBoolean(PreferenceKey.SECURE_MODE_ENABLED))
      showEditor(selected);
    else
      // Writing the connection settings makes the client log in again.
      AppSettings.getInstance().saveServerSetting(selected);
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
  {
    ArrayList<ListItem> items = new ArrayList<ListItem>();
    // Ids 1 and 2 are matched in onItemSelected; both carry the tapped profile as target.
    items.add(new ListItem(R.string.ui_common_edit, R.drawable.context_menu_edit, 1, this.adapter.getItem(position)));
    items.add(new ListItem(R.string.ui_common_delete, R.drawable.context_menu_delete, 2, this.adapter.getItem(position)));
    SelectListDialog.newInstance(items, this).show(getSupportFragmentManager(), "contextMenu");
    return true;
  }

  @Override
  public void onItemSelected(int id, Object target)
  {
    if (id == 1)
    {
      showEditor((ServerSetting) target);
    }
    else
    {
      // Any id other than 1 deletes the profile, then the list is stored again.
      this.settings.remove(target);
      save();
    }
  }

  private void showEditor(ServerSetting setting)
  {
    // Kept for onClick, which writes the edited fields back into this same object.
    this.editing = setting;
    // Must follow the order of HINTS, because index i of values fills the field with hint i.
    String[] values = { setting.getDescription(), setting.getHostName(), setting.getPortNumber(), setting.getSsid(),
        setting.getHostName3G(), setting.getPortNumber3G(), setting.getUsername(), setting.getPassword() };

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    this.inputs = new EditText[HINTS.length];
    for (int i = 0; i < HINTS.length; i++)
    {
      // Index 3 is the SSID field, the only one that offers suggestions.
      this.inputs[i] = (i == 3) ? new AutoCompleteTextView(this) : new EditText(this);
      this.inputs[i].setSingleLine();
      this.inputs[i].setHint(HINTS[i]);
      this.inputs[i].setText(values[i]);
      layout.addView(this.inputs[i]);
    }
    ((AutoCompleteTextView) this.inputs[3]).setAdapter(this.accessPointAdapter);
    // The two port fields get a number keyboard.
    this.inputs[2].setInputType(InputType.TYPE_CLASS_NUMBER);
    this.inputs[5].setInputType(InputType.TYPE_CLASS_NUMBER);
    // Hides the password as it is typed.
    this.inputs[7].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    ScrollView scrollView = new ScrollView(this);
    scrollView.addView(layout);
    // OK goes to onClick on this activity; Cancel has no listener and only closes the dialog.
    new AlertDialog.Builder(this)
        .setView(scrollView)
        .setPositiveButton(R.string.ui_common_ok, this)
        .setNegativeButton(R.string.ui_common_cancel, null)
        .show();
  }

  /** The editor's OK button. */
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The login's own checks: no server, or no account outside secure mode, is refused.
    if (StringUtils.isEmpty(this.inputs[1].getText().toString()) || StringUtils.isEmpty(this.inputs[2].getText().toString()))
    {
      // Host (field 1) or port (field 2) is empty.
      ToastHelper.showWarnToast(this, R.string.server_connection_empty_server_info);
      return;
    }
    // In secure mode the account check is skipped, since no password is stored in the profiles.
    if (!AppSettings.getInstance().getBoolean(PreferenceKey.SECURE_MODE_ENABLED)
        && (StringUtils.isEmpty(this.inputs[6].getText().toString()) || StringUtils.isEmpty(this.inputs[7].getText().toString())))
    {
      ToastHelper.showWarnToast(this, R.string.server_connection_empty_account_info);
      return;
    }
    // Fields are copied into the profile only after both checks pass.
    this.editing.setDescription(this.inputs[0].getText().toString());
    this.editing.setHostName(this.inputs[1].getText().toString());
    this.editing.setPortNumber(this.inputs[2].getText().toString());
    this.editing.setSsid(this.inputs[3].getText().toString());
    this.editing.setHostName3G(this.inputs[4].getText().toString());
    this.editing.setPortNumber3G(this.inputs[5].getText().toString());
    this.editing.setUsername(this.inputs[6].getText().toString());
    String password = this.inputs[7].getText().toString();
    // Secure mode keeps no password in the stored profiles, only in the current connection.
    this.editing.setPassword(AppSettings.getInstance().getBoolean(PreferenceKey.SECURE_MODE_ENABLED) ? "" : password);
    // A new profile from the menu or from discovery joins the list here; an edited one is already
    // in it.
    if (!this.settings.contains(this.editing))
      this.settings.add(this.editing);
    save();

    if (this.editing.isCurrent())
    {
      // The copy carries the typed password to the connection settings, while the stored profile
      // keeps the value set above.
      ServerSetting current = this.editing.clone();
      current.setPassword(password);
      // Only the current profile updates the connection settings.
      AppSettings.getInstance().saveServerSetting(current);
    }
  }

  private void save()
  {
    // The whole list is written each time, not just the changed profile.
    AppSettings.getInstance().saveServerSettings(this.settings);
    this.adapter.notifyDataSetChanged();
  }

  @Override
  public Loader<List<String>> onCreateLoader(int id, Bundle args)
  {
    // The loader id is not checked, since this activity starts only one loader.
    return new SsidLoader(this);
  }

  @Override
  public void onLoadFinished(Loader<List<String>> loader, List<String> ssids)
  {
    // Replaces the SSID suggestions with the loaded list.
    this.accessPointAdapter.replaceItems(ssids);
  }

  @Override
  public void onLoaderReset(Loader<List<String>> loader)
  {
    // Suggestions are cleared when the loader is reset.
    this.accessPointAdapter.clear();
  }
}
