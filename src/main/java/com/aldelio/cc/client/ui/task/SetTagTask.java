/*
 * Replaces the tags of a book, series or category on the server off the UI thread, then shows a
 * toast with the outcome. All tags passed to execute go to the API as one list, and the API is
 * chosen by the ID's content type. onPostExecute routes the result through showResult on the UI
 * thread.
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
import com.aldelio.cc.client.model.SeriesID;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class SetTagTask extends AsyncTask<Tag, Void, Boolean> {

    /**
     * Weak reference, so the context may be collected before the result arrives.
     */
    private final WeakReference<Context> contextRef;
    
    private final ID id;
    
    public SetTagTask(Context context, ID id) {
        this.contextRef = new WeakReference<Context>(context);
        this.id = id;
    }
    
    @Override
    protected Boolean doInBackground(Tag ...params) {
        Boolean isSucceeded = false;
        try {
            if(id.getContentType() == ContentType.BOOK) {
                // Arrays.asList wraps every vararg, so calling execute with no tags sends an empty
                // list.
                isSucceeded = BookApi.setTags((BookID)id, Arrays.asList(params));
            } else if(id.getContentType() == ContentType.SERIES || id.getContentType() == ContentType.SERIES_CONTAINER) {
                isSucceeded = SeriesApi.setSeriesTags((SeriesID)id, Arrays.asList(params));
            } else if(id.getContentType() == ContentType.CATEGORY) {
                isSucceeded = CategoryApi.setCategoryTags((CategoryID)id, Arrays.asList(params));
            }
        } catch(Exception e) {
            // Exceptions are logged and end as false, which leads to the error toast.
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
        // Success alone is not enough; a collected context also falls to the else branch.
        if(isSucceeded && context != null) {
            ToastHelper.showDoneToast(context, R.string.series_list_toast_set_tag);
        } else {
            ToastHelper.showErrorToast(context, R.string.series_list_toast_failed_to_set_seriestag);
        }
    }

}
