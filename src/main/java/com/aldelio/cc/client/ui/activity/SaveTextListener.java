/*
 * Takes the text typed into the password prompt, stores it in the viewer's password store and
 * opens the book again with that password.
 */
package com.aldelio.cc.client.ui.activity;

import android.content.DialogInterface;
import android.widget.EditText;

class SaveTextListener implements DialogInterface.OnClickListener
{
    private final ViewerActivity activity;
    private final EditText input;
    final ViewerActivity.PasswordHandler handler;

    SaveTextListener(ViewerActivity.PasswordHandler handler, ViewerActivity activity, EditText input)
    {
      this.handler = handler;
      this.activity = activity;
      this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      // Drops any queued message with what 0 from the password handler before the book is
      // reopened.
      handler.removeMessages(0);
      activity.passwordStore.setPassword(this.input.getText().toString());
      activity.openBook(false);
    }
}
