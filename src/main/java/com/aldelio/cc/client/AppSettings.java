/*
 * Wraps the app's default SharedPreferences as one process-wide instance keyed by PreferenceKey.
 * Typed getters read each key by its declared value type, and when a value was saved under another
 * type they parse its string form instead; every setter commits at once. As the preference change
 * listener, it compares each change with a value cache, calls registered SettingChangeListeners
 * only on a real change, signals the backup service, and asks ServerConnectionManager to reconnect
 * when a connection setting changes. Settings export to and import from JSON, minus credentials,
 * addresses and a counter; server profiles and hardware key mappings are kept as JSON strings.
 */
package com.aldelio.cc.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.StringUtils;
import com.aldelio.cc.client.model.CoverImageSize;
import com.aldelio.cc.client.model.FileSortingMode;
import com.aldelio.cc.client.model.Function;
import com.aldelio.cc.client.model.HardKey;
import com.aldelio.cc.client.model.HardwareKeyMap;
import com.aldelio.cc.client.model.HardwareKeyMap.HardwareKey;
import com.aldelio.cc.client.model.InterpolationType;
import com.aldelio.cc.client.model.PageRotation;
import com.aldelio.cc.client.model.PdfEngine;
import com.aldelio.cc.client.model.ServerSetting;
import com.aldelio.cc.client.model.SharpenMatrix;
import com.aldelio.cc.client.model.TrimmingLevel;
import com.aldelio.cc.client.model.ViewMode;
import com.aldelio.cc.client.model.ViewerInitialPosition;
import com.aldelio.cc.client.model.ViewerShowingLocation;
import com.aldelio.cc.client.viewer.page.PageDirection;
import com.aldelio.cc.client.viewer.page.PageOperation;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppSettings implements OnSharedPreferenceChangeListener
{
  /** つねに同じインスタンスを返す */
  private static final AppSettings instance = new AppSettings();

  /**
   * 現在の設定値のキャッシュ
   * <p>値が変更されたことを判断するのに使う</p>
   */
  private final Map<PreferenceKey,Object> valueCache = new HashMap<PreferenceKey,Object>();

  /** 設定値の変更を監視するリスナー */
  private final List<SettingChangeListener> listeners = new ArrayList<SettingChangeListener>();

  /** jsonに加えない設定値 */
  private final Set<PreferenceKey> excludedKeys = new HashSet<PreferenceKey>();

  /**
   * Returns the single instance, built eagerly at class load; its constructor already reads every
   * preference through ComicCafeApplication.getContext(), so the first call triggers that read.
   */
  public static AppSettings getInstance()
  {
    return instance;
  }

  private AppSettings()
  {
    // Registers before filling the cache so later writes are all heard; the cache then holds, for
    // every key, what getValue returns, the default when nothing is stored, as the baseline
    // onSharedPreferenceChanged compares against.
    getPreferences().registerOnSharedPreferenceChangeListener(this);

    // キャッシュの構築
    for (PreferenceKey key : PreferenceKey.values())
      valueCache.put(key, getValue(key));

    // jsonに加えない設定値を列挙
    excludedKeys.add(PreferenceKey.SERVER_SETTINGS);
    // Both halves of the JSON round trip consult this set, so exported settings never carry host,
    // port, user name or password, and an import cannot overwrite them.
    excludedKeys.add(PreferenceKey.HOST_NAME);
    excludedKeys.add(PreferenceKey.PORT_NO);
    excludedKeys.add(PreferenceKey.HOST_NAME_3G);
    excludedKeys.add(PreferenceKey.PORT_NO_3G);
    excludedKeys.add(PreferenceKey.USER_NAME);
    excludedKeys.add(PreferenceKey.PASSWORD);
    excludedKeys.add(PreferenceKey.EXECUTED_COUNT);
  }

  @Override
  protected void finalize() throws Throwable
  {
    try
    {
      getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    finally
    {
      super.finalize();
    }
  }

  /**
   * A listener already present (by equals) is not added twice, so each is called once per change,
   * in registration order.
   */
  public void addListener(final SettingChangeListener listener)
  {
    if (!listeners.contains(listener))
      listeners.add(listener);
  }

  public void removeListener(final SettingChangeListener listener)
  {
    listeners.remove(listener);
  }

  /**
   * True only when a value is actually stored; the getters return the key's default otherwise.
   */
  public boolean contains(PreferenceKey key)
  {
    return getPreferences().contains(key.getKey());
  }

  /**
   * T is inferred from the caller's target, so a target that doesn't match the key's value type
   * fails with ClassCastException where the caller stores the result. For the four enums read
   * through EnumUtils, the stored string must equal a constant name exactly.
   */
  @SuppressWarnings("unchecked")
  public <T> T getValue(PreferenceKey key)
  {
    // The key's declared value type picks the reader. Enum-like types are parsed from the stored
    // string, an unknown name giving the key's default, and any unlisted type falls back to the
    // plain string.
    return (T) (key.getValueType() == String.class
        ? getString(key)
        : key.getValueType() == Boolean.class
        ? getBoolean(key)
        : key.getValueType() == Integer.class
        ? getInt(key)
        : key.getValueType() == Long.class
        ? getLong(key)
        : key.getValueType() == Float.class
        ? getFloat(key)
        : key.getValueType() == ViewMode.class
        ? ViewMode.fromString(getString(key))
        : key.getValueType() == InterpolationType.class
        ? InterpolationType.fromString(getString(key))
        : key.getValueType() == PageOperation.class
        ? PageOperation.parse(getString(key))
        : key.getValueType() == PageDirection.class
        ? PageDirection.parse(getString(key))
        : key.getValueType() == SharpenMatrix.class
        ? SharpenMatrix.fromString(getString(key))
        : key.getValueType() == Function.class
        ? Function.fromString(getString(key))
        : key.getValueType() == PdfEngine.class
        ? PdfEngine.fromString(getString(key))
        : key.getValueType() == PageRotation.class
        ? PageRotation.fromString(getString(key))
        : key.getValueType() == FileSortingMode.class
        ? FileSortingMode.fromString(getString(key))
        : key.getValueType() == ViewerShowingLocation.class
        ? ObjectUtils.defaultIfNull(EnumUtils.getEnum(ViewerShowingLocation.class, getString(key)), key.getDefaultValue())
        : key.getValueType() == CoverImageSize.class
        ? ObjectUtils.defaultIfNull(EnumUtils.getEnum(CoverImageSize.class, getString(key)), key.getDefaultValue())
        : key.getValueType() == ViewerInitialPosition.class
        ? ObjectUtils.defaultIfNull(EnumUtils.getEnum(ViewerInitialPosition.class, getString(key)), key.getDefaultValue())
        : key.getValueType() == TrimmingLevel.class
        ? ObjectUtils.defaultIfNull(EnumUtils.getEnum(TrimmingLevel.class, getString(key)), key.getDefaultValue())
        : getString(key));
  }

  public String getString(PreferenceKey key)
  {
    try
    {
      // Normal path: the stored value is a String or absent, and the default is passed in its
      // string form.
      return getPreferences().getString(key.getKey(), key.getDefaultValue().toString());
    }
    catch (ClassCastException e)
    {
      // 別の型で保存されている場合は文字列表現から変換する
      final Object keyValue = getPreferences().getAll().get(key.getKey());
      // For example an int 3 stored under a String key comes back as "3"; getAll is consulted
      // because the typed read only threw.
      return keyValue == null ? (String)key.getDefaultValue() : keyValue.toString();
    }
  }

  public boolean getBoolean(PreferenceKey key)
  {
    try
    {
      return getPreferences().getBoolean(key.getKey(), (Boolean)key.getDefaultValue());
    }
    catch (ClassCastException e)
    {
      // 別の型で保存されている場合は文字列表現から変換する
      final Object keyValue = getPreferences().getAll().get(key.getKey());
      // Boolean.parseBoolean gives true only for "true" in any case, so a stored "yes" reads as
      // false, not as the default.
      return keyValue == null ? (Boolean)key.getDefaultValue() : Boolean.parseBoolean(keyValue.toString());
    }
  }

  public int getInt(PreferenceKey key)
  {
    try
    {
      return getPreferences().getInt(key.getKey(), (Integer)key.getDefaultValue());
    }
    catch (ClassCastException e)
    {
      // 別の型で保存されている場合は文字列表現から変換する
      final Object keyValue = getPreferences().getAll().get(key.getKey());
      // A key stored as the string "5", as setValue does for JSON strings, returns 5; text that
      // isn't a number throws NumberFormatException to the caller.
      return keyValue == null ? (Integer)key.getDefaultValue() : Integer.valueOf(keyValue.toString());
    }
  }

  /**
   * Clamps only from above: with 12 stored and maxValue 10 it returns 10, while smaller and
   * negative values pass through; both paths clamp alike.
   */
  public int getIntAtMost(PreferenceKey key, int maxValue)
  {
    try
    {
      int ret = getPreferences().getInt(key.getKey(), (Integer)key.getDefaultValue());
      // 指定した値以下を返す
      return ret > maxValue ? maxValue : ret;
    }
    catch (ClassCastException e)
    {
      // 別の型で保存されている場合は文字列表現から変換する
      final Object keyValue = getPreferences().getAll().get(key.getKey());
      return Math.min(maxValue, keyValue == null ? (Integer)key.getDefaultValue() : Integer.valueOf(keyValue.toString()));
    }
  }

  public long getLong(PreferenceKey key)
  {
    try
    {
      return getPreferences().getLong(key.getKey(), (Long)key.getDefaultValue());
    }
    catch (ClassCastException e)
    {
      // 別の型で保存されている場合は文字列表現から変換する
      final Object keyValue = getPreferences().getAll().get(key.getKey());
      // setValue stores a small JSON number as Integer, so a Long key can hold one; getLong then
      // throws and this path turns Integer 5 into 5L.
      return keyValue == null ? (Long)key.getDefaultValue() : Long.valueOf(keyValue.toString());
    }
  }

  public float getFloat(PreferenceKey key)
  {
    try
    {
      return getPreferences().getFloat(key.getKey(), (Float) key.getDefaultValue());
    }
    catch (ClassCastException e)
    {
      // 別の型で保存されている場合は文字列表現から変換する
      final Object keyValue = getPreferences().getAll().get(key.getKey());
      // A string such as "1.5" parses here to 1.5f; JSON doubles were already narrowed to float by
      // setValue.
      return keyValue == null ? (Float)key.getDefaultValue() : Float.valueOf(keyValue.toString());
    }
  }

  public void setString(final PreferenceKey key, final String value)
  {
    // Each setter commits straight away, and the write then reaches onSharedPreferenceChanged like
    // any other change.
    final SharedPreferences.Editor editor = getPreferences().edit();
    editor.putString(key.getKey(), value);
    editor.commit();
  }

  public void setInt(final PreferenceKey key, final int value)
  {
    final SharedPreferences.Editor editor = getPreferences().edit();
    editor.putInt(key.getKey(), value);
    editor.commit();
  }

  public void setLong(final PreferenceKey key, final long value)
  {
    final SharedPreferences.Editor editor = getPreferences().edit();
    editor.putLong(key.getKey(), value);
    editor.commit();
  }

  public void setBoolean(final PreferenceKey key, final boolean value)
  {
    final SharedPreferences.Editor editor = getPreferences().edit();
    editor.putBoolean(key.getKey(), value);
    editor.commit();
  }

  public void setFloat(final PreferenceKey key, final float value)
  {
    final SharedPreferences.Editor editor = getPreferences().edit();
    editor.putFloat(key.getKey(), value);
    editor.commit();
  }

  @SuppressLint("UseValueOf")
  public void setValue(final PreferenceKey key, final Object value)
  {
    // Dispatches on the runtime type, which for loadFromJson is what JSONObject.get returned.
    // Integer, Long and Boolean keep their type, a Double is narrowed to float (2.5 stays 2.5f,
    // wider precision is lost), and anything else, JSON strings included, is saved via toString.
    // The value must not be null, since toString is called on it.
    if (value instanceof Integer)
      setInt(key, (int)value);
    else if (value instanceof Long)
      setLong(key, (long)value);
    else if (value instanceof Boolean)
      setBoolean(key, (boolean)value);
    else if (value instanceof Float)
      setFloat(key, (float)value);
    else if (value instanceof Double)
      setFloat(key, new Float((double)value));
    else
      setString(key, value.toString());
  }

  private static SharedPreferences getPreferences()
  {
    // Fetched on every call; Android returns the same cached object for the default file, so
    // registration and reads refer to one store.
    return PreferenceManager.getDefaultSharedPreferences(ComicCafeApplication.getContext());
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String keyName)
  {
    // Keys not known to PreferenceKey are only logged below.
    final PreferenceKey key = PreferenceKey.fromKey(keyName);
    if (key != null)
    {
      // バックアップ対象の設定値が変更されたことをAndroid OSに通知する
      final BackupManager backupManager = new BackupManager(ComicCafeApplication.getContext());
      backupManager.dataChanged();

      // Backup is signalled even when the value is unchanged; the listener calls, cache update and
      // reconnect depend on a real change, so writing the same host name again starts no
      // reconnect.
      final Object oldValue = valueCache.get(key);
      final Object newValue = getValue(key);

      if (!ObjectUtils.equals(oldValue, newValue))
      {
        // Listeners run before the cache update, and getValue reads preferences rather than the
        // cache, so a listener querying the key already sees the new value.
        for (final SettingChangeListener listener : listeners)
          listener.onSettingChanged(key, newValue);

        // キャッシュを更新する
        valueCache.put(key, newValue);

        // 接続パラメータが変わった場合は再接続する
        if (key == PreferenceKey.HOST_NAME ||
            key == PreferenceKey.PORT_NO   ||
            key == PreferenceKey.HOST_NAME_3G   ||
            key == PreferenceKey.PORT_NO_3G   ||
            key == PreferenceKey.SSID ||
            key == PreferenceKey.USER_NAME ||
            key == PreferenceKey.PASSWORD)
        {
          // Runs after the listeners; the seven keys written together by saveServerSetting each
          // arrive here separately when changed.
          ServerConnectionManager.getInstance().reconnect();
        }
      }
    }
    else
    {
      DebugLog.warn("detect unknown PreferencesKey -- " + keyName);
    }
  }

  /**
   * アプリの画面にまとめて各種設定値を適用する
   * @param activity アプリの画面
   */
  public void applyWindowFlags(final Activity activity)
  {
    // バックライト常時点灯の設定
    if (AppSettings.getInstance().getBoolean(PreferenceKey.BACKLIGHT_ALWAYS_ENABLED))
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    else
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // フルスクリーン表示の設定
    if (AppSettings.getInstance().getBoolean(PreferenceKey.FULL_SCREEN_ENABLED))
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // 画面回転の設定
    if (AppSettings.getInstance().getBoolean(PreferenceKey.ROTATE_ENABLED))
    {
      // Sensor lets the device decide; with rotation off the screen is pinned to portrait. Each
      // setting above either adds or clears its flag, so calling this again after a change undoes
      // the earlier state.
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
    else
    {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  /**
   * 変更を監視するリスナー
   */
  public interface SettingChangeListener
  {
    /**
     * Receives the value in the form getValue returns for the key, so enum-typed keys arrive as
     * constants, not strings.
     */
    public void onSettingChanged(PreferenceKey key, Object newValue);
  }

  /**
   * 設定値をJSONに変換して返す
   * @return 設定値
   */
  public JSONObject toJson()
  {
    final JSONObject jsonObject = new JSONObject();
    for (PreferenceKey key : PreferenceKey.values())
    {
      if (excludedKeys.contains(key))
        continue;

      // Values come from preferences, not the cache; a null result leaves the key out of the JSON.
      final Object value = AppSettings.getInstance().getValue(key);
      if (value != null)
      {
        try
        {
          // Enums are written as text, which setValue stores back as a string on import; other
          // values keep their boxed type.
          if (value.getClass().isEnum())
            jsonObject.put(key.getKey(), value.toString());
          else
            jsonObject.put(key.getKey(), value);
        }
        catch (JSONException e)
        {
          // A failing key is logged and skipped, so the remaining keys are still exported.
          DebugLog.error("detected unexpected exception. msg=" + e.getMessage());
        }
      }
    }
    return jsonObject;
  }

  /**
   * 設定値をJSON文字列から読み込む
   * @param jsonString json文字列
   */
  public void loadFromJsonString(String jsonString) throws JSONException
  {
    // Malformed text throws JSONException while parsing, before any setting is written.
    loadFromJson(new JSONObject(jsonString));
  }

  /**
   * 設定値をJSONから構築する
   * @param jsonObject json
   * @throws JSONException
   */
  public void loadFromJson(JSONObject jsonObject) throws JSONException
  {
    final Iterator<String> keys = jsonObject.keys();
    while (keys.hasNext())
    {
      final String key = keys.next();
      final PreferenceKey preferenceKey = PreferenceKey.fromKey(key);
      if (preferenceKey == null)
      {
        DebugLog.warn("detected unexpected json field key=" + key);
        continue;
      }
      // Excluded keys are skipped here as well, so an imported object cannot change credentials or
      // server addresses even if it contains them.
      if (excludedKeys.contains(preferenceKey))
        continue;
      final Object value = jsonObject.get(key);
      // Each key commits on its own, so every imported change produces its own change callback.
      AppSettings.getInstance().setValue(preferenceKey, value);
    }
  }

  /**
   * サーバ接続設定を保存する
   */
  public void saveServerSettings(final List<ServerSetting> list)
  {
    // The whole stored list is replaced by its Gson form; an empty list is stored as "[]".
    final String json = new Gson().toJson(list);
    setString(PreferenceKey.SERVER_SETTINGS, json);
  }

  /**
   * サーバ接続設定を読み込む
   * @return サーバ接続設定
   */
  public List<ServerSetting> getServerSettings()
  {
    final String json = getInstance().getString(PreferenceKey.SERVER_SETTINGS);
    // An empty stored string gives a new empty list; otherwise Gson builds ServerSetting objects
    // using the generic type captured by ServerSettingListType.
    return !StringUtils.isEmpty(json)
        ? new Gson().fromJson(json, new ServerSettingListType(this).getType())
        : new ArrayList<ServerSetting>();
  }

  /**
   * サーバ接続設定のパスワードを破棄する
   */
  public void clearServerPasswords()
  {
    // Read-modify-write: the list is decoded, every password blanked in memory, and the whole list
    // written back. The active connection's PASSWORD key is separate and left alone here.
    final List<ServerSetting> settings = getServerSettings();

    for (ServerSetting setting : settings)
      setting.setPassword("");

    saveServerSettings(settings);
  }

  /**
   * 現在有効にしている接続設定に含まれるパスワードを破棄する
   */
  public void clearPassword()
  {
    // PASSWORD is one of the keys that trigger a reconnect, so blanking a non-empty password
    // starts a login attempt with an empty password.
    setString(PreferenceKey.PASSWORD, "");
  }

  /**
   * 現在の接続設定を保存する
   */
  public void saveServerSetting(final ServerSetting serverSetting)
  {
    // One commit, so that each reconnect it starts logs in with the whole new setting.
    getPreferences().edit()
        .putString(PreferenceKey.HOST_NAME.getKey(), serverSetting.getHostName())
        .putString(PreferenceKey.PORT_NO.getKey(), serverSetting.getPortNumber())
        .putString(PreferenceKey.SSID.getKey(), serverSetting.getSsid())
        .putString(PreferenceKey.HOST_NAME_3G.getKey(), serverSetting.getHostName3G())
        .putString(PreferenceKey.PORT_NO_3G.getKey(), serverSetting.getPortNumber3G())
        .putString(PreferenceKey.USER_NAME.getKey(), serverSetting.getUsername())
        .putString(PreferenceKey.PASSWORD.getKey(), serverSetting.getPassword())
        .commit();
  }

  /**
   * カスタマイズしたハードキー設定をjsonに変換して保存する
   */
  public void saveHardKeyMapping()
  {
    // Rebuilt from current settings on each call, so a key switched back to NONE drops out of the
    // saved mapping.
    final HardwareKeyMap keyMap = new HardwareKeyMap();

    // メニューキーにはサイドメニューの表示を割り当てる
    HardwareKey key = new HardwareKey(KeyEvent.KEYCODE_MENU);
    // The menu key is always mapped first, whatever the settings say.
    key.setFunction(Function.SHOW_SIDE_MENU);
    // 表示名をMenuにする
    key.setDescription("Menu");
    keyMap.addHardKey(key);

    final Function backFunction = AppSettings.getInstance().getValue(PreferenceKey.HARD_BACK);
    // A null or NONE function leaves the key unmapped; the same test repeats for each hardware key
    // below.
    if (backFunction != null && backFunction != Function.NONE)
      keyMap.addHardKey(new HardwareKey(HardKey.BACK, backFunction));

    final Function searchFunction = AppSettings.getInstance().getValue(PreferenceKey.HARD_SEARCH);
    if (searchFunction != null && searchFunction != Function.NONE)
      keyMap.addHardKey(new HardwareKey(HardKey.SEARCH, searchFunction));

    final Function volumeUpFunction = AppSettings.getInstance().getValue(PreferenceKey.HARD_VOLUME_UP);
    if (volumeUpFunction != null && volumeUpFunction != Function.NONE)
      keyMap.addHardKey(new HardwareKey(HardKey.VOLUME_UP, volumeUpFunction));

    final Function volumeDownFunction = AppSettings.getInstance().getValue(PreferenceKey.HARD_VOLUME_DOWN);
    if (volumeDownFunction != null && volumeDownFunction != Function.NONE)
      keyMap.addHardKey(new HardwareKey(HardKey.VOLUME_DOWN, volumeDownFunction));

    final Function dpadUpFunction = AppSettings.getInstance().getValue(PreferenceKey.HARD_DPAD_UP);
    if (dpadUpFunction != null && dpadUpFunction != Function.NONE)
      keyMap.addHardKey(new HardwareKey(HardKey.DPAD_UP, dpadUpFunction));

    final Function dpadDownFunction = AppSettings.getInstance().getValue(PreferenceKey.HARD_DPAD_DOWN);
    if (dpadDownFunction != null && dpadDownFunction != Function.NONE)
      keyMap.addHardKey(new HardwareKey(HardKey.DPAD_DOWN, dpadDownFunction));

    final Function dpadLeftFunction = AppSettings.getInstance().getValue(PreferenceKey.HARD_DPAD_LEFT);
    if (dpadLeftFunction != null && dpadLeftFunction != Function.NONE)
      keyMap.addHardKey(new HardwareKey(HardKey.DPAD_LEFT, dpadLeftFunction));

    final Function dpadRightFunction = AppSettings.getInstance().getValue(PreferenceKey.HARD_DPAD_RIGHT);
    if (dpadRightFunction != null && dpadRightFunction != Function.NONE)
      keyMap.addHardKey(new HardwareKey(HardKey.DPAD_RIGHT, dpadRightFunction));

    // Stored as one string under HARD_KEY_MAPPING, which itself passes through
    // onSharedPreferenceChanged.
    setString(PreferenceKey.HARD_KEY_MAPPING, keyMap.toJsonString());
  }
}
