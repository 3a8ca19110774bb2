/*
 * Checks which registered resolution the activity picks for its 320 x 470 view, how that
 * resolution is scaled and centred, and how showing and hiding an ad banner changes the space.
 * pick clears the cached choice, so each size query chooses again from the current list.
 */
package inlogic.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launched activity's view is Robolectric's default 320 x 470 at density 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ResolutionTest
{
   private InlogicSimpleActivity activity;

   @Before
   public void launch() throws Exception
   {
      activity = Launch.startedActivity().get();
      assertEquals(320, activity.getDefaultView().getWidth());
      assertEquals(470, activity.getDefaultView().getHeight());
   }

   private String pick() throws Exception
   {
      Launch.setStatic("selectedResolution", null);
      return activity.getScreenWidth() + "x" + activity.getScreenHeight();
   }

   @Test
   public void closestResolutionIsScaledToFitAndCentred() throws Exception
   {
      // Deltas are 160 + 330 = 490 and 80 + 150 = 230, so 240 x 320 wins; scale min(320/240,
      // 470/320) = 4/3 gives 320 x 426.67, and (470 - 426.67) / 2 truncates to 21.
      InlogicSimpleActivity.addSupportedResolution(480, 800);
      InlogicSimpleActivity.addSupportedResolution(240, 320);
      assertEquals("240x320", pick());
      assertEquals(4.0 / 3.0, InlogicSimpleActivity.getDisplayScale(), 1e-9);
      assertEquals(0, InlogicSimpleActivity.getDisplayGapLeft());
      assertEquals(21, InlogicSimpleActivity.getDisplayGapTop());
   }

   @Test
   public void tiesGoToTheLaterDuplicatesAreIgnoredAndReplacementsWin() throws Exception
   {
      // Both are 10 away (10 + 0 and 0 + 10), and the tie goes to the one registered later.
      InlogicSimpleActivity.addSupportedResolution(310, 470);
      InlogicSimpleActivity.addSupportedResolution(320, 460);
      assertEquals("320x460", pick());

      // Registering 310 x 470 again adds nothing, so it does not become the later entry.
      InlogicSimpleActivity.addSupportedResolution(310, 470);
      assertEquals("320x460", pick());

      // 240 x 320 now replaces the 320 x 470 display, so its delta is 0 and it beats both.
      InlogicSimpleActivity.addReplacementResolution(320, 470, 240, 320);
      assertEquals("240x320", pick());
   }

   @Test
   public void noRegisteredResolutionThrows() throws Exception
   {
      try
      {
         pick();
         fail();
      }
      catch (RuntimeException ex)
      {
         assertTrue(ex.getMessage().startsWith("At least one suported resolution"));
      }
   }

   private RelativeLayout.LayoutParams shownAd(boolean bAlignTop, boolean bStretch)
   {
      InlogicSimpleActivity.showAdMob("publisher", bAlignTop, bStretch, (RelativeLayout) activity.getDefaultView());
      // showAdMob takes effect on the main looper, so idling is needed before the ad view has a
      // parent and one banner child.
      Launch.idleMainLooper();
      assertEquals(activity.getDefaultView(), activity.pAdView.getParent());
      assertEquals(1, activity.pAdView.getChildCount());
      return (RelativeLayout.LayoutParams) activity.pAdView.getLayoutParams();
   }

   @Test
   public void adAtTheTopMovesItsHeightIntoTheTopGap() throws Exception
   {
      // At scale 1 the 150 spare pixels split into a 75-pixel top gap, from which the 50-pixel
      // banner at density 1 takes 50.
      InlogicSimpleActivity.addSupportedResolution(320, 320);
      assertEquals("320x320", pick());
      assertEquals(75, InlogicSimpleActivity.getDisplayGapTop());

      RelativeLayout.LayoutParams params = shownAd(true, false);
      assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
      assertEquals(75 - 50, InlogicSimpleActivity.getAdMobHeight());
   }

   @Test
   public void stretchedAdAtTheBottomRefitsAndHidingRestores() throws Exception
   {
      // 320 x 470 fits exactly; once a 50-pixel bottom ad leaves 420 pixels, the 320 x 420 entry
      // is what the screen refits to.
      InlogicSimpleActivity.addSupportedResolution(320, 470);
      InlogicSimpleActivity.addSupportedResolution(320, 420);
      assertEquals("320x470", pick());

      RelativeLayout.LayoutParams params = shownAd(false, true);
      assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
      assertEquals(50, InlogicSimpleActivity.getAdMobHeight());
      assertEquals(420, activity.getScreenHeight());
      assertEquals(49, InlogicSimpleActivity.getDisplayGapTop());

      // The application hides the ad from its own thread.
      Thread caller = new Thread(InlogicSimpleActivity::hideAdMob);
      // hideAdMob only posts the work: the banner is still attached after the caller ends, and
      // goes away when the main looper runs.
      caller.start();
      caller.join();
      assertEquals(1, activity.pAdView.getChildCount());
      Launch.idleMainLooper();
      assertEquals(View.INVISIBLE, activity.pAdView.getVisibility());
      assertEquals(0, activity.pAdView.getChildCount());
      assertEquals(0, InlogicSimpleActivity.getAdMobHeight());
      assertEquals(470, activity.getScreenHeight());
   }
}
