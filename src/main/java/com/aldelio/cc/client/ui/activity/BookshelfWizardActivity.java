/*
 * Runs a four-step wizard that edits a Bookshelf. Each step is a fragment in a ViewPager, with a
 * step strip and Next and Previous buttons around it. The bookshelf comes from the intent extra or
 * starts new, and every page created by the adapter receives that same instance, so edits made on
 * one page are seen by the others. Page changes and button clicks are handled by listeners that
 * receive the activity.
 */
package com.aldelio.cc.client.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.widget.Button;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Bookshelf;
import com.aldelio.cc.client.ui.component.StepPagerStrip;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.BookshelfConfirmFragment;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.BookshelfMasterDataFragment;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.BookshelfOrderConditionFragment;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.WhereConditionFragment;
import com.aldelio.cc.client.ui.fragment.bookshelfwizard.WizardPage;

public class BookshelfWizardActivity extends ActionBarActivity {

  /**
   * Extra holding the Bookshelf to edit, read with getParcelableExtra. If the extra is absent, the
   * wizard starts with a new Bookshelf.
   */
  public static final String BOOKSHELF_JSON_EXTRA =
    BookshelfWizardActivity.class.getName() + ".BookshelfJson";

  StepPagerStrip stepStrip;
  ViewPager pager;
  Button nextButton;
  Button previousButton;
  WizardPagerAdapter pagerAdapter;
  Bookshelf bookshelf;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      this.setContentView(R.layout.activity_bookshelf_wizard);
      if (this.getIntent().hasExtra(BOOKSHELF_JSON_EXTRA)) {
        this.bookshelf = this.getIntent().getParcelableExtra(BOOKSHELF_JSON_EXTRA);
      } else {
        this.bookshelf = new Bookshelf();
      }
    } catch (Exception ex) {
      // Any failure while setting up the layout or reading the extra finishes the activity and
      // skips the rest of the setup.
      this.finish();
      return;
    }

    stepStrip = (StepPagerStrip) findViewById(R.id.strip);
    // Must stay equal to the adapter's getCount, so the strip and the pager show the same number
    // of steps.
    stepStrip.setPageCount(4);

    this.pagerAdapter = new WizardPagerAdapter(this.getSupportFragmentManager());

    this.pager = (ViewPager) findViewById(R.id.pager);
    this.pager.setOnPageChangeListener(new BookshelfWizardPageListener(this));
    this.pager.setAdapter(this.pagerAdapter);

    this.nextButton = (Button) this.findViewById(R.id.button_next);
    this.nextButton.setOnClickListener(new BookshelfWizardNextListener(this));
    this.previousButton = (Button) this.findViewById(R.id.button_previous);
    this.previousButton.setOnClickListener(new BookshelfWizardPrevListener(this));
  }

  /**
   * Each getItem call builds a new page fragment and hands it the activity's bookshelf.
   */
  class WizardPagerAdapter extends FragmentStatePagerAdapter {
    public WizardPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int i) {
      Fragment fragment = null;
      switch (i) {
        case 0:
          fragment = BookshelfMasterDataFragment.newInstance();
          break;
        case 1:
          fragment = WhereConditionFragment.newInstance();
          break;
        case 2:
          fragment = BookshelfOrderConditionFragment.newInstance();
          break;
        case 3:
          fragment = BookshelfConfirmFragment.newInstance();
          break;
      }
      ((WizardPage) fragment).setBookshelf(bookshelf);
      return fragment;
    }

    @Override
    public int getCount() {
      return 4;
    }
  }
}
