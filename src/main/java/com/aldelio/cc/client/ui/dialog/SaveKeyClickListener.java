/*
 * Validates a hardware-key edit before saving. A zero key code, an empty description or
 * Function.NONE each show a toast and keep the dialog open. Otherwise the key goes to the owner's
 * listener, if it is still alive, and the dialog closes.
 */
package com.aldelio.cc.client.ui.dialog;

import android.text.TextUtils;
import android.view.View;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.Function;
import com.aldelio.cc.client.util.ToastHelper;

class SaveKeyClickListener implements View.OnClickListener {

  final HardwareKeySettingDialog owner;

  SaveKeyClickListener(HardwareKeySettingDialog owner) {

    this.owner = owner;
  }

  @Override
  public void onClick(View v) {

    if (owner.hardwareKey.getCode() == 0) {
      ToastHelper.showInfoToast(owner.getActivity(), R.string.hardware_key_setting_toast_empty_code);
    }
    else if (TextUtils.isEmpty(owner.descriptionInput.getText())) {
      ToastHelper.showInfoToast(owner.getActivity(), R.string.hardware_key_setting_toast_empty_description);
    }
    else {

      // The description is stored on the key before the function check, so a key rejected for
      // Function.NONE still keeps the typed text.
      owner.hardwareKey.setDescription(owner.descriptionInput.getText().toString());

      if (owner.hardwareKey.getFunction() == Function.NONE) {
        ToastHelper.showInfoToast(owner.getActivity(), R.string.hardware_key_setting_toast_empty_function);
      }
      else {
        if (owner.listenerRef.get() != null) {
          owner.listenerRef.get().onHardwareKeySaved(owner, owner.hardwareKey);
        }

        owner.dismiss();
      }
    }
  }

}
