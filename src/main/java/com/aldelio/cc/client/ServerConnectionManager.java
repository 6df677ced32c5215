/*
 * Holds the single login session to the server. connect and reconnect start a login on a new
 * thread via ConnectTask or ConnectRunnable, and login picks the Wi-Fi or 3G address from
 * settings, authenticates, stores the result in sessionInfo and tells the weakly held listener.
 * Failures reach the user through Runnables posted to the Handler given to setHandler, with
 * canNotifyError limiting those toasts to one per seven seconds. isConnected, getSessionId and
 * getSessionToken read the stored session; reconnect, onLoginFailed and a failed login discard it.
 */
package com.aldelio.cc.client;

import android.content.Context;
import android.os.Handler;

import com.aldelio.cc.client.api.Authenticator;
import com.aldelio.cc.client.api.Authenticator.AuthException;
import com.aldelio.cc.client.api.Authenticator.ErrorCode;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.StringUtils;
import com.aldelio.cc.client.model.Pair;

import java.lang.ref.WeakReference;

public class ServerConnectionManager
{
  private static final ServerConnectionManager instance = new ServerConnectionManager();

  /** このクラスはシングルトン */
  public static ServerConnectionManager getInstance()
  {
    return instance;
  }

  /**
   * Weak, so a listener such as a screen is not kept alive by this long-lived instance.
   */
  private WeakReference<ConnectionStateListener> listenerRef;

  /**
   * Package-private so the login Runnables can post UI work; while null, failures show no toast.
   */
  Handler handler = null;

  /**
   * Volatile because login threads write it while other threads read it; null means not logged in.
   */
  private volatile Authenticator.AuthResult sessionInfo = null;

  /**
   * Milliseconds of the last allowed error notice; 0 at start, so the first error is always
   * time-eligible.
   */
  private volatile long lastErrorNoticeTime = 0;

  /**
   * サーバーとの接続状況が変化したことを通知するリスナー
   */
  public static interface ConnectionStateListener
  {
    public void onConnectionChanged(boolean isConnected);
  }

  private ServerConnectionManager()
  {
  }

  /**
   * サーバーとの接続状況が変化したことを通知するリスナー
   * @param listener
   */
  public void setListener(final ConnectionStateListener  listener)
  {
    if (listenerRef != null)
      listenerRef.clear();
    // Only one listener is kept; the previous reference is dropped.
    listenerRef = new WeakReference<ConnectionStateListener>(listener);
  }

  /**
   * サーバーとの接続状況が変化したことを通知する
   * @param isFailed true とすると接続失敗を示す
   */
  private void notifyListener(final boolean isFailed)
  {
    // login() passes true on failure; listeners are told whether the login connected.
    if (listenerRef != null)
    {
      final ConnectionStateListener listener = listenerRef.get();
      // A collected listener is cleared, and notices are skipped until setListener is called
      // again.
      if (listener == null)
      {
        // GCにより消されていた場合は後始末を行う
        listenerRef.clear();
      } else {
        // リスナに通知する
        listener.onConnectionChanged(!isFailed);
      }
    }
  }

  /**
   * エラーを通知してよいか判定する
   * @return true : 通知してよい / false : 通知しない
   */
  synchronized boolean canNotifyError(final ErrorCode errorCode)
  {
    /* セキュアモードでアカウント情報が空のエラーの場合と、
     * 前回の通知から7秒以内の場合は通知しない */
    if ((errorCode != ErrorCode.EMPTY_ACCOUNT_INFO || !AppSettings.getInstance().getBoolean(PreferenceKey.SECURE_MODE_ENABLED))
        && System.currentTimeMillis() - lastErrorNoticeTime > 7000L)
    {
      // Allowed only when more than 7000 ms have passed since the last allowed notice: with the
      // last at 10,000 ms, a call at 16,000 returns false and keeps the time, one at 17,001
      // returns true and records it. EMPTY_ACCOUNT_INFO in secure mode is always refused;
      // synchronized keeps check and update together.
      lastErrorNoticeTime = System.currentTimeMillis();
      return true;
    }
    return false;
  }

  /**
   * セッションIDを取得する
   * @return セッションID 未ログインの場合は(-1)
   */
  public long getSessionId()
  {
    // The user id that the server returned at login serves as the session id.
    return sessionInfo == null ? -1 : sessionInfo.getUserId();
  }

  /**
   * セッショントークンを取得する
   * @return セッショントークン 未ログインの場合はnull
   */
  public String getSessionToken()
  {
    // The database id from the last successful login; null before login and after reconnect or a
    // failure.
    return sessionInfo == null ? null : sessionInfo.getDatabaseId();
  }

  /**
   * ハンドラを設定する
   * @param handler
   */
  public void setHandler(Handler handler)
  {
    // Every posting site checks this for null first, so no toast appears until it is set.
    this.handler = handler;
  }

  /**
   * サーバに再接続する
   */
  public void reconnect()
  {
    // セッション情報を破棄する
    this.sessionInfo = null;

    // A new thread per call; until its login finishes, isConnected reports false because the
    // session was just cleared.
    new Thread(new ConnectRunnable(this)).start();
  }

  /**
   * ログイン失敗時
   */
  public void onLoginFailed()
  {
    this.sessionInfo = null;

    if (handler != null)
      handler.post(new LoginFailedRunnable(this));
  }

  /**
   * サーバにログインする
   * @param forceReConnect true -> 接続ステータスを考慮しないで接続する
   */
  public void connect(final Context context, final boolean forceReConnect)
  {
    // Without force, nothing starts while a session with a non-negative status exists; the check
    // logs a warning when not connected.
    if (forceReConnect || !ServerConnectionManager.getInstance().isConnected())
      new Thread(new ConnectTask(this, context)).start();
  }

  /**
   * サーバにログインする
   * <p>UIスレッド以外からの呼び出しのみ対応</p>
   */
  public ErrorCode login()
  {
    try
    {
      // ログイン試行
      final Pair<String, String> serverAddress = resolveServerAddress();

      // Runs on the background threads started by connect or reconnect, as the doc requires; on
      // AuthException nothing is assigned here and the catch clears the session.
      sessionInfo = Authenticator.authenticate(
          serverAddress.getValue1(),
          serverAddress.getValue2(),
          AppSettings.getInstance().getString(PreferenceKey.USER_NAME),
          AppSettings.getInstance().getString(PreferenceKey.PASSWORD));

      // 成功
      notifyListener(false);

      return ErrorCode.OK;
    }
    catch (AuthException e)
    {
      // 失敗
      notifyListener(true);

      // The listener hears of the failure first; the returned code lets the calling Runnable
      // choose the toast message.
      this.sessionInfo = null;

      return e.getErrorCode();
    }
  }

  /**
   * サーバー接続状態かどうかを判定
   * @return true : 接続している／ false : 接続していない
   */
  public boolean isConnected()
  {
    // A stored session with a negative status code still counts as disconnected.
    final boolean isConnected = sessionInfo != null && sessionInfo.getStatusCode() >= 0L;
    if (!isConnected)
      DebugLog.warn("server connection is invalid.");

    return isConnected;
  }

  /**
   * サーバ接続先の設定をWifi状況によって使い分ける
   * @return Pair（ホスト名、ポート番号）を構築して返す
   */
  public static Pair<String, String> resolveServerAddress()
  {
    // サーバ接続先の解決

    final String ssid = AppSettings.getInstance().getString(PreferenceKey.SSID);

    final String host3G = AppSettings.getInstance().getString(PreferenceKey.HOST_NAME_3G);
    final String port3G = AppSettings.getInstance().getString(PreferenceKey.PORT_NO_3G);

    // Settings are read on every call, so a changed address applies at the next login.
    return selectAddress(
            AppSettings.getInstance().getString(PreferenceKey.HOST_NAME),    // 0
            AppSettings.getInstance().getString(PreferenceKey.PORT_NO),      // 1
            host3G,                                                    // 2
            port3G,                                                    // 3
            ssid);                                                     // 4
  }

  /**
   * 接続先のアドレスをWifiの状況に従って選択する
   * @param defaultHost - 接続設定のホスト名
   * @param defaultPort - 接続設定のポート番号
   * @param host3G - 3G時に接続するあてさきのアドレス
   * @param port3G - 3G時に接続するあてさきのポート番号
   * @param settingWifiSsid - 接続設定に指定されたWifiのSSID
   * @return Pair（ホスト名、ポート番号）を返す
   */
  public static Pair<String, String> selectAddress(
      final String defaultHost,
      final String defaultPort,
      final String host3G,
      final String port3G,
      final String settingWifiSsid)
  {
    // Wi-Fi on with no SSID setting, or one that StringUtils.matchesRegex pairs with the current
    // SSID, selects the default pair. With Wi-Fi off and both 3G fields non-empty it returns
    // (host3G, port3G); with Wi-Fi off but port3G empty it still falls back to the default pair.
    if (// (1) wifiが有効で、SSIDの指定がないか接続中のwifi名と一致しているか？
        (ComicCafeApplication.isWifiEnabled() &&
            (StringUtils.isEmpty(settingWifiSsid) ||
                StringUtils.matchesRegex(settingWifiSsid, ComicCafeApplication.getWifiSsid()))) ||

        // (1) 3Gの設定がないか？
        (StringUtils.isEmpty(host3G) || StringUtils.isEmpty(port3G)))
    {
      // デフォルトのHostNameとPortNoを使う
      return new Pair<String, String>(defaultHost, defaultPort);
    }

    // (2)3Gの接続設定を返す
    return new Pair<String, String>(host3G, port3G);
  }
}
