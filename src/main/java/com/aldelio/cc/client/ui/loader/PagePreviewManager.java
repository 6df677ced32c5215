/*
 * Loads book page previews into ImageViews, keeping recent page bytes in an LRU cache keyed by
 * page number. loadPreview paints cached bytes at once or clears the view and starts a
 * PagePreviewTask through PagePreviewTaskFactory, which tags the view with it. The task waits
 * while paused, takes bytes from the cache or the server, and on completion caches them and paints
 * only if the view still carries that task.
 */
package com.aldelio.cc.client.ui.loader;

import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.api.BookApi;
import com.aldelio.cc.client.exceptions.ServerException;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.util.AsyncTaskUtils;
import com.aldelio.cc.client.util.BaseAsyncTask;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.viewer.page.PageDirection;
import com.aldelio.cc.client.viewer.page.PageLocation;
import com.aldelio.cc.client.viewer.page.PageOperation;
import com.aldelio.cc.client.viewer.page.PageState;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

public class PagePreviewManager
{
	class PagePreviewTask extends BaseAsyncTask<Void, Void, byte[]>
	{
		private final Book book;
		private final int pageNo;
		private final int height;
		private final int width;
		private final WeakReference<ImageView> imageViewRef;

		public PagePreviewTask(Book book, int pageNo, int width, int height, final ImageView imageView)
		{
			this.book = book;
			this.pageNo = pageNo;
			this.width = width;
			this.height = height;
			this.imageViewRef = new WeakReference<ImageView>(imageView);
		}

		/**
		 * @return pageNo
		 */
		public int getPageNo()
		{
			return this.pageNo;
		}

		/**
		 * load page
		 */
		@Override
		protected byte[] doInBackground(Void... params)
		{
			// Interrupts are swallowed and the loop re-checks; resume, cancellation, or another
			// task's finishCancelled wakes it.
			synchronized (PagePreviewManager.this.lock)
			{
				while (PagePreviewManager.this.paused && !this.isCancelled())
				{
					try
					{
						PagePreviewManager.this.lock.wait();
					}
					catch (InterruptedException e)
					{

					}
				}
			}

			if (this.isCancelled())
			{
				return null;
			}
			else if (!ServerConnectionManager.getInstance().isConnected())
			{
				return null;
			}

			try
			{
				// Pages are numbered from 1; zero or below gives no image.
				if (this.pageNo < 1)
				{
					return null;
				}
				// A pause set after the wait ended drops the request instead of fetching.
				if (PagePreviewManager.this.paused)
				{
					return null;
				}

				final PageState pageState = new PageState(this.book.getId(), this.pageNo,
						PageOperation.NONE, PageLocation.NONE, PageDirection.RIGHT_TO_LEFT);
				byte[] data = null;
				try
				{
					// A hit skips the network; fetched bytes enter the cache only later, in
					// showPage.
					data = PagePreviewManager.this.pageCache.get(this.pageNo);
					if (data == null)
					{
						DebugLog.debug("####### getPreviewPage ####### BookID=" + this.book.getId() + " pageNo=" + pageState);
						data = BookApi.fetchPage(this.book, pageState, this.width, this.height);
					}
					return data;
				}
				catch (ServerException e)
				{
					// Server errors return null quietly; any other exception is logged first.
					return null;
				}
			}
			catch (Exception e)
			{
				DebugLog.error("error occurred while executing AsyncTask.", e);
				return null;
			}
		}

		/**
		 * show page
		 */
		@Override
		protected void onPostExecute(byte[] result)
		{
			this.showPage(result);
		}

		@Override
		protected void onCancelled(byte[] result)
		{
			this.finishCancelled(result);
		}

		protected void showPage(byte[] result)
		{
			if (!this.isCancelled() && result != null)
			{
				// Bytes are cached even if the view has moved on, so a later request for this page
				// avoids the server.
				PagePreviewManager.this.pageCache.put(this.pageNo, result);
				final ImageView imageView = this.imageViewRef.get();
				if (imageView != null)
				{
					final Object task = imageView.getTag();
					if (task == this && !this.isCancelled())
					{
						imageView.setImageBitmap(BitmapFactory.decodeStream(
								new BufferedInputStream(new ByteArrayInputStream(result))));
					}
				}
			}
		}

		protected void finishCancelled(byte[] result)
		{
			super.onCancelled(result);
			synchronized (PagePreviewManager.this.lock)
			{
				PagePreviewManager.this.lock.notifyAll();
			}
		}
	}

	private final Object lock = new Object();
	/**
	 * Volatile since doInBackground also reads it outside the lock.
	 */
	private volatile boolean paused = false;

	/**
	 * 1024 × 1024 × 16 = 16,777,216 bytes, weighed by array length in PageBytesCache.
	 */
	private LruCache<Integer, byte[]> pageCache =
			new PageBytesCache(this, 1024 * 1024 * 16);

	public void setPaused(boolean paused)
	{
		synchronized (this.lock)
		{
			this.paused = paused;
			if (!this.paused)
			{
				this.lock.notifyAll();
			}
		}
	}

	public void loadPreview(Book book, int pageNo, int width, int height, ImageView imageView)
	{
		final PagePreviewTask oldTask = (PagePreviewTask)imageView.getTag();
		if (oldTask != null)
		{
			// A task already tagged for this page number, running or finished, leaves the view
			// untouched.
			if (oldTask.getPageNo() == pageNo)
			{
				return;
			}
			else
			{
				oldTask.cancelTask(true);
			}
		}

		byte[] data = PagePreviewManager.this.pageCache.get(pageNo);
		// Here oldTask is null or was just cancelled for another page number, so cached bytes
		// paint directly only when the view had no task; otherwise a new task is started and reads
		// the cache.
		if (data != null && (oldTask == null || oldTask.getPageNo() == pageNo))
		{
			imageView.setImageBitmap(BitmapFactory.decodeStream(new BufferedInputStream(new ByteArrayInputStream(data))));
		}
		else
		{
			imageView.setImageDrawable(null);
			AsyncTaskUtils.executeOnPool(new PagePreviewTaskFactory(this, book, pageNo, width, height, imageView), new Void[0]);
		}
	}
}
