package viewcompat;

import android.os.Build;
import android.view.ContentInfo;
import android.view.View;

public final class ViewCompat {
   /**
    * Offers the payload to the view and returns what it left: null when it took everything. Below
    * API 31 no view can take it, and the payload comes back whole.
    */
   public static ContentInfoCompat performReceiveContent(View view, ContentInfoCompat payload) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
         return payload;
      }
      ContentInfo remaining = view.performReceiveContent(payload.info);
      if (remaining == null) {
         return null;
      }
      return remaining == payload.info ? payload : new ContentInfoCompat(remaining, null);
   }
}
