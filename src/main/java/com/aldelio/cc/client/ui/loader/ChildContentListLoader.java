/*
 * Builds the children of one browse node: with no ID, root categories followed by root series;
 * otherwise it dispatches on the ID's content type. A category yields its child categories before
 * its series, and author, publisher and tag nodes yield their series.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.api.AuthorApi;
import com.aldelio.cc.client.api.CategoryApi;
import com.aldelio.cc.client.api.PublisherApi;
import com.aldelio.cc.client.api.SeriesApi;
import com.aldelio.cc.client.api.TagApi;
import com.aldelio.cc.client.model.AuthorID;
import com.aldelio.cc.client.model.CategoryID;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.PublisherID;
import com.aldelio.cc.client.model.TagID;

import java.util.ArrayList;
import java.util.List;

public class ChildContentListLoader extends BaseLoader
{
	/** ID */
	private final ID id;

	/**
	 * constructor
	 * @param context
	 * @param id
	 */
	public ChildContentListLoader(Context context, ID id)
	{
		super(context);
		this.id = id;
	}

	@Override
	public Object loadInBackground()
	{
		return this.loadContents();
	}

	/**
	 * @return contents
	 */
	public List<Content> loadContents()
	{
		List<Content> result = new ArrayList<Content>();

		if (this.id == null)
		{
			result.addAll(CategoryApi.listRootCategories());
			result.addAll(SeriesApi.listRootSeries());
		}
		else
		{
			// Each case casts the ID to the class for its type, so an ID whose class does not
			// match its reported type raises ClassCastException.
			switch (this.id.getContentType())
			{
			case CATEGORY:
				result.addAll(CategoryApi.listChildCategories((CategoryID)this.id));
				result.addAll(CategoryApi.listSeriesByCategory((CategoryID)this.id));
				break;
			case SERIES_CONTAINER:
			case SERIES:
			case READ_HISTORY:
			case BOOKSHELF:
			case BOOKMARK:
				// These types have no child list here; the exception leaves loadInBackground
				// uncaught.
				throw new IllegalStateException();
			case AUTHOR:
				result.addAll(AuthorApi.listSeriesByAuthor((AuthorID)this.id));
				break;
			case PUBLISHER:
				result.addAll(PublisherApi.listSeriesByPublisher((PublisherID)this.id));
				break;
			case TAG:
				result.addAll(TagApi.listSeriesByTag((TagID)this.id));
				break;
			// Any other type gives an empty list.
			default:
				break;
			}
		}

		return result;
	}
}
