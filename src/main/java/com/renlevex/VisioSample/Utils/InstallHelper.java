/*
 * Installs a map bundle shipped in the app's assets into an EmbeddedMaps folder, preferably under
 * the app's external files directory, then reports the outcome to a MapInstallListener.
 * startInstall takes a preference file name from the intent, reads the bundle's asset path from
 * DataManifest.xml, deletes any earlier install and passes the bundle to an unzip or copy helper
 * based on its suffix. success finds vg_config.xml or vg_config.vge under the install folder,
 * saves its path in shared preferences and reports RESULT_OK, while fail reports RESULT_CANCELED.
 * success reads mPreferencesFile and mExternalStoragePath, which only startInstall sets, so
 * startInstall must run first.
 */
package com.renlevex.VisioSample.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.helper.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class InstallHelper
{
  private final static Logger logger = Logger.getLogger(InstallHelper.class);

  /**
   * Folder name appended to the chosen base directory to form the install root.
   */
  protected static String mscEmbeddedMapsFolder = "EmbeddedMaps";
  protected              String mExternalStoragePath;
  /**
   * Stays null until startInstall copies the preferenceID extra into it; success uses it as the
   * shared preferences file name.
   */
  protected              String mPreferencesFile = null;
  private                Context context;
  /**
   * May be null, in which case results are silently dropped by setResult.
   */
  private MapInstallListener listener;

  public InstallHelper(Context context, MapInstallListener listener)
  {
    this.context = context;
    this.listener = listener;
  }

  /**
   * Expects the intent to carry extras, since getExtras is dereferenced without a check.
   */
  public void startInstall(Intent input)
  {
    Bundle inputExtras = input.getExtras();
    mPreferencesFile = inputExtras.getString("preferenceID");

    if (isExternalStorageWritable())
    {
      String lMapBundleAssetPath;

      // Only one map or planet bundle is expected in the assets
      lMapBundleAssetPath = getMapBundlePathInAssetsDirectory();

      String        state            = Environment.getExternalStorageState();
      // We can read and write the media
      if (Environment.MEDIA_MOUNTED.equals(state))
      {
        File extFilesDir = context.getExternalFilesDir(null);
        // getExternalFilesDir can return null when shared storage is unavailable, so the internal
        // files directory is used instead, e.g. base /data/x/files gives
        // /data/x/files/EmbeddedMaps.
        if (extFilesDir == null)
        {
          mExternalStoragePath = ((context.getFilesDir().getAbsolutePath() + "/") + mscEmbeddedMapsFolder);
        }
        else
        {
          mExternalStoragePath = ((extFilesDir.getAbsolutePath() + "/") + mscEmbeddedMapsFolder);
        }
      }
      else{ mExternalStoragePath = ((context.getFilesDir().getAbsolutePath() + "/") + mscEmbeddedMapsFolder); }

      File lExternalEmbeddedMapStoragePath = new File(mExternalStoragePath);
      // Remove any previously installed map before installing again
      if (lExternalEmbeddedMapStoragePath.exists())
      {
        deleteRecursive(lExternalEmbeddedMapStoragePath);
      }
      // The deletion above runs even when no bundle path was found, so a failed manifest lookup
      // still leaves no previous map installed.
      if (lMapBundleAssetPath != null)
      {
        // A bundle such as maps/city.zip is unpacked straight into the install folder; any other
        // file is copied to install folder + "/" + its asset path.
        if (lMapBundleAssetPath.endsWith(".zip"))
        {
          startUnzipMapBundle(lMapBundleAssetPath, mExternalStoragePath);
        }
        else
        {
          startCopyMapBundle(lMapBundleAssetPath, mExternalStoragePath);
        }
      }
      else
      {
        fail();
      }
    }
    else
    {
      // When storage is not writable the listener is not told anything until the user dismisses
      // the dialog with OK.
      Analytics.getInstance(context).error();
      AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
      alertbox.setTitle(R.string.pritalia_app_name);
      alertbox.setIcon(android.R.drawable.ic_dialog_alert);
      alertbox.setMessage(R.string.map_externalStorageError);
      alertbox.setNeutralButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface pDialogInterface, int pWhich)
        {
          fail();
        }
      });
      Dialog lDialog = alertbox.create();
      lDialog.show();
    }
  }

  private void setResult(int resultCode)
  {
    setResult(resultCode, null);
  }

  /**
   * Every result from this class goes through here with null data.
   */
  private void setResult(int resultCode, Intent data)
  {
    if (listener != null)
    {
      listener.installFinished(resultCode, data);
    }
  }

  // Checks if external storage is available to at least read
  public boolean isExternalStorageAvailable()
  {
    // True for both mounted and read-only mounted states, unlike isExternalStorageWritable, which
    // accepts only mounted.
    boolean lIsExternalStorageAvailable = false;
    String  state                       = Environment.getExternalStorageState();

    // We can at least read the media
    if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
    {
      lIsExternalStorageAvailable = true;
    }
    return lIsExternalStorageAvailable;
  }

  // Checks if external storage is available for read and write
  public boolean isExternalStorageWritable()
  {
    boolean lIsExternalStorageWritable = false;
    String  state                      = Environment.getExternalStorageState();

    // We can read and write the media
    if (Environment.MEDIA_MOUNTED.equals(state))
    {
      lIsExternalStorageWritable = true;
    }
    return lIsExternalStorageWritable;
  }

  public String getMapBundlePathInAssetsDirectory()
  {
    String lMapBundlePathInAssetsDirectory = null;
    InputStream lStream = null;
    try
    {
      lStream = context.getAssets().open("DataManifest.xml");
    }
    catch (IOException e)
    {
      logger.e("Error: \"DataManifest.xml\" is missing from the \"assets\" directory");
      return lMapBundlePathInAssetsDirectory;
    }

    // ====== Parse "DataManifest.xml" with DOM
    DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
    Document               lDom     = null;
    try
    {
      lDom = lFactory.newDocumentBuilder().parse(lStream);
    }
    catch (Exception e)
    {
      logger.e(e.getMessage());
    }
    // Parse exceptions are only logged above, so a null document ends the lookup here.
    if (lDom == null)
    {
      return lMapBundlePathInAssetsDirectory;
    }
    Element lRoot          = lDom.getDocumentElement();
    String  lRootNodeName  = lRoot.getNodeName();
    // Get the map bundle (could be a map or a planet) inside the "source" attribute
    if (lRootNodeName.contentEquals("archive") || lRootNodeName.contentEquals("archives"))
    {
      String lMapBundleSource = lRoot.getAttribute("source");
      URI lArchiveUri = null;
      try
      {
        lArchiveUri = new URI(lMapBundleSource);
      }
      catch (URISyntaxException e)
      {
        logger.e("Error: The source attribute within the \"DataManifest.xml\" contains an invalid path");
        return lMapBundlePathInAssetsDirectory;
      }
      // Check if the "asset" protocol exists
      if ("asset".equals(lArchiveUri.getScheme()))
      {
        // Remove the first "/" from the path
        lMapBundlePathInAssetsDirectory = lArchiveUri.getPath().replaceAll("^/", "");
      }
      else
      {
        logger.e("Error: The \"asset\" protocol doesn't cardExist within the \"DataManifest.xml\" file");
        return lMapBundlePathInAssetsDirectory;
      }
    }
    return lMapBundlePathInAssetsDirectory;
  }

  private void startCopyMapBundle(String pMapBundleAssetPath, String pExternalStoragePath)
  {
    // The copy helper receives the full destination file path, while the unzip helper below
    // receives only the destination folder.
    CopyAssetThread lMapBundleExtract = new CopyAssetThread(this, pExternalStoragePath + "/" + pMapBundleAssetPath, context);
    lMapBundleExtract.execute(pMapBundleAssetPath);
  }

  private void startUnzipMapBundle(String pMapBundleAssetPath, String pExternalStoragePath)
  {
    UnzipAssetThread lMapBundleExtract = new UnzipAssetThread(this, pExternalStoragePath, context);
    lMapBundleExtract.execute(pMapBundleAssetPath);
  }

  /**
   * Returns an empty string, never null, when neither file is found; a vg_config.xml match
   * anywhere in the tree is preferred over any vg_config.vge match.
   */
  public String getLocalConfigPathForMap(String pFromPath)
  {
    String lLocalMapPath = "";
    File lDataElementFile = new File(pFromPath);
    File lConfigFile = findFile(lDataElementFile, "vg_config.xml");
    if ((lConfigFile != null) && lConfigFile.exists())
    {
      lLocalMapPath = lConfigFile.getAbsolutePath();
    }
    else
    {
      lConfigFile = findFile(lDataElementFile, "vg_config.vge");
      if ((lConfigFile != null) && lConfigFile.exists())
      {
        lLocalMapPath = lConfigFile.getAbsolutePath();
      }
    }
    return lLocalMapPath;
  }

  private File findFile(File pFile, String pToFind)
  {
    // Matching uses contains, so names like old_vg_config.xml also match; the first hit in
    // listFiles order wins, and that order is not guaranteed.
    if (pFile.isFile() && pFile.getName().contains(pToFind))
    {
      return pFile;
    }
    else
    {
      // listFiles is called again inside the loop; if that call yields null, the catch ends the
      // scan of this directory and the method returns null.
      if (pFile.isDirectory() && (pFile.listFiles() != null))
      {
        try
        {
          for (File child: pFile.listFiles())
          {
            File result = findFile(child, pToFind);
            if (result != null)
            {
              return result;
            }
          }
        }
        catch(NullPointerException e)
        {
          // ignore, moving to next file.
        }
      }
    }
    return null;
  }

  /**
   * Children are removed before their parent because File.delete only removes empty directories;
   * failures from delete are ignored.
   */
  void deleteRecursive(File fileOrDirectory)
  {
    if (fileOrDirectory.isDirectory() && (fileOrDirectory.listFiles() != null))
    {
      try
      {
        for (File child: fileOrDirectory.listFiles())
        {
          deleteRecursive(child);
        }
      }
      catch (NullPointerException e)
      {
        // ignore, go to next file
      }
    }
    fileOrDirectory.delete();
  }

  public void fail()
  {
    setResult(Activity.RESULT_CANCELED);
  }

  /**
   * With the install folder /data/x/files/EmbeddedMaps, a config at
   * EmbeddedMaps/maps/city/vg_config.xml has its absolute path stored under vg_config_xml, or an
   * empty string if none exists. Mode 0 is MODE_PRIVATE, and commit writes synchronously before
   * the listener is notified.
   */
  public void success()
  {
    // The configuration XML file is inside preference and used to build the map
    String lConfigXmlPath = getLocalConfigPathForMap(mExternalStoragePath);
    SharedPreferences lPrefs = context.getSharedPreferences(mPreferencesFile, 0);
    lPrefs.edit().putString("vg_config_xml", lConfigXmlPath).commit();
    // Return something informing the successful map install
    setResult(Activity.RESULT_OK);
  }

  /**
   * Receives Activity.RESULT_OK or Activity.RESULT_CANCELED; data is always null from this class.
   */
  public interface MapInstallListener
  {
    void installFinished(int resultCode, Intent data);
  }

}
