/*
 * Downloads a list of URLs one after another into the public Pictures directory on a background
 * thread and registers each saved file with the media scanner. The first failure stops the loop
 * and clears downloadOk. onPostExecute then sends DOWNLOAD_IMAGE_FINISHED with that flag, whether
 * or not every file arrived.
 */
package com.privera.android.horque;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

class DownloadImagesTask extends AsyncTask
{
  final HorqueActivity activity;

  /**
   * Starts true, so an empty URL list reports success.
   */
  private boolean downloadOk = true;

  DownloadImagesTask(HorqueActivity activity)
  {
    this.activity = activity;
  }

  @Override
  protected Object doInBackground(Object[] p)
  {
    String arg[] = new String[p.length];
    for(int i = 0; i < p.length; i++)
      arg[i] = (String)p[i];

    return downloadImages(arg);
  }

  @Override
  protected void onPostExecute(Object parm)
  {
    onDownloadFinished((Void)parm);
  }

  protected Void downloadImages(String... url)
  {
    for(int i = 0; i < url.length; i++)
    {
      try
      {
        InputStream inputStream = new URL(url[i]).openStream();

        File destinationDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // The return value is ignored; if the directory can't be made, opening the output stream
        // throws and ends the loop.
        destinationDir.mkdirs();
        // The file name is the text after the last '/': .../img_480.png gives img_480.png, and a
        // URL without '/' uses the whole string. An existing file with that name is overwritten.
        File outFile = new File(destinationDir, url[i].substring(url[i].lastIndexOf('/') + 1));
        // Both streams are closed on failure too.
        try(inputStream; OutputStream outputStream = new FileOutputStream(outFile))
        {
          int bytesRead;
          byte[] readBuffer = new byte[256 * 1024];
          while((bytesRead = inputStream.read(readBuffer)) > 0)
          {
            outputStream.write(readBuffer, 0, bytesRead);
          }
        }

        // Ensure image appears in gallery.
        MediaScannerConnection.scanFile(activity, new String[] { outFile.toString() }, null,null);
      }
      catch(Exception e)
      {
        // Failed to download. Won't try any more but will still signal callback.
        downloadOk = false;
        break;
      }
    }

    return null;
  }

  protected void onDownloadFinished(Void result)
  {
    NativeBindings.SendNativeMessage("DOWNLOAD_IMAGE_FINISHED", downloadOk);
  }
}
