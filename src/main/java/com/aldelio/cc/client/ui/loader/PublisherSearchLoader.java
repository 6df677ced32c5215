/*
 * Searches publishers by name in the background, skipping the server call entirely for a null or
 * empty name.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;
import android.text.TextUtils;

import com.aldelio.cc.client.api.PublisherApi;
import com.aldelio.cc.client.model.Publisher;

import java.util.ArrayList;
import java.util.List;

public class PublisherSearchLoader extends BaseLoader
{
	/** Publisher name */
	private final String publisherName;

	/**
	 * constructor
	 * @param context
	 * @param publisherName
	 */
	public PublisherSearchLoader(Context context, String publisherName)
	{
		super(context);
		this.publisherName = publisherName;
	}

	@Override
	public Object loadInBackground()
	{
		return this.searchPublishers();
	}

	/**
	 * @return publishers
	 */
	public List<Publisher> searchPublishers()
	{
		// TextUtils.isEmpty treats null and the empty string alike, so either returns a new empty
		// list rather than querying the API.
		return TextUtils.isEmpty(this.publisherName) ? new ArrayList<Publisher>() : PublisherApi.searchPublishers(this.publisherName);
	}
}
