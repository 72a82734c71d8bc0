package webengine;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import webhost.PluginRegistry;
import webhost.WebViewEngine;

/**
 * The default engine: the system's android.webkit.WebView.
 */
public class SystemWebViewEngine implements WebViewEngine {
   public final WebView webView;

   public SystemWebViewEngine(Context context, PluginRegistry preferences) {
      webView = new WebView(context);
      webView.getSettings().setJavaScriptEnabled(true);
      // Pages that a page links to open inside the web view, not in a browser.
      webView.setWebViewClient(new WebViewClient());
   }

   @Override
   public View getView() {
      return webView;
   }

   @Override
   public void loadUrl(String url) {
      webView.loadUrl(url);
   }

   @Override
   public void setPaused(boolean paused) {
      if (paused) {
         webView.onPause();
         webView.pauseTimers();
      } else {
         webView.onResume();
         webView.resumeTimers();
      }
   }
}
