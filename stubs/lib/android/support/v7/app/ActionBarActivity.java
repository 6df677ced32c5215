package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity (appcompat is not served
 * here): a support-v4 FragmentActivity whose support action bar is the framework one, wrapped.
 */
public class ActionBarActivity extends FragmentActivity {

  /**
   * Never null, unlike appcompat's.
   */
  public ActionBar getSupportActionBar() {
    return new ActionBar(getActionBar());
  }
}
