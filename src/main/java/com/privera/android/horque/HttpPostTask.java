/*
 * Sends a JSON body as an HTTP POST through the shared HorqueActivity.httpClient and streams the
 * response to native code in chunks tagged with callbackId. run maps connection exceptions to
 * failure codes and passes each chunk to NativeBindings.HTTPPostData until the body ends or native
 * code asks to stop. It then calls HTTPPostComplete once, with either the HTTP status or the
 * failure code. When native code stops the transfer, the request is aborted and no completion call
 * is made.
 */
package com.privera.android.horque;

import android.util.Log;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpRetryException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

final class HttpPostTask implements Runnable
{
  private final String baseUrl;
  private final String path;
  private final byte   body[];
  private final int    callbackId;
    
  HttpPostTask(String baseUrl, String path, byte body[], int callbackId) 
  {
    this.baseUrl     = baseUrl;
    this.path        = path;
    this.body        = body;
    this.callbackId  = callbackId;
  }

  @Override
  public void run() 
  {
    boolean failed                = false;
    HttpResponse httpResponse     = null;
    // The URL is baseUrl, a slash, then path: "base" and "scores" give "base/scores".
    HttpPost httpPost             = new HttpPost(baseUrl+"/"+path);
    // Set to 700-703 by exception type, or to the HTTP code carried by HttpRetryException. It
    // stays 0 for any other exception, and when reading the body fails.
    int failureReason             = 0;
        
    // Encode data and perform HTTP Post
    httpPost.setHeader("Content-Type", "application/json");
    httpPost.setEntity(new ByteArrayEntity(body));

    try 
    {
      httpResponse = HorqueActivity.httpClient.execute(httpPost);
    }
    catch(HttpRetryException e)
    {
      Log.e("Horque", e.getMessage());
      failed            = true;
      // This exception carries a response code, which is reported in place of a 700-range code.
      failureReason     = e.responseCode();
    }
    catch(UnknownHostException e)
    {
      Log.e("Horque", e.getMessage());
      failed            = true;
      failureReason     = 700;
    }
    catch(InterruptedIOException e)
    {
      Log.e("Horque", e.getMessage());
      failed            = true;
      // Socket and connect timeouts are InterruptedIOExceptions, so they are reported as 701.
      failureReason     = 701;
    }
    catch(SSLException e)
    {
      Log.e("Horque", e.getMessage());
      failed            = true;
      failureReason     = 702;
    }
    catch(SocketException e)
    {
      Log.e("Horque", e.getMessage());
      failed            = true;
      failureReason     = 703;
    }
    catch (Exception e)
    {
      Log.e("Horque", e.getMessage(), e);
      failed            = true;
    }

    // Read response
    boolean shouldSendNativeMessage = true;
    if(failed == true)
    {
      shouldSendNativeMessage = true;
    }
    else
    {
      boolean bDone     = false;
      int res           = 0;
            
      // Read response
      HttpEntity entity = httpResponse.getEntity();
      if(entity != null)
      {
        // Read into byte array
        try
        {
          // Read into byte array
          InputStream instream  = entity.getContent();
          byte[] b              = new byte[8192];
          while(!bDone)
          {
            res                 = instream.read(b);
            if(res <= 0)
            {
              break;
            }

            // Native side returns false to stop the transfer.
            bDone               = !NativeBindings.HTTPPostData(callbackId, b, res);
          }

          if(bDone == true)
          {
            // Releases the connection without reading the rest of the body; native code chose to
            // stop, so no completion is sent.
            httpPost.abort();
            shouldSendNativeMessage = false;
          }
        }
        catch(Exception e)
        {
          Log.e("Horque", e.getMessage());
          // failureReason is still 0 here, so a read error partway through the body is reported as
          // failed with reason 0.
          failed            = true;
        }
      }
    }

    if(shouldSendNativeMessage == true)
    {
      // failed means only that no response or body could be read; an HTTP 404 is reported as
      // HTTPPostComplete(callbackId, false, 404).
      if(failed == false)
      {
        // On success the HTTP status code is reported.
        NativeBindings.HTTPPostComplete(callbackId, failed, httpResponse.getStatusLine().getStatusCode());
      }
      else
      {
        NativeBindings.HTTPPostComplete(callbackId, failed, failureReason);
      }
    }
  }
}
