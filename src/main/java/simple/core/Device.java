/*
 * Holds one process-wide set of string settings and one Screen, created eagerly, so every
 * getSingleton caller shares the same table and screen.
 */
package simple.core;

import java.util.Hashtable;

/**
 * The one device the application runs on: its settings and its screen.
 */
public class Device
{
   private static Device pSingleton = new Device();

   private Hashtable<String, String> pProperties = new Hashtable<String, String>();
   private Screen pScreen = new Screen();

   public static Device getSingleton()
   {
      return pSingleton;
   }

   /**
    * Hashtable rejects a null key or value with NullPointerException, and a repeated key replaces
    * the old value.
    */
   public void setPropertyAsString(String sKey, String sValue)
   {
      pProperties.put(sKey, sValue);
   }

   public String getPropertyAsString(String sKey)
   {
      return pProperties.get(sKey);
   }

   public Screen getScreen()
   {
      return pScreen;
   }
}
