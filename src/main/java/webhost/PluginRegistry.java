package webhost;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's preferences by name, as config.xml gives them.
 */
public final class PluginRegistry {
   public final Map<String, String> values = new HashMap<>();

   public void set(String name, String value) {
      values.put(name, value);
   }

   public String getString(String name, String defaultValue) {
      String value = values.get(name);
      return value != null ? value : defaultValue;
   }

   /**
    * Only "true" counts as true; an absent name gives the default.
    */
   public boolean getBoolean(String name, boolean defaultValue) {
      String value = values.get(name);
      return value != null ? "true".equals(value) : defaultValue;
   }
}
