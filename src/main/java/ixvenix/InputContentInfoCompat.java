/*
 * Gives callers one ContentInfo interface over IME content. On API 25 and later,
 * FrameworkContentInfo delegates to the platform InputContentInfo; below that, FallbackContentInfo
 * just holds the content URI, description and link URI. The first constructor picks the variant by
 * SDK level, and the second adopts a ready-made variant, as CommitContentWrapper does. unwrap()
 * exposes the platform object only in the framework variant.
 */
package ixvenix;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

/**
 * Helper for accessing InputContentInfo in a backwards
 * compatible fashion.
 */
public final class InputContentInfoCompat {
   public final ContentInfo info;

   public InputContentInfoCompat(Uri contentUri, ClipDescription description, Uri linkUri) {
      // Choosing by SDK level keeps InputContentInfo, which exists only from API 25, from being
      // constructed on older devices.
      info = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
              ? new FrameworkContentInfo(contentUri, description, linkUri)
              : new FallbackContentInfo(contentUri, description, linkUri);
   }

   public InputContentInfoCompat(ContentInfo inputContentInfo) {
      this.info = inputContentInfo;
   }

   public interface ContentInfo {
      void requestPermission();

      Uri getLinkUri();

      Object unwrap();

      Uri getContentUri();

      ClipDescription getDescription();
   }

   public static final class FrameworkContentInfo implements ContentInfo {
      public final InputContentInfo framework;

      public FrameworkContentInfo(Uri contentUri, ClipDescription description, Uri linkUri) {
         framework = new InputContentInfo(contentUri, description, linkUri);
      }

      /**
       * The argument is cast immediately, so anything other than an InputContentInfo fails at
       * construction.
       */
      public FrameworkContentInfo(Object inputContentInfo) {
         this.framework = ((InputContentInfo) inputContentInfo);
      }

      @Override
      public final void requestPermission() {
         framework.requestPermission();
      }

      @Override
      public final Uri getLinkUri() {
         return framework.getLinkUri();
      }

      @Override
      public final Object unwrap() {
         return framework;
      }

      @Override
      public final Uri getContentUri() {
         return framework.getContentUri();
      }

      @Override
      public final ClipDescription getDescription() {
         return framework.getDescription();
      }
   }

   public static final class FallbackContentInfo implements ContentInfo {
      public final Uri contentUri;
      public final ClipDescription description;
      public final Uri linkUri;

      public FallbackContentInfo(Uri contentUri, ClipDescription description, Uri linkUri) {
         this.contentUri = contentUri;
         this.description = description;
         this.linkUri = linkUri;
      }

      /**
       * There is no platform object to ask, so this does nothing.
       */
      @Override
      public final void requestPermission() {
      }

      @Override
      public final Uri getLinkUri() {
         return linkUri;
      }

      @Override
      public final Object unwrap() {
         // Null signals that no platform InputContentInfo exists behind this holder.
         return null;
      }

      @Override
      public final Uri getContentUri() {
         return contentUri;
      }

      @Override
      public final ClipDescription getDescription() {
         return description;
      }
   }
}
