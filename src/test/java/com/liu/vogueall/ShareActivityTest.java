/*
 * Drives ShareActivity with ACTION_SEND intents from Start.share and checks what it shows and what
 * Submit stores: a JSON array under "ShareExtension" in the default shared preferences, newest
 * entry first, each with a title, a url and sometimes an imgSrc. The image tests cover a linked
 * PNG fetched from a local HTTP server, stream files turned into PNG data URIs, a stream inside
 * the app's data directory being refused, and the note field's keyboard handling.
 */
package com.liu.vogueall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
   /**
    * Encodes a blank ARGB_8888 bitmap of the given size as PNG bytes, so tests can check sizes
    * after decoding.
    */
   private static byte[] png(int width, int height) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
      return out.toByteArray();
   }

   private static File pngFile(File dir, int width, int height) throws IOException {
      // The name is fixed, so a second call in the same directory overwrites the earlier file.
      File file = new File(dir, "shared.png");
      try (FileOutputStream out = new FileOutputStream(file)) {
         out.write(png(width, height));
      }
      return file;
   }

   private static ShareActivity open(Intent intent) {
      return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
   }

   private static String text(ShareActivity activity, int id) {
      return ((TextView) activity.findViewById(id)).getText().toString();
   }

   /**
    * Types the note, presses Submit and returns the newest stored entry.
    */
   private static JSONObject submit(ShareActivity activity, String note) throws Exception {
      activity.input.setText(note);
      activity.findViewById(R.id.submit).performClick();
      // Index 0 is the newest entry, because entries are expected to be stored in front of earlier
      // ones.
      return stored().getJSONObject(0);
   }

   private static JSONArray stored() throws Exception {
      Context context = RuntimeEnvironment.getApplication();
      return new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString("ShareExtension", null));
   }

   private static Bitmap decodeDataUri(String uri) {
      // Strips the prefix by its length only, so this decodes correctly only for a URI that starts
      // with exactly that PNG prefix.
      byte[] bytes = Base64.decode(uri.substring("data:image/png;base64,".length()), Base64.DEFAULT);
      return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
   }

   @Test
   public void sharedLinkIsStoredBeforeEarlierShares() throws Exception {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
      // An unrelated key seeded first; the last check expects only one key in the file after both
      // shares, so this one must be gone by then.
      preferences.edit().putString("other", "x").apply();
      ShareActivity first = open(Start.share("text/plain", "Shoes", null, "https://shop.example/item", null));
      assertEquals("Shoes", text(first, R.id.subject));
      assertEquals("https://shop.example/item", text(first, R.id.url));
      JSONObject entry = submit(first, "red ones");
      // The title is the note, a newline, then the subject.
      assertEquals("red ones\nShoes", entry.getString("title"));
      assertEquals("https://shop.example/item", entry.getString("url"));
      assertFalse(entry.has("imgSrc"));
      assertTrue(first.isFinishing());

      // Without a subject the title stands in for it.
      ShareActivity second = open(Start.share("text/plain", null, "Boots", "https://shop.example/boots", null));
      assertEquals("Boots", text(second, R.id.subject));
      // The newline stays even when the note is empty, giving "\nBoots".
      assertEquals("\nBoots", submit(second, "").getString("title"));
      assertEquals(2, stored().length());
      // The first share now sits at index 1, behind the newer one.
      assertEquals("https://shop.example/item", stored().getJSONObject(1).getString("url"));
      assertEquals(1, preferences.getAll().size());
   }

   @Test
   public void linkedImageIsFetchedAndScaled() throws Exception {
      // Makes URL.getContent return the reply's stream, as on Android, so the fetched PNG can be
      // decoded.
      Start.androidUrlContent();
      byte[] image = png(200, 100);
      // Port 0 lets the system pick a free port, read back below to build the URL.
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/shoe.png", exchange -> {
         exchange.getResponseHeaders().add("Content-Type", "image/png");
         exchange.sendResponseHeaders(200, image.length);
         exchange.getResponseBody().write(image);
         exchange.close();
      });
      server.start();
      try {
         String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/shoe.png";
         ShareActivity activity = open(Start.share("text/plain", "Shoe", null, url, null));
         // The fetch runs in the background, so the preview is polled instead of read at once.
         Start.awaitPreview(activity);
         Bitmap shown = Start.preview(activity);
         // The 200x100 image keeps its 2:1 ratio at 40% of the screen width; for a width of 1080
         // that is round(432.0) = 432 wide and 216 high.
         int width = (int) Math.round(activity.screenWidth * 0.4);
         assertEquals(width, shown.getWidth());
         assertEquals(width / 2, shown.getHeight());
         // For a linked image imgSrc keeps the link itself, not a data URI.
         assertEquals(url, submit(activity, "").getString("imgSrc"));
      } finally {
         // Stopping in finally shuts the server even when an assertion fails.
         server.stop(0);
      }
   }

   @Test
   public void screenshotStreamIsPreviewedAndEncoded() throws Exception {
      File shot = pngFile(RuntimeEnvironment.getApplication().getExternalCacheDir(), 100, 50);
      // With a text type, Start.share puts the file under share_screenshot_as_stream rather than
      // EXTRA_STREAM.
      ShareActivity activity = open(Start.share("text/plain", "Look", null, "some text", shot));
      assertNotNull(Start.preview(activity));
      // Only the start of the data URI is checked, not its pixels.
      assertTrue(submit(activity, "").getString("imgSrc").startsWith("data:image/png;base64,iVBORw0KGgo"));
   }

   @Test
   public void sharedImageBecomesUrlAndImgSrc() throws Exception {
      File image = pngFile(RuntimeEnvironment.getApplication().getExternalCacheDir(), 60, 30);
      ShareActivity activity = open(Start.share("image/png", null, null, null, image));
      // With no subject or title, the subject field shows "Share Image".
      assertEquals("Share Image", text(activity, R.id.subject));
      assertNotNull(Start.preview(activity));
      JSONObject entry = submit(activity, "");
      // For a shared image, url and imgSrc hold the same data URI.
      assertEquals(entry.getString("url"), entry.getString("imgSrc"));
      Bitmap decoded = decodeDataUri(entry.getString("imgSrc"));
      // The decoded size matches the 60x30 source, so the stored image is not scaled.
      assertEquals(60, decoded.getWidth());
      assertEquals(30, decoded.getHeight());
   }

   @Test
   public void streamInAppDataIsRefusedAndPlaceholderSaved() throws Exception {
      File data = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
      // Makes sure the data directory exists before pngFile writes into it.
      data.mkdirs();
      ShareActivity activity = open(Start.share("image/png", null, null, null, pngFile(data, 60, 30)));
      assertNull(Start.preview(activity));
      Bitmap placeholder = BitmapFactory.decodeResource(activity.getResources(), R.drawable.picture);
      Bitmap saved = decodeDataUri(submit(activity, "").getString("imgSrc"));
      // Only the placeholder's dimensions are compared, not its pixels.
      assertEquals(placeholder.getWidth(), saved.getWidth());
      assertEquals(placeholder.getHeight(), saved.getHeight());
   }

   @Test
   public void noteFieldClearsHintAndEnterHidesKeyboard() {
      ShareActivity activity = open(Start.share("text/plain", "Shoes", null, "https://shop.example/item", null));
      InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      activity.input.requestFocus();
      // While the note field has focus its hint is expected to be empty.
      assertEquals("", activity.input.getHint().toString());
      keyboard.showSoftInput(activity.input, 0);
      assertTrue(shadowOf(keyboard).isSoftInputVisible());
      // Only the ACTION_DOWN event of Enter is sent; the keyboard is expected to hide on it.
      activity.input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
      assertFalse(shadowOf(keyboard).isSoftInputVisible());
   }
}
