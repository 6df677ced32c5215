/*
 * Shows an integer picker in an AlertDialog: a seek bar whose progress is the value minus the
 * minimum, with the current, minimum and maximum values printed beside it. newInstance packs
 * title, event id, range and start value into the arguments, and onCreateDialog reads them back,
 * or the saved state after recreation, into fields. Moving the bar keeps currentValue up to date,
 * and onSaveInstanceState writes it out. The OK handler reads the package-private eventId and
 * currentValue and reports them to the weakly held listener.
 */
package com.aldelio.cc.client.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldelio.cc.client.ComicCafeApplication;
import com.aldelio.cc.client.R;
import com.aldelio.cc.client.util.StringUtils;

import java.lang.ref.WeakReference;

/**
 * This class is NumericPickerDialog
 */
public class NumericPickerDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

  /**
   * Each key is prefixed with the class name, and the arguments bundle and the saved-state bundle
   * use the same keys, so one block of code reads either of them.
   */
  private static final String TITLE_KEY = NumericPickerDialog.class.getName() + ".Title";

  private static final String EVENT_ID_KEY = NumericPickerDialog.class.getName() + ".EventID";

  private static final String MAX_VALUE_KEY = NumericPickerDialog.class.getName() + ".MaxValue";

  private static final String MIN_VALUE_KEY = NumericPickerDialog.class.getName() + ".MinValue";

  private static final String CURRENT_VALUE_KEY = NumericPickerDialog.class.getName() + ".CurrentValue";

  /**
   * Receives the caller's event id together with the picked value when OK is pressed.
   */
  public static interface OnValueSetListener {
    void onValueSet(int eventId, int value);
  }

  /**
   * Held weakly and never written to a bundle, so an instance rebuilt from saved state has no
   * listener until setListener is called on it.
   */
  WeakReference<OnValueSetListener> listener;

  private TextView currentValueText;

  private SeekBar seekBar;

  private String title;

  int eventId = 0;

  /**
   * These defaults apply only when a bundle lacks the key; newInstance always writes min, max and
   * current.
   */
  private int maxValue = 100;

  private int minValue = 0;

  int currentValue = 0;

  public static NumericPickerDialog newInstance(final int titleResId,
      final int eventId,
      final int minValue,
      final int maxValue,
      final int currentValue,
      final OnValueSetListener listener) {
    NumericPickerDialog dialog = new NumericPickerDialog();
    Bundle arguments = new Bundle();
    arguments.putString(TITLE_KEY, ComicCafeApplication.getResourceString(titleResId));
    arguments.putInt(EVENT_ID_KEY, eventId);
    arguments.putInt(MIN_VALUE_KEY, minValue);
    arguments.putInt(MAX_VALUE_KEY, maxValue);
    arguments.putInt(CURRENT_VALUE_KEY, currentValue);
    dialog.setArguments(arguments);
    dialog.setListener(listener);
    return dialog;
  }

  public void setListener(OnValueSetListener listener) {
    this.listener = new WeakReference<>(listener);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Saved state wins over arguments, so a value moved before recreation is kept.
    if (savedInstanceState == null) {
      savedInstanceState = getArguments();
    }

    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey(TITLE_KEY)) {
        this.title = savedInstanceState.getString(TITLE_KEY);
      }
      if (savedInstanceState.containsKey(EVENT_ID_KEY)) {
        this.eventId = savedInstanceState.getInt(EVENT_ID_KEY);
      }
      if (savedInstanceState.containsKey(MAX_VALUE_KEY)) {
        this.maxValue = savedInstanceState.getInt(MAX_VALUE_KEY);
      }
      if (savedInstanceState.containsKey(MIN_VALUE_KEY)) {
        this.minValue = savedInstanceState.getInt(MIN_VALUE_KEY);
      }
      if (savedInstanceState.containsKey(CURRENT_VALUE_KEY)) {
        this.currentValue = savedInstanceState.getInt(CURRENT_VALUE_KEY);
      }
    }

    LayoutInflater inflater = getActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.fragment_select_numeric_dialog, null, false);

    this.seekBar = (SeekBar)view.findViewById(R.id.seek_bar);
    // The range is max - min; e.g. min -10, max 50 gives 60 steps.
    this.seekBar.setMax(maxValue - minValue);
    // setMax must come first because SeekBar clamps progress to its max; with min -10, max 50 and
    // current 5, progress is 15. A current value outside the range is clamped on the bar only,
    // while currentValue and its text keep the passed number until the bar moves.
    this.seekBar.setProgress(currentValue - minValue);
    // Registered after the initial setProgress, so that call does not reach onProgressChanged,
    // which writes to currentValueText before it is assigned below.
    this.seekBar.setOnSeekBarChangeListener(this);

    this.currentValueText = (TextView)view.findViewById(R.id.text_current_value);
    this.currentValueText.setText(String.valueOf(currentValue));

    TextView minValueText = (TextView)view.findViewById(R.id.text_min_value);
    minValueText.setText(String.valueOf(minValue));

    TextView maxValueText = (TextView)view.findViewById(R.id.text_max_value);
    maxValueText.setText(String.valueOf(maxValue));

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setPositiveButton(R.string.ui_common_ok, new NumericPickerOkListener(this));
    builder.setNegativeButton(R.string.ui_common_cancel, new NumericPickerCancelListener(this));
    // When StringUtils.isEmpty reports the title empty, the builder gets no title at all.
    if (!StringUtils.isEmpty(this.title)) {
      builder.setTitle(this.title);
    }
    builder.setView(view);
    return builder.create();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Written from the fields, so currentValue here is the latest bar position rather than the
    // starting value.
    outState.putString(TITLE_KEY, this.title);
    outState.putInt(EVENT_ID_KEY, this.eventId);
    outState.putInt(MIN_VALUE_KEY, this.minValue);
    outState.putInt(MAX_VALUE_KEY, this.maxValue);
    outState.putInt(CURRENT_VALUE_KEY, this.currentValue);
  }

  @Override
  public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    // Maps progress back to a value: with min -10, progress 15 gives 5. fromUser is not checked,
    // so programmatic changes update the value too.
    this.currentValue = minValue + progress;
    this.currentValueText.setText(String.valueOf(currentValue));
  }

  @Override
  public void onStartTrackingTouch(final SeekBar seekBar) {}

  @Override
  public void onStopTrackingTouch(final SeekBar seekBar) {}
}
