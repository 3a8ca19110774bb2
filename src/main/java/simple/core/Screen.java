package simple.core;

/**
 * The device's screen. Its graphics are made again before the next paint once invalidated.
 */
public class Screen
{
   public boolean bGraphicsInvalid = false;

   public void _invalidateGraphics()
   {
      bGraphicsInvalid = true;
   }
}
