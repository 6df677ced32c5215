package com.aldelio.cc.client.ui.dialog;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import com.aldelio.cc.client.model.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the checked tags in list order and hands them to the listener with the category id.
 */
class TagSelectionConfirmListener implements DialogInterface.OnClickListener {

  final TagSelectionDialogFragment owner;

  TagSelectionConfirmListener(TagSelectionDialogFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    SparseBooleanArray positions = owner.listView.getCheckedItemPositions();
    List<Tag> tags = new ArrayList<Tag>();
    for (int i = 0; i < owner.listView.getCount(); i++)
    {
      // Positions never checked read as false.
      if (positions.get(i))
      {
        Tag tag = (Tag) owner.listView.getItemAtPosition(i);
        if (tag != null)
          tags.add(tag);
      }
    }
    // A collected listener means the selection is silently dropped. A dialog the system recreated
    // has had no setListener call, so a listening activity, such as the viewer, is told instead.
    TagsSelectedListener listener = owner.listenerRef != null ? owner.listenerRef.get()
        : owner.getActivity() instanceof TagsSelectedListener ? (TagsSelectedListener) owner.getActivity() : null;
    if (listener != null)
      listener.onTagsSelected(owner, owner.selectedId, tags);
  }
}
