/*
 * Loads categories in the background: the root categories when no parent ID was given, otherwise
 * the children of that category, each cast from Content to Category.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.api.CategoryApi;
import com.aldelio.cc.client.model.Category;
import com.aldelio.cc.client.model.CategoryID;
import com.aldelio.cc.client.model.Content;

import java.util.ArrayList;
import java.util.List;

public class CategoryLoader extends BaseLoader
{
	/** parentId */
	private final CategoryID categoryId;

	/**
	 * constructor
	 * @param context
	 * @param categoryId
	 */
	public CategoryLoader(Context context, final CategoryID categoryId)
	{
		super(context);
		this.categoryId = categoryId;
	}

	@Override
	public Object loadInBackground()
	{
		return this.loadCategories();
	}

	/**
	 * @return categories
	 */
	public List<Category> loadCategories()
	{
		List<Category> result = new ArrayList<Category>();
		// A null categoryId selects the top level.
		if (this.categoryId == null)
		{
			for (Content c : CategoryApi.listRootCategories())
			{
				// Each element is cast, so a non-Category element in the API result raises
				// ClassCastException and aborts the whole load.
				result.add((Category)c);
			}
		}
		else
		{
			for (Content c : CategoryApi.listChildCategories(this.categoryId))
			{
				result.add((Category)c);
			}
		}
		return result;
	}
}
