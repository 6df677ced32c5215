/*
 * Loads the full publisher list from the server API in the background, returning what
 * PublisherApi.listPublishers gives without filtering.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.api.PublisherApi;
import com.aldelio.cc.client.model.Publisher;

import java.util.List;

public class PublisherLoader extends BaseLoader
{
	/**
	 * constructor
	 * @param context
	 */
	public PublisherLoader(Context context)
	{
		super(context);
	}

	@Override
	public Object loadInBackground()
	{
		return this.loadPublishers();
	}

	/**
	 * @return publishers
	 */
	public List<Publisher> loadPublishers()
	{
		// Exceptions from the API are not caught here.
		return PublisherApi.listPublishers();
	}
}
