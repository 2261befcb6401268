/*
 * Posts each ad network request through HorqueLauncher.post and checks two outputs: the lines
 * logged under each network's tag and the calls recorded in ShadowNativeBindings.told. setUp
 * starts a new activity and then empties the log, so each list holds only what the request itself
 * produced. The Fuse ad timing case drives the main looper clock by hand, because post lets a full
 * second pass before returning.
 */
package com.privera.android.horque;

import static com.privera.android.horque.HorqueLauncher.post;
import static com.privera.android.horque.ShadowNativeBindings.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The Flurry, Fuse, Tapjoy and Chartboost requests, read from what their stand-ins logged.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
  @Before
  public void setUp()
  {
    HorqueLauncher.start();
    // Cleared after start, so lines logged while the activity was created never reach the
    // comparisons.
    ShadowLog.clear();
  }

  /**
   * Keeps only the message text, in the order logged, so assertEquals checks both content and
   * sequence.
   */
  private static List<String> logs(String tag)
  {
    List<String> messages = new ArrayList<String>();
    for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
      messages.add(item.msg);
    return messages;
  }

  @Test
  public void flurryEventDropsMalformedPairs() throws Exception
  {
    post("LOG_FLURRY_EVENT", "level_done", "level|3;bonus;mode|hard");
    // Pairs are split on ';' and each key from its value on '|'; "bonus" has no '|' and is left
    // out of the map.
    assertEquals(List.of("event level_done {mode=hard, level=3}"), logs("Flurry"));
    // The request itself is echoed under the Horque tag with its name and arguments after "!!! ".
    assertEquals(List.of("!!! LOG_FLURRY_EVENT: level_done, level|3;bonus;mode|hard"), logs("Horque"));
  }

  @Test
  public void flurryDemographics() throws Exception
  {
    post("UPDATE_FLURRY_DEMOGRAPHICS", true, 30, "player");
    // The true flag is logged as gender 1; the age and user name pass through unchanged.
    assertEquals(List.of("gender 1", "age 30", "user player"), logs("Flurry"));
  }

  @Test
  public void flurryOfferWall() throws Exception
  {
    post("SHOW_FLURRY_APPCIRCLE_WALL");
    assertEquals(List.of("offer wall OFFER_HOOK"), logs("Flurry"));
  }

  @Test
  public void flurryInterstitialIsAcceptedOrRejected() throws Exception
  {
    post("SHOW_FLURRY_INTERSTITIAL");
    // Showing the interstitial reports the offer to native code as the hook, 0, the title and a
    // list.
    assertEquals(List.of("FLURRY_AD_INFO [RECOMMEND_HOOK, 0, Offer 1, [1, 2, 3]]"), told);

    post("FLURRY_AD_ACCEPTED");
    post("FLURRY_AD_REJECTED");
    // Accepting and rejecting both refer to offer 1, the one reported when the interstitial was
    // shown.
    assertEquals(List.of("offer 1 for RECOMMEND_HOOK", "accepted 1", "rejected [1]"), logs("Flurry"));
  }

  @Test
  public void flurryAdAvailable() throws Exception
  {
    post("GET_FLURRY_AD_AVAILABLE");
    assertEquals(List.of("result [true]"), told);
  }

  @Test
  public void fuseEventAndNotifications() throws Exception
  {
    post("LOG_FUSE_EVENT", "level_done");
    post("DISPLAY_FUSE_NOTIFICATIONS");
    assertEquals(List.of("event level_done", "notifications"), logs("Fuse"));
  }

  @Test
  public void fuseAdFinishesHalfASecondLater() throws Exception
  {
    // Calls PostMessage directly, because post would idle a whole second and let the 500 ms
    // follow-up run before the first check.
    NativeBindings.PostMessage("DISPLAY_FUSE_AD", 0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
    assertEquals(List.of("ad"), logs("Fuse"));
    assertTrue(told.isEmpty());

    // One more millisecond reaches 500 ms, and only then is FUSE_AD_FINISHED sent.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    assertEquals(List.of("FUSE_AD_FINISHED []"), told);
  }

  @Test
  public void fuseValueOrInvalid() throws Exception
  {
    com.fusepowered.a.b.values.put("coins", "5");
    post("GET_FUSE_VALUE", "coins");
    com.fusepowered.a.b.values.clear();
    post("GET_FUSE_VALUE", "coins");
    // A key that is present answers its value; once the map is cleared, the same key answers
    // "Invalid".
    assertEquals(List.of("result [5]", "result [Invalid]"), told);
  }

  @Test
  public void tapjoyOfferWallSetsCurrencyUnlessEmpty() throws Exception
  {
    post("SHOW_TAPJOY_OFFERWALL", "gold");
    post("SHOW_TAPJOY_OFFERWALL", "");
    // An empty currency name skips the currency step, but the offers are still shown, and each
    // call reports FINISHED.
    assertEquals(List.of("currency gold", "offers", "offers"), logs("Tapjoy"));
    assertEquals(List.of("SHOW_TAPJOY_OFFERWALL_FINISHED []", "SHOW_TAPJOY_OFFERWALL_FINISHED []"), told);
  }

  @Test
  public void tapjoyCurrencyActionAndPoints() throws Exception
  {
    post("CHECK_FOR_TAPJOY_CURRENCY");
    post("SHOW_TAPJOY_ACTION_COMPLETE", "tutorial");
    post("SPEND_TAPJOY_POINTS", 5);
    assertEquals(List.of("check currency", "action complete tutorial", "spend 5"), logs("Tapjoy"));
  }

  @Test
  public void chartboostAd() throws Exception
  {
    post("SHOW_CHARTBOOST_AD", "menu");
    // The location argument reaches the interstitial call unchanged.
    assertEquals(List.of("interstitial menu"), logs("Chartboost"));
  }
}
