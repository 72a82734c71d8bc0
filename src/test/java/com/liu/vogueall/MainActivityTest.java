/*
 * Runs MainActivity under Robolectric with the launcher intents from Start and inspects the
 * SystemWebViewEngine's WebView through the activity's engineStarter. The tests check the loaded
 * URL, where the view sits, moving the task to the back, the failure for an engine that cannot be
 * made, and whether the web view pauses with the activity.
 */
package com.liu.vogueall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import webengine.SystemWebViewEngine;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
   /**
    * The cast holds only while the configured engine is a SystemWebViewEngine, and engineStarter
    * must already be set, so call this after create has run.
    */
   private static WebView webView(MainActivity activity) {
      return ((SystemWebViewEngine) activity.engineStarter.engine).webView;
   }

   @Test
   public void opensLaunchUrlInScreenFillingWebView() {
      ActivityController<MainActivity> controller =
              Robolectric.buildActivity(MainActivity.class, Start.launcher(false)).setup();
      MainActivity activity = controller.get();
      WebView view = webView(activity);
      assertEquals("file:///android_asset/www/index.html", shadowOf(view).getLastLoadedUrl());
      // setContentView(View) puts its view as child 0 of the android.R.id.content frame with
      // MATCH_PARENT width and height, as the next two checks expect.
      assertSame(view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
      assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
      assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
      assertFalse(shadowOf(activity).isTaskMovedToBack());
      // KeepRunning defaults to true: the web view runs on while the activity is paused.
      controller.pause().resume();
      assertFalse(shadowOf(view).wasOnPauseCalled());
      assertFalse(shadowOf(view).wasOnResumeCalled());
   }

   @Test
   public void startInBackgroundMovesTaskBackAndStillLoads() {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class, Start.launcher(true)).setup().get();
      assertTrue(shadowOf(activity).isTaskMovedToBack());
      assertEquals("file:///android_asset/www/index.html", shadowOf(webView(activity)).getLastLoadedUrl());
   }

   @Test
   public void engineThatCannotBeMadeFails() {
      ActivityController<MainActivity> controller =
              Robolectric.buildActivity(MainActivity.class, Start.launcher(false));
      // The activity is only built, not created, so this preference is in the registry before
      // onCreate runs; assertThrows then drives create itself.
      controller.get().preferences.set("webview", "webengine.NoSuchEngine");
      RuntimeException failure = assertThrows(RuntimeException.class, controller::create);
      // The expected message ends with a space, and assertEquals compares it exactly.
      assertEquals("Failed to create webview. ", failure.getMessage());
   }

   @Test
   public void withoutKeepRunningWebViewPausesAndResumesWithActivity() {
      ActivityController<MainActivity> controller =
              Robolectric.buildActivity(MainActivity.class, Start.launcher(false));
      controller.get().preferences.set("KeepRunning", "false");
      WebView view = webView(controller.setup().get());
      // Setup resumes the activity, so with KeepRunning false the WebView has been resumed but not
      // yet paused.
      assertTrue(shadowOf(view).wasOnResumeCalled());
      assertFalse(shadowOf(view).wasOnPauseCalled());
      controller.pause();
      assertTrue(shadowOf(view).wasOnPauseCalled());
   }
}
