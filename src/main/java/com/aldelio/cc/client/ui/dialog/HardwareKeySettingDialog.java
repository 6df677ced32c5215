/*
 * Builds its view in code from a HardwareKey parcel and edits that one object in place. The parcel
 * is read from the saved state when present and from the arguments otherwise. A key press on the
 * focused key row sets the object's code, and the function button opens SelectEnumDialog, whose
 * choice sets its function. The edited object is written back into the saved state for recreation.
 * The OK handler is attached only once the dialog is shown, and the save goes through
 * SaveKeyClickListener, which is given this fragment.
 */
package com.aldelio.cc.client.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Function;
import com.aldelio.cc.client.model.HardwareKeyMap.HardwareKey;
import com.aldelio.cc.client.model.SelectableEnum;

import java.lang.ref.WeakReference;

/**
 * Edits one hardware key mapping: the key pressed while the key row has focus, a description and
 * the function to run.
 */
public class HardwareKeySettingDialog extends DialogFragment
    implements DialogInterface.OnShowListener, View.OnKeyListener, View.OnClickListener, SelectEnumDialog.OnEnumSelectedListener {

  public interface OnHardwareKeySavedListener {
    void onHardwareKeySaved(HardwareKeySettingDialog dialog, HardwareKey hardwareKey);
  }

  private static final String HARDWARE_KEY_KEY = HardwareKeySettingDialog.class.getName() + ".HardwareKey";

  HardwareKey hardwareKey;

  EditText descriptionInput;

  /**
   * Weak, as in the other dialogs; it is not restored after recreation.
   */
  WeakReference<OnHardwareKeySavedListener> listenerRef;

  private TextView keyView;

  private Button functionButton;

  public static HardwareKeySettingDialog newInstance(HardwareKey hardwareKey, OnHardwareKeySavedListener listener) {
    HardwareKeySettingDialog dialog = new HardwareKeySettingDialog();
    Bundle arguments = new Bundle();
    arguments.putParcelable(HARDWARE_KEY_KEY, hardwareKey);
    dialog.setArguments(arguments);
    dialog.listenerRef = new WeakReference<>(listener);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The saved state takes precedence, so a key or function picked before recreation is not reset
    // to the value passed to newInstance.
    Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
    this.hardwareKey = state.getParcelable(HARDWARE_KEY_KEY);

    LinearLayout layout = new LinearLayout(getActivity());
    layout.setOrientation(LinearLayout.VERTICAL);

    this.keyView = new TextView(getActivity());
    this.keyView.setHint(R.string.hardware_key_setting_hint_press_key);
    // A code of 0 counts as no key yet, and the hint is shown instead.
    if (this.hardwareKey.getCode() != 0) {
      this.keyView.setText(KeyEvent.keyCodeToString(this.hardwareKey.getCode()));
    }
    // It is focusable in touch mode so that a tap gives the row focus, which it needs before the
    // key listener receives presses.
    this.keyView.setFocusableInTouchMode(true);
    this.keyView.setOnKeyListener(this);
    layout.addView(this.keyView);

    this.descriptionInput = new EditText(getActivity());
    this.descriptionInput.setHint(R.string.hardware_key_setting_hint_description);
    this.descriptionInput.setText(this.hardwareKey.getDescription());
    layout.addView(this.descriptionInput);

    this.functionButton = new Button(getActivity());
    this.functionButton.setText(this.hardwareKey.getFunction().getTextId());
    this.functionButton.setOnClickListener(this);
    layout.addView(this.functionButton);

    AlertDialog dialog = new AlertDialog.Builder(getActivity())
        .setView(layout)
        .setPositiveButton(R.string.ui_common_ok, null)
        .setNegativeButton(R.string.ui_common_cancel, null)
        .create();
    dialog.setOnShowListener(this);
    return dialog;
  }

  @Override
  public void onShow(DialogInterface dialog) {
    // Set here, not on the builder, so that a refused save leaves the dialog open.
    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SaveKeyClickListener(this));
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Every key is taken while the key row has focus, Back included, since it can be mapped too.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      // Only the down event records the key. The matching up event is still consumed, because the
      // method returns true for every event.
      this.hardwareKey.setCode(keyCode);
      this.keyView.setText(KeyEvent.keyCodeToString(keyCode));
    }
    return true;
  }

  @Override
  public void onClick(View v) {
    // Event id 0 is the only one this dialog uses, so onEnumSelected does not check it.
    SelectEnumDialog.newInstance(Function.class, this.hardwareKey.getFunction(), 0, this).show(getFragmentManager(), "function");
  }

  @Override
  public void onEnumSelected(int eventId, SelectableEnum selectedItem) {
    this.hardwareKey.setFunction((Function) selectedItem);
    this.functionButton.setText(selectedItem.getTextId());
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // This stores the edited object, with any new code and function, for onCreateDialog to read
    // back.
    outState.putParcelable(HARDWARE_KEY_KEY, this.hardwareKey);
  }
}
