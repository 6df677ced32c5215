/*
 * Dialog button handler that finishes the viewer activity. It ignores the dialog and the which
 * argument, so any button it is attached to closes the viewer.
 */
package com.aldelio.cc.client.ui.activity;

import android.content.DialogInterface;

class CloseViewerListener implements DialogInterface.OnClickListener
{
    private final ViewerActivity activity;
    final ViewerActivity.PasswordHandler handler;

    CloseViewerListener(ViewerActivity.PasswordHandler handler, ViewerActivity activity)
    {
      this.handler = handler;
      this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      activity.finish();
    }
}
