/*
 * Builds a multiple-choice list dialog and fills it from a loader over the directory path given in
 * the arguments. On the delete button it removes each file whose row is checked. The names shown
 * are built from files in the same order, so a checked position indexes straight into files. An
 * empty result hides the list and shows the empty text instead.
 */
package com.aldelio.cc.client.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.ui.loader.FileListLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the downloaded and partial files in the download folder and deletes the checked ones.
 */
public class DeleteFilesDialog extends DialogFragment implements LoaderManager.LoaderCallbacks, DialogInterface.OnClickListener {

  private static final String ARGUMENT_DIRECTORY = DeleteFilesDialog.class.getName() + ".Directory";

  private ListView listView;

  private TextView emptyView;

  private List<File> files;

  public static DeleteFilesDialog newInstance(String directory) {
    DeleteFilesDialog dialog = new DeleteFilesDialog();
    Bundle arguments = new Bundle();
    arguments.putString(ARGUMENT_DIRECTORY, directory);
    dialog.setArguments(arguments);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_select_list_dialog, null, false);
    listView = (ListView) view.findViewById(R.id.list_view);
    listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    emptyView = (TextView) view.findViewById(R.id.text_empty);
    getLoaderManager().initLoader(0, null, this);
    return new AlertDialog.Builder(getActivity()).setTitle(R.string.ui_common_delete).setView(view)
        .setPositiveButton(R.string.ui_common_delete, this).setNegativeButton(R.string.ui_common_cancel, null).create();
  }

  @Override
  public Loader<List<File>> onCreateLoader(int id, Bundle args) {
    return new FileListLoader(getActivity(), new File(getArguments().getString(ARGUMENT_DIRECTORY)));
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // The loader is raw, so the result is cast unchecked. This list is also what onClick indexes
    // later.
    files = (List<File>) data;
    if (files.isEmpty()) {
      listView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
      return;
    }
    List<String> names = new ArrayList<String>();
    for (File file : files) {
      names.add(file.getName());
    }
    // Row i shows files.get(i).getName(), so list position i maps to files index i.
    listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
  }

  @Override
  public void onLoaderReset(Loader loader) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    SparseBooleanArray checked = listView.getCheckedItemPositions();
    // files is still null if the button is pressed before loading finishes, and then nothing is
    // deleted.
    for (int i = 0; files != null && i < files.size(); i++) {
      // A position that was never checked reads as false.
      if (checked.get(i)) {
        files.get(i).delete();
      }
    }
  }
}
