/*
 * Asks the rewards installs endpoint how many incentivized installs it has recorded for this
 * device and sends the count to native code as FLURRY_INSTALLS_RESPONSE. run builds a URL-encoded
 * query from two values returned by NativeBindings.At, the device's ANDROID_ID and a fixed prefix.
 * It then issues a GET, parses the JSON body and shuts the client down. Each stage logs its
 * exceptions and carries on. As a result, a failed encode still sends a request with an empty
 * query, while a failed request or parse sends no message.
 */
package com.privera.android.horque;

import android.provider.Settings;
import android.util.Log;

import java.io.InputStream;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

class FlurryInstallsRequest implements Runnable
{
  final HorqueActivity activity;

  FlurryInstallsRequest(HorqueActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    String json_response = new String();

    try
    {
      BasicNameValuePair[] postData = new BasicNameValuePair[] {
        new BasicNameValuePair("apiAccessCode", NativeBindings.At(0x763C)),
        new BasicNameValuePair("apiKey", NativeBindings.At(0xDC5D)),
        new BasicNameValuePair("UDID", Settings.System.getString(activity.getApplicationContext().getContentResolver(), Settings.System.ANDROID_ID)),
        new BasicNameValuePair("phoneIdPrefix", "AND")
      };

      UrlEncodedFormEntity entity = new UrlEncodedFormEntity(Arrays.asList(postData));
      entity.setContentEncoding("UTF-8");

      // The form entity serves only as an encoder: its content is the query text, in the form
      // apiAccessCode=...&apiKey=...&UDID=...&phoneIdPrefix=AND.
      InputStream is = entity.getContent();

      try
      {
        // The \A delimiter makes next() return the whole stream as one token; an empty stream
        // throws NoSuchElementException.
        json_response = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
      }
      catch(NoSuchElementException e)
      {
        // Inputstream is empty.
        json_response = "";
      }
    }
    catch(Exception e)
    {
      Log.e("Horque", "FLURRY_INSTALLS_REQUEST: " + e.getMessage());
    }

    HttpClient httpclient = new DefaultHttpClient();
    HttpGet httpget = new HttpGet( "http://api.flurry.com/rewards/Installs?" + json_response );
    httpget.setHeader("Accept", "application/json");
    httpget.setHeader("Content-Type", "application/x-www-form-urlencoded");
    HttpResponse response = null;

    try
    {
      response = httpclient.execute(httpget);
    }
    catch(Exception e)
    {
      Log.e("Horque", "FLURRY_INSTALLS_REQUEST: " + e.getMessage());
    }

    // Read response.
    if(response != null)
    {
      HttpEntity entity = response.getEntity();

      if(entity != null)
      {
        try
        {
          // Reads the whole body and closes the stream.
          json_response = EntityUtils.toString(entity, "UTF-8");
          JSONObject jObj = new JSONObject(json_response);

          // incentivizedInstall may be an array, a single object or absent: an array of three
          // gives 3, a lone object gives 1, and absence gives 0.
          JSONArray jArr = jObj.optJSONArray("incentivizedInstall");
          int successes;
          if(jArr == null)
          {
            JSONObject jSubObj = jObj.optJSONObject("incentivizedInstall");

            if(jSubObj != null)
              successes = 1;
            else
              successes = 0;
          }
          else
          {
            successes = jArr.length();
          }

          NativeBindings.SendNativeMessage("FLURRY_INSTALLS_RESPONSE", successes);
        }
        catch(Exception e)
        {
          Log.e("Horque", "FLURRY_INSTALLS_REQUEST: " + e.getMessage());
        }
      }
    }

    // Runs on every path, including a failed request, and releases the client's connections.
    httpclient.getConnectionManager().shutdown();
  }
}
