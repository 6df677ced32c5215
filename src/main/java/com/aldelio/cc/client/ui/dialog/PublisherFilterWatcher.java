/*
 * Checks every span on the edited text and restarts loader 0 on the owning dialog only when none
 * carries the composing flag. The dialog's onCreateLoader reads the filter text itself, so the
 * bundle kept here is only passed through.
 */
package com.aldelio.cc.client.ui.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;

/**
 * Restarts the publisher search when the filter text changes, unless input is still being composed.
 */
class PublisherFilterWatcher implements TextWatcher {

  final PublisherSearchDialog dialog;

  private final Bundle arguments;

  PublisherFilterWatcher(final PublisherSearchDialog dialog, final Bundle arguments) {
    this.dialog = dialog;
    this.arguments = arguments;
  }

  @Override
  public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    /* pass */
  }

  @Override
  public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    /* pass */
  }

  @Override
  public void afterTextChanged(final Editable editable) {
    boolean composing = false;

    Object[] spans = editable.getSpans(0, editable.length(), Object.class);
    if (spans != null) {
      for (Object span : spans) {
        int flags = editable.getSpanFlags(span);
        // Input methods mark unfinished text with SPAN_COMPOSING; while any such span exists, an
        // edit starts no new search.
        if ((flags & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING) {
          composing = true;
        }
      }
    }

    if (composing == false) {
      this.dialog.getLoaderManager().restartLoader(0, arguments, this.dialog);
    }
  }
}
