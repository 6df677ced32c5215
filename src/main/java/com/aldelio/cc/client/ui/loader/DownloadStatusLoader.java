/*
 * Loads the current user's download status rows from the DAO, logging in first when no session
 * exists; a failed login yields an empty list.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.api.Authenticator;
import com.aldelio.cc.client.db.DownloadStatusDao;
import com.aldelio.cc.client.model.DownloadStatus;

import java.util.ArrayList;
import java.util.List;

public class DownloadStatusLoader extends BaseLoader
{
	private final DownloadStatusDao downloadQueue;

	/**
	 * <code>DownloadStatusLoader</code>のコンストラクタ
	 * @param context {@link Context}
	 * @param downloadQueue {@link DownloadStatusDao}
	 */
	public DownloadStatusLoader(final Context context, final DownloadStatusDao downloadQueue)
	{
		super(context);
		this.downloadQueue = downloadQueue;
	}

	@Override
	public Object loadInBackground()
	{
		return this.loadDownloadStatuses();
	}

	/**
	 * @return download statuses
	 */
	public List<DownloadStatus> loadDownloadStatuses()
	{
		long userId = ServerConnectionManager.getInstance().getSessionId();
		// A negative session ID is treated as not logged in; only ErrorCode.OK continues, reading
		// the session ID again after login, and every other code returns an empty list instead of
		// an error.
		if (userId < 0)
		{
			Authenticator.ErrorCode errorCode = ServerConnectionManager.getInstance().login();
			if (errorCode == Authenticator.ErrorCode.OK)
			{
				userId = ServerConnectionManager.getInstance().getSessionId();
			}
			else
			{
				return new ArrayList<DownloadStatus>();
			}
		}
		return this.downloadQueue.findByUserId(userId);
	}
}
