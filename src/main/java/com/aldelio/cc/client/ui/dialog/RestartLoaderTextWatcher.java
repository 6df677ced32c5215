/*
 * Restarts the owner's loader 0 after each edit of the watched text, unless an input method is
 * still composing, so the loader runs only on committed text.
 */
package com.aldelio.cc.client.ui.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;

class RestartLoaderTextWatcher implements TextWatcher {

  final SearchAuthorDialog owner;

  private final Bundle arguments;

  RestartLoaderTextWatcher(SearchAuthorDialog owner, Bundle arguments) {
    this.owner = owner;
    this.arguments = arguments;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    Object[] spans = s.getSpans(0, s.length(), Object.class);
    boolean isCompositing = false;
    if (spans != null)
    {
      for (Object span : spans)
      {
        // SPAN_COMPOSING
        if (0 != (s.getSpanFlags(span) & Spanned.SPAN_COMPOSING))
        {
          isCompositing = true;
        }
      }
    }
    if (!isCompositing)
    {
      // Every restart passes the same Bundle given at construction; the typed text is not added to
      // it here.
      owner.getLoaderManager().restartLoader(0, arguments, owner);
    }
  }
}
