/*
 * Opens the text-entry dialog through the activity's static entry point and checks its title,
 * text, input flags, button callbacks and input filtering. open and press each idle the main
 * looper, because the dialog is shown and its clicks are handled there.
 */
package inlogic.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sk.minotra.j2ab.R;

@RunWith(RobolectricTestRunner.class)
public class TextEntryDialogTest
{
   /**
    * Callbacks append in order, so one string shows which ran and how often.
    */
   private String sCalled = "";
   private AlertDialog dialog;
   private EditText editText;

   private final InlogicSimpleActivity.DialogConfirmCallback callback = new InlogicSimpleActivity.DialogConfirmCallback()
   {
      public void dialogConfirmed()
      {
         sCalled += "confirmed ";
      }

      public void dialogCancelled()
      {
         sCalled += "cancelled ";
      }
   };

   @Before
   public void launch() throws Exception
   {
      Launch.startedActivity();
   }

   private void open(String sCaption, String sText)
   {
      InlogicSimpleActivity.openDialog_textEntry(sCaption, sText, callback);
      Launch.idleMainLooper();
      // The newest alert dialog is the one just opened; its edit field is found by layout id.
      dialog = ShadowAlertDialog.getLatestAlertDialog();
      editText = (EditText) dialog.findViewById(R.id.editText);
   }

   private void press(int iButton)
   {
      dialog.getButton(iButton).performClick();
      Launch.idleMainLooper();
   }

   @Test
   public void okHandsTheTextBackAndCancelReportsIt() throws Exception
   {
      open("Your name", "SOLDIER");
      assertEquals("Your name", shadowOf(dialog).getTitle().toString());
      assertEquals("SOLDIER", editText.getText().toString());
      // The field asks for capital letters through the cap-characters input flag.
      assertTrue((editText.getInputType() & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0);

      editText.setText("HERO");
      press(AlertDialog.BUTTON_POSITIVE);
      assertEquals("confirmed ", sCalled);
      // OK leaves the edited text in strDialogEditedText and calls dialogConfirmed once.
      assertEquals("HERO", InlogicSimpleActivity.strDialogEditedText);

      open("Team", "ALPHA");
      assertEquals("Team", shadowOf(dialog).getTitle().toString());
      assertEquals("ALPHA", editText.getText().toString());
      // Cancel on a second dialog adds only dialogCancelled; the earlier confirm is not repeated.
      press(AlertDialog.BUTTON_NEGATIVE);
      assertEquals("confirmed cancelled ", sCalled);
   }

   @Test
   public void acceptedCharsAndMaximumLengthFilterTheText() throws Exception
   {
      InlogicSimpleActivity.strAcceptedChars = "AB";
      InlogicSimpleActivity.iDialogMaxEditTextLen = 3;
      open("Your name", "A");

      // x is outside the accepted set and is dropped; BA fills the field to its three-character
      // limit, so the final B is refused.
      editText.append("x");
      editText.append("BA");
      assertEquals("ABA", editText.getText().toString());
      editText.append("B");
      assertEquals("ABA", editText.getText().toString());
   }
}
