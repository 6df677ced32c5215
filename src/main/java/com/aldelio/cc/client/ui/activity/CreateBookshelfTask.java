/*
 * Saves the wizard's bookshelf to the server on a background thread while a progress dialog is
 * shown. It then finishes the wizard on success, or shows a long error toast on failure.
 */
package com.aldelio.cc.client.ui.activity;

import android.os.AsyncTask;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.api.BookshelfApi;
import com.aldelio.cc.client.util.ProgressDialogFragment;
import com.aldelio.cc.client.util.ToastHelper;

class CreateBookshelfTask extends AsyncTask<Void, Void, Boolean> {
    final BookshelfWizardNextListener owner;

    CreateBookshelfTask(BookshelfWizardNextListener listener) {
        this.owner = listener;
    }

    @Override
    protected void onPreExecute() {
      ProgressDialogFragment.showProgress(this.owner.activity.getSupportFragmentManager(), R.string.ui_common_processing, -1, null);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A null id means the bookshelf has not been stored yet, so it is created. Otherwise the
        // existing record is updated with the same session id.
        if (this.owner.activity.bookshelf.getId() == null)
            return BookshelfApi.createBookshelf(ServerConnectionManager.getInstance().getSessionId(), this.owner.activity.bookshelf);
        else
            return BookshelfApi.updateBookshelf(ServerConnectionManager.getInstance().getSessionId(), this.owner.activity.bookshelf);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        ProgressDialogFragment.dismissProgress(this.owner.activity.getSupportFragmentManager());

        // On failure the wizard stays open on the last page, so pressing next again retries the
        // save.
        if (result)
            this.owner.activity.finish();
        else
            ToastHelper.showErrorToastLong(this.owner.activity, R.string.bookshelf_failed_to_create_bookshelf);
    }
}
