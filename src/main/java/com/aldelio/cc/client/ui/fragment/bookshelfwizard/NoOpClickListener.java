/*
 * Dialog button handler that does nothing, so pressing the button just lets the dialog close as
 * AlertDialog buttons do by default.
 */
package com.aldelio.cc.client.ui.fragment.bookshelfwizard;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener
{
  final WhereConditionFragment fragment;

  NoOpClickListener(WhereConditionFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // NO OP
  }
}
