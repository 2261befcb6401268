package com.privera.android.horque;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * The start of the game. It creates what the engine's requests use (the message handler, the
 * shared HTTP client, the store and the ad services), copies the game's data out of the APK and
 * then shows the view the engine draws on.
 */
public class HorqueActivity extends Activity
{
  /**
   * Shared by every HttpPostTask, so its connection manager must be thread safe.
   */
  static HttpClient httpClient;

  View mainView;
  AlertDialog keyboardDialog;
  Commerce commerce;
  com.flurry.android.b appCircle;
  com.flurry.android.c flurryAd;
  int openDialogCount = 0;
  boolean assetsExtracted = false;
  boolean leftActivity = false;
  boolean silentCommerceCheck = false;
  boolean commerceAvailable = false;

  private ProgressDialog loadingProgress;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    NativeBindings.messageHandler = new HorqueMessageHandler(this);

    HttpParams params = new BasicHttpParams();
    ConnManagerParams.setMaxConnectionsPerRoute(params, new MaxConnectionsPerRoute(this));
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);

    commerce = new Commerce(new CommerceObserver(this));
    appCircle = new com.flurry.android.b();
    // The engine renders into this view.
    mainView = new SurfaceView(this);

    // The game's data is copied to external storage, so without it the game cannot run.
    if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage("This game needs external storage. Please insert or mount it and start again.");
      builder.setCancelable(false);
      builder.setPositiveButton("Ok", new FinishOnClickListener(this));
      builder.create().show();
      openDialogCount++;
      return;
    }

    showLoadingProgress();

    List assetNames = new ArrayList();
    try
    {
      for(String fileName : getAssets().list(""))
      {
        if(fileName.endsWith(".mp3"))
          assetNames.add(fileName.substring(0, fileName.length() - ".mp3".length()));
      }
    }
    catch(IOException e)
    {
      Log.e("Horque", "Listing assets: " + e.getMessage());
    }
    new AssetExtractTask(this).execute(assetNames.toArray());

    // The answer only sets commerceAvailable; native code is not told.
    silentCommerceCheck = true;
    commerce.checkAvailable();
  }

  void onAssetsExtracted()
  {
    hideLoadingProgress();
    setContentView(mainView);
  }

  void onCommerceReady()
  {
    Log.i("Horque", "Store ready.");
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // Back from the email client that LAUNCH_EMAILCLIENT started.
    if(leftActivity)
    {
      leftActivity = false;
      NativeBindings.SendNativeMessage("EMAIL_CLIENT_FINISHED", true);
    }
  }

  void requestFlurryInstalls()
  {
    new Thread(new FlurryInstallsRequest(this)).start();
  }

  void showLoadingProgress()
  {
    if(loadingProgress == null)
    {
      loadingProgress = new ProgressDialog(this);
      loadingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      loadingProgress.setCancelable(false);
    }
    loadingProgress.show();
  }

  void hideLoadingProgress()
  {
    if(loadingProgress != null && loadingProgress.isShowing())
      loadingProgress.dismiss();
  }
}
