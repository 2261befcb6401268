/*
 * Covers requests that start other activities or change the activity or the message queue:
 * browser, email, keep-screen-on, finish and delayed messages. The controller is kept so a test
 * can pause and resume the activity, since onResume is where the return from the email client is
 * reported.
 */
package com.privera.android.horque;

import static com.privera.android.horque.HorqueLauncher.post;
import static com.privera.android.horque.ShadowNativeBindings.told;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class HandlerTest
{
  private ActivityController<HorqueActivity> controller;
  private HorqueActivity activity;

  @Before
  public void setUp()
  {
    controller = HorqueLauncher.start();
    activity = controller.get();
  }

  @Test
  public void webBrowserIsLaunched() throws Exception
  {
    post("LAUNCH_WEBBROWSER", "http://example.com/help");
    // Robolectric records started intents instead of running them.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("http://example.com/help", intent.getDataString());
  }

  @Test
  public void emailClientFinishesWhenTheUserComesBack() throws Exception
  {
    post("LAUNCH_EMAILCLIENT", "support@example.com", "Hello", "Body");
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, intent.getAction());
    assertArrayEquals(new String[] { "support@example.com" }, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
    assertEquals("Hello", intent.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Body", intent.getStringExtra(Intent.EXTRA_TEXT));
    // Nothing is reported until the user comes back to the activity.
    assertTrue(told.isEmpty());

    // Resuming runs onResume; the flag set by the launch makes it report true, once.
    controller.pause().resume();
    assertEquals(List.of("EMAIL_CLIENT_FINISHED [true]"), told);
  }

  @Test
  public void emailClientThatCannotStartFinishesAtOnce() throws Exception
  {
    // With checkActivities on, starting an intent that no activity resolves fails, so the launch
    // reports false at once.
    shadowOf(activity.getApplication()).checkActivities(true);
    post("LAUNCH_EMAILCLIENT", "support@example.com", "Hello", "Body");
    assertEquals(List.of("EMAIL_CLIENT_FINISHED [false]"), told);
  }

  @Test
  public void idleTimerFollowsTheFlag() throws Exception
  {
    post("DISABLE_IDLE_TIMER", true);
    // The flag maps straight to keep-screen-on on mainView.
    assertTrue(activity.mainView.getKeepScreenOn());
    post("DISABLE_IDLE_TIMER", false);
    assertFalse(activity.mainView.getKeepScreenOn());
  }

  @Test
  public void finishEndsTheActivity() throws Exception
  {
    post("FINISH");
    assertTrue(activity.isFinishing());
  }

  @Test
  public void delayedRequestRunsOnceWhenDueWhicheverPathTakesIt() throws Exception
  {
    // Calls PostMessage rather than post, whose settle would run the message.
    NativeBindings.PostMessage("FUSE_AD_FINISHED", 500);
    NativeBindings.FlushMessages();
    assertTrue(told.isEmpty());

    // Due, but the queue has not run it: the flush does, and the queue then finds nothing.
    ShadowSystemClock.advanceBy(Duration.ofMillis(500));
    // The clock moved without running the looper, so this flush is what runs the due message.
    NativeBindings.FlushMessages();
    assertEquals(1, told.size());
    shadowOf(Looper.getMainLooper()).idle();
    // The looper then finds the message already handled, and the count stays at 1.
    assertEquals(1, told.size());

    // The queue runs it, and the flush then finds nothing.
    NativeBindings.PostMessage("FUSE_AD_FINISHED", 500);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    NativeBindings.FlushMessages();
    assertEquals(List.of("FUSE_AD_FINISHED []", "FUSE_AD_FINISHED []"), told);
  }
}
