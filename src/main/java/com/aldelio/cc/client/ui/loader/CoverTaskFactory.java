/*
 * Defers creation of a CoverLoadTask until AsyncTaskUtils asks for one, carrying display()'s
 * arguments to the inner-class constructor on the owning loader.
 */
package com.aldelio.cc.client.ui.loader;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.aldelio.cc.client.cache.AbstractPageCache;
import com.aldelio.cc.client.cache.AbstractPageCache.CachedPage;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.util.AsyncTaskUtils;

class CoverTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, CachedPage>
{
	final ContentCoverLoader loader;

	private final Content content;
	private final AbstractPageCache cache;
	private final CachedPage cacheEntry;
	private final ImageView view;

	/**
	 * constructor
	 * @param loader {@link ContentCoverLoader}
	 * @param content {@link Content}
	 * @param cache {@link AbstractPageCache}
	 * @param cacheEntry {@link CachedPage}
	 * @param view {@link ImageView}
	 */
	CoverTaskFactory(ContentCoverLoader loader, Content content, AbstractPageCache cache, CachedPage cacheEntry, ImageView view)
	{
		this.loader = loader;
		this.content = content;
		this.cache = cache;
		this.cacheEntry = cacheEntry;
		this.view = view;
	}

	@Override
	public AsyncTask<Void, Void, CachedPage> create()
	{
		ContentCoverLoader.CoverLoadTask task = this.loader.new CoverLoadTask(this.content, this.cache, this.cacheEntry, this.view);
		// Tagging here makes the view point at the newest task, so earlier tasks see a different
		// tag and skip painting, and display() can find it to reuse or cancel.
		this.view.setTag(task);
		return task;
	}
}
