package com.aldelio.cc.client.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;

/**
 * Non-cancelable spinner shown while work runs; the caller must dismiss it.
 */
public class ProgressDialogFragment extends DialogFragment {

  private static final String TITLE_KEY = ProgressDialogFragment.class.getName() + ".Title";

  private static final String MESSAGE_KEY = ProgressDialogFragment.class.getName() + ".Message";

  public static ProgressDialogFragment newInstance(int titleRes, int messageRes) {

    ProgressDialogFragment fragment = new ProgressDialogFragment();

    Bundle bundle = new Bundle();
    bundle.putInt(ProgressDialogFragment.TITLE_KEY, titleRes);
    bundle.putInt(ProgressDialogFragment.MESSAGE_KEY, messageRes);
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);

    // Retained so the dialog survives rotation instead of reappearing with lost state.
    this.setRetainInstance(true);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // Defaults used when a key is missing from both bundles.
    int titleRes = R.string.ui_common_loading;
    int messageRes = R.string.ui_common_loading;

    if (savedInstanceState == null) {
      savedInstanceState = this.getArguments();
    }

    if (savedInstanceState != null) {

      if (savedInstanceState.containsKey(ProgressDialogFragment.TITLE_KEY)) {
        titleRes = savedInstanceState.getInt(ProgressDialogFragment.TITLE_KEY);
      }

      if (savedInstanceState.containsKey(ProgressDialogFragment.MESSAGE_KEY)) {
        messageRes = savedInstanceState.getInt(ProgressDialogFragment.MESSAGE_KEY);
      }
    }

    ProgressDialog dialog = new ProgressDialog(this.getActivity());
    dialog.setTitle(titleRes);
    // The message is resolved through the application, not the activity.
    dialog.setMessage(ComicCafeApplication.getResourceString(messageRes));
    dialog.setIndeterminate(true);
    // Back and outside taps cannot close it.
    dialog.setCancelable(false);
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

    return dialog;
  }
}
