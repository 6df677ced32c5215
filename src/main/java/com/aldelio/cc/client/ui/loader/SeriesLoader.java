/*
 * Runs a series search with criteria fixed at construction and returns the API's result list from
 * loadInBackground.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.api.SeriesApi;
import com.aldelio.cc.client.model.Series;

import java.util.List;

public class SeriesLoader extends BaseLoader
{
	/** SeriesSearchCriteria */
	private final SeriesApi.SearchCriteria seriesQuery;

	/**
	 * constructor
	 * @param context
	 * @param seriesQuery
	 */
	public SeriesLoader(Context context, SeriesApi.SearchCriteria seriesQuery)
	{
		super(context);
		this.seriesQuery = seriesQuery;
	}

	@Override
	public Object loadInBackground()
	{
		return this.loadSeries();
	}

	/**
	 * @return series
	 */
	public List<Series> loadSeries()
	{
		// The criteria are passed to the API unchanged; exceptions are not caught here.
		return SeriesApi.searchSeries(this.seriesQuery);
	}
}
