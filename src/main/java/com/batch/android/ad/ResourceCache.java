package com.batch.android.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.batch.android.core.Config;
import com.batch.android.core.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each resource is stored in its own folder under the cache root, holding the resource files plus
 * "md5" and "date" marker files.
 */
public final class ResourceCache {
  /**
   * Read and decode a bitmap for the given ad
   * 
   * @param p_ctx Android context
   * @param p_resourceName filename of the resource
   * @param p_ad ad from which the image was cached
   * @return Null if any error occurred
   */
  public static Bitmap readCachedBitmap(Context p_ctx, String p_resourceName, Ad p_ad) {
    Bitmap result = null;

    try {
      // Images are looked up under the ad's id folder, not a resource id folder.
      File imgFile = new File(getResourcePath(p_ctx, p_ad.getId()), p_resourceName);

      if (!imgFile.exists()) {
        Logger.warning("Trying to get image at path " + imgFile.getAbsolutePath() + ", but not exist");
        return null;
      }

      // BitmapFactory returns null for an undecodable file, which passes through unchanged.
      result = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
    }
    catch (Exception e) {
      Logger.error("Error while reading cached image : " + p_ad.getId() + "[" + p_resourceName + "]", e);
      result = null;
    }

    return result;
  }

  /*
   * ResourceCache handling
   */

  private static String getCacheRoot(Context p_ctx) {
    // Folder names directly under this root are resource ids; the cleanup below relies on that.
    return p_ctx.getCacheDir() + "/batch_adres";
  }

  public static String getResourcePath(Context p_ctx, final String p_id) {
    return getCacheRoot(p_ctx) + "/" + p_id;
  }

  public static void deleteResource(Context p_ctx, Resource p_res) {
    if (p_res == null) {
      throw new NullPointerException("resource==null");
    }

    try {
      String path = getResourcePath(p_ctx, p_res.getResourceId());
      File file = new File(path);

      if (file.exists()) {
        // Deleting the folder also removes its md5 and date markers, so the resource reads as
        // invalid afterwards.
        deleteRecursively(file);
      }
    }
    catch (Exception e) {
      Logger.error("Error while cleaning resource [" + p_res.getResourceId() + "]", e);
    }
  }

  /**
   * Remove resources not used by the given ads from the cache if their download date
   * is older than the configured expiration, or if the cache holds too many resources.
   * 
   * @param p_ctx Android context
   * @param p_ads ads whose resources must be kept
   */
  public static void deleteUnusedResources(Context p_ctx, List<Ad> p_ads) {
    if (p_ads == null) {
      throw new NullPointerException("ads==null");
    }

    try {
      File resFile = new File(getCacheRoot(p_ctx));

      Calendar c = Calendar.getInstance();
      // A missing or non-numeric property throws, and the catch below then skips the whole
      // cleanup.
      int resExpirationHours = Integer.parseInt(Config.getInstance(p_ctx).getProperty("ads.cache.expiration.hours"));
      // For example, with 48 hours, anything downloaded more than two days before now is outdated.
      c.add(Calendar.HOUR_OF_DAY, -resExpirationHours);

      Date outdatedDeadline = c.getTime();
      if (resFile.exists() && resFile.isDirectory()) {
        // Counted once before deleting, so once the cache exceeds the limit every unused entry is
        // removed, not just enough to get back under it.
        int availableResources = resFile.list().length;
        int maxCacheSize = Integer.parseInt(Config.getInstance(p_ctx).getProperty("ads.cache.maxresources"));

        for (String f : resFile.list()) {
          boolean inUse = false;

          // If any given ad is using it don't delete it
          for (Ad ad : p_ads) {
            // Comparing with the listener's resource id decides which folders are kept.
            if (ad.getListener().getResourceId().equals(f)) {
              inUse = true;
            }
          }

          if (!inUse) {
            // Only the id is used to find the date file, so empty URL and MD5 satisfy the
            // constructor's null checks.
            Date downloadDate = readDownloadDate(p_ctx, new Resource(f, "", ""));

            // Keep it only if it is not expired and the cache is not over its size limit
            if (downloadDate == null || downloadDate.before(outdatedDeadline) || availableResources > maxCacheSize) {
              Logger.debug("Delete not needed resource [" + f + "]");

              deleteRecursively(new File(resFile, f));
            }
            else {
              Logger.debug("Resource [" + f + "] is not needed but not expired, keeping it");
            }
          }
        }
      }
    }
    catch (Exception e) {
      Logger.error("Error while clearing images", e);
    }
  }

  // Delete resource dir
  private static void deleteRecursively(File p_file) {
    if (p_file.isDirectory()) {
      // listFiles can return null on an I/O error, which would throw here and be caught by the
      // caller.
      for (File f : p_file.listFiles()) {
        deleteRecursively(f);
      }
    }

    p_file.delete();
  }

  /**
   * Check that the resource exists and MD5 matches the expected MD5
   * 
   * @param p_ctx Android context
   * @param p_res the resource object to check
   * @return true if the resource exists and matches the expected MD5
   */
  public static boolean isResourceValid(Context p_ctx, Resource p_res) {
    if (p_res == null) {
      throw new NullPointerException("resource==null");
    }

    boolean result = false;

    try {
      String path = getResourcePath(p_ctx, p_res.getResourceId());
      File file = new File(path);

      if (file.exists()) {
        // A missing or unreadable md5 file makes readMd5 return null, so the check fails instead
        // of throwing.
        result = p_res.getMd5().equals(readMd5(p_ctx, p_res));
      }
    }
    catch (Exception e) {
      Logger.error("Error while checking resource existance [" + p_res.getResourceId() + "]", e);
      result = false;
    }

    return result;
  }

  /**
   * Read the first line of md5 file inside the resource cache folder
   * 
   * @return the MD5 of the resource
   */
  public static String readMd5(Context p_ctx, Resource p_res) {
    if (p_res == null) {
      throw new NullPointerException("resource==null");
    }

    String result = null;
    BufferedReader reader = null;

    try {
      File f = new File(getResourcePath(p_ctx, p_res.getResourceId()), "md5");

      reader = new BufferedReader(new FileReader(f));

      // Only the first line is read; writeMd5 writes the hash with no line break.
      result = reader.readLine();
    }
    catch (Exception e) {
      Logger.error("Error while reading MD5 for resource\u00a0[" + p_res.getResourceId() + "]", e);
      result = null;
    }
    finally {
      if (reader != null) {
        try {
          reader.close();
        }
        catch (Exception e) {
        }
      }
    }

    return result;
  }

  /**
   * The resource folder must already exist; FileWriter does not create parent folders and throws
   * otherwise.
   */
  public static void writeMd5(Context p_ctx, Resource p_res) throws IOException {
    if (p_res == null) {
      throw new NullPointerException("resource==null");
    }

    FileWriter writer = null;

    try {
      File f = new File(getResourcePath(p_ctx, p_res.getResourceId()), "md5");
      // Any previous md5 file is overwritten.
      writer = new FileWriter(f);
      writer.write(p_res.getMd5());
    }
    finally {
      if (writer != null) {
        try {
          writer.close();
        }
        catch (Exception e) {
        }
      }
    }
  }

  public static void writeDownloadDate(Context p_ctx, Resource p_res) throws IOException {
    if (p_res == null) {
      throw new NullPointerException("resource==null");
    }

    FileWriter writer = null;

    try {
      File f = new File(getResourcePath(p_ctx, p_res.getResourceId()), "date");
      writer = new FileWriter(f);
      // Stored as milliseconds since the epoch, the form readDownloadDate parses back.
      writer.write(String.valueOf(new Date().getTime()));
    }
    finally {
      if (writer != null) {
        try {
          writer.close();
        }
        catch (Exception e) {
        }
      }
    }
  }

  public static Date readDownloadDate(Context p_ctx, Resource p_res) {
    if (p_res == null) {
      throw new NullPointerException("resource==null");
    }

    Date result = null;
    BufferedReader reader = null;

    try {
      File f = new File(getResourcePath(p_ctx, p_res.getResourceId()), "date");

      reader = new BufferedReader(new FileReader(f));

      // An empty file gives a null line and a non-numeric one fails to parse; both end in the
      // catch and return null.
      result = new Date(Long.valueOf(reader.readLine()));
    }
    catch (Exception e) {
      Logger.error("Error while reading download date for resource\u00a0[" + p_res.getResourceId() + "]", e);
      result = null;
    }
    finally {
      if (reader != null) {
        try {
          reader.close();
        }
        catch (Exception e) {
        }
      }
    }

    return result;
  }

}
