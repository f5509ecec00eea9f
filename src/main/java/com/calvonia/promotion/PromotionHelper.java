/*
 * Opens an app store listing through the package manager, decodes stored images at reduced size,
 * and keeps two static in-memory indexes (promotionCache and wallCache) of image files in the
 * app's private files directory. The indexes are filled either by scanning that directory
 * (loadPromotionCache and loadWallCache delegate to scanCacheDir) or by the store methods, which
 * copy a downloaded file to a versioned name and record it. File names encode a prefix, a key and
 * a version joined by PromotionKeys.separator, and scanCacheDir parses that layout back. The load
 * methods clear their map before scanning, and the store methods replace whatever entry the key
 * already had.
 */
package com.calvonia.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionHelper {
	
    /**
     * Index of promotion files by key. scanCacheDir only adds to it when handed this exact map
     * instance, because it compares the maps by identity.
     */
    public static Map<String, CacheEntry> promotionCache = new HashMap<String, CacheEntry> ();
    /**
     * Index of wall files by key, filled under the same identity rule as promotionCache.
     */
    public static Map<String, CacheEntry> wallCache = new HashMap<String, CacheEntry> ();
	
	/**
	 * The file name is only the URL's hashCode, so two URLs with equal hashes share one file. For
	 * example, a URL hashing to -42 maps to a file named "-42".
	 */
	public static File getCacheFile(Context activity, String url) {
    	File cacheDir = activity.getCacheDir();
    	
    	if(!cacheDir.exists()) {
    		cacheDir.mkdirs();
    	}

		return new File (cacheDir, String.valueOf(url.hashCode()));
	}
	
	/**
	 * Queries activities that handle the store intent and prefers either of two named packages,
	 * falling back to the first match. It then launches that activity explicitly. An
	 * ActivityNotFoundException switches to an intent aimed at a fixed component.
	 */
	public static void openAppStore(Activity act) {
		try {
			Intent appStorageIntent = new Intent();
			appStorageIntent.setAction(StringResolver.resolve("")); 

			appStorageIntent.setData(Uri.parse(StringResolver.resolve("")));
			PackageManager packageManager = act.getApplicationContext().getPackageManager();
			
			Intent checkIntent = new Intent();
			checkIntent.setAction(StringResolver.resolve(""));
			checkIntent.addCategory(StringResolver.resolve(""));

			List stores = packageManager.queryIntentActivities(appStorageIntent, PackageManager.GET_RESOLVED_FILTER);
			// With no matching activity, the method returns without starting anything.
			if(stores.size() > 0) {

				ResolveInfo storeInfo = null;
				{
					String preferAppName = StringResolver.resolve("");
					String preferAppName1 = StringResolver.resolve("");
					for(int i = 0; i < stores.size(); i++) {
						String storeAppName = ((ResolveInfo) stores.get(i)).activityInfo.applicationInfo.packageName;

						if( storeAppName.equals(preferAppName) ||
								storeAppName.equals(preferAppName1)) {
							storeInfo = (ResolveInfo) stores.get(i);
							break;
						}
					}

					// Neither preferred package was found, so the first resolved activity is used.
					if(null == storeInfo) {
						storeInfo = (ResolveInfo) stores.get(0);
					}
				}

				// Naming the package and class makes the intent explicit, so Android starts that
				// activity directly instead of offering a chooser.
				appStorageIntent.setClassName(
						storeInfo.activityInfo.applicationInfo.packageName,
						storeInfo.activityInfo.name);
				act.startActivity(appStorageIntent);
			}
		}
		catch(android.content.ActivityNotFoundException anfe) {
			// Runs only if startActivity above threw. An exception thrown here is not caught and
			// reaches the caller.
			Intent intentView = new Intent();
			intentView.setAction(StringResolver.resolve(""));
			
			intentView.setData(Uri.parse(StringResolver.resolve("")));
			intentView.setComponent(new ComponentName(
					StringResolver.resolve(""), 
					StringResolver.resolve("")
					));
			
			act.startActivity(intentView);
		}
		return;
	}

	/**
	 * Works like openAppStore, except url is appended to the base URI string in both the primary
	 * and the fallback intent.
	 */
	public static void openAppStoreUrl(Activity act, String url) {
		try {
			Intent appStorageIntent = new Intent();
			appStorageIntent.setAction(StringResolver.resolve("")); 

			appStorageIntent.setData(Uri.parse(StringResolver.resolve("") + url));
			PackageManager packageManager = act.getApplicationContext().getPackageManager();
			
			Intent checkIntent = new Intent();
			checkIntent.setAction(StringResolver.resolve(""));
			checkIntent.addCategory(StringResolver.resolve(""));

			List stores = packageManager.queryIntentActivities(appStorageIntent, PackageManager.GET_RESOLVED_FILTER);
			if(stores.size() > 0) {

				ResolveInfo storeInfo = null;
				{
					String preferAppName = StringResolver.resolve("");
					String preferAppName1 = StringResolver.resolve("");
					for(int i = 0; i < stores.size(); i++) {
						String storeAppName = ((ResolveInfo) stores.get(i)).activityInfo.applicationInfo.packageName;

						if( storeAppName.equals(preferAppName) ||
								storeAppName.equals(preferAppName1)) {
							storeInfo = (ResolveInfo) stores.get(i);
							break;
						}
					}

					if(null == storeInfo) {
						storeInfo = (ResolveInfo) stores.get(0);
					}
				}

				appStorageIntent.setClassName(
						storeInfo.activityInfo.applicationInfo.packageName,
						storeInfo.activityInfo.name);
				act.startActivity(appStorageIntent);
			}
		}
		catch(android.content.ActivityNotFoundException anfe) {
			Intent intentView = new Intent();
			intentView.setAction(StringResolver.resolve(""));
			
			intentView.setData(Uri.parse(StringResolver.resolve("") + url));
			intentView.setComponent(new ComponentName(
					StringResolver.resolve(""), 
					StringResolver.resolve("")
					));
			
			act.startActivity(intentView);
		}
		return;
	}

	/**
	 * Decodes in two passes. The first pass sets inJustDecodeBounds, so only outWidth and
	 * outHeight are filled. The second pass decodes pixels through the file descriptor, using a
	 * sample size that keeps the result near 256*1024 pixels. Any exception yields null, and the
	 * stream is always closed in finally.
	 */
	public static Bitmap decodeSampledBitmap(String filePath) {
		Bitmap result = null;

		FileInputStream fis = null;
		try {
			// Decode image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false; // Disable Dithering mode
			options.inPurgeable = true; // Tell to gc that whether it needs free
			// memory, the Bitmap can be cleared
			options.inInputShareable = true; // Which kind of reference will be
			// used to recover the Bitmap data
			// after being clear, when it will
			// be used in the future
			options.inTempStorage = new byte[256 * 1024]; // Allocate temporary
			// space for decoder
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);

			// A value of -1 disables the minimum-side bound, so only the pixel cap decides the
			// ratio.
			int minSideLength = -1;
			int maxNumOfPixels = 256 * 1024;
			// For example, a 2048x1536 image gives 3145728 / 262144 = 12, and ceil(sqrt(12)) = 4,
			// which is already a power of two. It therefore decodes at 512x384.
			options.inSampleSize = calculateSampleSize(options, minSideLength, maxNumOfPixels);
			options.inJustDecodeBounds = false;

			File file = new File(filePath);
			fis = new FileInputStream(file);
			result = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
		} 
		catch (Exception e) {
			logException(e);
		}
		finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Turns the raw ratio into a decoder-friendly value. Ratios up to 8 round up to a power of two
	 * (3 becomes 4), and larger ones round up to a multiple of 8 (10 becomes 16). A ratio of 0
	 * comes out as 1.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = calculateSampleRatio(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} 
		else {
			// (10 + 7) / 8 * 8 uses integer division: 17 / 8 = 2, and 2 * 8 = 16.
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * lowerBound is the smallest ratio that keeps the pixel count within maxNumOfPixels.
	 * upperBound is the largest ratio that keeps both sides at least minSideLength, or 128 when
	 * that bound is disabled.
	 */
	private static int calculateSampleRatio(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize;
		{
			double w = options.outWidth;
			double h = options.outHeight;
			int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
			int upperBound = (minSideLength == -1) ? 128 : (int)Math.min(
					Math.floor(w / minSideLength),
					Math.floor(h / minSideLength));

			// When the bounds do not overlap, the pixel cap wins.
			if (upperBound < lowerBound) {
				// return the larger one when there is no overlapping zone.
				return lowerBound;
			}

			if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
				initialSize = 1;
			} 
			else if (minSideLength == -1) {
				initialSize = lowerBound;
			} 
			else {
				initialSize = upperBound;
			}
		}
		return initialSize;
	}

	/**
	 * Prints the full stack trace into a string so it can be logged as a single error entry.
	 */
	private static void logException(Exception e) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		String info = writer.toString();
		Log.e(StringResolver.resolve(""), info);
	}
	
	/**
	 * getPackageInfo throws for an unknown package name. Any exception is therefore read as "not
	 * installed".
	 */
	public static boolean isPackageInstalled(Context ctx, String packagename) {
        PackageManager pm = ctx.getPackageManager();
        try {
           pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
           return true;
        } 
        catch (Exception e) {
                return false;
        }
	}
	
	/**
	 * Walks root recursively and turns each matching file name into a CacheEntry in the given map.
	 * Because one directory holds both kinds of file, the prefix check decides which map a file
	 * can enter. When two files carry the same key, the one listed later overwrites the earlier
	 * entry.
	 */
	public static void scanCacheDir(String root, Map<String, CacheEntry> cache) {
		File file = new File(root);
		if(file.exists()) {
			File[] files = file.listFiles();
			// An empty directory is logged and the scan of that level stops.
			if(files.length == 0) {
				Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
				return ;
			}
			
			for(File f : files) {
				if(f.isDirectory()) {
					Log.e(StringResolver.resolve(""), StringResolver.resolve("") + f.getAbsolutePath() + StringResolver.resolve("") + f.getName());
					scanCacheDir(f.getAbsolutePath(), cache);
				} 
				else {
					Log.e(StringResolver.resolve(""), StringResolver.resolve("") + f.getAbsolutePath() + StringResolver.resolve("") + f.getName());
					CacheEntry ce;
					int idx;
					String fn =  f.getName();
					idx = fn.indexOf(PromotionKeys.separator);
					if(-1 != idx) {
						String prefix = fn.substring(0, idx);
						// Compares the maps by identity, so a different map with the same contents
						// collects nothing.
						if(prefix.equals(PromotionKeys.promotionPrefix) && cache == promotionCache) {
							// Skips two characters after the separator index, so the parsing
							// relies on the separator being exactly two characters long.
							fn = fn.substring(idx + 2, fn.length());
							idx = fn.indexOf(PromotionKeys.separator);
							// Names without a second separator are skipped instead of being
							// parsed.
							if(-1 == idx) {
								continue;
							}
							
							String key = fn.substring(0, idx);
							// Strips the last four characters, which are taken to be the
							// extension. A non-numeric remainder throws NumberFormatException,
							// which is not caught here and propagates out of the scan.
							int version = Integer.parseInt(fn.substring(idx + 2, fn.length() - 4));
							ce = new CacheEntry();
							ce.fileName = f.getName();
							ce.key = key;
							ce.version = version;
							Log.e(StringResolver.resolve(""), StringResolver.resolve("") + key + StringResolver.resolve("") + version);
							cache.put(ce.key, ce);
						}
						else if(prefix.equals(PromotionKeys.wallPrefix) && cache == wallCache) {
							fn = fn.substring(idx + 2, fn.length());
							idx = fn.indexOf(PromotionKeys.separator);
							if(-1 == idx) {
								continue;
							}
							
							String key = fn.substring(0, idx);
							int version = Integer.parseInt(fn.substring(idx + 2, fn.length() - 4));
							ce = new CacheEntry();
							ce.fileName = f.getName();
							ce.key = key;
							ce.version = version;
							Log.e(StringResolver.resolve(""), StringResolver.resolve("") + key + StringResolver.resolve("") + version);
							cache.put(ce.key, ce);
						}
					}
				}
			}
		} 
		else {
			// A missing root is only logged, and the map is left as it is.
			Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
		}
	}
	
	/**
	 * Clearing first means entries whose files have been deleted disappear after the rescan.
	 */
	public static void loadPromotionCache(Context act) {
		promotionCache.clear();
		
		String root = act.getFilesDir().getAbsolutePath();
		scanCacheDir(root, promotionCache);
	}
	
	public static void loadWallCache(Context act) {
		wallCache.clear();
		
		String root = act.getFilesDir().getAbsolutePath();
		scanCacheDir(root, wallCache);
	}

	/**
	 * Copies the file into private storage as prefix, separator, key, separator, version and a
	 * suffix, then records that name in promotionCache. If the activity reference has been
	 * cleared, act.get() returns null, and the resulting exception is caught and logged.
	 */
	public static void storePromotionCache(WeakReference<Activity> act, File cache, String key, int newVersion) {
		try {
			String cacheFileName = PromotionKeys.promotionPrefix + PromotionKeys.separator + key + PromotionKeys.separator + newVersion + StringResolver.resolve("");
			FileOutputStream out = act.get().openFileOutput(cacheFileName, Context.MODE_PRIVATE);
			FileInputStream in = new FileInputStream(cache);
			PromotionHelper.copyStream(in, out);
			CacheEntry ce = new CacheEntry();
			ce.fileName = cacheFileName;
			ce.key = key;
			ce.version = newVersion;
			// Replaces any earlier entry for this key, so the map holds only the newest stored
			// version.
			promotionCache.put(ce.key, ce);
			Log.e(StringResolver.resolve(""), StringResolver.resolve("") + ce.fileName + StringResolver.resolve(""));
		} 
		catch (Exception e) {
			PromotionHelper.logException(e);
		}
	}
	
	/**
	 * Same as storePromotionCache, but uses the wall prefix and records the entry in wallCache.
	 */
	public static void storeWallCache(WeakReference<Activity> act, File cache, String key, int newVersion) {
		try {
			String cacheFileName = PromotionKeys.wallPrefix + PromotionKeys.separator + key + PromotionKeys.separator + newVersion + StringResolver.resolve("");
			FileOutputStream out = act.get().openFileOutput(cacheFileName, Context.MODE_PRIVATE);
			FileInputStream in = new FileInputStream(cache);
			PromotionHelper.copyStream(in, out);
			CacheEntry ce = new CacheEntry();
			ce.fileName = cacheFileName;
			ce.key = key;
			ce.version = newVersion;
			wallCache.put(ce.key, ce);
			Log.e(StringResolver.resolve(""), StringResolver.resolve("") + ce.fileName + StringResolver.resolve(""));
		} 
		catch (Exception e) {
			PromotionHelper.logException(e);
		}	
	}
	
	//#######copy stream#########
	public static boolean copyStream(InputStream in, OutputStream out) {
		// Returns true only when the copy reaches end of input without an exception. Neither
		// stream is closed here.
		boolean res = false;
		try {
			byte[] buf = new byte[1024];
			while (true) {
				// read may return fewer than 1024 bytes, so only the r bytes actually read are
				// written.
				int r = in.read(buf, 0, 1024);
				if (r == -1)
					break;
				out.write(buf, 0, r);
			}
			res = true;
		} 
		catch (Exception e) {
			PromotionHelper.logException(e);
		}
		Log.e(StringResolver.resolve(""), StringResolver.resolve(res ? "" : ""));
		return res;
	}	
}
