/*
 * Starts the web host: it optionally sends the task to the background, then either reuses an
 * existing engineStarter or builds a new one and loads launchUrl. The engine class is named by the
 * "webview" preference and defaults to SystemWebViewEngine. It is created by reflection through a
 * (Context, PluginRegistry) constructor, then wrapped in an EngineStarter and initialised before
 * the first load. The fields engineStarter, preferences, keepRunning and launchUrl all come from
 * HostActivity.
 */
package com.liu.vogueall;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Constructor;

import webengine.SystemWebViewEngine;
import webhost.EngineStarter;
import webhost.HostActivity;
import webhost.PluginRegistry;
import webhost.WebViewEngine;

public class MainActivity extends HostActivity {
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Move to the background when the launching intent asks for it.
      Bundle bundle = getIntent().getExtras();
      if (bundle != null && bundle.getBoolean("cdvStartInBackground", false)) {
         moveTaskToBack(true);
      }
      // When an engine already exists, it is reused without being rebuilt; only keepRunning is
      // refreshed and launchUrl reloaded.
      if (engineStarter != null) {
         keepRunning = preferences.getBoolean("KeepRunning", true);
         engineStarter.loadUrl(launchUrl);
         return;
      }
      String webViewClassName =
              preferences.getString("webview", SystemWebViewEngine.class.getCanonicalName());
      // Instantiate the WebViewEngine
      WebViewEngine webViewEngine = null;
      try {
         Class<?> webViewClass = Class.forName(webViewClassName);
         Constructor<?> webViewConstructor =
                 webViewClass.getConstructor(Context.class, PluginRegistry.class);
         webViewEngine =
                 (WebViewEngine) webViewConstructor.newInstance(this, preferences);
      } catch (Exception exception) {
         // Any reflection failure (unknown class, no matching constructor, a failed cast or a
         // throwing constructor) aborts onCreate with this RuntimeException.
         throw new RuntimeException("Failed to create webview. ", exception);
      }
      engineStarter = new EngineStarter(webViewEngine);
      engineStarter.init();
      keepRunning = preferences.getBoolean("KeepRunning", true);
      engineStarter.loadUrl(launchUrl);
   }
}
