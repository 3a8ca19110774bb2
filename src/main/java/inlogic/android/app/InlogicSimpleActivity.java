/*
 * Hosts a simple.core Application inside an Android activity and gives it a Toolkit of screen
 * size, layout inflation and exit. On the first resume a background thread waits until the splash
 * view has a width, loads application.properties, builds the class named by its "midlet" key,
 * copies every property into the Device singleton and starts the app. Later pauses and resumes are
 * forwarded to that app. The logical screen is the registered resolution closest to the view size,
 * and scale and centring gaps are published through static getters. Static state (the last
 * constructed activity, the resolution list, dialog and ad settings) lets static helpers reach the
 * activity's handler.
 */
package inlogic.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import inlogic.android.lcdui.Toolkit;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import simple.core.Application;
import simple.core.Device;

import sk.minotra.j2ab.R;

public class InlogicSimpleActivity extends Activity implements Toolkit
{
   private final static String APPLICATION_PROPERTIES = "application.properties";
   /**
    * Key in application.properties whose value is the fully qualified Application class to load.
    */
   private final static String MIDLET_PROPERTY = "midlet";
   private final static String SYSTEM_OUT = "System.out";
   private final static String SYSTEM_ERR = "System.err";

   /**
    * Overwritten by each constructor call, so it is the most recently constructed activity; the
    * static dialog and ad helpers need it to be set.
    */
   public static InlogicSimpleActivity DEFAULT_ACTIVITY;

   private PowerManager pPowerManager = null;
   private PowerManager.WakeLock pWakeLock = null;
   /**
    * When true the wake lock is neither acquired in onResume nor released in onPause or onDestroy.
    */
   public static boolean bDisableWakeLock = false;

   //adding dialogs support
   private static DialogConfirmCallback dialogConfirmCallback = null;
   public static final int DIALOG_TEXT_ENTRY = 100;
   /**
    * When non-empty, the dialog allows only these characters and also enforces
    * iDialogMaxEditTextLen; when empty no filter is installed and neither limit applies.
    */
   public static String strAcceptedChars = "";
   /**
    * Initial text of the dialog; on OK it is replaced with what the user typed, before the
    * callback runs.
    */
   public static String strDialogEditedText = "";
   public static int iDialogMaxEditTextLen = 8;
   private static CharSequence strDialogTitle;

   /**
    * Lookups scan from the last entry back, so on an equal match or an equal distance the most
    * recently added resolution wins.
    */
   private static Vector<DisplayResolution> vecSupportedResolutions = new Vector<DisplayResolution>();

   /**
    * Null means selectClosestSupportedResolution recomputes the choice, scale and gaps on its next
    * call; otherwise the cached values stand.
    */
   private static DisplayResolution selectedResolution = null;
   private static double dDisplayScale = 1.0;
   private static int iDisplayGapLeft, iDisplayGapTop;
   /**
    * Banner height in pixels, subtracted from the view height when fitting; zero while no ad is
    * shown.
    */
   private static int iAdMobHeight = 0;

public AdView pAdView;
      
   /* resolution constraint functions */
   private static boolean resolutionSupported(int iWidth, int iHeight)
   {
      return getSupportedResolution(iWidth, iHeight) != null;
   }

   private static DisplayResolution getSupportedResolution(int iWidth, int iHeight)
   {
      // Matching is decided by DisplayResolution.equals(int, int); the first hit from the end is
      // returned.
      for (int i = vecSupportedResolutions.size() - 1; i >= 0; i--)
      {
         if (vecSupportedResolutions.elementAt(i).equals(iWidth, iHeight))
         {
            return vecSupportedResolutions.elementAt(i);
         }
      }

      return null;
   }

   /**
    * Picks the registered resolution with the smallest getResolutionDelta against the view size
    * minus the ad height, then derives the scale and the gaps that centre the scaled picture.
    */
   private void selectClosestSupportedResolution()
   {
      if (selectedResolution == null)
      {
         int iDisplayWidth = defaultView.getWidth();
         int iDisplayHeight = defaultView.getHeight() - iAdMobHeight;
         // -1 marks that no candidate is taken yet, so the first entry visited (the last added) is
         // taken unconditionally; later ones replace it only when strictly closer.
         int iDelta = -1;

         for (int i = vecSupportedResolutions.size() - 1; i >= 0; i--)
         {
            if (iDelta < 0)
            {
               iDelta = vecSupportedResolutions.elementAt(i).getResolutionDelta(iDisplayWidth, iDisplayHeight);
               selectedResolution = vecSupportedResolutions.elementAt(i);
            }
            else
            {
               int iNewDelta = vecSupportedResolutions.elementAt(i).getResolutionDelta(iDisplayWidth, iDisplayHeight);
               if (iNewDelta < iDelta)
               {
                  iDelta = iNewDelta;
                  selectedResolution = vecSupportedResolutions.elementAt(i);
               }

            }
         }

         // Reached only when no resolution was ever registered.
         if (selectedResolution == null)
         {
            throw new RuntimeException("At least one suported resolution must be defined! Use InlogicSimpleActivity.addSupportedResolution(480, 800)");
         }

         dDisplayScale = selectedResolution.getScale(iDisplayWidth, iDisplayHeight);
         // If a 720x1230 area picks 480x800 and getScale gives 1.5, the scaled size is 720x1200,
         // so the left gap is (720-720)/2 = 0 and the top gap (1230-1200)/2 = 15.
         iDisplayGapLeft = (int) ((iDisplayWidth - (selectedResolution.getWidth() * dDisplayScale)) / 2);
         iDisplayGapTop = (int) ((iDisplayHeight - (selectedResolution.getHeight() * dDisplayScale)) / 2);

         // With a banner the picture is pushed down by the ad height less one pixel on top of the
         // centring offset.
         if(iAdMobHeight != 0) iDisplayGapTop += iAdMobHeight-1;
      }
   }

   public static int getAdMobHeight()
   {
      return iAdMobHeight;
   }

   public static double getDisplayScale()
   {
      return dDisplayScale;
   }

   public static int getDisplayGapLeft()
   {
      return iDisplayGapLeft;
   }

   public static int getDisplayGapTop()
   {
      return iDisplayGapTop;
   }

   /**
    * Adding a size already registered changes nothing.
    */
   public static void addSupportedResolution(int iWidth, int iHeight)
   {
      if (!resolutionSupported(iWidth, iHeight))
      {
         DisplayResolution supportedResolution = new DisplayResolution(iWidth, iHeight);
         vecSupportedResolutions.add(supportedResolution);
      }
   }

   /**
    * Maps the size iWidth x iHeight onto the target resolution, creating the target entry if
    * needed; repeated calls with one target share a single entry.
    */
   public static void addReplacementResolution(int iWidth, int iHeight, int iNewWidth, int iNewHeight)
   {
      DisplayResolution supportedResolution = getSupportedResolution(iNewWidth, iNewHeight);
      if (supportedResolution == null)
      {
         supportedResolution = new DisplayResolution(iNewWidth, iNewHeight);
         vecSupportedResolutions.add(supportedResolution);
      }
      supportedResolution.addResolutionToReplace(iWidth,iHeight);
   }//end of addReplacementResolution
   

   /**
    * Needs DEFAULT_ACTIVITY to be set. Clearing the ad height and the selection and destroying the
    * ad view are posted to the handler, so the layout is refitted on the event thread.
    */
   static public void hideAdMob()
   {
      // Does nothing unless showAdMob has created an ad view.
      if (DEFAULT_ACTIVITY.pAdView != null)
      {
         DEFAULT_ACTIVITY.handler.post(new Runnable()
         {
            @Override
            public void run()
            {
               DEFAULT_ACTIVITY.pAdView.setVisibility(View.INVISIBLE);
               DEFAULT_ACTIVITY.pAdView.removeAllViews();
               // The ad height is cleared and the selection dropped before refitting, so the full
               // view height is used again.
               iAdMobHeight = 0;
               selectedResolution = null;
               DEFAULT_ACTIVITY.selectClosestSupportedResolution();
               DEFAULT_ACTIVITY.pAdView.destroy();
            }
         });
      }
   }

   private static Application pApplication;

   private BroadcastReceiver pReceiver = null;

   /**
    * Created in onCreate, so posted work runs on the thread that created the activity; eventThread
    * records that thread for invokeAndWait.
    */
   private Handler handler;
   private Thread eventThread;
   /**
    * Set once and never cleared, so repeated resumes in this activity start at most one startup
    * thread.
    */
   private Thread startupThread;
   private View defaultView;
   /**
    * Monitor shared by invokeAndWait and the runnable it posts.
    */
   private Object lock = new Object();

   /**
    * onResume skips resuming the app while bScreenLocked is true; bAppStopped is set in onStop and
    * cleared at the end of onResume.
    */
   public boolean bScreenLocked = false, bAppStopped = false;

   public InlogicSimpleActivity()
   {
      DEFAULT_ACTIVITY = this;
   }

   public Application getSimpleApplication()
   {
      return pApplication;
   }

   public Handler getHandler()
   {
      return handler;
   }

   /**
    * Runs the task directly when already on the event thread, since posting and waiting there
    * would block the thread that must run it; otherwise posts it and blocks until it finishes.
    */
   public void invokeAndWait(final Runnable runnable)
   {
      if (Thread.currentThread() == eventThread)
      {
         runnable.run();
      }
      else
      {
         Runnable postedRunnable = new Runnable()
         {
            @Override
            public void run()
            {
               synchronized (lock)
               {
                  runnable.run();
                  lock.notify();
               }
            }
         };
         synchronized (lock)
         {
            // Posting while holding the lock means the posted task cannot take the lock and notify
            // until wait has released it, so the notify is never lost.
            handler.post(postedRunnable);
            try
            {
               lock.wait();
            }
            catch (InterruptedException ex)
            {
               // An interrupt ends the wait early, possibly before the task has run.
               ex.printStackTrace();
            }
         }
      }
   }

   public View getDefaultView()
   {
      return defaultView;
   }

   /**
    * Called when the activity is first created.
    */
   @Override
   protected void onCreate(Bundle icicle)
   {
      super.onCreate(icicle);
      handler = new Handler();
      eventThread = Thread.currentThread();

      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().setFormat(PixelFormat.TRANSLUCENT);
      // The splash view's size is what resolution fitting measures.
      defaultView = getLayoutInflater().inflate(R.layout.splash, null, false);
      setContentView(defaultView);
      pPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
      // Created here, acquired on each resume and released on pause and destroy.
      pWakeLock = pPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");

      IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      filter.addAction(Intent.ACTION_USER_PRESENT);
      pReceiver = new InlogicScreenReceiver();
      // Unregistered again in onDestroy.
      registerReceiver(pReceiver, filter);
   }

   /**
    * Reads the properties from the classpath resource, loads the named class (which needs a public
    * no-argument constructor) and copies every property, the "midlet" key included, into Device,
    * then sets "locale" to the default locale's display language, such as "English". Any failure
    * is rethrown as a RuntimeException, so it never returns null.
    */
   private Application createSimpleApplication()
   {
      Properties properties = new Properties();
      InputStream ins = null;
      try
      {
         ins = InlogicSimpleActivity.class.getResourceAsStream("/assets/application.properties");
         properties.load(ins);
         ins.close();
      }
      catch (Exception ex)
      {
         throw new RuntimeException("error loading application.properties", ex);
      }
      String midletClassName = properties.getProperty(MIDLET_PROPERTY);
      ClassLoader classLoader = this.getClassLoader();
      try
      {
         Class<?> pApplicationClass = Class.forName(midletClassName, true, classLoader);
         // This local shadows the static field; the startup thread in onResume assigns the result
         // to it.
         Application pApplication =  (Application) pApplicationClass.newInstance();
         
         //setting up additional properties
         String sKey, sValue;
         for (Enumeration<Object> enumKeys = properties.keys();enumKeys.hasMoreElements();)
         {
           sKey = (String) enumKeys.nextElement();
           sValue = properties.getProperty(sKey);
           
           Device.getSingleton().setPropertyAsString(sKey, sValue);
         }
         Device.getSingleton().setPropertyAsString("locale", Locale.getDefault().getDisplayLanguage());         
         
         return pApplication;
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         throw new RuntimeException("unable to load class " + midletClassName, ex);
      }
   }

   @Override
   protected void onDestroy()
   {
      System.out.println("onDestroy()");

      if (!bDisableWakeLock)
      {
         try
         {
            // Releasing a wake lock that is not held throws a RuntimeException, for example when
            // onPause has already released it, so the error is swallowed.
            pWakeLock.release();
         }
         catch (RuntimeException e)
         {
            //do nothing
         }
      }
      super.onDestroy();
      if (pReceiver != null)
      {
         unregisterReceiver(pReceiver);
         pReceiver = null;
      }
   }

   @Override
   protected void onPause()
   {
      System.out.println("onPause()");
      try
      {
         if (!bDisableWakeLock)
         {
            try
            {
               pWakeLock.release();
            }
            catch (RuntimeException e)
            {
               //do nothing
            }
         }
         if (pApplication != null)
         {
				pApplication.pause();
            
            // Graphics are invalidated on the handler thread 500 ms after the app was paused.
            DEFAULT_ACTIVITY.handler.postDelayed(new Runnable()
            {
               @Override
               public void run()
               {
                  pApplication.getDevice().getScreen()._invalidateGraphics();
               }
            }, 500);
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         // Any failure while pausing ends the activity with a RuntimeException, before
         // super.onPause runs.
         throw new RuntimeException("unable to freeze app", ex);
      }

      super.onPause();
   }

   @Override
   protected void onResume()
   {
      System.out.println("onResume()");
      super.onResume();
      // Because pApplication is static, a later activity instance in the same process resumes the
      // existing app instead of creating a new one.
      if (pApplication == null)
      {
         Thread thread = new Thread()
         {
            @Override
            public void run()
            {
               // Polls every 500 ms until layout gives the view a width, so the first resolution
               // fit sees the real size.
               while (defaultView.getWidth() == 0) 
               {
                  try
                  { 
                     Thread.sleep(500); //wait until the view has been laid out
                     System.out.println("W:" + defaultView.getWidth() + 
                                        ",H:" + defaultView.getHeight() + 
                                        ",MW:"+ defaultView.getMeasuredWidth() + 
                                        ",MH:"+ defaultView.getMeasuredHeight());
                  }
                  catch (Exception ex)
                  {
                     ex.printStackTrace();
                  }
               }

               // Prepares a looper so code on this thread can create Handlers; loop() is never
               // called here.
               Looper.prepare();
               pApplication = createSimpleApplication();
               if (pApplication != null)
               {
                  try
                  {
                     pApplication.start();
                  }
                  catch (Exception ex)
                  {
                     ex.printStackTrace();
                  }
               }
            }
         };
         // A resume while the thread still waits for the layout starts no second one.
         if (startupThread == null)
         {
            startupThread = thread;
            thread.start();
         }
      }
      else
      {
         if (bScreenLocked)
         {
            // Returning here also skips acquiring the wake lock and leaves bAppStopped unchanged.
            return;
         }
         try
         {
            pApplication.resume();
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
            throw new RuntimeException("couldn't start MIDlet");
         }
      }
      if (!bDisableWakeLock)
      {
         try
         {
            // Acquired once per resume to match the release in onPause.
            pWakeLock.acquire();
         }
         catch (RuntimeException e)
         {
            //do nothing
         }
      }

      bAppStopped = false;
   }

   @Override
   protected void onStop()
   {
      System.out.println("onStop()");
      bAppStopped = true;
      super.onStop();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      // The back key is consumed, so it never finishes the activity.
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   // ============================================================================
   // Toolkit Implementation
   // ============================================================================

   public int getScreenHeight()
   {
      // Toolkit sizes are the chosen logical resolution, not the view's pixels; the call fits one
      // first if none is cached.
      selectClosestSupportedResolution();
      return selectedResolution.getHeight();
   }

   public int getScreenWidth()
   {
      selectClosestSupportedResolution();
      return selectedResolution.getWidth();
   }

   public View inflate(int resourceId)
   {
      return getLayoutInflater().inflate(resourceId, null, false);
   }

   public void terminate()
   {
      // The process exits on the handler thread after a 500 ms delay.
      handler.postDelayed(new Runnable()
      {
         public void run()
         {
            System.exit(0);
         }
      }, 500);

   }//end of terminate

   @Override
   protected Dialog onCreateDialog(int id)
   {
      AlertDialog dialog = null;

      // Android reuses a built dialog on later showDialog calls, so openDialog_textEntry removes it
      // first and each call builds it afresh with the current title, text and filter.
      switch (id)
      {
         case DIALOG_TEXT_ENTRY:

            LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.dialog_text_entry, null);
            final EditText editText = textEntryView.findViewById(R.id.editText);
            // Typed letters are capitalised as they are entered.
            editText.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.CHARACTERS));
            editText.setText(strDialogEditedText);

            if (strAcceptedChars.length() > 0)
            {
               InputFilter filter = new InputFilter()
               {
                  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                  {
                     // Returning "" rejects the edit and null accepts it unchanged. With a limit
                     // of 8 and seven characters entered, typing at offset 7 passes both checks if
                     // the character is allowed, giving eight; a further insertion at offset 8 is
                     // rejected by this test.
                     if (dstart >= iDialogMaxEditTextLen)
                        return "";
                     if (dend < iDialogMaxEditTextLen)
                     {
                        // accept only some input
                        for (int i = start; i < end; i++)
                        {
                           if (strAcceptedChars.indexOf(source.charAt(i)) == -1)
                           {
                              // reject this character
                              return "";
                           }
                        }
                        // accept this character
                        return null;
                     }

                     return ""; //reject edits reaching the maximum length
                  }
               };
               editText.setFilters(new InputFilter[]
               {filter});
            }

            dialog = new AlertDialog.Builder(this)
                  .setTitle(strDialogTitle)
                  .setView(textEntryView)
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int whichButton)
               {
                  // The text is stored before the callback so the callback can read
                  // strDialogEditedText.
                  strDialogEditedText = editText.getEditableText().toString();
                  dialogConfirmCallback.dialogConfirmed();
               }
            })
                  .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int whichButton)
               {
                  dialogConfirmCallback.dialogCancelled();
               }
            })
                  .create();
      }

      return dialog;
   }//end of onCreateDialog

   /**
    * Needs DEFAULT_ACTIVITY; the callback and texts are stored first because onCreateDialog reads
    * them when showDialog builds the dialog.
    */
   public static void openDialog_textEntry(String strCaption, String strEditedText_, DialogConfirmCallback pDialogConfirmCallback)
   {
      strDialogTitle = strCaption;
      strDialogEditedText = strEditedText_;
      dialogConfirmCallback = pDialogConfirmCallback;
      DEFAULT_ACTIVITY.removeDialog(DIALOG_TEXT_ENTRY);
      DEFAULT_ACTIVITY.showDialog(DIALOG_TEXT_ENTRY);
   }//end of openDialog_textEntry

   /**
    * Builds a banner ad on the handler thread, attaches it at the top or bottom of the given
    * layout and loads it. With bStrechRemainingDisplay the resolution is refitted into the height
    * left over by the banner.
    */
   static public void showAdMob(final String sPublisherID, final boolean bAlignTop, final boolean bStrechRemainingDisplay, final RelativeLayout rl)
   {
      DEFAULT_ACTIVITY.getHandler().post(new Runnable()
      {
         @Override
         public void run()
         {
            DEFAULT_ACTIVITY.pAdView =
               new AdView(DEFAULT_ACTIVITY, AdSize.BANNER, sPublisherID);
            DEFAULT_ACTIVITY.pAdView.setId(150679);
            RelativeLayout.LayoutParams pLayoutSettings = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (bAlignTop)
            {
               pLayoutSettings.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            else
            {
               pLayoutSettings.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            rl.addView(DEFAULT_ACTIVITY.pAdView, pLayoutSettings);


            // Initiate a generic request to load it with an ad
            AdRequest pAdRequest = new AdRequest();
            DEFAULT_ACTIVITY.pAdView.loadAd(pAdRequest);
            DEFAULT_ACTIVITY.pAdView.bringToFront();

            final float scale = DEFAULT_ACTIVITY.getResources().getDisplayMetrics().density;
            // Converts a 50 dp banner to pixels, rounded. At density 1.5 this is (int) 75.5 = 75, and
            // at density 2.0 it is (int) 100.5 = 100.
            iAdMobHeight = (int) ((50 * scale) + 0.5);
            if (bStrechRemainingDisplay)//selects optimal resolution
            {
               selectedResolution = null;
               DEFAULT_ACTIVITY.selectClosestSupportedResolution();
            }

            //adjusts display gaps to show ads in right place
            if (iDisplayGapTop >= iAdMobHeight)
            {
               iAdMobHeight = iDisplayGapTop - iAdMobHeight;
               if (iAdMobHeight < 0)
                  iAdMobHeight = 0;
            }

         }
      });
   }//end of showAdMob

   public void showMoreGamesActivity()
   {
   	// Opens MoreGamesActivity on top of this one.
   	Intent moreGames = new Intent(this, MoreGamesActivity.class);
   	this.startActivity(moreGames);
   }//end of showMoreGamesActivity
   
   /**
    * Implemented by callers of openDialog_textEntry; its methods run from the dialog's OK and
    * Cancel click listeners.
    */
   static public interface DialogConfirmCallback
   {
      void dialogConfirmed();

      void dialogCancelled();
   }
   
   
}
