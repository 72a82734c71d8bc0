package webhost;

import android.view.View;

/**
 * A web engine: the view it draws in, and the pages it loads there.
 */
public interface WebViewEngine {
   View getView();

   void loadUrl(String url);

   /**
    * Pauses the engine's view and timers, or resumes them.
    */
   void setPaused(boolean paused);
}
