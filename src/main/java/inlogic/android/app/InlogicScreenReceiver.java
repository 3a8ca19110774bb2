package inlogic.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the application paused while the lock screen is up, and resumes it once the user unlocks.
 */
public class InlogicScreenReceiver extends BroadcastReceiver
{
   @Override
   public void onReceive(Context context, Intent intent)
   {
      InlogicSimpleActivity pActivity = InlogicSimpleActivity.DEFAULT_ACTIVITY;
      if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
      {
         pActivity.bScreenLocked = true;
      }
      else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
      {
         pActivity.bScreenLocked = false;
         // The resume that onResume skipped behind the lock screen runs now.
         if (!pActivity.bAppStopped)
         {
            pActivity.onResume();
         }
      }
   }
}
