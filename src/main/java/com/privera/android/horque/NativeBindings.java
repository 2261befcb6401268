package com.privera.android.horque;

import java.util.UUID;

/**
 * The boundary to the engine's native library. The native methods go into the engine; the plain
 * static methods are called by the engine to ask the Java layer for platform work.
 */
class NativeBindings
{
  /**
   * Set by HorqueActivity.onCreate, so the engine's requests reach the activity.
   */
  static HorqueMessageHandler messageHandler;

  static
  {
    System.loadLibrary("horque");
  }

  static native void SendNativeMessage(String message, Object... arguments);

  static native void PostNativeResult(Object result);

  /**
   * Returns false when the engine wants the transfer stopped.
   */
  static native boolean HTTPPostData(int callbackId, byte data[], int length);

  static native void HTTPPostComplete(int callbackId, boolean failed, int statusCode);

  /**
   * The engine's table of hidden strings.
   */
  static native String At(int id);

  static String GetUUID()
  {
    return UUID.randomUUID().toString();
  }

  static void PostMessage(String message, long delayInMs, Object... arguments)
  {
    messageHandler.postMessage(message, delayInMs, arguments);
  }

  static void FlushMessages()
  {
    messageHandler.flushDueMessages();
  }

  /**
   * The post blocks while it waits for the server, so it runs on its own thread.
   */
  static void HTTPPost(String baseUrl, String path, byte body[], int callbackId)
  {
    new Thread(new HttpPostTask(baseUrl, path, body, callbackId)).start();
  }
}
