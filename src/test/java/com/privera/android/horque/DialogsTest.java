/*
 * Checks the dialogs that engine requests open: the message box, the loading spinner and the
 * keyboard. click presses a button on the latest alert dialog and then settles, so whatever the
 * button posts has arrived before the assertions. The tests read openDialogCount and told to see
 * that each dialog closes, answers once and leaves the count where it began.
 */
package com.privera.android.horque;

import static com.privera.android.horque.HorqueLauncher.post;
import static com.privera.android.horque.ShadowNativeBindings.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
  private HorqueActivity activity;

  @Before
  public void setUp()
  {
    activity = HorqueLauncher.start().get();
  }

  private void click(int button) throws Exception
  {
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    HorqueLauncher.settle();
  }

  @Test
  public void messageBoxAnswersBreakOrSkip() throws Exception
  {
    post("SHOW_MESSAGEBOX", "Assert", "index out of range");
    // The first argument becomes the title and the second the message.
    assertEquals("Assert", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    assertEquals("index out of range", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    assertEquals(1, activity.openDialogCount);
    // The positive button is Break, which answers 0; the negative answers 1.
    click(AlertDialog.BUTTON_POSITIVE);

    post("SHOW_MESSAGEBOX", "Assert", "again");
    click(AlertDialog.BUTTON_NEGATIVE);
    assertEquals(List.of("result [0]", "result [1]"), told);
    // Each press removes the count that showing the box added, bringing it back to 0.
    assertEquals(0, activity.openDialogCount);
  }

  @Test
  public void loadingProgressIsShownThenHidden() throws Exception
  {
    post("SHOW_LOADING_PROGRESS");
    Dialog progress = ShadowDialog.getLatestDialog();
    assertTrue(progress instanceof ProgressDialog && progress.isShowing());

    post("HIDE_LOADING_PROGRESS");
    // The same dialog object is hidden; no new one is made.
    assertFalse(progress.isShowing());
  }

  @Test
  public void keyboardKeepsItsLimitsAndSubmits() throws Exception
  {
    // Starts with "ab" and hint "Name", allows at most 4 characters, and false leaves the field
    // free for non-digits.
    post("SHOW_KEYBOARD", "ab", "Name", 4, false);
    EditText field = NativeBindings.messageHandler.inputField;
    assertEquals("Name", field.getHint().toString());

    // An insertion holding a blocked character is dropped whole.
    for(char blocked : "\\\"\u2022\u00a5\u00a3\u20ac\n\r".toCharArray())
      field.append("x" + blocked);
    // Every "x"+blocked insertion was dropped, x included, so the text is still "ab"; the length
    // limit of 4 then cuts "cde" down to "cd".
    field.append("cde");
    assertEquals("abcd", field.getText().toString());

    click(AlertDialog.BUTTON_POSITIVE);
    assertEquals(List.of("KEYBOARD_COMPLETED [abcd]"), told);
    assertEquals(0, activity.openDialogCount);
    // Submitting sends the text, lowers the count and clears keyboardDialog.
    assertNull(activity.keyboardDialog);
  }

  @Test
  public void keyboardIsCanceledByCancelOrBack() throws Exception
  {
    post("SHOW_KEYBOARD", "", "Age", 3, true);
    // With true the field accepts digits only.
    assertTrue(NativeBindings.messageHandler.inputField.getKeyListener() instanceof DigitsKeyListener);
    click(AlertDialog.BUTTON_NEGATIVE);
    assertEquals(0, activity.openDialogCount);

    post("SHOW_KEYBOARD", "", "Age", 3, true);
    // Back is consumed before the IME (true) and cancels just as the Cancel button does.
    assertTrue(NativeBindings.messageHandler.inputField.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    assertEquals(List.of("KEYBOARD_CANCELED []", "KEYBOARD_CANCELED []"), told);
    assertEquals(0, activity.openDialogCount);
    assertNull(activity.keyboardDialog);
  }
}
