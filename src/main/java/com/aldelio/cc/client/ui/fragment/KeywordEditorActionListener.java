/*
 * Lets the keyboard's Enter key go down the same path as tapping the search button of the owning
 * keyword search fragment.
 */
package com.aldelio.cc.client.ui.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

class KeywordEditorActionListener implements TextView.OnEditorActionListener {
  final KeywordSearchFragment owner;

  KeywordEditorActionListener(KeywordSearchFragment owner) {
    this.owner = owner;
  }

  // The Enter key starts the search once it is released.
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        owner.searchButton.performClick();
      }
      // Both the down and up events are consumed so the view does not handle Enter itself; only
      // the up event clicks, so one press searches once.
      return true;
    } else {
      // Other keys, and actions that arrive without a key event, are left to the view's default
      // handling.
      return false;
    }
  }
}
