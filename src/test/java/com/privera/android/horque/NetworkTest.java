package com.privera.android.horque;

import static com.privera.android.horque.HorqueLauncher.post;
import static com.privera.android.horque.ShadowNativeBindings.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The requests that go to a server, served on this machine only.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest
{
  private HttpServer server;
  private String base;
  // Filled on the server's thread, read on the test's.
  private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  private volatile int status = 200;
  private volatile String reply = "";
  // How many bytes of the reply are announced but never sent.
  private volatile int missing = 0;

  @Before
  public void setUp()
  {
    HorqueLauncher.start();
  }

  @After
  public void tearDown()
  {
    server.stop(0);
  }

  /**
   * Answers every request with status and reply, and records it as "path type body".
   */
  private void serve(int port) throws Exception
  {
    // Port 0 lets the system choose a free port; base is then read back from the bound address.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(exchange.getRequestBody().readAllBytes()));
      byte[] body = reply.getBytes();
      // The announced length counts the missing bytes, so with missing set the client waits for
      // bytes that never come and sees the connection end early.
      exchange.sendResponseHeaders(status, body.length + missing);
      exchange.getResponseBody().write(body);
      // Drops the connection when bytes are missing.
      exchange.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @Test
  public void installsAreCountedFromAnArrayAnObjectOrNothing() throws Exception
  {
    // This request is given no address, so the server listens on the standard HTTP port.
    serve(80);
    // The last answer is longer than one read.
    for(String answer : new String[] { "{\"incentivizedInstall\":[{},{}]}", "{\"incentivizedInstall\":{}}", "{}", "{\"incentivizedInstall\":[" + "{},".repeat(4999) + "{}]}" })
    {
      reply = answer;
      post("FLURRY_INSTALLS_REQUEST");
    }
    // An array counts its elements (2 and 5000), a single object counts 1, and a missing key
    // counts 0.
    assertEquals(List.of("FLURRY_INSTALLS_RESPONSE [2]", "FLURRY_INSTALLS_RESPONSE [1]", "FLURRY_INSTALLS_RESPONSE [0]", "FLURRY_INSTALLS_RESPONSE [5000]"), told);
    assertTrue(requests.get(0), requests.get(0).startsWith("/rewards/Installs "));
  }

  @Test
  public void imagesAreDownloadedInThreeSizesUntilOneFails() throws Exception
  {
    serve(0);
    reply = "image";
    // <X>x<Y> is replaced by each size in turn, and each file is saved under the public Pictures
    // directory.
    post("DOWNLOAD_IMAGE", base + "/splash_<X>x<Y>.png");
    File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    for(String name : new String[] { "splash_480x320.png", "splash_960x640.png", "splash_1024x768.png" })
      assertTrue(name, new File(pictures, name).isFile());

    status = 404;
    post("DOWNLOAD_IMAGE", base + "/missing_<X>x<Y>.png");
    assertEquals(List.of("DOWNLOAD_IMAGE_FINISHED [true]", "DOWNLOAD_IMAGE_FINISHED [false]"), told);
    // Three images plus the first 404: after a failure, no further sizes are requested.
    assertEquals(4, requests.size());
  }

  @Test
  public void postStreamsTheResponseInChunksThenTheStatus() throws Exception
  {
    serve(0);
    status = 201;
    reply = "x".repeat(10000);
    // The callback id 7 is how each later native call is matched to this post.
    NativeBindings.HTTPPost(base, "scores", "{\"score\":3}".getBytes(), 7);
    HorqueLauncher.settle();

    assertEquals(List.of("/scores application/json {\"score\":3}"), requests);
    StringBuilder received = new StringBuilder();
    for(String call : told.subList(0, told.size() - 1))
      received.append(call, "HTTPPostData [7, ".length(), call.length() - 1);
    // More than one data call before the completion shows the 10000 bytes arrived in several
    // chunks.
    assertTrue(told.size() > 2);
    assertEquals(reply, received.toString());
    assertEquals("HTTPPostComplete [7, false, 201]", told.get(told.size() - 1));
  }

  @Test
  public void engineStopAbortsWithNoCompletion() throws Exception
  {
    serve(0);
    reply = "x".repeat(100000);
    // With stop set, the engine ends the transfer after the first chunk, and no completion is
    // sent.
    ShadowNativeBindings.stop = true;
    NativeBindings.HTTPPost(base, "scores", new byte[0], 7);
    HorqueLauncher.settle();
    assertEquals(1, told.size());
    assertTrue(told.get(0).startsWith("HTTPPostData [7, x"));
  }

  @Test
  public void failuresAreReportedByCause() throws Exception
  {
    serve(0);
    reply = "x";
    missing = 1;
    NativeBindings.HTTPPost(base, "scores", new byte[0], 6);
    HorqueLauncher.settle();
    // After the server stops, the next post to the same base is refused.
    server.stop(0);
    NativeBindings.HTTPPost(base, "scores", new byte[0], 7);
    HorqueLauncher.settle();
    // Names under .invalid never resolve.
    NativeBindings.HTTPPost("http://unknown.invalid", "scores", new byte[0], 8);
    HorqueLauncher.settle();
    // A body cut short gives data and then status 0; the refused and unresolved posts report 703
    // and 700 without any data.
    assertEquals(List.of("HTTPPostData [6, x]", "HTTPPostComplete [6, true, 0]", "HTTPPostComplete [7, true, 703]", "HTTPPostComplete [8, true, 700]"), told);
  }
}
