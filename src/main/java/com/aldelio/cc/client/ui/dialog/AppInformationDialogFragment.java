/*
 * Shows an information dialog. The client version, OS release, device model and Android ID are
 * filled in while the dialog is built. The server address, server version and the series and book
 * counts arrive later from a ServerInfoLoader. onCreateDialog must bind the TextViews before
 * onLoadFinished calls showServerInfo, which writes to them. A null loader result is shown as an
 * unreachable server, with dashes in place of the counts.
 */
package com.aldelio.cc.client.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.ServerInfo;
import com.aldelio.cc.client.ui.loader.ServerInfoLoader;
import com.aldelio.cc.client.util.StringUtils;
import com.aldelio.cc.client.util.ToastHelper;

public class AppInformationDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<ServerInfo> {

  private TextView serverHostView;

  private TextView seriesCountView;

  private TextView bookCountView;

  private TextView clientVersionView;

  private TextView androidVersionView;

  private TextView deviceModelView;

  private TextView androidIdView;

  public AppInformationDialogFragment() {
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Uses loader id 0 with the saved state as its arguments; onCreateLoader ignores the bundle,
    // so the loader is always a plain ServerInfoLoader.
    getLoaderManager().initLoader(0, savedInstanceState, this);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Inflated with a null parent because the AlertDialog takes ownership of the view through
    // setView.
    View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_app_information_dialog, null, false);

    this.serverHostView = (TextView) view.findViewById(R.id.text_server_host_and_version);
    this.seriesCountView = (TextView) view.findViewById(R.id.text_number_of_series);
    this.bookCountView = (TextView) view.findViewById(R.id.text_number_of_books);
    this.clientVersionView = (TextView) view.findViewById(R.id.text_client_version);
    this.clientVersionView.setText("v" + ComicCafeApplication.getVersionName());
    this.deviceModelView = (TextView) view.findViewById(R.id.text_device_model);
    this.deviceModelView.setText("Android " + android.os.Build.VERSION.RELEASE);
    this.androidVersionView = (TextView) view.findViewById(R.id.text_android_version);
    this.androidVersionView.setText(Build.MODEL);
    this.androidIdView = (TextView) view.findViewById(R.id.text_android_id);
    this.androidIdView.setText("AndroidID:" + ComicCafeApplication.getAndroidId());
    // The ID line passes taps to AndroidIdClickListener, which receives this fragment.
    this.androidIdView.setOnClickListener(new AndroidIdClickListener(this));

    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
    // With a null listener the close button keeps the dialog's default behaviour, which dismisses
    // the dialog.
    builder.setPositiveButton(R.string.ui_common_close, null);
    builder.setView(view);
    return builder.create();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onLoadFinished(Loader<ServerInfo> loader, ServerInfo info) {
    showServerInfo(loader, info);
  }

  @Override
  public Loader<ServerInfo> onCreateLoader(int id, Bundle bundle) {
    return new ServerInfoLoader(getActivity());
  }

  public void showServerInfo(Loader<ServerInfo> loader, ServerInfo serverInfo)
  {
    if (serverInfo == null)
    {
      serverHostView.setText(R.string.version_dialog_unable_to_connect_server);
      serverHostView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.server_disconnected), null, null, null);
      seriesCountView.setText("---");
      bookCountView.setText("---");
    } else
    {
      // When Wi-Fi is off, the 3G host and port are used only if both are non-empty. For example,
      // with host3G set and port3G empty, the text falls back to HOST_NAME:PORT_NO. When Wi-Fi is
      // on, the 3G pair is never read.
      String maybeServerAddress = null;

      if (!ComicCafeApplication.isWifiEnabled())
      {
        String host3G = AppSettings.getInstance().getString(PreferenceKey.HOST_NAME_3G);
        String port3G = AppSettings.getInstance().getString(PreferenceKey.PORT_NO_3G);

        if (!(StringUtils.isEmpty(host3G) || StringUtils.isEmpty(port3G)))
          maybeServerAddress = host3G + ":" + port3G;
      }

      if (maybeServerAddress == null)
        maybeServerAddress = AppSettings.getInstance().getString(PreferenceKey.HOST_NAME) + ":" + AppSettings.getInstance().getString(PreferenceKey.PORT_NO);

      // Three spaces separate the address from the letter v and the version the server reported.
      serverHostView.setText(maybeServerAddress + "   v" + serverInfo.getVersion());
      serverHostView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.server_connected), null, null, null);
      seriesCountView.setText("" + serverInfo.getSeriesCount());
      bookCountView.setText("" + serverInfo.getBookCount());

      // A toast naming getServerVersion() appears only when that value compares greater than the
      // version the server just reported.
      if (ComicCafeApplication.getServerVersion().compareTo(serverInfo.getVersion()) > 0)
        ToastHelper.showInfoTextToast(getActivity(), ComicCafeApplication.getFormattedString(R.string.version_toast_found_new_version, ComicCafeApplication.getServerVersion()));
    }
  }

  /**
   * Nothing is released here; the views hold only text set from the last result.
   */
  @Override
  public void onLoaderReset(Loader<ServerInfo> loader) {
  }

}
