/*
 * Checks how the activity starts: data.mp3 is copied to data.hha under the app's external files
 * directory, the loading spinner is shown and then hidden, the main view is set, and the store is
 * checked without telling native code. It also checks that an existing copy is replaced only when
 * it is older than the APK, that a copy cut short is made again on the next start, and that
 * missing storage leads to a dialog that finishes the activity.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
  @Test
  public void startCopiesTheDataThenShowsTheMainView() throws Exception
  {
    HorqueActivity activity = HorqueLauncher.start().get();

    File copy = new File(activity.getExternalFilesDir(null), "data.hha");
    // The copy holds the same content as the packaged asset.
    assertEquals(new String(activity.getAssets().open("data.mp3").readAllBytes()), Files.readString(copy.toPath()));
    assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    // The spinner is hidden once extraction has finished.
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertSame(activity.mainView, shadowOf(activity).getContentView());
    assertTrue(activity.commerceAvailable);
    // The store check at the start is silent.
    assertTrue(ShadowNativeBindings.told.isEmpty());
  }

  @Test
  public void onlyACopyOlderThanTheApkIsReplaced() throws Exception
  {
    Application application = RuntimeEnvironment.getApplication();
    long apkTime = new File(application.getApplicationInfo().sourceDir).lastModified();
    File copy = new File(application.getExternalFilesDir(null), "data.hha");

    Files.writeString(copy.toPath(), "old");
    // A copy a minute newer than the APK is kept as it is.
    copy.setLastModified(apkTime + 60000);
    HorqueLauncher.start();
    assertEquals("old", Files.readString(copy.toPath()));

    // A minute older than the APK, the copy is replaced on the next start.
    copy.setLastModified(apkTime - 60000);
    HorqueLauncher.start();
    assertEquals(new String(application.getAssets().open("data.mp3").readAllBytes()), Files.readString(copy.toPath()));
  }

  @Test
  public void aCopyCutShortIsNotReportedAndIsMadeAgainNextStart() throws Exception
  {
    File copy = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "data.hha");
    // Writes to /dev/full fail as on a full disk.
    Files.createSymbolicLink(copy.toPath(), Paths.get("/dev/full"));
    // The failed write leaves assetsExtracted false and reports nothing; the next start copies
    // again and leaves a regular file at that path.
    assertFalse(HorqueLauncher.start().get().assetsExtracted);
    assertTrue(HorqueLauncher.start().get().assetsExtracted);
    assertTrue(copy.isFile());
  }

  @Test
  public void withoutExternalStorageTheDialogFinishesTheActivity()
  {
    // Set before building, because building directly skips HorqueLauncher.start, which would mount
    // storage.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    HorqueActivity activity = Robolectric.buildActivity(HorqueActivity.class).setup().get();

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertFalse(shadowOf(dialog).isCancelable());
    assertEquals(1, activity.openDialogCount);
    // The start stops at the dialog: it is counted, cannot be cancelled, and no extraction runs.
    assertFalse(activity.assetsExtracted);

    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Runs the work the click posted to the main looper.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    assertEquals(0, activity.openDialogCount);
  }
}
