/*
 * Checks the activity's host services: its handler is on the main looper, inflate returns a
 * layout's root, invokeAndWait runs work on the UI thread for any caller, terminate schedules the
 * exit ahead, and showMoreGamesActivity opens MoreGamesActivity on the configured page.
 */
package inlogic.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import simple.core.Device;

import sk.minotra.j2ab.R;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest
{
   @Test
   public void inflateInvokeAndWaitAndTerminate() throws Exception
   {
      final InlogicSimpleActivity activity = Launch.startedActivity().get();
      final Thread uiThread = Thread.currentThread();
      assertSame(Looper.getMainLooper(), activity.getHandler().getLooper());

      // The text-entry layout's root is the EditText itself.
      assertEquals(R.id.editText, ((EditText) activity.inflate(R.layout.dialog_text_entry)).getId());

      final Thread[] ranOn = new Thread[2];
      final boolean[] bRanBeforeReturn = new boolean[1];
      // Called on the UI thread, the runnable must run at once, since nothing idles the looper
      // first.
      activity.invokeAndWait(() -> ranOn[0] = Thread.currentThread());
      assertSame(uiThread, ranOn[0]);
      Thread caller = new Thread(() ->
      {
         activity.invokeAndWait(() -> ranOn[1] = Thread.currentThread());
         bRanBeforeReturn[0] = ranOn[1] != null;
      });
      caller.start();
      // The caller blocks until the main looper runs its runnable, so the looper is idled until
      // the caller ends.
      while (caller.isAlive())
      {
         Launch.idleMainLooper();
         Thread.sleep(5);
      }
      assertSame(uiThread, ranOn[1]);
      // Shows the runnable had finished before invokeAndWait returned on the other thread.
      assertTrue(bRanBeforeReturn[0]);

      // The exit is left pending: only its time is checked.
      activity.terminate();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
      // After 499 ms the exit is still queued one millisecond ahead, so it is due 500 ms after
      // terminate.
      assertEquals(SystemClock.uptimeMillis() + 1, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
   }

   @Test
   public void moreGamesShowsThePageFromTheSettings() throws Exception
   {
      InlogicSimpleActivity activity = Launch.startedActivity().get();
      activity.showMoreGamesActivity();
      Intent intent = shadowOf(activity).getNextStartedActivity();
      assertEquals(MoreGamesActivity.class.getName(), intent.getComponent().getClassName());

      // The started intent is replayed into a fresh MoreGamesActivity, whose WebView must load the
      // moregames setting.
      MoreGamesActivity moreGames = Robolectric.buildActivity(MoreGamesActivity.class, intent).setup().get();
      WebView webView = (WebView) moreGames.findViewById(R.id.webView1);
      assertEquals(Device.getSingleton().getPropertyAsString("moregames"), shadowOf(webView).getLastLoadedUrl());
      assertEquals("http://localhost/moregames.html", shadowOf(webView).getLastLoadedUrl());
   }
}
