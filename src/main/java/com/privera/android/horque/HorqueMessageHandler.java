/*
 * Queues named requests and runs each one once, choosing a browser, store, ad, analytics, dialog,
 * keyboard or download action by its name. postMessage stores the name and its typed arguments in
 * a Bundle under a fresh integer id, then schedules an empty Message that carries only that id.
 * Either handleMessage or an earlier flushDueMessages call takes the Bundle out of pendingMessages
 * under the handler's lock and passes it to processMessage. Whichever path removes the entry first
 * runs it. Results go back through NativeBindings, as an immediate PostNativeResult or a later
 * SendNativeMessage.
 */
package com.privera.android.horque;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.widget.EditText;

import com.fusepowered.fuseactivities.FuseApiAdBrowser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class HorqueMessageHandler extends Handler
{
  final HorqueActivity activity;

  /**
   * Edit field of the keyboard dialog most recently built by SHOW_KEYBOARD.
   */
  EditText inputField;

  /**
   * Maps each id to its Bundle and is touched only under synchronized(this). Insertion order means
   * flushDueMessages runs due messages in the order they were posted.
   */
  private LinkedHashMap pendingMessages = new LinkedHashMap();
  /**
   * Ids start at Integer.MIN_VALUE, rise by one per post and double as Message.what.
   */
  private int nextId = Integer.MIN_VALUE;

  HorqueMessageHandler(HorqueActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Arguments are stored by position as arg0, arg1 and so on. For example, ("SHOW_KEYBOARD", 0,
   * "", "Name", 12, false) stores arg0="", arg1="Name", arg2=12 and arg3=false. Only String,
   * Integer, Float and Boolean are kept; any other type is logged and its key left absent, so the
   * reader gets the Bundle default.
   */
  public void postMessage(String message, long delayInMs, Object... arguments)
  {
    Bundle data = new Bundle();

    int id;
    data.putLong("postTime", SystemClock.elapsedRealtime());
    data.putString("what", message);
    data.putLong("delay", delayInMs);

    for(int i=0; i < arguments.length; i++)
    {
      if(arguments[i] instanceof String)
        data.putString("arg" + Integer.toString(i), (String)arguments[i]);
      else if(arguments[i] instanceof Integer)
        data.putInt("arg" + Integer.toString(i), (Integer)arguments[i]);
      else if(arguments[i] instanceof Float)
        data.putFloat("arg" + Integer.toString(i), (Float)arguments[i]);
      else if(arguments[i] instanceof Boolean)
        data.putBoolean("arg" + Integer.toString(i), (Boolean)arguments[i]);
      else
        Log.e("Horque", "PostMessage(): Message: " + message + "argument: " + Integer.toString(i) + " type not suppoted.");
    }

    synchronized(this)
    {
      id = nextId++;
      pendingMessages.put(id, data);
    }

    // Only the id travels in the Message; the payload stays in pendingMessages until one consumer
    // removes it.
    sendMessageDelayed(this.obtainMessage(id), delayInMs);
  }

  /**
   * Runs every message whose delay has passed right away, on the caller's thread. The later
   * delivery then finds no entry and does nothing.
   */
  public void flushDueMessages()
  {
    // Process all timed out messages.
    Vector dueMessages = new Vector();

    synchronized(this)
    {
      Iterator i = pendingMessages.values().iterator();
      while(i.hasNext())
      {
        Bundle msg = (Bundle)i.next();

        long currentTime = SystemClock.elapsedRealtime();
        long elapsed = currentTime - msg.getLong("postTime");
        long delay = msg.getLong("delay");
        // Example: posted at 1000 ms with a 500 ms delay and checked at 1600 ms gives elapsed 600
        // and remaining -100, so the message is due.
        long remainingTime = delay - elapsed;

        if(remainingTime <= 0)
        {
          dueMessages.add(msg);
          i.remove();
        }
      }
    }

    for(int i = 0; i < dueMessages.size(); i++)
    {
      processMessage((Bundle)dueMessages.elementAt(i));
    }
  }

  @Override
  public void handleMessage(Message msg)
  {
    Bundle bMsg = null;

    // Retrieve message from map.
    synchronized(this)
    {
      // A missing entry means flushDueMessages already ran this message, so the delivery is
      // dropped.
      if(pendingMessages.containsKey(msg.what))
      {
        bMsg = (Bundle)pendingMessages.get(msg.what);
        pendingMessages.remove(msg.what);
      }
    }

    // If the message is retrieved from the map.
    if(bMsg != null)
    {
      processMessage(bMsg);
    }
  }

  /**
   * Dispatches on the what string; a name that matches no branch does nothing. Each branch reads
   * its arguments by the positions used at post time.
   */
  private void processMessage(Bundle bMsg)
  {
    String what = bMsg.getString("what");

    if(what.equals("LAUNCH_WEBBROWSER"))
    {
      // Launch web browser
      String webLink                        = bMsg.getString("arg0");
      Uri uri                               = Uri.parse(webLink);
      Intent intent                         = new Intent(Intent.ACTION_VIEW, uri);
      activity.startActivity(intent);
    }
    else if(what.equals("LAUNCH_EMAILCLIENT"))
    {
      // Launch email client
      String to                             = bMsg.getString("arg0");
      String subject                        = bMsg.getString("arg1");
      String body                           = bMsg.getString("arg2");
      String sTo[]                          = { to };

      Intent intent                         = new Intent(Intent.ACTION_SEND);
      intent.setType("plain/text");
      intent.putExtra(Intent.EXTRA_EMAIL, sTo);
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
      intent.putExtra(Intent.EXTRA_TEXT, body);

      // Mark that we have left the activity.
      activity.leftActivity = true;

      try
      {
        activity.startActivity(intent);
      }
      catch (Exception e)
      {
        // When the launch throws, native code is told at once that the email client finished
        // unsuccessfully.
        NativeBindings.SendNativeMessage("EMAIL_CLIENT_FINISHED", false);
      }
    }
    else if(what.equals("COMMERCE_COMMIT"))
    {
      // Not implemented.
    }        
    else if(what.equals("COMMERCE_CHECK_AVAILABLE"))
    {
      // Perform asynchronous check if store is available.
      activity.commerce.checkAvailable();
    }        
    else if(what.equals("COMMERCE_PURCHASE"))
    {
      String productId = bMsg.getString("arg0");
      String requestId = NativeBindings.GetUUID();

      // Return the request id to native code before purchasing.
      NativeBindings.PostNativeResult(requestId);
      // || short-circuits: when commerceAvailable is false, purchase is never called. The cancel
      // message carries failed=true, the same as when purchase returns false.
      if((activity.commerceAvailable == false) || (activity.commerce.purchase(productId, requestId) == false))
        NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", requestId, true);
    }
    else if(what.equals("LOG_FLURRY_EVENT"))
    {
      String eventId = bMsg.getString("arg0");
      String tokenisedEventData = bMsg.getString("arg1");
      Map eventData = new HashMap();

      // Perform tokenisation here.
      String[] pairs = tokenisedEventData.split("[;]");

      // Pairs are key|value, separated by ';': "level|3;score|120" gives {level=3, score=120}. A
      // pair with no '|' or with more than one, such as "a|b|c", is logged and skipped; an empty
      // input yields one empty pair and is logged too.
      for(int i=0; i < pairs.length; i++)
      {
        String[] data = pairs[i].split("[|]");
        if(data.length == 2)
          eventData.put(data[0], data[1]);
        else
          Log.e("Horque", "!!! LOG_FLURRY_EVENT: " + eventId + ", " + tokenisedEventData);
      }

      com.flurry.android.f.a(eventId, eventData);
    }
    else if(what.equals("UPDATE_FLURRY_DEMOGRAPHICS"))
    {
        boolean male = bMsg.getBoolean("arg0");
        int age = bMsg.getInt("arg1");
        String userId = bMsg.getString("arg2");

        // true maps to byte 1 and false to byte 0.
        com.flurry.android.f.a((byte)((male == true) ? 1 : 0));
        com.flurry.android.f.a(age);
        com.flurry.android.f.c(userId);
    }
    else if(what.equals("SHOW_FLURRY_APPCIRCLE_WALL"))
    {
      // Flurry AppCircle OfferWall.
      activity.appCircle.a(activity, "OFFER_HOOK");
    }
    else if(what.equals("SHOW_FLURRY_INTERSTITIAL"))
    {
      // The result is kept on the activity because FLURRY_AD_ACCEPTED and FLURRY_AD_REJECTED read
      // it, so they depend on this branch having run first. With no ad, or no cached ad, nothing
      // is sent.
      activity.flurryAd = activity.appCircle.a("RECOMMEND_HOOK");

      if(activity.flurryAd != null)
      {
        String hook = activity.flurryAd.b();
        int status = activity.flurryAd.c();
        com.flurry.android.a cachedAd = activity.flurryAd.d(); // Locally cached ad, if available.

        if(cachedAd != null)
        {
          String adText = cachedAd.a();
          byte[] adImage = cachedAd.b();

          NativeBindings.SendNativeMessage("FLURRY_AD_INFO", hook, status, adText, adImage);
        }
      }
    }
    else if(what.equals("GET_FLURRY_AD_AVAILABLE"))
    {
      boolean available = activity.appCircle.a();
      NativeBindings.PostNativeResult(available);
    }
    else if(what.equals("FLURRY_AD_ACCEPTED"))
    {
      long adSpace = activity.flurryAd.a();
      activity.appCircle.a(activity, adSpace);
    }
    else if(what.equals("FLURRY_AD_REJECTED"))
    {
      long adSpace = activity.flurryAd.a();
      List adSpaceIds = new ArrayList();
      adSpaceIds.add(adSpace);
      activity.appCircle.a(adSpaceIds);
    }
    else if(what.equals("FLURRY_INSTALLS_REQUEST"))
    {
      activity.requestFlurryInstalls();
    }
    else if(what.equals("LOG_FUSE_EVENT"))
    {
      com.fusepowered.a.b.a(bMsg.getString("arg0"));
    }
    else if(what.equals("DISPLAY_FUSE_NOTIFICATIONS"))
    {
      com.fusepowered.a.b.a(new AlertDialog.Builder(activity));
    }
    else if(what.equals("DISPLAY_FUSE_AD"))
    {
      com.fusepowered.a.b.a(new FuseApiAdBrowser(), new com.fusepowered.b.k());
      // Completion is signalled by a follow-up message 500 ms later through this same queue, which
      // then notifies native code.
      postMessage("FUSE_AD_FINISHED", 500);
    }
    else if(what.equals("FUSE_AD_FINISHED"))
    {
      NativeBindings.SendNativeMessage("FUSE_AD_FINISHED");
    }
    else if(what.equals("GET_FUSE_VALUE"))
    {
      String value = com.fusepowered.a.b.b(bMsg.getString("arg0"));

      // A null lookup is reported as "Invalid", so native code always receives a string.
      if(value == null)
        value = "Invalid";

      NativeBindings.PostNativeResult(value);
    }
    else if(what.equals("SHOW_TAPJOY_OFFERWALL"))
    {
      String curr = bMsg.getString("arg0");
      // An empty currency string skips the first call; the offer wall is shown either way.
      if(curr.length() > 0)
        com.tapjoy.g.a().a(curr);

      com.tapjoy.g.a().b();
      postMessage("SHOW_TAPJOY_OFFERWALL_FINISHED", 500);
    }
    else if(what.equals("CHECK_FOR_TAPJOY_CURRENCY"))
    {
      com.tapjoy.g.a().a(activity);
    }
    else if(what.equals("SHOW_TAPJOY_ACTION_COMPLETE"))
    {
      String action = bMsg.getString("arg0");
      com.tapjoy.g.a().b(action);
    }
    else if(what.equals("SHOW_TAPJOY_OFFERWALL_FINISHED"))
    {
      NativeBindings.SendNativeMessage("SHOW_TAPJOY_OFFERWALL_FINISHED");
    }
    else if(what.equals("SPEND_TAPJOY_POINTS"))
    {
      int amount = bMsg.getInt("arg0");
      com.tapjoy.g.a().a(amount, activity);
    }
    else if(what.equals("GET_ADCOLONY_AVAILABLE"))
    {
      // NOT IMPLEMENTED.
      boolean available = false;
      NativeBindings.PostNativeResult(available);
    }
    else if(what.equals("GET_ADCOLONY_AMOUNT"))
    {
      // NOT IMPLEMENTED.
      int amount = 0;
      NativeBindings.PostNativeResult(amount);
    }
    else if(what.equals("SHOW_ADCOLONY"))
    {
      // NOT IMPLEMENTED.
    }
    else if(what.equals("SHOW_MESSAGEBOX"))
    {
      AlertDialog.Builder msgDialog = new AlertDialog.Builder(activity);
      msgDialog.setTitle(bMsg.getString("arg0"));
      msgDialog.setMessage(bMsg.getString("arg1"));

      // Not cancelable, so only Break (posts 0) or Skip (posts 1) closes the dialog. Each of those
      // listeners dismisses it and decrements openDialogCount, balancing the increment below.
      msgDialog.setCancelable(false);

      msgDialog.setPositiveButton("Break", new BreakClickListener(this));
      msgDialog.setNegativeButton("Skip", new SkipClickListener(this));

      AlertDialog alertDialog = msgDialog.create();
      alertDialog.setOwnerActivity(activity);

      alertDialog.show();

      activity.openDialogCount++;
    }        
    else if(what.equals("DOWNLOAD_IMAGE"))
    {
      String urlHigh = bMsg.getString("arg0");

      // <X> and <Y> become three sizes in order: img_<X>x<Y>.png yields img_480x320.png,
      // img_960x640.png and img_1024x768.png. A template without placeholders gives three
      // identical URLs saved to the same file.
      String url[] = new String[3];
      url[0] = urlHigh;
      url[1] = urlHigh;
      url[2] = urlHigh;
      url[0] = url[0].replace("<X>", "480");
      url[0] = url[0].replace("<Y>", "320");
      url[1] = url[1].replace("<X>", "960");
      url[1] = url[1].replace("<Y>", "640");
      url[2] = url[2].replace("<X>", "1024");
      url[2] = url[2].replace("<Y>", "768");

      DownloadImagesTask imageTask = new DownloadImagesTask(activity);
      imageTask.execute(url);
    }
    else if(what.equals("SHOW_LOADING_PROGRESS"))
    {
      activity.showLoadingProgress();
    }
    else if(what.equals("HIDE_LOADING_PROGRESS"))
    {
      activity.hideLoadingProgress();
    }
    else if(what.equals("SHOW_KEYBOARD"))
    {
      String previousInput = bMsg.getString("arg0"); // may be empty.
      String hint          = bMsg.getString("arg1");
      int maxLength        = bMsg.getInt("arg2");
      boolean numbersOnly  = bMsg.getBoolean("arg3");

      AlertDialog.Builder alert = new AlertDialog.Builder(activity);

      // Reject special characters and line breaks.
      InputFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
      ContentInputFilter contentFilter = new ContentInputFilter(this);
      // Filters run in array order, each on the previous one's output: first the length cap, then
      // the character check.
      InputFilter[] filters = new InputFilter[] { lengthFilter, contentFilter };

      inputField = new ImeEditText(this, activity);
      inputField.setFilters(filters);

      if(numbersOnly == true)
        inputField.setKeyListener(new DigitsKeyListener(false, false));

      inputField.setHint(hint);
      inputField.setText(previousInput);
      inputField.setSelection(inputField.getText().length());

      alert.setView(inputField);

      alert.setPositiveButton("Ok", new KeyboardSubmitListener(this));
      alert.setNegativeButton("Cancel", new KeyboardCancelListener(this));

      activity.keyboardDialog = alert.create();
      activity.keyboardDialog.setOwnerActivity(activity);
      activity.keyboardDialog.setCanceledOnTouchOutside(false);

      activity.keyboardDialog.show();

      activity.openDialogCount++;
    }
    else if(what.equals("DISABLE_IDLE_TIMER"))
    {
      boolean disable     = bMsg.getBoolean("arg0");
      // true keeps the screen on while mainView is shown; false restores normal sleep.
      activity.mainView.setKeepScreenOn(disable);
    }
    else if(what.equals("FINISH"))
    {
      activity.finish();
    }
    else if(what.equals("SHOW_CHARTBOOST_AD"))
    {
      String location = bMsg.getString("arg0");

      ChartboostAds.show(location);
    }
  }
}
