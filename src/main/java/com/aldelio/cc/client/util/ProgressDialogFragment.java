/*
 * Keeps at most one spinner dialog per FragmentManager through showProgress, found by a fixed tag.
 * showProgress creates it with title and message resources in the arguments and the optional
 * listener in a field. updateMessage swaps its message text, and dismissProgress removes it. Both
 * showProgress and dismissProgress run executePendingTransactions, so the next lookup by tag sees
 * the change at once.
 */
package com.aldelio.cc.client.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;

/**
 * Spinner shown while work runs; the caller must dismiss it. Only a dialog with a DismissListener
 * can be cancelled by the user, which tells the listener.
 */
public class ProgressDialogFragment extends DialogFragment {

  public interface DismissListener {
    void onDismissed();
  }

  /**
   * Shared by every instance, so the three static helpers find the same dialog.
   */
  private static final String TAG = ProgressDialogFragment.class.getName();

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

  private DismissListener listener;

  /** Shows the dialog unless one is already shown; messageRes -1 shows no message. */
  public static void showProgress(FragmentManager manager, int titleRes, int messageRes, DismissListener listener) {
    // When a dialog is already shown, the call is ignored, including its title, message and
    // listener.
    if (manager.findFragmentByTag(TAG) != null) {
      return;
    }
    ProgressDialogFragment fragment = newInstance(titleRes, messageRes);
    // The listener is kept only in this field, not in the arguments; setRetainInstance(true) in
    // onActivityCreated keeps it across activity recreation.
    fragment.listener = listener;
    fragment.setCancelable(listener != null);
    fragment.show(manager, TAG);
    manager.executePendingTransactions();
  }

  public static void updateMessage(FragmentManager manager, String message) {
    ProgressDialogFragment fragment = (ProgressDialogFragment) manager.findFragmentByTag(TAG);
    // Does nothing before the dialog has been created or when no dialog is shown.
    if (fragment != null && fragment.getDialog() != null) {
      ((ProgressDialog) fragment.getDialog()).setMessage(message);
    }
  }

  public static void dismissProgress(FragmentManager manager) {
    ProgressDialogFragment fragment = (ProgressDialogFragment) manager.findFragmentByTag(TAG);
    if (fragment != null) {
      // Allowing state loss lets this run after the activity has saved its state, where a plain
      // dismiss would throw.
      fragment.dismissAllowingStateLoss();
      manager.executePendingTransactions();
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    if (this.listener != null) {
      this.listener.onDismissed();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);

    this.setRetainInstance(true);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // Both fall back to the loading string when neither the state nor the arguments carry a value.
    int titleRes = R.string.ui_common_loading;
    int messageRes = R.string.ui_common_loading;

    // The keys are not saved with the state, so a recreated dialog reads the arguments as well.
    if (savedInstanceState == null || !savedInstanceState.containsKey(ProgressDialogFragment.TITLE_KEY)) {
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
    if (messageRes != -1) {
      dialog.setMessage(ComicCafeApplication.getResourceString(messageRes));
    }
    dialog.setIndeterminate(true);
    // Whether Back closes it is decided by the fragment's cancelable flag.
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

    return dialog;
  }
}
