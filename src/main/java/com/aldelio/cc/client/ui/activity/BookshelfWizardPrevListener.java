/*
 * Moves the bookshelf wizard back one page and relabels the next and previous buttons with that
 * page's resource ids.
 */
package com.aldelio.cc.client.ui.activity;

import android.view.View;

import com.aldelio.cc.client.ui.fragment.bookshelfwizard.WizardPage;

class BookshelfWizardPrevListener implements View.OnClickListener
{
	final BookshelfWizardActivity activity;

	BookshelfWizardPrevListener(BookshelfWizardActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		int nowPage = this.activity.pager.getCurrentItem();
		WizardPage nowFragment = (WizardPage) this.activity.pagerAdapter.instantiateItem(
				this.activity.pager, nowPage);

		// Page 0 has no predecessor, so the click there finishes the wizard, and applyToBookshelf
		// is not called.
		if (nowPage > 0)
		{
			this.activity.pager.setCurrentItem(nowPage - 1);
			WizardPage previousFragment = (WizardPage) this.activity.pagerAdapter.getItem(nowPage - 1);
			this.activity.nextButton.setText(previousFragment.getNextTextResId());
			this.activity.previousButton.setText(previousFragment.getPreviousTextResId());
		}
		else
		{
			this.activity.finish();
		}
	}
}
