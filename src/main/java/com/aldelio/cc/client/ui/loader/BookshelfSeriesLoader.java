/*
 * Fetches the series on one bookshelf and wraps the outcome in a LoadResult, so the loader returns
 * either the list or the caught exception.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.api.BookshelfApi;
import com.aldelio.cc.client.model.BookshelfID;
import com.aldelio.cc.client.model.Series;

import java.util.List;

public class BookshelfSeriesLoader extends BaseLoader
{
	private final BookshelfID bookshelfId;

	/**
	 * @param context {@link Context}
	 * @param bookshelfId {@link BookshelfID}
	 */
	public BookshelfSeriesLoader(Context context, BookshelfID bookshelfId)
	{
		super(context);
		this.bookshelfId = bookshelfId;
	}

	@Override
	public Object loadInBackground()
	{
		return this.loadSeries();
	}

	/**
	 * @return {@link LoadResult}
	 */
	public LoadResult<List<Series>> loadSeries()
	{
		try
		{
			return new LoadResult<List<Series>>(BookshelfApi.listSeriesByBookshelf(this.bookshelfId));
		}
		catch (Exception ex)
		{
			// Any exception from the API call becomes the result's error rather than escaping
			// loadInBackground.
			return new LoadResult<List<Series>>(ex);
		}
	}
}
