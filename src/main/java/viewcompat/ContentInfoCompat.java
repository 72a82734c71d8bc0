package viewcompat;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

/**
 * The content that a view receives: the clip, its source, the link URI and the extras. From API 31
 * the platform's ContentInfo holds them; below that, the builder's fields do.
 */
public final class ContentInfoCompat {
   /**
    * The platform payload from API 31, else null.
    */
   public final ContentInfo info;
   /**
    * The values kept below API 31, else null.
    */
   public final BuilderCompatImpl values;

   public ContentInfoCompat(ContentInfo info, BuilderCompatImpl values) {
      this.info = info;
      this.values = values;
   }

   public interface BuilderCompat {
      void setLinkUri(Uri linkUri);

      void setExtras(Bundle extras);

      ContentInfoCompat build();
   }

   public static final class BuilderCompat31Impl implements BuilderCompat {
      public final ContentInfo.Builder builder;

      public BuilderCompat31Impl(ClipData clip, int source) {
         builder = new ContentInfo.Builder(clip, source);
      }

      @Override
      public final void setLinkUri(Uri linkUri) {
         builder.setLinkUri(linkUri);
      }

      @Override
      public final void setExtras(Bundle extras) {
         builder.setExtras(extras);
      }

      @Override
      public final ContentInfoCompat build() {
         return new ContentInfoCompat(builder.build(), null);
      }
   }

   public static final class BuilderCompatImpl implements BuilderCompat {
      public final ClipData clip;
      public final int source;
      public Uri linkUri;
      public Bundle extras;

      public BuilderCompatImpl(ClipData clip, int source) {
         this.clip = clip;
         this.source = source;
      }

      @Override
      public final void setLinkUri(Uri linkUri) {
         this.linkUri = linkUri;
      }

      @Override
      public final void setExtras(Bundle extras) {
         this.extras = extras;
      }

      @Override
      public final ContentInfoCompat build() {
         return new ContentInfoCompat(null, this);
      }
   }
}
