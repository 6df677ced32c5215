package com.aldelio.cc.client.ui.dialog;

import android.widget.SeekBar;

/**
 * Moves the page list to the seek bar position when the user releases the thumb.
 */
class PageSelectSeekBarListener implements SeekBar.OnSeekBarChangeListener {

  final PageSelectDialog dialog;

  PageSelectSeekBarListener(final PageSelectDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onStartTrackingTouch(final SeekBar seekBar) {
    /* pass */
  }

  @Override
  public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    /* pass */
  }

  @Override
  public void onStopTrackingTouch(final SeekBar seekBar) {
    // Progress is used directly as a list position, which matches the page in both directions
    // because progress mirrors position.
    this.dialog.pageList.setSelection(seekBar.getProgress());
  }
}
