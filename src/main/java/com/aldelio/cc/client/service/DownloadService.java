/*
 * Runs a background download queue for books as a bound Android service. Callers reach it through
 * the binder to add, stop, resume or cancel downloads; each request is saved through
 * DownloadStatusDao and put on pendingQueue, which the DownloadThread worker drains. The worker
 * publishes the item in progress as currentStatus, and stop and cancel change that object's result
 * under its own lock so the worker notices between reads. Helpers here name the partial and final
 * files, verify and rename a finished file, broadcast changes and post notifications.
 */
package com.aldelio.cc.client.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.db.DatabaseHelper;
import com.aldelio.cc.client.db.DownloadStatusDao;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.DownloadStatus;
import com.aldelio.cc.client.model.DownloadStatus.DownloadResult;
import com.aldelio.cc.client.ui.activity.TopTabActivity;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.Md5Calculator;
import com.aldelio.cc.client.util.StringUtils;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadService extends Service {

	/**
	 * String.valueOf on a Class gives its toString, so the action is "class
	 * com.aldelio.cc.client.service.DownloadService.ACTION_DOWNLOAD_STATUS_CHANGED"; receivers
	 * must match that exact text.
	 */
	public static final String ACTION_STATUS_CHANGED = String.valueOf(DownloadService.class) + ".ACTION_DOWNLOAD_STATUS_CHANGED";
	public static final String EXTRA_STATUS = String.valueOf(DownloadService.class) + ".Status";

	private final Binder binder = new DownloadBinder();

	private NotificationManager notificationManager;

	/**
	 * Shared with the worker thread; code that iterates it locks on the queue, while single add
	 * and poll calls rely on the queue's own thread safety.
	 */
	final BlockingQueue<DownloadStatus> pendingQueue = new LinkedBlockingQueue<DownloadStatus>();

	/**
	 * The worker's current item, or null between items; volatile so stop and cancel on other
	 * threads see the latest assignment.
	 */
	volatile DownloadStatus currentStatus;

	DownloadStatusDao downloadDao;

	private final Thread worker = new DownloadThread(this);

	private DatabaseHelper dbHelper;

	public class DownloadBinder extends Binder {

		public DownloadService getService() {
			return DownloadService.this;
		}

	}

	/**
	 * The DAO must exist before the worker starts, because the worker's first step reads saved
	 * statuses through it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		if (this.dbHelper == null) {
			this.dbHelper = new DatabaseHelper(ComicCafeApplication.getContext());
		}
		this.downloadDao = new DownloadStatusDao(this.dbHelper);

		if (this.notificationManager == null) {
			this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (!this.worker.isAlive()) {
			this.worker.start();
		}
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed; the new worker then
	 * reloads saved work from the database.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The worker ends at its next wait; a recreated service starts its own.
		this.worker.interrupt();

		if (this.dbHelper != null) {
			this.dbHelper.close();
			this.dbHelper = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	/**
	 * A book with a WAIT or DOWNLOADING entry already in the queue, matched by book id, is
	 * ignored; otherwise a new status for the current session id is saved, then queued.
	 */
	public void requestDownload(Book book) {
		long userId = ServerConnectionManager.getInstance().getSessionId();

		synchronized (this.pendingQueue) {
			for (DownloadStatus s : this.pendingQueue) {
				if ((s.getResult() == DownloadResult.WAIT || s.getResult() == DownloadStatus.DownloadResult.DOWNLOADING)
						&& s.getBookId().equals(book.getId())) {
					// すでに同じ内容のリクエストがキューに存在する場合（＝未完了で保留状態）
					DebugLog.info("Download request already exists.");
					return;
				}
			}
		}

		DownloadStatus status = DownloadStatus.newInstance(book);
		status.setUserId(userId);
		this.downloadDao.insert(status);

		this.pendingQueue.add(status);
		DebugLog.debug("received request -- " + status);
	}

	/**
	 * Only a stored row in STOP is moved back to WAIT, saved, queued and broadcast; any other
	 * state or a missing row only logs a warning.
	 */
	public void resumeDownload(DownloadStatus status) {
		DebugLog.debug("resume download " + status);
		try {
			DownloadStatus stored = this.downloadDao.findById(status.getId());

			// DB上のstatusを対象とする
			if (stored != null && stored.getResult() == DownloadResult.STOP) {
				stored.setResult(DownloadResult.WAIT);
				this.downloadDao.update(stored);
				this.pendingQueue.add(stored);
				this.broadcastStatus(stored);
			} else {
				DebugLog.warn("failed to resume download -- " + status);
			}
		} catch (Exception e) {
			DebugLog.error("occurred unexpected exception when resume download.", e);
		}
	}

	/**
	 * Only affects the item that equals the current one and is DOWNLOADING; the worker sees STOP
	 * after its next read, saves the state and abandons the transfer, keeping the partial file for
	 * a resume.
	 */
	public void stopDownload(DownloadStatus status) {
		DebugLog.debug("stop download " + status);
		try {
			DownloadStatus current = this.currentStatus;
			if (current != null) {
				synchronized (current) {
					if (status.equals(current) && current.getResult() == DownloadResult.DOWNLOADING) {
						current.setResult(DownloadResult.STOP);
					} else {
						DebugLog.warn("failed to stop download -- " + status);
					}
				}
			}
		} catch (Exception e) {
			DebugLog.error("occurred unexpected exception when stop download.", e);
		}

	}

	/**
	 * For the active item it only flags CANCEL and leaves deleting and saving to the worker's read
	 * loop. Otherwise it flags a matching queued entry, which the worker skips because it is no
	 * longer WAIT, or falls back to the stored row, then deletes its file, saves and broadcasts.
	 */
	public void cancelDownload(DownloadStatus status) {
		DebugLog.debug("cancel download " + status);
		try {
			// current status is same as requested.
			DownloadStatus current = this.currentStatus;
			if (current != null) {
				synchronized (current) {
					if (status.equals(current)) {
						current.setResult(DownloadStatus.DownloadResult.CANCEL);
						return;
					}
				}
			}

			// 待機状態
			DownloadStatus pending = null;
			synchronized (this.pendingQueue) {
				for (DownloadStatus p : this.pendingQueue) {
					if (status.equals(p)) {
						p.setResult(DownloadStatus.DownloadResult.CANCEL);
						pending = p;
						break;
					}
				}
			}

			if (pending == null) {
				pending = this.downloadDao.findById(status.getId());
			}

			if (pending != null) {
				pending.setResult(DownloadResult.CANCEL);
				if (pending.getFilePath() != null) {
					pending.getFilePath().delete();
				}
				this.downloadDao.update(pending);
				this.broadcastStatus(pending);
			}
		} catch (Exception e) {
			DebugLog.error("occurred unexpected exception when cancel download.", e);
		}
	}

	/**
	 * Posts only for COMPLETED or FAILED and only when the preference is on; every notification
	 * uses R.string.app_name as its id, so a new one replaces the last.
	 */
	final void showNotification(DownloadStatus status) {
		boolean showNotification = AppSettings.getInstance().getBoolean(PreferenceKey.DOWNLOAD_NOTIFICATION);
		if (!showNotification) {
			return;
		}

		String tickerText = null;
		Notification notification = null;
		if (status.getResult() == DownloadStatus.DownloadResult.COMPLETED) {
			tickerText = ComicCafeApplication.getFormattedString(R.string.download_notification_ticker_complete, status.getCaption());
			notification = new Notification(R.drawable.notification, tickerText, System.currentTimeMillis());
		} else if (status.getResult() == DownloadStatus.DownloadResult.FAILED) {
			tickerText = ComicCafeApplication.getFormattedString(R.string.download_notification_ticker_failed, status.getCaption());
			notification = new Notification(R.drawable.notification, tickerText, System.currentTimeMillis());
		}

		if (this.notificationManager != null && notification != null) {
			notification.setLatestEventInfo(this, ComicCafeApplication.getResourceString(R.string.app_name), tickerText,
					PendingIntent.getActivity(this, 0, new Intent(this, TopTabActivity.class), 0));
			this.notificationManager.notify(R.string.app_name, notification);
		}
	}

	final void broadcastStatus(DownloadStatus status) {
		Intent intent = new Intent();
		intent.setAction(ACTION_STATUS_CHANGED);
		intent.putExtra(EXTRA_STATUS, status);
		this.getBaseContext().sendBroadcast(intent);
	}

	/**
	 * For caption "Vol1" and extension "zip" this gives "___Vol1.zip"; the partial file adds a
	 * trailing "___", and the numbered form puts n after the caption, as "___Vol11.zip" for n = 1.
	 */
	final File getTargetFile(File dir, DownloadStatus status) {
		return new File(dir, toFileName("___" + status.getCaption() + "." + status.getExtension()));
	}

	private File getNumberedTargetFile(File dir, DownloadStatus status, int n) {
		return new File(dir, toFileName("___" + status.getCaption() + n + "." + status.getExtension()));
	}

	final File getPartialFile(File dir, DownloadStatus status) {
		return new File(dir, toFileName("___" + status.getCaption() + "." + status.getExtension() + "___"));
	}

	/**
	 * Turns path separators in the caption into underscores, e.g. "A/B" becomes "A_B", so the name
	 * stays one entry inside dir.
	 */
	private static String toFileName(String name) {
		return name.replace('/', '_').replace(File.separatorChar, '_');
	}

	/**
	 * Returns the renamed file, or null when the partial file's MD5 differs from the expected hash
	 * (file deleted, reason set), when no free name is found, when renameTo fails, or on an
	 * exception (reason taken from its message).
	 */
	final File finishDownload(File dir, DownloadStatus status) {
		File downloadedFile = null;
		try {
			File partialFile = this.getPartialFile(dir, status);

			File targetFile = this.getTargetFile(dir, status);

			String md5 = Md5Calculator.computeMd5(partialFile);
			boolean equal = StringUtils.equalsIgnoreBlank(md5, status.getHash());
			if (!equal) {
				DebugLog.warn("MD5 hash is difference -- expected=" + status.getHash() + " actual=" + md5);
				status.setReason("File hash is difference.");
				partialFile.delete();
				return null;
			}

			// Same file name is exists -> rename new file
			{
				// Tries the plain name, then numbered names 1 to 100; if all of them exist, n
				// reaches 101 and the method returns null.
				int n = 1;
				while (targetFile.exists()) {
					if (n > 100) {
						return null;
					}
					targetFile = this.getNumberedTargetFile(dir, status, n);
					n++;
				}
			}

			if (partialFile.renameTo(targetFile)) {
				downloadedFile = targetFile;
			}

			return downloadedFile;
		} catch (Exception e) {
			status.setReason(e.getMessage());
			DebugLog.error("failed to finish download.", e);
			return null;
		}
	}

	/**
	 * Unchecked signal thrown out of the worker's read loop on stop or cancel, carrying the status
	 * for the log line in its catch.
	 */
	static class DownloadInterruptedException extends RuntimeException {
		final DownloadStatus status;

		DownloadInterruptedException(DownloadStatus status) {
			super();
			this.status = status;
		}
	}

}
