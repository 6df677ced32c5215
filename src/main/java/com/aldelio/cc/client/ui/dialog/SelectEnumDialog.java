/*
 * Lists every constant of a SelectableEnum class and reports the one tapped. The factories put the
 * enum class, the current selection and an event id into the arguments; onCreateDialog reads them,
 * or the saved state after recreation, builds an adapter over the constants and wires the row
 * click and the Cancel button. A tap hands the event id and constant to the selection listener,
 * and Cancel goes through SelectEnumCancelListener to the cancel listener; both paths clear the
 * selection listener before dismissing. Listeners are weak references kept only in fields.
 */
package com.aldelio.cc.client.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.model.SelectableEnum;
import com.aldelio.cc.client.ui.adapter.SelectableEnumListAdapter;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Dialog that lets the user pick one constant of a selectable enum.
 */
public class SelectEnumDialog extends DialogFragment implements AdapterView.OnItemClickListener {

  /**
   * The class-name prefix keeps these keys apart from other entries in the same bundle.
   */
  private static final String EVENT_ID_KEY = SelectEnumDialog.class.getName() + ".EventID";

  private static final String ENUM_CLASS_KEY = SelectEnumDialog.class.getName() + ".EnumClass";

  private static final String SELECTED_ENUM_KEY = SelectEnumDialog.class.getName() + ".SelectedEnum";

  public static interface OnEnumSelectedListener {
    /**
     * Gets the event id passed to the factory and the constant the user tapped.
     */
    void onEnumSelected(int eventId, SelectableEnum selectedItem);
  }

  /**
   * Called from the cancel button with the same event id.
   */
  public static interface OnSelectionCanceledListener {
    void onSelectionCanceled(int eventId);
  }

  /**
   * @param enumClass Enum class
   * @param selectedEnum selected enum
   * @param eventId id passed back to the listeners
   * @param listener OnEnumSelectedListener
   * @return SelectEnumDialog
   */
  public static SelectEnumDialog newInstance(final Class<? extends SelectableEnum> enumClass,
                                             final SelectableEnum selectedEnum,
                                             final int eventId,
                                             final OnEnumSelectedListener listener) {
    // Delegates with no cancel listener, so Cancel then only closes the dialog.
    return newInstanceWithListeners(enumClass, selectedEnum, eventId, listener, null);
  }

  public static SelectEnumDialog newInstanceWithListeners(final Class<? extends SelectableEnum> enumClass,
                                                          final SelectableEnum selectedEnum,
                                                          final int eventId,
                                                          final OnEnumSelectedListener onEnumSelectedListener,
                                                          final OnSelectionCanceledListener onSelectionCanceledListener) {
    SelectEnumDialog dialog = new SelectEnumDialog();
    Bundle arguments = new Bundle();
    // Class objects and enum constants are Serializable, which lets both go into the bundle.
    arguments.putSerializable(ENUM_CLASS_KEY, enumClass);
    arguments.putSerializable(SELECTED_ENUM_KEY, selectedEnum);
    arguments.putInt(EVENT_ID_KEY, eventId);
    dialog.setArguments(arguments);
    dialog.setEnumListener(onEnumSelectedListener);
    // Without a cancel listener the field is left null rather than wrapping null.
    if (onSelectionCanceledListener != null) {
      dialog.setCancelListener(onSelectionCanceledListener);
    }
    return dialog;
  }

  /**
   * Package-private so SelectEnumCancelListener can read and clear them; a null field means no
   * callback is made.
   */
  WeakReference<OnEnumSelectedListener> dialogListener;
  WeakReference<OnSelectionCanceledListener> cancelListener;
  /**
   * The default 0 remains only if no bundle carried an id.
   */
  int eventId = 0;

  private Class<? extends SelectableEnum> enumClass;

  private SelectableEnum selectedEnum;

  private ListView listView;

  public void setEnumListener(final OnEnumSelectedListener listener) {
    this.dialogListener = new WeakReference<>(listener);
  }

  public void setCancelListener(final OnSelectionCanceledListener listener) {
    this.cancelListener = new WeakReference<>(listener);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Saved state, when present, replaces the arguments entirely as the source of the three
    // fields.
    if (savedInstanceState == null) {
      savedInstanceState = getArguments();
    }

    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey(ENUM_CLASS_KEY)) {
        this.enumClass = (Class<? extends SelectableEnum>) savedInstanceState.getSerializable(ENUM_CLASS_KEY);
      }
      if (savedInstanceState.containsKey(EVENT_ID_KEY)) {
        this.eventId = savedInstanceState.getInt(EVENT_ID_KEY);
      }
      if (savedInstanceState.containsKey(SELECTED_ENUM_KEY)) {
        this.selectedEnum = (SelectableEnum) savedInstanceState.getSerializable(SELECTED_ENUM_KEY);
      }
    }

    LayoutInflater inflater = getActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.fragment_select_list_dialog, null, false);

    this.listView = (ListView)view.findViewById(R.id.list_view);
    this.listView.setItemsCanFocus(false);
    // enumClass must have been restored above; getEnumConstants returns the constants in
    // declaration order, and selectedEnum is passed to the adapter along with them.
    SelectableEnumListAdapter selectableEnumListAdapter =
        new SelectableEnumListAdapter(getActivity(), Arrays.asList((SelectableEnum[]) enumClass.getEnumConstants()), selectedEnum);
    this.listView.setAdapter(selectableEnumListAdapter);
    this.listView.setOnItemClickListener(this);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // No title and no positive button: tapping a row is the only way to choose.
    builder.setNegativeButton(R.string.ui_common_cancel, new SelectEnumCancelListener(this));
    builder.setView(view);
    return builder.create();
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable(ENUM_CLASS_KEY, this.enumClass);
    outState.putInt(EVENT_ID_KEY, this.eventId);
    // A tap never changes selectedEnum, so a recreated dialog shows the original selection again.
    outState.putSerializable(SELECTED_ENUM_KEY, this.selectedEnum);
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    SelectableEnum enumValue = (SelectableEnum) parent.getItemAtPosition(position);
    // A row without an item, or a missing or collected listener, reports nothing, but the dialog
    // still closes.
    if (this.dialogListener != null && enumValue != null) {
      OnEnumSelectedListener listener = this.dialogListener.get();
      if (listener != null) {
        listener.onEnumSelected(this.eventId, enumValue);
      }
    }
    // Clearing the reference means a second tap before dismissal completes reports nothing.
    this.dialogListener = null;
    this.dismiss();
  }
}
