/*
 * Contract for a bookshelf wizard page: it receives the shared Bookshelf, writes its edits back in
 * a way that can fail, and names its button labels.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard;

import com.aldelio.cc.client.model.Bookshelf;
import com.aldelio.cc.client.model.clause.ClauseParser;

public interface WizardPage
{
  void setBookshelf(Bookshelf bookshelf);
  void onPageShown();
  void applyToBookshelf() throws ClauseParser.InvalidClauseException;
  int getNextTextResId();
  int getPreviousTextResId();
}
