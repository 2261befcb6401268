/*
 * Copies bundled assets named <name>.mp3 into the app's external files directory as <name>.hha on
 * a background thread, skipping any copy that is already newer than the installed APK.
 * onPreExecute reads the APK's modification time before doInBackground checks each name. A failed
 * copy clears a shared success flag, and onPostExecute passes that flag to the activity and then
 * notifies it.
 */
package com.privera.android.horque;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class AssetExtractTask extends AsyncTask
{
  final HorqueActivity activity;

  /**
   * Modification time of the installed APK in milliseconds, set in onPreExecute; while it is 0,
   * only a missing file counts as stale.
   */
  private long apkLastModified = 0;

  /**
   * Starts true and turns false when any copy fails.
   */
  private boolean extractOk = true;

  AssetExtractTask(HorqueActivity activity)
  {
    this.activity = activity;
  }

  @Override
  protected Object doInBackground(Object... p)
  {
    String arg[] = new String[p.length];

    for(int i = 0; i < p.length; i++)
      arg[i] = (String)p[i];

    return extractAssets(arg);
  }

  @Override
  protected void onPostExecute(Object parm)
  {
    onExtractionDone((Void)parm);
  }

  /**
   * Example: APK modified at 2000 ms, copy modified at 1500 ms, so it is stale and copied again; a
   * copy at 2500 ms is kept.
   */
  private boolean isAssetStale(String assetName)
  {
    File assetFile = new File(activity.getExternalFilesDir(null), assetName + ".hha");

    return !assetFile.exists() || assetFile.lastModified() < apkLastModified;
  }

  private boolean copyAsset(String assetName)
  {
    boolean result = false;
    File outFile = new File(activity.getExternalFilesDir(null), assetName + ".hha");

    // Try-with-resources closes both streams before the catch block runs, so the delete acts on a
    // closed file.
    try(InputStream inputStream = activity.getAssets().open(assetName + ".mp3");
        OutputStream outputStream = new FileOutputStream(outFile))
    {
      int bytesRead;
      byte[] readBuffer = new byte[256 * 1024];
      while((bytesRead = inputStream.read(readBuffer)) > 0)
      {
        outputStream.write(readBuffer, 0, bytesRead);
      }

      result = true;
    }
    catch(Exception e)
    {
      // A partial copy would be newer than the APK; without it the next start copies again.
      outFile.delete();
    }

    // False on any failure.
    return result;
  }

  @Override
  protected void onPreExecute()
  {
    String apkFilePath = activity.getApplicationInfo().sourceDir;
    File apkFile = new File(apkFilePath);
    apkLastModified = apkFile.lastModified();
  }

  protected Void extractAssets(String... assetName)
  {
    for(int i = 0; i < assetName.length; i++)
    {
      if(isAssetStale(assetName[i]))
      {
        // A failed copy does not stop the loop; later names are still checked and copied.
        if(!copyAsset(assetName[i]))
          extractOk = false;
      }
    }

    return null;
  }

  protected void onExtractionDone(Void result)
  {
    activity.assetsExtracted = extractOk;
    activity.onAssetsExtracted();
  }
}
