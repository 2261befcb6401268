package com.privera.android.horque;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's native library (libhorque.so, not rebuilt): a Robolectric shadow of
 * NativeBindings' native methods. It records and prints what the engine is told. At decodes
 * nothing.
 */
@Implements(NativeBindings.class)
public class ShadowNativeBindings
{
  /**
   * Each call as "NAME [arguments]", in the order the engine got them.
   */
  static final List<String> told = Collections.synchronizedList(new ArrayList<String>());

  /**
   * Set by a test to have the engine stop the next HTTP transfer.
   */
  static volatile boolean stop = false;

  private static void tell(String name, Object... arguments)
  {
    String call = name + " " + Arrays.deepToString(arguments);
    told.add(call);
    System.out.println("engine <- " + call);
  }

  @Implementation
  protected static void SendNativeMessage(String message, Object... arguments)
  {
    tell(message, arguments);
  }

  @Implementation
  protected static void PostNativeResult(Object result)
  {
    tell("result", result);
  }

  @Implementation
  protected static boolean HTTPPostData(int callbackId, byte data[], int length)
  {
    tell("HTTPPostData", callbackId, new String(data, 0, length));
    return !stop;
  }

  @Implementation
  protected static void HTTPPostComplete(int callbackId, boolean failed, int statusCode)
  {
    tell("HTTPPostComplete", callbackId, failed, statusCode);
  }

  @Implementation
  protected static String At(int id)
  {
    return null;
  }
}
