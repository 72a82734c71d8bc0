/*
 * Checks that a CommitContentWrapper built around a BaseInputConnection, with a
 * ContentCommitHandler for the view, delivers a keyboard's commitContent to the view's
 * OnReceiveContentListener as a ContentInfo, and that content the listener hands back reaches the
 * wrapped connection.
 */
package ixvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputContentInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommitContentWrapperTest {
   private final Uri gif = Uri.parse("content://keyboard.example/cat.gif");
   private final Uri link = Uri.parse("https://keyboard.example/cat");
   /**
    * The description's label "cat" and the link URI are expected to reappear in the ContentInfo
    * the view receives.
    */
   private final InputContentInfo content =
           new InputContentInfo(gif, new ClipDescription("cat", new String[]{"image/gif"}), link);
   private final View view = new View(RuntimeEnvironment.getApplication());
   /**
    * Record what the view's listener and the base connection each receive, so tests can see which
    * side got the content.
    */
   private final List<ContentInfo> received = new ArrayList<>();
   private final List<InputContentInfo> askedBase = new ArrayList<>();

   /**
    * Wraps the view's connection as a caller's onCreateInputConnection does; the view's listener
    * takes image content, or hands it back when keep is false.
    */
   private CommitContentWrapper wrap(boolean keep) {
      // The listener accepts image types, which includes the GIF; returning null means it took the
      // payload, returning it unchanged means nothing was taken.
      view.setOnReceiveContentListener(new String[]{"image/*"}, (v, payload) -> {
         received.add(payload);
         return keep ? null : payload;
      });
      // Overrides commitContent to record the request and report success, so a call reaching the
      // base is visible in askedBase.
      BaseInputConnection base = new BaseInputConnection(view, false) {
         @Override
         public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
            askedBase.add(info);
            return true;
         }
      };
      return new CommitContentWrapper(base, new ContentCommitHandler(view));
   }

   @Test
   public void keyboardContentReachesViewAsOneClipItem() {
      Bundle opts = new Bundle();
      opts.putString("from", "keyboard");
      assertTrue(wrap(true).commitContent(content, 0, opts));
      assertEquals(1, received.size());
      ContentInfo payload = received.get(0);
      assertEquals(1, payload.getClip().getItemCount());
      assertEquals(gif, payload.getClip().getItemAt(0).getUri());
      assertEquals("cat", payload.getClip().getDescription().getLabel());
      assertEquals(link, payload.getLinkUri());
      assertEquals(ContentInfo.SOURCE_INPUT_METHOD, payload.getSource());
      // With flags 0 the caller's bundle itself arrives as the extras.
      assertSame(opts, payload.getExtras());
      // The view took everything, so the base connection was never asked.
      assertTrue(askedBase.isEmpty());
   }

   @Test
   public void readPermissionFlagAddsInfoToCopyAndLeftContentGoesToBase() {
      Bundle opts = new Bundle();
      opts.putString("from", "keyboard");
      // Flag 1 is the read-permission grant, and keep false makes the view hand the content back.
      assertTrue(wrap(false).commitContent(content, 1, opts));
      Bundle extras = received.get(0).getExtras();
      // The extras carry the original InputContentInfo under this key alongside the caller's
      // entries.
      assertSame(content, extras.getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));
      assertEquals("keyboard", extras.getString("from"));
      // The caller's bundle still has its one entry, so the extras are a separate copy.
      assertEquals(1, opts.size());
      assertEquals(1, askedBase.size());
      // Content the view left is passed to the base connection as the same InputContentInfo
      // instance.
      assertSame(content, askedBase.get(0));
   }
}
