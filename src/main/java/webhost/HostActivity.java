package webhost;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import org.xmlpull.v1.XmlPullParser;

/**
 * An activity that hosts a web engine: it reads the launch URL and the preferences from the app's
 * res/xml/config.xml, and pauses the engine with the activity unless KeepRunning is set.
 */
public class HostActivity extends Activity {
   public final PluginRegistry preferences = new PluginRegistry();
   public String launchUrl;
   public EngineStarter engineStarter;
   public boolean keepRunning = true;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      XmlResourceParser xml = getResources().getXml(
              getResources().getIdentifier("config", "xml", getPackageName()));
      try {
         for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event != XmlPullParser.START_TAG) {
               continue;
            }
            // <content src="…"/> is the launch URL; each <preference name value/> is a preference.
            if (xml.getName().equals("content")) {
               launchUrl = xml.getAttributeValue(null, "src");
            } else if (xml.getName().equals("preference")) {
               preferences.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
            }
         }
      } catch (Exception exception) {
         throw new RuntimeException("Failed to read config.xml", exception);
      } finally {
         xml.close();
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      // Without KeepRunning the web view and its timers stop while the activity is paused.
      if (engineStarter != null && !keepRunning) {
         engineStarter.engine.setPaused(true);
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      if (engineStarter != null && !keepRunning) {
         engineStarter.engine.setPaused(false);
      }
   }
}
