/*
 * Worker loop for DownloadService: it first queues saved WAIT and STOP rows of the current
 * session, then takes one status at a time from the shared queue as currentStatus and downloads
 * it. Each download streams into a partial file, saving and broadcasting progress per chunk,
 * resuming with a Range header when possible and retrying up to a configured count. The service
 * stops itself after ten idle minutes or when an exception, such as an interrupt, ends the loop.
 */
package com.aldelio.cc.client.service;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.api.Authenticator;
import com.aldelio.cc.client.api.BookApi;
import com.aldelio.cc.client.model.DownloadStatus;
import com.aldelio.cc.client.model.DownloadStatus.DownloadResult;
import com.aldelio.cc.client.service.DownloadService.DownloadInterruptedException;
import com.aldelio.cc.client.util.AsyncTaskUtils;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.Md5Calculator;
import com.aldelio.cc.client.util.StringUtils;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;

class DownloadThread extends Thread {

	final DownloadService service;

	DownloadThread(DownloadService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
		try {
			DebugLog.info("start DownloadService");

			long userId = ServerConnectionManager.getInstance().getSessionId();
			// A negative session id skips the reload; contains relies on DownloadStatus.equals, so
			// rows already queued are not added twice.
			if (userId >= 0) {
				try {
					List<DownloadStatus> dbList = this.service.downloadDao.findByUserId(userId);
					synchronized (this.service.pendingQueue) {
						for (DownloadStatus s : dbList) {
							if ((s.getResult() == DownloadResult.WAIT || s.getResult() == DownloadResult.STOP)
									&& !this.service.pendingQueue.contains(s)) {
								this.service.pendingQueue.add(s);
							}
						}
					}
				} catch (Exception e) {
					DebugLog.error("occurred unexpected exception when select download lists.", e);
				}
			}

			// 10分間
			final long idleTimeout = 10 * 60 * 1000;

			while ((this.service.currentStatus = this.service.pendingQueue.poll(idleTimeout, TimeUnit.MILLISECONDS)) != null) {
				// Drops cancelled or other non-WAIT entries, including STOP rows reloaded at
				// startup, and clears currentStatus so stop and cancel skip them.
				if (this.service.currentStatus.getResult() != DownloadResult.WAIT) {
					this.service.currentStatus = null;
					continue;
				}

				// On login failure the item goes to the back of the queue and 1 * 60 * 1000 =
				// 60,000 ms is passed to AsyncTaskUtils.sleep before polling again.
				if (ServerConnectionManager.getInstance().login() != Authenticator.ErrorCode.OK) {
					this.service.pendingQueue.add(this.service.currentStatus);
					AsyncTaskUtils.sleep(1 * 60 * 1000);
					continue;
				}

				boolean result = this.downloadFile();
				if (result) {
					boolean setRead = AppSettings.getInstance().getBoolean(PreferenceKey.DOWNLOAD_SET_READ);
					if (setRead) {
						BookApi.setRead(this.service.currentStatus.getBookId(), true);
					}
				}
			}

		} catch (Exception e) {
			DebugLog.error("occurred unexpected exception when process download.", e);
		}

		DebugLog.info("stop DownloadService");
		this.service.stopSelf();
	}

	/**
	 * Returns true only when the item ends COMPLETED, either already on disk with a matching hash
	 * or freshly downloaded and verified; every outcome is saved and broadcast.
	 */
	private boolean downloadFile() {
		this.service.currentStatus.setResult(DownloadStatus.DownloadResult.DOWNLOADING);
		DebugLog.info("start download id=" + this.service.currentStatus.getId() + " url=" + this.service.currentStatus.getUrl().toString());

		boolean result = false;
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;

		Exception e = null;
		File baseDir = new File(AppSettings.getInstance().getString(PreferenceKey.DOWNLOAD_DIRECTORY));
		if (!baseDir.exists()) {
			DebugLog.info("mkdir " + baseDir.getAbsolutePath());
			baseDir.mkdirs();
		}

		File targetFile = this.service.getTargetFile(baseDir, this.service.currentStatus);
		// A final file with the expected MD5 counts as done with no transfer; on a mismatch the
		// new download later gets a numbered name in finishDownload.
		if (targetFile.exists()) {
			try {
				String md5 = Md5Calculator.computeMd5(targetFile);
				if (StringUtils.equalsIgnoreBlank(md5, this.service.currentStatus.getHash())) {
					DebugLog.info("requested file is already exists.");
					this.service.currentStatus.setCompleateDate(System.currentTimeMillis());
					this.service.currentStatus.setResult(DownloadResult.COMPLETED);
					this.service.currentStatus.setDownloadedSize(targetFile.length());
					this.service.currentStatus.setFilePath(targetFile);

					this.service.downloadDao.update(this.service.currentStatus);
					this.service.broadcastStatus(this.service.currentStatus);
					return true;
				}
			} catch (Exception ex) {
				DebugLog.error("error", ex);
				this.service.currentStatus.setResult(DownloadResult.FAILED);
				this.service.currentStatus.setReason(ex.getMessage());
				this.service.downloadDao.update(this.service.currentStatus);
				this.service.broadcastStatus(this.service.currentStatus);
				return false;
			}
		}

		File partialFile = this.service.currentStatus.getFilePath();
		if (partialFile == null) {
			partialFile = this.service.getPartialFile(baseDir, this.service.currentStatus);
			this.service.currentStatus.setFilePath(partialFile);
		}

		// Starts from the saved retry count, so earlier attempts count toward the limit: with a
		// limit of 3 and a saved count of 1, only attempts 1 and 2 run.
		for (int i = this.service.currentStatus.getRetryCount(); i < AppSettings.getInstance().getInt(PreferenceKey.DOWNLOAD_RETRY_COUNT); i++) {
			try {
				this.service.currentStatus.setRetryCount(i);
				this.service.downloadDao.update(this.service.currentStatus);
				this.service.broadcastStatus(this.service.currentStatus);

				conn = BookApi.openDownloadConnection(this.service.currentStatus);

				// Resumes only when the saved byte count equals the file length; e.g. 1,000 bytes
				// on disk and size 5,000 send "bytes=1000-5000" and append, while a mismatch
				// resets the count and truncates the file.
				if (this.service.currentStatus.getDownloadedSize() > 0 && partialFile.exists()
						&& this.service.currentStatus.getDownloadedSize() == partialFile.length()) {
					// resume
					String range = "bytes=" + partialFile.length() + "-" + this.service.currentStatus.getSize();
					DebugLog.info("resume download Range=" + range);
					os = new BufferedOutputStream(new FileOutputStream(partialFile, true));
					conn.setRequestProperty("Range", range);
				} else {
					this.service.currentStatus.setDownloadedSize(0);
					os = new BufferedOutputStream(new FileOutputStream(partialFile));
				}

				conn.connect();

				is = new BufferedInputStream(conn.getInputStream());
				byte[] buffer = new byte[128 * 1024];
				int readCount = 0;

				while ((readCount = is.read(buffer)) != -1) {
					// The chunk just read is not written; a cancel deletes the file, and the state
					// is saved before unwinding.
					if (this.service.currentStatus.getResult() != DownloadResult.DOWNLOADING) {
						if (this.service.currentStatus.getResult() == DownloadResult.CANCEL) {
							this.service.currentStatus.getFilePath().delete();
						}
						this.service.downloadDao.update(this.service.currentStatus);
						this.service.broadcastStatus(this.service.currentStatus);
						throw new DownloadInterruptedException(this.service.currentStatus);
					}

					os.write(buffer, 0, readCount);
					os.flush();
					this.service.currentStatus.increaseDownloadedSize(readCount);
					this.service.downloadDao.update(this.service.currentStatus);
					this.service.broadcastStatus(this.service.currentStatus);
				}

				// Either outcome ends the method after this one attempt; a failed check or rename
				// does not retry.
				File finishedFile = this.service.finishDownload(baseDir, this.service.currentStatus);
				if (finishedFile != null) {
					this.service.currentStatus.setCompleateDate(System.currentTimeMillis());
					this.service.currentStatus.setResult(DownloadStatus.DownloadResult.COMPLETED);
					this.service.currentStatus.setFilePath(finishedFile);
					result = true;
				} else {
					this.service.currentStatus.setResult(DownloadStatus.DownloadResult.FAILED);
					partialFile.delete();
				}

				this.service.showNotification(this.service.currentStatus);
				this.service.downloadDao.update(this.service.currentStatus);
				this.service.broadcastStatus(this.service.currentStatus);
				return result;
			} catch (DownloadInterruptedException ex) {
				DebugLog.info("donwload is canceled. id=" + ex.status.getId() + " bookId=" + ex.status.getBookId() + " result="
						+ ex.status.getResult());
				return false;
			} catch (Exception ex) {
				e = ex;
				DebugLog.error("failed to download", e);

				// With login still working, the error uses one attempt and the loop retries;
				// otherwise the item is parked as WAIT at the back of the queue.
				if (ServerConnectionManager.getInstance().login() != Authenticator.ErrorCode.OK) {
					this.service.currentStatus.setResult(DownloadStatus.DownloadResult.WAIT);
					this.service.downloadDao.update(this.service.currentStatus);
					this.service.broadcastStatus(this.service.currentStatus);
					this.service.pendingQueue.add(this.service.currentStatus);
					return false;
				}
			} finally {
				IOUtils.closeQuietly(is);
				IOUtils.closeQuietly(os);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		// all retries used up
		if (!result) {
			this.service.currentStatus.setResult(DownloadStatus.DownloadResult.FAILED);
			partialFile.delete();
			if (e != null) {
				this.service.currentStatus.setReason(e.getMessage());
			}

			this.service.showNotification(this.service.currentStatus);
			this.service.downloadDao.update(this.service.currentStatus);
			this.service.broadcastStatus(this.service.currentStatus);
		}

		return result;
	}

}
