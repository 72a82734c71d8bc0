package webhost;

import android.app.Activity;

/**
 * Puts an engine on its activity's screen and loads pages into it.
 */
public final class EngineStarter {
   public final WebViewEngine engine;

   public EngineStarter(WebViewEngine engine) {
      this.engine = engine;
   }

   /**
    * The engine's view fills the screen of the activity it was made with.
    */
   public void init() {
      ((Activity) engine.getView().getContext()).setContentView(engine.getView());
   }

   public void loadUrl(String url) {
      engine.loadUrl(url);
   }
}
