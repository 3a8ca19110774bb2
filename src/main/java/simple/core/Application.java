package simple.core;

/**
 * The application that the activity creates by the name given in application.properties and
 * then starts, pauses and resumes.
 */
public class Application
{
   public boolean bStarted = false;
   public boolean bPaused = false;

   public Application()
   {
   }

   public Device getDevice()
   {
      return Device.getSingleton();
   }

   public void start()
   {
      bStarted = true;
      bPaused = false;
   }

   public void pause()
   {
      bPaused = true;
   }

   public void resume()
   {
      bPaused = false;
   }
}
