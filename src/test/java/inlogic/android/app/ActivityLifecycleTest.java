/*
 * Drives the launcher activity through its lifecycle and checks what each step leaves behind:
 * window features, the wake lock, the screen receiver, settings copied into Device, the
 * application's started and paused flags, and graphics invalidation. Each test starts from Launch,
 * which resets the activity's statics first. Lock-screen cases send real broadcasts and idle the
 * main looper, so the receiver has run before anything is asserted.
 */
package inlogic.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;

import simple.core.Application;
import simple.core.Device;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTest
{
   /**
    * Only used to ask whether a screen-off receiver is registered; it is never sent.
    */
   private static final Intent SCREEN_OFF = new Intent(Intent.ACTION_SCREEN_OFF);

   private static ShadowApplication host()
   {
      return shadowOf(RuntimeEnvironment.getApplication());
   }

   private static PowerManager.WakeLock wakeLock()
   {
      // The most recently created wake lock, which these tests take to be the activity's.
      return ShadowPowerManager.getLatestWakeLock();
   }

   private static void broadcast(String sAction)
   {
      RuntimeEnvironment.getApplication().sendBroadcast(new Intent(sAction));
      // Broadcasts reach receivers through the main looper, so idling it runs the receiver before
      // the caller asserts.
      Launch.idleMainLooper();
   }

   @Test
   public void launchShowsSplashFullScreenAndRegistersScreenReceiver() throws Exception
   {
      ActivityController<? extends InlogicSimpleActivity> controller = Launch.startedActivity();
      InlogicSimpleActivity activity = controller.get();
      assertSame(InlogicSimpleActivity.class, activity.getClass());
      assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
      assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
      assertTrue(activity.getDefaultView() instanceof RelativeLayout);
      // The default view must be the content frame's first child, that is, the content view
      // itself.
      assertSame(activity.getDefaultView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
      assertTrue(wakeLock().isHeld());
      assertTrue(host().hasReceiverForIntent(SCREEN_OFF));

      controller.pause().stop().destroy();
      assertFalse(host().hasReceiverForIntent(SCREEN_OFF));
   }

   @Test
   public void startCopiesSettingsIntoDeviceAndSetsLocale() throws Exception
   {
      // Preset so the check below proves the start overwrites it with the default locale's display
      // language.
      Device.getSingleton().setPropertyAsString("locale", "none");
      InlogicSimpleActivity activity = Launch.startedActivity().get();

      Application application = activity.getSimpleApplication();
      assertSame(Application.class, application.getClass());
      assertSame(Device.getSingleton(), application.getDevice());
      assertEquals("simple.core.Application", Device.getSingleton().getPropertyAsString("midlet"));
      assertEquals("http://localhost/moregames.html", Device.getSingleton().getPropertyAsString("moregames"));
      assertEquals(Locale.getDefault().getDisplayLanguage(), Device.getSingleton().getPropertyAsString("locale"));
   }

   @Test
   public void resumingAgainBeforeLayoutStartsOneApplication() throws Exception
   {
      // Never made visible, so layout has not run, and the second resume arrives before the first
      // start has finished.
      ActivityController<? extends InlogicSimpleActivity> controller = Launch.builtActivity().create().start().resume();
      controller.pause().resume();
      // Threads whose class is nested in the activity count as start threads; the two resumes must
      // leave exactly one.
      int iStartThreads = 0;
      for (Thread thread : Thread.getAllStackTraces().keySet())
      {
         if (thread.getClass().getEnclosingClass() == InlogicSimpleActivity.class)
         {
            iStartThreads++;
         }
      }
      assertEquals(1, iStartThreads);
      // Making the view visible lets the pending start finish, so none is left running into the
      // next test.
      controller.visible();
      Launch.awaitStart();
   }

   @Test
   public void pauseInvalidatesGraphicsLaterAndResumeTakesTheLockAgain() throws Exception
   {
      ActivityController<? extends InlogicSimpleActivity> controller = Launch.startedActivity();
      Application application = Launch.application();
      Device.getSingleton().getScreen().bGraphicsInvalid = false;

      controller.pause();
      assertTrue(application.bPaused);
      assertFalse(wakeLock().isHeld());
      // The clock moves without running later tasks: at 499 ms nothing is invalidated, one more
      // millisecond does it, so the invalidation is due exactly 500 ms after the pause.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
      assertFalse(Device.getSingleton().getScreen().bGraphicsInvalid);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
      assertTrue(Device.getSingleton().getScreen().bGraphicsInvalid);

      controller.stop();
      assertTrue(controller.get().bAppStopped);
      controller.restart().resume();
      assertFalse(application.bPaused);
      assertTrue(wakeLock().isHeld());
      assertFalse(controller.get().bAppStopped);
   }

   @Test
   public void applicationStaysPausedBehindTheLockScreenUntilUnlocked() throws Exception
   {
      ActivityController<? extends InlogicSimpleActivity> controller = Launch.startedActivity();
      InlogicSimpleActivity activity = controller.get();
      Application application = Launch.application();

      controller.pause();
      broadcast(Intent.ACTION_SCREEN_OFF);
      assertTrue(activity.bScreenLocked);
      // A resume while locked must keep the application paused and the lock released.
      controller.resume();
      assertTrue(application.bPaused);
      assertFalse(wakeLock().isHeld());

      // Screen-on by itself does not count as unlocking.
      broadcast(Intent.ACTION_SCREEN_ON);
      assertTrue(activity.bScreenLocked);
      assertTrue(application.bPaused);

      // As the activity is not stopped, the receiver calls onResume, which resumes the application
      // and takes the lock again.
      broadcast(Intent.ACTION_USER_PRESENT);
      assertFalse(activity.bScreenLocked);
      assertFalse(application.bPaused);
      assertTrue(wakeLock().isHeld());

      // Unlocked while stopped: the resume waits for the activity to come back.
      controller.pause();
      broadcast(Intent.ACTION_SCREEN_OFF);
      controller.stop();
      // The stop has set bAppStopped, so the receiver only clears the lock flag and the
      // application stays paused.
      broadcast(Intent.ACTION_USER_PRESENT);
      assertFalse(activity.bScreenLocked);
      assertTrue(application.bPaused);
   }

   @Test
   public void backKeyIsConsumed() throws Exception
   {
      InlogicSimpleActivity activity = Launch.startedActivity().get();
      // Back returns true and does not finish the activity; other keys return false.
      assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
      assertFalse(activity.isFinishing());
      assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
   }
}
