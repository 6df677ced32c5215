/*
 * Sets the publisher of a book, series or category on the server in the background, then shows a
 * done or error toast. doInBackground chooses BookApi, SeriesApi or CategoryApi by the ID's
 * content type. onPostExecute hands the Boolean result to showResult on the UI thread.
 */
package com.aldelio.cc.client.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.api.BookApi;
import com.aldelio.cc.client.api.CategoryApi;
import com.aldelio.cc.client.api.SeriesApi;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.model.CategoryID;
import com.aldelio.cc.client.model.ContentType;
import com.aldelio.cc.client.model.ID;
import com.aldelio.cc.client.model.Publisher;
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.ToastHelper;

import java.lang.ref.WeakReference;

public class SetPublisherTask extends AsyncTask<Publisher, Void, Boolean> {

    /**
     * Weak so the task does not keep an activity or other context alive while the request runs.
     */
    private final WeakReference<Context> contextRef;
    
    private final ID id;
    
    public SetPublisherTask(Context context, ID id) {
        this.contextRef = new WeakReference<Context>(context);
        this.id = id;
    }
    
    @Override
    protected Boolean doInBackground(Publisher... params) {
        Boolean isSucceeded = false;
        try {
            if(id.getContentType() == ContentType.BOOK) {
                // Only params[0] is sent and extra publishers are ignored; a series container is
                // handled the same way as a series.
                isSucceeded = BookApi.setPublisher((BookID)id, params[0]);
            } else if(id.getContentType() == ContentType.SERIES || id.getContentType() == ContentType.SERIES_CONTAINER) {
                isSucceeded = SeriesApi.setSeriesPublisher((SeriesID)id, params[0]);
            } else if(id.getContentType() == ContentType.CATEGORY) {
                isSucceeded = CategoryApi.setCategoryPublisher((CategoryID)id, params[0]);
            }
        } catch(Exception e) {
            // Any failure in the call, including a failed cast of the ID, is logged and reported
            // as false rather than thrown.
            isSucceeded = false;
            DebugLog.error("error occurred while executing AsyncTask.", e);
        }
        return isSucceeded;
    }

    protected void onPostExecute(Boolean isSucceeded) {
        this.showResult(isSucceeded);
    }
    
    protected void showResult(Boolean isSucceeded) {
        Context context = this.contextRef.get();
        if(isSucceeded && context != null) {
            ToastHelper.showDoneToast(context, R.string.book_list_toast_set_publisher);
        } else {
            ToastHelper.showErrorToast(context, R.string.book_list_toast_failed_to_set_publisher);
        }
    }
    
}
