package com.aldelio.cc.client.ui.activity;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelio.cc.client.ServerConnectionManager;
import com.aldelio.cc.client.TestLibrary;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Run by Launcher (not a test: surefire skips the name). Serves -Dlibrary, saves that server as
 * the current profile, starts TopTabActivity, waits for the login and the server check, then prints
 * the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenRun {

  @Test
  public void start() throws Exception {
    // The library directory comes from -Dlibrary, or defaults to "library" relative to the working
    // directory.
    TestLibrary library = TestLibrary.serve(new File(System.getProperty("library", "library")));
    try {
      // Uses the library's own password so the login succeeds.
      library.useAsServer(library.password);

      TopTabActivity activity = Robolectric.buildActivity(TopTabActivity.class).setup().get();
      // Polls for up to 60 s. The sleep lets background threads work, and idling runs what they
      // posted to the main looper.
      long deadline = System.currentTimeMillis() + 60000;
      do {
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
      } while ((activity.refreshing || !ServerConnectionManager.getInstance().isConnected())
          && System.currentTimeMillis() < deadline);
      // Fails only when there is no connection. A refresh still running at the deadline does not
      // fail the run.
      assertTrue("no login", ServerConnectionManager.getInstance().isConnected());

      View root = activity.getWindow().getDecorView();
      printTexts(root);
      // The decor view was laid out by setup(). The native graphics mode is what gives draw() real
      // pixels.
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      // Relative to the working directory.
      File out = new File("target/screen.png").getAbsoluteFile();
      out.getParentFile().mkdirs();
      try (FileOutputStream stream = new FileOutputStream(out)) {
        assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
      }
      System.out.println("screenshot: " + out);
    } finally {
      library.stop();
    }
  }

  private static void printTexts(View view) {
    // Views hidden or outside the window (the pager's next page) are not on screen.
    if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
