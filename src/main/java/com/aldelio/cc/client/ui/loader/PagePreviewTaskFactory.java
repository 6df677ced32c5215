package com.aldelio.cc.client.ui.loader;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.util.AsyncTaskUtils;

/**
 * Builds a PagePreviewTask and tags the view with it, so the preview manager can tell which task
 * owns the view.
 */
class PagePreviewTaskFactory implements AsyncTaskUtils.TaskFactory<Void, Void, byte[]>
{
	final PagePreviewManager manager;

	private final Book book;
	private final int pageNo;
	private final int height;
	private final int width;
	private final ImageView view;

	/**
	 * constructor
	 * @param manager {@link PagePreviewManager}
	 * @param book {@link Book}
	 * @param pageNo {@link int}
	 * @param width {@link int}
	 * @param height {@link int}
	 * @param view {@link ImageView}
	 */
	PagePreviewTaskFactory(PagePreviewManager manager, Book book, int pageNo, int width, int height, ImageView view)
	{
		this.manager = manager;
		this.book = book;
		this.pageNo = pageNo;
		this.width = width;
		this.height = height;
		this.view = view;
	}

	@Override
	public AsyncTask<Void, Void, byte[]> create()
	{
		PagePreviewManager.PagePreviewTask task = this.manager.new PagePreviewTask(this.book, this.pageNo, this.width, this.height, this.view);
		// Tagging the view at creation time lets loadPreview later find this task and cancel it or
		// reuse it.
		this.view.setTag(task);
		return task;
	}
}
