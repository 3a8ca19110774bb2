package inlogic.android.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as Android would (see the README); not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
   @Test
   public void start() throws Exception
   {
      InlogicSimpleActivity activity = Launch.startedActivity().get();
      System.out.println("started " + activity.getSimpleApplication().getClass().getName()
            + " on a " + activity.getDefaultView().getWidth() + " x " + activity.getDefaultView().getHeight() + " view");
   }
}
