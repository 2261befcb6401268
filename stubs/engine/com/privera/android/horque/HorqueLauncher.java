package com.privera.android.horque;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: creates HorqueActivity in Robolectric, its host, and posts each line of the file
 * named by -Dhorque.requests, a JSON array ["NAME", arg, ...], as an engine request. What the
 * engine and the SDK stand-ins are told is printed. The tests start the activity through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class HorqueLauncher
{
  @Test
  public void run() throws Exception
  {
    ShadowLog.stream = System.out;
    start();

    String requests = System.getProperty("horque.requests");
    if(requests == null)
      return;

    for(String line : Files.readAllLines(Paths.get(requests)))
    {
      if(line.trim().isEmpty())
        continue;

      JSONArray request = new JSONArray(line);
      Object[] arguments = new Object[request.length() - 1];
      for(int i = 0; i < arguments.length; i++)
      {
        arguments[i] = request.get(i + 1);
        // postMessage takes decimals as Float.
        if(arguments[i] instanceof Double)
          arguments[i] = ((Double)arguments[i]).floatValue();
      }
      post(request.getString(0), arguments);
    }
  }

  /**
   * Creates the activity as Android would on a device with external storage. Asset tasks run at
   * once, so their results are posted to the main looper before this returns.
   */
  static ActivityController<HorqueActivity> start()
  {
    ShadowNativeBindings.told.clear();
    ShadowNativeBindings.stop = false;
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    return Robolectric.buildActivity(HorqueActivity.class).setup();
  }

  /**
   * Posts one engine request, then settles.
   */
  static void post(String message, Object... arguments) throws InterruptedException
  {
    NativeBindings.PostMessage(message, 0, arguments);
    settle();
  }

  /**
   * Lets the main looper run a second of its clock and waits for the threads the Java layer
   * started (HTTP posts, the installs request) to end.
   */
  static void settle() throws InterruptedException
  {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    for(Thread thread : Thread.getAllStackTraces().keySet())
    {
      if(thread.getName().startsWith("Thread-"))
        thread.join(10000);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
