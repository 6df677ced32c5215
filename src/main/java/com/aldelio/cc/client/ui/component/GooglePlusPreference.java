/*
 * Shows a Google +1 button as the widget of a settings preference. Each constructor sets the
 * widget layout. onBindView finds the button in the bound view and initializes it for a fixed
 * store page. refresh repeats that initialization on the last bound button.
 */
package com.aldelio.cc.client.ui.component;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.aldelio.cc.client.R;
import com.google.android.gms.plus.PlusOneButton;

public class GooglePlusPreference extends Preference
{
	private PlusOneButton plusOneButton;

	public GooglePlusPreference(Context context)
	{
		super(context);
		this.setWidgetLayoutResource(R.layout.pref_google_plus);
	}

	public GooglePlusPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setWidgetLayoutResource(R.layout.pref_google_plus);
	}

	public GooglePlusPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.setWidgetLayoutResource(R.layout.pref_google_plus);
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		// The cast expects the widget layout to hold a PlusOneButton with this id. The reference
		// is kept so refresh can reuse it.
		plusOneButton = (PlusOneButton) view.findViewById(R.id.plus_one_button);
		plusOneButton.initialize("https://market.android.com/details?id=com.example.cc.client", 0);
	}

	public void refresh()
	{
		// Before the first bind there is no button, so refresh does nothing.
		if (plusOneButton != null)
		{
			plusOneButton.initialize("https://market.android.com/details?id=com.example.cc.client", 0);
		}
	}

}
