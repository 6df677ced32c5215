/*
 * Shows book and series cover thumbnails in ImageViews, each kind with its own page cache.
 * display() paints a cached cover or the placeholder at once, then, unless a fresh entry matched,
 * starts a CoverLoadTask through CoverTaskFactory, which tags the view with it. The task waits
 * while the loader is paused, reuses an unexpired stored page or fetches the cover, and paints
 * only if the view is still tagged with that task. setPaused and task cancellation notify the same
 * lock that paused tasks wait on.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.api.BookApi;
import com.aldelio.cc.client.cache.AbstractPageCache;
import com.aldelio.cc.client.cache.AbstractPageCache.CachedPage;
import com.aldelio.cc.client.cache.CoverImageCache;
import com.aldelio.cc.client.cache.SeriesCoverCache;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.ContentType;
import com.aldelio.cc.client.model.CoverImageSize;
import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.Pair;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.util.AsyncTaskUtils;
import com.aldelio.cc.client.util.BaseAsyncTask;
import com.aldelio.cc.client.util.BitmapDrawable;

import java.lang.ref.WeakReference;
import java.util.Date;

public class ContentCoverLoader
{
	class CoverLoadTask extends BaseAsyncTask<Void, Void, CachedPage>
	{
		private final Content content;
		private final AbstractPageCache cache;
		/**
		 * Entry seen by display(), or null; its cachedAt becomes the If-Modified-Since date, and
		 * when present a null fetch result invalidates the stored page.
		 */
		private final CachedPage cacheEntry;
		/**
		 * Held weakly so a pending task does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> imageViewRef;

		public CoverLoadTask(Content content, AbstractPageCache cache, CachedPage cacheEntry, final ImageView imageView)
		{
			this.content = content;
			this.cache = cache;
			this.cacheEntry = cacheEntry;
			this.imageViewRef = new WeakReference<ImageView>(imageView);
		}

		public ID getContentId()
		{
			return this.content.getId();
		}

		/**
		 * load cover
		 */
		@Override
		protected CachedPage doInBackground(Void... params)
		{
			CachedPage cachedPage = null;

			// An interrupt is swallowed and the loop re-checks; it exits on resume or
			// cancellation, and other tasks' finishCancelled wakes it to re-check too.
			synchronized (ContentCoverLoader.this.lock)
			{
				while (ContentCoverLoader.this.paused && !isCancelled())
				{
					try
					{
						ContentCoverLoader.this.lock.wait();
					}
					catch (InterruptedException e)
					{

					}
				}
			}

			final Date ifModifiedSince = this.cacheEntry != null ? this.cacheEntry.cachedAt : null;

			if (!isCancelled() && ServerConnectionManager.getInstance().isConnected())
			{
				final CachedPage storedPage = this.cache.loadPage(this.content.getId());
				if (storedPage != null && !storedPage.isExpired())
				{
					cachedPage = storedPage;
				}
				else
				{
					try
					{
						CoverImageSize coverImageSize = (CoverImageSize)AppSettings.getInstance().getValue(PreferenceKey.COVER_IMAGE_SIZE);
						// The square request edge is 64 dp scaled by the cover size setting, then
						// converted to pixels.
						final int coverSize = ComicCafeApplication.dpToPx(coverImageSize.scale(64f));
						Pair<Date, byte[]> coverData = null;

						if (this.content.getContentType() == ContentType.BOOK)
						{
							coverData = BookApi.fetchCover(((Book)this.content).getId(), ContentType.BOOK, coverSize, coverSize, ifModifiedSince);
						}
						else
						{
							// Any content that is not a book is cast to Series and fetched through
							// its cover book ID.
							coverData = BookApi.fetchCover(((Series)this.content).getCoverBookId(), ContentType.SERIES, coverSize, coverSize, ifModifiedSince);
						}

						if (coverData == null)
						{
							if (this.cacheEntry != null)
							{
								this.cache.invalidatePage(this.content.getId());
							}
						}
						else
						{
							final byte[] bytes = coverData.getValue2();
							final Date cachedAt = coverData.getValue1();
							cachedPage = this.cache.putPageBytes(this.content.getId(), bytes, cachedAt);
						}
					}
					catch (Exception e)
					{
					}
				}
			}

			return cachedPage;
		}

		/**
		 * show cover
		 */
		@Override
		protected void onPostExecute(CachedPage result)
		{
			this.showCover(result);
		}

		@Override
		protected void onCancelled(CachedPage result)
		{
			this.finishCancelled(result);
		}

		protected void showCover(CachedPage result)
		{
			if (result != null)
			{
				final ImageView imageView = this.imageViewRef.get();
				if (imageView != null)
				{
					final Object task = imageView.getTag();
					// A recycled view may now carry a newer task; requiring its tag to be this
					// task keeps a stale cover from overwriting it.
					if (task == this && !this.isCancelled())
					{
						imageView.setImageDrawable(new BitmapDrawable(result.getBitmap()));
					}
				}
			}
		}

		protected void finishCancelled(CachedPage result)
		{
			super.onCancelled(result);
			// Wakes every paused waiter so each re-checks its flags; those still paused and not
			// cancelled wait again.
			synchronized (ContentCoverLoader.this.lock)
			{
				ContentCoverLoader.this.lock.notifyAll();
			}
		}
	}

	private final Object lock = new Object();
	private final Resources resources;
	private Bitmap placeholderBitmap;
	private CoverImageCache bookCoverCache;
	private SeriesCoverCache seriesCoverCache;
	private boolean paused = false;

	/**
	 * constructor
	 * @param context {@link Context}
	 */
	public ContentCoverLoader(Context context)
	{
		this.resources = context.getResources();
		this.bookCoverCache = new CoverImageCache(context);
		this.seriesCoverCache = new SeriesCoverCache(context);
	}

	/**
	 * Only resuming notifies; pausing sets the flag, which tasks already past the wait loop do not
	 * see.
	 */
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

	public void setPlaceholder(int resId)
	{
		this.placeholderBitmap = BitmapFactory.decodeResource(this.resources, resId);
	}

	/**
	 * IDs of any other content type are ignored.
	 */
	public void removeFromCache(ID id)
	{
		if (id.getContentType() == ContentType.BOOK)
		{
			this.bookCoverCache.removePage(id);
		}
		else if (id.getContentType() == ContentType.SERIES || id.getContentType() == ContentType.SERIES_CONTAINER)
		{
			this.seriesCoverCache.removePage(id);
		}
	}

	/**
	 * @param content {@link Content}
	 * @param imageView {@link ImageView}
	 */
	public void display(Content content, ImageView imageView)
	{
		AbstractPageCache cache = null;
		if (content.getContentType() == ContentType.BOOK)
		{
			cache = this.bookCoverCache;
		}
		else
		{
			cache = this.seriesCoverCache;
		}

		CachedPage cacheEntry = cache.getPage(content.getId());
		final CoverLoadTask task = (CoverLoadTask)imageView.getTag();
		if (cacheEntry != null)
		{
			// A tag for different content means the view was recycled, so the placeholder replaces
			// the cached cover and the old task is cancelled below.
			if (task != null && !task.getContentId().equals(content.getId()))
			{
				imageView.setImageBitmap(this.placeholderBitmap);
			}
			else
			{
				imageView.setImageDrawable(new BitmapDrawable(cacheEntry.getBitmap()));
				// A fresh entry needs no request; an expired one stays visible while a refresh
				// starts.
				boolean expired = cacheEntry.isExpired();
				if (!expired)
				{
					return;
				}
			}
		}
		else
		{
			imageView.setImageBitmap(this.placeholderBitmap);
		}

		if (task != null)
		{
			// A task for the same content is already running, so a second one is not started; a
			// finished one left nothing fresh to show, so it is replaced.
			if (task.getContentId().equals(content.getId()) && task.getStatus() != AsyncTask.Status.FINISHED)
			{
				return;
			}
			task.cancelTask(true);
		}

		// The factory tags the view with the new task, which the checks above and showCover rely
		// on.
		AsyncTaskUtils.executeOnPool(new CoverTaskFactory(this, content, cache, cacheEntry, imageView), new Void[0]);
	}
}
