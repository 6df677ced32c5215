package com.aldelio.cc.client.ui.dialog;

import android.widget.SeekBar;

import com.aldelio.cc.client.ui.component.ScrollDetectableSeekBar;

/**
 * Moves the page list to the seek bar position when the seek bar stops scrolling.
 */
class PageSelectStopScrollListener implements ScrollDetectableSeekBar.OnStopScrollListener {

  final PageSelectDialog dialog;

  PageSelectStopScrollListener(final PageSelectDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onStopScroll(final SeekBar seekBar) {
    // Same mapping as releasing the thumb: progress equals list position.
    this.dialog.pageList.setSelection(seekBar.getProgress());
  }

}
