/*
 * Moves the bookshelf wizard forward. The current page first writes its input into the shared
 * bookshelf. On pages 0 to 2 the pager then advances and the buttons take the labels of the next
 * page. On page 3 a CreateBookshelfTask saves the bookshelf.
 */
package com.aldelio.cc.client.ui.activity;

import android.view.View;

import com.aldelio.cc.client.model.clause.ClauseParser;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.WizardPage;
import com.aldelio.cc.client.util.ToastHelper;

class BookshelfWizardNextListener implements View.OnClickListener {
    final BookshelfWizardActivity activity;

    BookshelfWizardNextListener(BookshelfWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int nowPage = this.activity.pager.getCurrentItem();
        WizardPage nowFragment = (WizardPage)this.activity.pagerAdapter.instantiateItem(this.activity.pager, nowPage);

        try
        {
            // Runs before any move, so a thrown InvalidClauseException skips both the page change
            // and the save, and the user stays on the page.
            nowFragment.applyToBookshelf();
            // With four pages, index 2 moves to 3, while index 3 gives 4 and starts the save.
            if ((nowPage + 1) < 4) {
                this.activity.pager.setCurrentItem(nowPage + 1);
                WizardPage nextFragment = (WizardPage)this.activity.pagerAdapter.getItem(nowPage + 1);
                this.activity.nextButton.setText(nextFragment.getNextTextResId());
                this.activity.previousButton.setText(nextFragment.getPreviousTextResId());
            } else if ((nowPage + 1) == 4){
                new CreateBookshelfTask(this).execute();
            }
        } catch (ClauseParser.InvalidClauseException e) {
            // The exception message is shown as it is, telling the user what is wrong with the
            // clause.
            ToastHelper.showErrorTextToastLong(this.activity, e.getMessage());
        }
    }
}
