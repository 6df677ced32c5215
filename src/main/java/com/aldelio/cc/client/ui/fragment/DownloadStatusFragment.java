/*
 * Lists download statuses and lets the user stop, resume, cancel or open each download. On every
 * resume DownloadStatusLoader reads the full list from the database, and updateList puts it in the
 * adapter. Between reloads, DownloadService broadcasts pass through DownloadStatusReceiver to
 * onDownloadStatusChanged, which updates one row at a time. Commands go to the bound service,
 * which DownloadServiceConnection stores in the shared service field. Tapping a row opens a
 * SelectListDialog whose choice comes back through onItemSelected. DeleteStatusTask removes rows
 * in the background and refreshes the adapter from the database.
 */
package com.aldelio.cc.client.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.db.DatabaseHelper;
import com.aldelio.cc.client.db.DownloadStatusDao;
import com.aldelio.cc.client.model.DownloadStatus;
import com.aldelio.cc.client.model.DownloadStatus.DownloadResult;
import com.aldelio.cc.client.service.DownloadService;
import com.aldelio.cc.client.ui.activity.AppPreferenceActivity;
import com.aldelio.cc.client.ui.adapter.DownloadListAdapter;
import com.aldelio.cc.client.ui.dialog.DeleteFilesDialog;
import com.aldelio.cc.client.ui.dialog.SelectListDialog;
import com.aldelio.cc.client.ui.dialog.SelectListDialog.ListItem;
import com.aldelio.cc.client.ui.loader.DownloadStatusLoader;
import com.aldelio.cc.client.util.DisplayUtils;
import com.aldelio.cc.client.util.MimeTypes;
import com.aldelio.cc.client.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadStatusFragment extends ListFragment implements LoaderManager.LoaderCallbacks,
    SelectListDialog.SelectListener
{
  /**
   * DownloadServiceConnection sets and clears this field. It is null until binding completes and
   * after the service disconnects, so onItemSelected checks it before each command.
   */
  DownloadService service;
  private DatabaseHelper databaseHelper;
  private DownloadListAdapter adapter;
  /**
   * Forwards status broadcasts to onDownloadStatusChanged; it is registered in onResume and
   * unregistered in onStop.
   */
  private BroadcastReceiver receiver = new DownloadStatusReceiver(this);
  private final ServiceConnection serviceConnection = new DownloadServiceConnection(this);

  @Override
  public void onLoadFinished(android.support.v4.content.Loader loader, Object data)
  {
    // The untyped LoaderCallbacks hand over a raw Loader and Object, so data is cast to the status
    // list that DownloadStatusLoader produces.
    this.updateList(loader, (List) data);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    // Starts from an empty menu so only download_status_menu items are shown.
    menu.clear();
    inflater.inflate(R.menu.download_status_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    final boolean ret;
    switch (item.getItemId())
    {
    case R.id.menu_preferences:
    {
      this.startActivity(new Intent(this.getActivity(), AppPreferenceActivity.class));
      ret = true;
      break;
    }
    case R.id.menu_clear_download_status:
    {
      // Only the OK button starts the clear, through ClearStatusClickListener.
      new AlertDialog.Builder(getActivity()).setTitle(R.string.ui_common_confirm)
          .setMessage(R.string.download_message_confirm_clear_status)
          .setPositiveButton(R.string.ui_common_ok, new ClearStatusClickListener(this))
          .setNegativeButton(R.string.ui_common_cancel, new EmptyDialogClickListener(this))
          .show();
      ret = true;
      break;
    }
    case R.id.menu_delete_downloaded_files:
    {
      // The dialog receives the download directory configured in AppSettings.
      DeleteFilesDialog.newInstance(AppSettings.getInstance().getString(PreferenceKey.DOWNLOAD_DIRECTORY))
          .show(this.getFragmentManager(), "deleteFiles");
      ret = true;
      break;
    }
    default:
    {
      ret = super.onOptionsItemSelected(item);
      break;
    }
    }
    return ret;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    this.setEmptyText(ComicCafeApplication.getResourceString(R.string.ui_common_empty_list));

    this.adapter = new DownloadListAdapter(getActivity());
    this.setListAdapter(adapter);
    // Shows the progress state instead of the list until updateList delivers the first data.
    this.setListShown(false);

    // Created here, after the activity exists, and closed in onDestroy. The loader and
    // DeleteStatusTask both use this helper, so they depend on this step having run.
    databaseHelper = new DatabaseHelper(this.getActivity());
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    this.setHasOptionsMenu(true);

    // The service is started as well as bound, so unbinding in onDestroy does not by itself stop
    // it.
    Intent intent = new Intent(this.getActivity(), DownloadService.class);
    this.getActivity().startService(intent);
  }

  @Override
  public void onStart()
  {
    super.onStart();

    Intent intent = new Intent(this.getActivity(), DownloadService.class);
    // BIND_AUTO_CREATE creates the service if it is not running; DownloadServiceConnection then
    // fills in service.
    this.getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // Using restart instead of init reloads the list from the database on every resume, so changes
    // made while paused are shown.
    this.getLoaderManager().restartLoader(0, null, this);
    this.getActivity().registerReceiver(receiver, new IntentFilter(DownloadService.ACTION_STATUS_CHANGED));
  }

  @Override
  public void onStop()
  {
    super.onStop();

    this.getActivity().unregisterReceiver(receiver);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    if (databaseHelper != null)
    {
      databaseHelper.close();
      databaseHelper = null;
    }
    if (serviceConnection != null)
    {
      // Any exception from unbinding is swallowed, for example when no binding was ever made.
      try
      {
        this.getActivity().unbindService(serviceConnection);
      }
      catch (Exception ignore)
      {
      }
    }
  }

  @Override
  public android.support.v4.content.Loader<List<DownloadStatus>> onCreateLoader(int id, Bundle args)
  {
    // Each loader gets a new DAO over the shared helper; id and args are ignored.
    return new DownloadStatusLoader(this.getActivity(), new DownloadStatusDao(this.databaseHelper));
  }

  public void updateList(android.support.v4.content.Loader<List<DownloadStatus>> loader, List<DownloadStatus> data)
  {
    adapter.replaceItems(data);
    // The list animates in only when the fragment is resumed; otherwise it appears at once.
    if (this.isResumed())
    {
      this.setListShown(true);
    }
    else
    {
      this.setListShownNoAnimation(true);
    }
  }

  @Override
  public void onLoaderReset(android.support.v4.content.Loader loader)
  {
    // The adapter exists only after onActivityCreated, so it may still be null here.
    if (adapter != null)
    {
      adapter.clear();
    }
  }

  /**
   * Deletes status rows off the UI thread and then refreshes the list. A null status calls
   * deleteFinished for the whole session; a non-null status removes just that entry.
   */
  class DeleteStatusTask extends AsyncTask<Void, Void, List<DownloadStatus>>
  {
    private final DownloadStatus status;

    DeleteStatusTask(DownloadStatus status)
    {
      this.status = status;
    }

    @Override
    protected List<DownloadStatus> doInBackground(Void... params)
    {
      return this.deleteStatuses(params);
    }

    protected List<DownloadStatus> deleteStatuses(Void... params)
    {
      // Stays null when not connected, when the single delete does not remove exactly one row, or
      // on any exception; updateAdapter turns null into an error toast.
      List<DownloadStatus> ret = null;
      try
      {
        if (ServerConnectionManager.getInstance().isConnected())
        {
          // The session id serves as the user id for both the delete and the reload.
          final long userId = ServerConnectionManager.getInstance().getSessionId();
          final DownloadStatusDao dao = new DownloadStatusDao(databaseHelper);
          if (status == null)
          {
            dao.deleteFinished(ServerConnectionManager.getInstance().getSessionId());
            ret = dao.findByUserId(userId);
          }
          else
          {
            // The list is reloaded only when exactly one row was removed; 0 rows leaves ret null
            // and leads to the failure toast.
            if (dao.delete(this.status) == 1)
            {
              ret = dao.findByUserId(userId);
            }
          }
        }
      }
      catch (Exception ignore)
      {
      }
      return ret;
    }

    @Override
    protected void onPostExecute(List<DownloadStatus> result)
    {
      this.updateAdapter(result);
    }

    protected void updateAdapter(List<DownloadStatus> result)
    {
      if (result != null)
      {
        // The adapter is taken from the list view, and all of its items are replaced by the
        // reloaded list.
        final DownloadListAdapter adapter = (DownloadListAdapter) DownloadStatusFragment.this.getListAdapter();
        adapter.replaceItems(result);
        adapter.notifyDataSetChanged();
      }
      else
      {
        ToastHelper.showErrorToast(DownloadStatusFragment.this.getActivity(), R.string.download_status_list_toast_failed_to_delete);
      }
    }

  }

  @Override
  public void onItemSelected(int menuId, Object data)
  {
    // menu ids: 1 = stop, 2 = resume, 3 = cancel, 4 = open the downloaded file
    DownloadStatus status = (DownloadStatus) data;
    // Cases 1 to 3 pass the status to the bound service and do nothing while no service is bound.
    switch (menuId)
    {
    case 1:
    {
      if (this.service != null)
      {
        this.service.stopDownload(status);
      }
      break;
    }
    case 2:
    {
      if (this.service != null)
      {
        this.service.resumeDownload(status);
      }
      break;
    }
    case 3:
    {
      if (this.service != null)
      {
        this.service.cancelDownload(status);
      }
      break;
    }
    case 4:
    {
      try
      {
        // Checks that the file still exists before building a VIEW intent whose MIME type comes
        // from the file's extension.
        if (status.getFilePath().exists())
        {
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          intent.setDataAndType(Uri.fromFile(status.getFilePath()), MimeTypes.getMimeType(status.getExtension()));
          // Starting an intent that no installed app can handle would throw, so a warning toast is
          // shown instead.
          if (DisplayUtils.canHandleIntent(this.getActivity(), intent))
          {
            this.startActivity(intent);
          }
          else
          {
            ToastHelper.showWarnToastLong(this.getActivity(), R.string.ui_common_cannot_handle_intent);
          }
        }
        else
        {
          ToastHelper.showWarnToast(this.getActivity(), R.string.download_toast_file_notfound);
        }
      }
      catch (Exception ignore)
      {
        // Any exception while checking or opening the file ends in this error toast.
        ToastHelper.showErrorToast(this.getActivity(), R.string.download_toast_failed_to_open);
      }
      break;
    }
    }
  }

  @Override
  public void onListItemClick(ListView l, View clickedView, int position, long id)
  {
    super.onListItemClick(l, clickedView, position, id);

    DownloadStatus status = (DownloadStatus) l.getItemAtPosition(position);

    ArrayList<ListItem> menuItems = new ArrayList<>();

    // Actions depend on state: WAIT gets cancel, DOWNLOADING gets stop and cancel, STOP gets
    // resume and cancel, and COMPLETED gets open. The numbers 1 to 4 match the cases in
    // onItemSelected.
    if (status.getResult() == DownloadResult.WAIT)
    {
      menuItems.add(new ListItem(R.string.ui_common_cancel, R.drawable.context_menu_cancel, 3, status));
    }
    else if (status.getResult() == DownloadResult.DOWNLOADING)
    {
      menuItems.add(new ListItem(R.string.ui_common_stop, R.drawable.context_menu_pause, 1, status));
      menuItems.add(new ListItem(R.string.ui_common_cancel, R.drawable.context_menu_cancel, 3, status));
    }
    else if (status.getResult() == DownloadResult.STOP)
    {
      menuItems.add(new ListItem(R.string.ui_common_resume, R.drawable.context_menu_resume, 2, status));
      menuItems.add(new ListItem(R.string.ui_common_cancel, R.drawable.context_menu_cancel, 3, status));
    }
    else if (status.getResult() == DownloadResult.COMPLETED)
    {
      menuItems.add(new ListItem(R.string.download_context_menu_open, R.drawable.context_menu_open_book, 4, status));
    }
    else
    {
      // Any other result has no actions, so no dialog is shown.
      return;
    }
    // The chosen item comes back to this fragment through onItemSelected.
    SelectListDialog dialog = SelectListDialog.newInstance(menuItems, this);
    dialog.show(this.getFragmentManager(), "contextMenu");
  }

  void onDownloadStatusChanged(DownloadStatus status)
  {
    // Applies a single broadcast status to the adapter without reloading the whole list.
    this.adapter.updateStatus(status);
    this.adapter.notifyDataSetChanged();
  }

}
