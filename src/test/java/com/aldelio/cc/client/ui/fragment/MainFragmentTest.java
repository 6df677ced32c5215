package com.aldelio.cc.client.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.TestLibrary;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.ui.activity.TopTabActivity;
import com.aldelio.cc.client.ui.adapter.MenuEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

  private TestLibrary library;
  private TopTabActivity activity;

  @Before
  public void setUp() throws Exception {
    System.out.println("S0 " + java.time.Instant.now());
    library = TestLibrary.start().connect();
    System.out.println("S1 " + java.time.Instant.now());
    activity = Robolectric.buildActivity(TopTabActivity.class).setup().get();
  }

  @After
  public void tearDown() throws Exception {
    library.stop();
  }

  @Test
  public void categoryListsSeriesAndSeriesListsBooksInOrder() {
    System.out.println("T0 " + java.time.Instant.now());
    tap("Categories");
    System.out.println("T1 " + java.time.Instant.now());
    System.out.println(captions());
    tap("Manga");
    System.out.println(captions());
    tap(captions().get(0));
    System.out.println(captions());
  }

  private ListFragment current() {
    Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    return (ListFragment) tab.getChildFragmentManager().findFragmentById(R.id.root_fragment);
  }

  private List<String> captions() {
    TestLibrary.await(() -> current().getView() != null && current().getListView().getCount() > 0);
    ListView list = current().getListView();
    List<String> result = new ArrayList<>();
    for (int i = 0; i < list.getCount(); i++) {
      Object item = list.getItemAtPosition(i);
      result.add(item instanceof Content ? ((Content) item).getCaption() : activity.getString(((MenuEntry) item).getTextId()));
    }
    return result;
  }

  private void tap(String caption) {
    int position = captions().indexOf(caption);
    assertTrue(caption + " not in " + captions(), position >= 0);
    ListView list = current().getListView();
    System.out.println("children " + list.getChildCount());
    list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
  }
}
