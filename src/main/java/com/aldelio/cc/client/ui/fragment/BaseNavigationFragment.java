package com.aldelio.cc.client.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aldelio.cc.client.R;

/**
 * Tab root: hosts the subclass's first child fragment in R.id.root_fragment; children pushed
 * there later go on the back stack.
 */
public abstract class BaseNavigationFragment extends Fragment {

  protected abstract Fragment createFragment();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Built in code, not inflated; the fixed ID lets findFragmentById and child transactions
    // target this container.
    FrameLayout root = new FrameLayout(getActivity());
    root.setId(R.id.root_fragment);
    return root;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A retained or restored instance still holds its children.
    if (getChildFragmentManager().findFragmentById(R.id.root_fragment) == null) {
      // createFragment is called only here, once per fresh root, so it should return a new
      // instance.
      getChildFragmentManager().beginTransaction().add(R.id.root_fragment, createFragment()).commit();
    }
  }
}
