/*
 * Lets the user pick an integer in a dialog and saves it as an int preference. The constructor
 * reads the range and default from XML attributes. onBindDialogView fills the picker with that
 * range and the stored value. onDialogClosed saves the picked value when the dialog is confirmed,
 * so onBindDialogView must run first because it is where picker is set.
 */
package com.aldelio.cc.client.ui.component.numberpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.aldelio.cc.client.R;

import net.simonvt.numberpicker.NumberPicker;

public class NumberPickerPreference extends DialogPreference {

  private int minValue;

  private int maxValue;

  private int defaultValue;

  private NumberPicker picker;

  public NumberPickerPreference(Context context) {
    this(context, null);
  }

  public NumberPickerPreference(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.dialogPreferenceStyle);
  }

  public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    if (attrs != null) {
      // Styled attribute indices: 0 = min, 1 = max, 2 = default
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);
      // Attributes missing from the XML fall back to 0 for min and default and to 200 for max;
      // when attrs itself is null all three fields stay 0.
      minValue = a.getInteger(R.styleable.NumberPickerPreference_min, 0);
      maxValue = a.getInteger(R.styleable.NumberPickerPreference_max, 200);
      defaultValue = a.getInteger(R.styleable.NumberPickerPreference_defaultValue, 0);
      a.recycle();

      setDialogLayoutResource(R.layout.pref_number_picker);
    }
  }

  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    picker = (NumberPicker) view.findViewById(R.id.pref_num_picker);

    picker.setMinValue(minValue);
    picker.setMaxValue(maxValue);
    picker.setValue(getStoredValue());
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);

    int storedValue = this.getStoredValue();
    int selectedValue = picker.getValue();
    // Nothing is saved on cancel or when the value did not change, e.g. stored 5 and picked 5; a
    // change listener returning false also blocks the save.
    if (positiveResult && (selectedValue != storedValue)) {
      if (this.callChangeListener(selectedValue)) {
        // Save the value
        this.persistValue(selectedValue);
      }
    }
  }

  private boolean persistValue(int value) {
    return persistInt(value);
  }

  public int getStoredValue() {
    // Falls back to the XML default when nothing has been stored under the key yet.
    return this.getSharedPreferences().getInt(this.getKey(), this.defaultValue);
  }

}
