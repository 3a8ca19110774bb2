/*
 * Gives each test a fresh launcher activity. It clears the activity's statics through reflection,
 * builds the activity from the package's launch intent, and polls the static application until its
 * bStarted flag is set.
 */
package inlogic.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import simple.core.Application;

/**
 * Launches the manifest's launcher activity as the host does and waits until its application has
 * started. The activity's statics outlive a test, so they are reset first.
 */
class Launch
{
   static ActivityController<? extends InlogicSimpleActivity> startedActivity() throws Exception
   {
      ActivityController<? extends InlogicSimpleActivity> controller = builtActivity().setup();
      // Waiting here covers a start that completes after setup returns.
      awaitStart();
      return controller;
   }

   static ActivityController<? extends InlogicSimpleActivity> builtActivity() throws Exception
   {
      // Cleared so awaitStart waits for this launch's application, not a started one left by an
      // earlier test; the other resets undo the resolution choice, registered sizes, ad height and
      // dialog settings that tests change.
      setStatic("pApplication", null);
      setStatic("selectedResolution", null);
      setStatic("iAdMobHeight", 0);
      ((java.util.Vector<?>) getStatic("vecSupportedResolutions")).clear();
      InlogicSimpleActivity.strAcceptedChars = "";
      InlogicSimpleActivity.iDialogMaxEditTextLen = 8;
      Context context = RuntimeEnvironment.getApplication();
      Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      // asSubclass throws ClassCastException when the manifest's launcher is not an
      // InlogicSimpleActivity.
      Class<? extends InlogicSimpleActivity> activityClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(InlogicSimpleActivity.class);
      return Robolectric.buildActivity(activityClass, launcher);
   }

   static void awaitStart() throws Exception
   {
      // Polls every 20 ms for at most ten seconds, then fails the test.
      long lEnd = System.currentTimeMillis() + 10000;
      while (application() == null || !application().bStarted)
      {
         if (System.currentTimeMillis() > lEnd)
         {
            throw new AssertionError("the application did not start");
         }
         Thread.sleep(20);
      }
   }

   static Application application() throws Exception
   {
      return (Application) getStatic("pApplication");
   }

   static void idleMainLooper()
   {
      // Runs only tasks already due; delayed ones stay queued until the clock is advanced.
      shadowOf(Looper.getMainLooper()).idle();
   }

   static Object getStatic(String sName) throws Exception
   {
      Field field = InlogicSimpleActivity.class.getDeclaredField(sName);
      // The fields may be private and are static, hence setAccessible and the null receiver.
      field.setAccessible(true);
      return field.get(null);
   }

   static void setStatic(String sName, Object pValue) throws Exception
   {
      Field field = InlogicSimpleActivity.class.getDeclaredField(sName);
      field.setAccessible(true);
      field.set(null, pValue);
   }
}
