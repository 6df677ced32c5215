package com.aldelio.cc.client.ui.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.api.ServerApi;
import com.aldelio.cc.client.model.ServerInfo;
import com.aldelio.cc.client.ui.fragment.DownloadStatusFragment;
import com.aldelio.cc.client.ui.fragment.MainFragment;
import com.aldelio.cc.client.ui.fragment.SearchMainFragment;
import com.aldelio.cc.client.util.AsyncTaskUtils;

/**
 * Launcher screen: the browse, search and download tabs in a pager. It logs in, shows the
 * connection state in the action bar and checks the server's version.
 */
public class TopTabActivity extends ActionBarActivity implements ServerConnectionManager.ConnectionStateListener
{
	/** True while a server info check runs, so resuming does not start a second one. */
	boolean refreshing = false;

	/**
	 * Created while the activity is built on the main thread, so anything posted to it runs on the
	 * UI thread.
	 */
	private final Handler handler = new Handler();

	private ViewPager pager;

	/**
	 * Fetches the server info. A server newer than the one this client was built for offers this
	 * app's store page.
	 */
	class ServerInfoTask extends AsyncTask<Void, Void, ServerInfo>
	{
		@Override
		protected ServerInfo doInBackground(Void... params)
		{
			return ServerApi.fetchServerInfo();
		}

		@Override
		protected void onPostExecute(ServerInfo serverInfo)
		{
			// No info, or no version in it, ranks below the bundled version and shows nothing.
			if (serverInfo != null && ComicCafeApplication.getServerVersion().compareTo(serverInfo.getVersion()) < 0)
			{
				new AlertDialog.Builder(TopTabActivity.this)
					.setMessage(R.string.version_dialog_update_client)
					.setPositiveButton(R.string.ui_common_ok, new OpenMarketListener(TopTabActivity.this))
					.setNegativeButton(R.string.ui_common_cancel, new IgnoreClickListener(TopTabActivity.this))
					.show();
			}
			// The flag is reset whether or not the dialog shows, so a later resume checks again.
			handler.post(new ResetRefreshFlagRunnable(TopTabActivity.this));
		}
	}

	/** The tabs; the pager keeps each tab fragment with its own back stack. */
	private static class TopTabAdapter extends FragmentPagerAdapter
	{
		/**
		 * The number of titles sets the page count; getItem's cases must follow the same order.
		 */
		private static final int[] TITLES = { R.string.top_tab_browse, R.string.top_tab_search, R.string.top_tab_download };

		TopTabAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position)
		{
			switch (position)
			{
			case 0:
				return new MainFragment();
			case 1:
				return new SearchMainFragment();
			default:
				return new DownloadStatusFragment();
			}
		}

		@Override
		public int getCount()
		{
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return ComicCafeApplication.getResourceString(TITLES[position]);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.pager = new ViewPager(this);
		// FragmentPagerAdapter names its fragments after the pager's id.
		this.pager.setId(R.id.pager);
		ViewPager.LayoutParams params = new ViewPager.LayoutParams();
		params.height = ViewPager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP;
		// The strip shows the titles from getPageTitle at the top of the pager.
		this.pager.addView(new PagerTabStrip(this), params);
		this.pager.setAdapter(new TopTabAdapter(getSupportFragmentManager()));
		setContentView(this.pager);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Listener and handler are set on every resume before connecting, so state changes reach
		// this activity.
		ServerConnectionManager.getInstance().setListener(this);
		ServerConnectionManager.getInstance().setHandler(handler);
		ServerConnectionManager.getInstance().connect(this, false);

		if (!refreshing)
		{
			refreshing = true;
			// The factory supplies a new task for each attempt.
			AsyncTaskUtils.executeWithRetry(new TopTabTaskFactory(this));
		}
	}

	@Override
	public void onConnectionChanged(boolean isConnected)
	{
		// Called on the login thread.
		runOnUiThread(new UpdateActionBarRunnable(this, isConnected));
	}

	@Override
	public void onBackPressed()
	{
		// Back first leaves the drill-down inside the current tab.
		Fragment tab = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
		// The tag has the form "android:switcher:<pager id>:<position>", which
		// FragmentPagerAdapter uses; it is null until that tab's fragment exists. When the tab has
		// nothing to pop, Back leaves the activity.
		if (tab == null || !tab.getChildFragmentManager().popBackStackImmediate())
		{
			super.onBackPressed();
		}
	}
}
