/*
 * Receives the picker fragment and the 1-based page the user tapped.
 */
package com.aldelio.cc.client.ui.dialog;

import android.support.v4.app.Fragment;

public interface PageSelectedListener {

  void onPageSelected(Fragment dialog, int pageNo);
}
