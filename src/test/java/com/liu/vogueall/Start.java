package com.liu.vogueall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.net.ContentHandler;
import java.net.URLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webengine.SystemWebViewEngine;

/**
 * Starts the app in Robolectric, its host here: mvn test -Dtest=Start [-Dbackground=true], or with
 * -Dshare.type=TYPE [-Dshare.subject, -Dshare.title, -Dshare.text, -Dshare.stream=FILE,
 * -Dshare.note] to share into ShareActivity. It prints what the screens show and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
   /**
    * The launcher intent, as Android starts MainActivity with it.
    */
   static Intent launcher(boolean background) {
      Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
              .setClassName("com.liu.vogueall", MainActivity.class.getName());
      return background ? intent.putExtra("cdvStartInBackground", true) : intent;
   }

   /**
    * An ACTION_SEND of the type to ShareActivity; a stream goes in EXTRA_STREAM for images and in
    * share_screenshot_as_stream for text.
    */
   static Intent share(String type, String subject, String title, String text, File stream) {
      Intent intent = new Intent(Intent.ACTION_SEND).setType(type)
              .setClassName("com.liu.vogueall", ShareActivity.class.getName())
              .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TITLE, title)
              .putExtra(Intent.EXTRA_TEXT, text);
      if (stream != null) {
         intent.putExtra(type.startsWith("image/") ? Intent.EXTRA_STREAM : "share_screenshot_as_stream",
                 Uri.fromFile(stream));
      }
      return intent;
   }

   /**
    * Gives URL.getContent() Android's answer, the reply's stream, where the JVM makes an image
    * producer of image replies. The factory can be set once a JVM.
    */
   static void androidUrlContent() {
      try {
         URLConnection.setContentHandlerFactory(mimeType -> new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws java.io.IOException {
               return connection.getInputStream();
            }
         });
      } catch (Error alreadySet) {
         // Set by an earlier run in this JVM.
      }
   }

   /**
    * The preview's image, null when none shows.
    */
   static Bitmap preview(ShareActivity activity) {
      BitmapDrawable shown = (BitmapDrawable) activity.preview.getDrawable();
      return shown == null ? null : shown.getBitmap();
   }

   /**
    * Waits up to five seconds for the background fetch of a linked image to reach the preview.
    */
   static void awaitPreview(ShareActivity activity) throws InterruptedException {
      for (int i = 0; i < 100 && preview(activity) == null; i++) {
         Thread.sleep(50);
         shadowOf(Looper.getMainLooper()).idle();
      }
   }

   @Test
   public void run() throws Exception {
      String type = System.getProperty("share.type");
      if (type == null) {
         boolean background = Boolean.getBoolean("background");
         MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher(background)).setup().get();
         SystemWebViewEngine engine = (SystemWebViewEngine) activity.engineStarter.engine;
         System.out.println("engine: " + engine.getClass().getName());
         System.out.println("loaded: " + shadowOf(engine.webView).getLastLoadedUrl());
         System.out.println("moved to back: " + shadowOf(activity).isTaskMovedToBack());
         return;
      }
      androidUrlContent();
      String stream = System.getProperty("share.stream");
      Intent intent = share(type, System.getProperty("share.subject"), System.getProperty("share.title"),
              System.getProperty("share.text"), stream == null ? null : new File(stream));
      ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
      if (activity.imgSrc != null && !activity.imgSrc.startsWith("data:")) {
         awaitPreview(activity);
      }
      Bitmap preview = preview(activity);
      System.out.println("subject: " + ((TextView) activity.findViewById(R.id.subject)).getText());
      System.out.println("url: " + ((TextView) activity.findViewById(R.id.url)).getText());
      System.out.println("preview: " + (preview == null ? "none"
              : preview.getWidth() + "x" + preview.getHeight()));
      activity.input.setText(System.getProperty("share.note", ""));
      activity.findViewById(R.id.submit).performClick();
      System.out.println("ShareExtension: " + PreferenceManager.getDefaultSharedPreferences(activity)
              .getString("ShareExtension", null));
   }
}
