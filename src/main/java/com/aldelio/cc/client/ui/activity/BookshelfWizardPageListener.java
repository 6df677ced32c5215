/*
 * Runs each time a wizard page becomes current. It moves the step strip to the new position,
 * pauses 200 ms, hides the soft keyboard and tells the page that it is now visible.
 */
package com.aldelio.cc.client.ui.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.aldelio.cc.client.ui.fragment.bookshelfwizard.WizardPage;
import com.aldelio.cc.client.util.AsyncTaskUtils;

class BookshelfWizardPageListener extends ViewPager.SimpleOnPageChangeListener {
    final BookshelfWizardActivity activity;

    BookshelfWizardPageListener(BookshelfWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int position) {
        this.activity.stepStrip.setCurrentPage(position);

        AsyncTaskUtils.sleep(200);

        // hide soft keyboard
        View currentFocus = this.activity.getCurrentFocus();
        // Hiding the keyboard needs a focused view's window token, so nothing is done when no view
        // has focus.
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        WizardPage fragment = (WizardPage)this.activity.pagerAdapter.instantiateItem(this.activity.pager, position);
        // Fires for pages reached by swiping as well as by the next and previous buttons.
        fragment.onPageShown();
    }
}
