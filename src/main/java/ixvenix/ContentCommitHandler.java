package ixvenix;

import viewcompat.ContentInfoCompat;
import viewcompat.ViewCompat;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

public final class ContentCommitHandler implements ContentCommitCallback {
   public final View view;

   public ContentCommitHandler(View view) {
      this.view = view;
   }

   /**
    * Passes content committed by the IME on to the view.
    *
    * @param inputContentInfo Content to be inserted.
    * @param flags            Optional flags for content insertion; bit 1 asks for the read permission
    *                         of the content to be requested first.
    * @param opts             Optional arguments from the IME.
    * @return a boolean indicating whether or not the content insertion succeeded.
    */
   public boolean commitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
      // Permission is requested only on API 25 and later and only when bit 1 is set; a failed
      // request ends the insertion with false.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
              && (flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
         try {
            inputContentInfo.info.requestPermission();
         } catch (Exception exception) {
            Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", exception);
            return false;
         }
         // Hand the framework InputContentInfo along in a copy of the extras.
         final InputContentInfo unwrappedInputContentInfo =
                 (InputContentInfo) inputContentInfo.info.unwrap();
         // The IME's bundle is copied, not edited, so the extra never lands in the caller's
         // object; null opts gets a fresh bundle.
         Bundle supportOpts;
         if (opts == null) {
            supportOpts = new Bundle();
         } else {
            supportOpts = new Bundle(opts);
         }
         supportOpts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO",
                 unwrappedInputContentInfo);
         opts = supportOpts;
      }
      // The content URI becomes the single ClipData item, labelled with the IME's description.
      ClipData clip = new ClipData(
              inputContentInfo.info.getDescription(),
              new ClipData.Item(inputContentInfo.info.getContentUri()));
      ContentInfoCompat.BuilderCompat builder;
      // API 31 and later use the platform-backed builder; earlier versions use the compat one.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         builder = new ContentInfoCompat.BuilderCompat31Impl(clip, ContentInfo.SOURCE_INPUT_METHOD);
      } else {
         builder = new ContentInfoCompat.BuilderCompatImpl(clip, ContentInfo.SOURCE_INPUT_METHOD);
      }
      builder.setLinkUri(inputContentInfo.info.getLinkUri());
      builder.setExtras(opts);
      ContentInfoCompat payload = builder.build();
      // The view returns whatever it did not consume; only null, meaning everything was taken,
      // counts as success.
      ContentInfoCompat remaining = ViewCompat.performReceiveContent(view, payload);
      return remaining == null;
   }
}
