/*
 * Drives the COMMERCE_* requests and reads what native code is told. A purchase first answers with
 * a request id through the result call, then sends an event that carries the same id.
 * Commerce.paid decides whether a purchase completes, and activity.commerceAvailable decides
 * whether the store counts as available.
 */
package com.privera.android.horque;

import static com.privera.android.horque.HorqueLauncher.post;
import static com.privera.android.horque.ShadowNativeBindings.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommerceTest
{
  private HorqueActivity activity;

  @Before
  public void setUp()
  {
    activity = HorqueLauncher.start().get();
  }

  @After
  public void tearDown()
  {
    // The flag is static, so it is reset here to keep a paid state from reaching the next test.
    Commerce.paid = false;
  }

  /**
   * The id native code got back before the purchase was tried.
   */
  private String requestId()
  {
    // Strips "result [" and "]" from the first recorded call; "result [abc]" gives "abc".
    return told.get(0).replaceAll("result \\[(.*)\\]", "$1");
  }

  @Test
  public void checkAvailableAnswersTheEngine() throws Exception
  {
    post("COMMERCE_CHECK_AVAILABLE");
    assertEquals(List.of("COMMERCE_CHECK_AVAILABLE_COMPLETED [true]"), told);
  }

  @Test
  public void unpaidPurchaseIsCanceledByTheUser() throws Exception
  {
    post("COMMERCE_PURCHASE", "gold");
    // An unpaid purchase ends with false; the unavailable case below ends with true instead.
    assertEquals(List.of("result [" + requestId() + "]", "COMMERCE_PURCHASE_CANCELED [" + requestId() + ", false]"), told);
  }

  @Test
  public void purchaseWhileTheStoreIsUnavailableFails() throws Exception
  {
    // Overrides the true value that the silent check at start left behind.
    activity.commerceAvailable = false;
    post("COMMERCE_PURCHASE", "gold");
    assertEquals(List.of("result [" + requestId() + "]", "COMMERCE_PURCHASE_CANCELED [" + requestId() + ", true]"), told);
  }

  @Test
  public void paidPurchaseCompletesAndIsReportedToFuse() throws Exception
  {
    Commerce.paid = true;
    post("COMMERCE_PURCHASE", "gold");

    assertEquals(2, told.size());
    String completed = told.get(1);
    assertTrue(completed, completed.startsWith("COMMERCE_PURCHASE_COMPLETED [gold, {"));
    // The completion carries the request id and ends with an empty field before "inapp".
    assertTrue(completed, completed.contains(requestId()) && completed.endsWith(", , inapp]"));
    String report = ShadowLog.getLogsForTag("Fuse").get(0).msg;
    // The Fuse report begins with the state, the request id and the product.
    assertTrue(report, report.startsWith("purchase [PURCHASED, " + requestId() + ", gold, "));
  }
}
