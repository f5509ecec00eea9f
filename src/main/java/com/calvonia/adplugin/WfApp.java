/*
 * A custom Application with extra startup work for secondary processes on pre-Lollipop devices.
 * There it installs MultiDex, but first, if the channel recorded in the APK manifest differs from
 * the one saved in shared preferences, it launches LoadResActivity and polls until the two match
 * or a timeout passes. onCreate initializes Firebase only once a stored counter has reached 2, and
 * only on Lollipop or later. saveChannel writes the manifest value under the same preferences key
 * that isChannelChanged reads, so the wait ends early once the stored value equals the manifest
 * value.
 */
package com.calvonia.adplugin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.solbevio.puzzlegame.dnmquest.StringResolver;

import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class WfApp extends Application {

    /**
     * The process counts as main when its name contains the resolved name. If the name cannot be
     * found, it is treated as not main.
     */
    private boolean isMainProcess() {
        String pname = getCurrentProcessName(this);
        if( pname==null)
            return false;
        String needname = StringResolver.resolve("");
        return pname.contains(needname);

    }

    private boolean isChannelChanged(Context context){
        String oldChan = "";
        String newChan = readManifestChannel(context);
        // A null or empty manifest channel never counts as a change, so nothing waits when the
        // manifest lacks the entry.
        if(newChan!=null && !newChan.isEmpty())
        {
            String packagename = StringResolver.resolve("");
            String key = StringResolver.resolve("");
            // MODE_MULTI_PROCESS makes the preferences be reread from disk. This lets the polling
            // loop see a value written by another process.
            SharedPreferences prefs = context.getSharedPreferences(packagename, Context.MODE_MULTI_PROCESS);
            oldChan = prefs.getString( key, "");
        }
        else
            return false;

        return !newChan.contentEquals(oldChan);
    }

    private String readManifestChannel(Context context)
    {
        String entryName = StringResolver.resolve("");
        String attributeName = StringResolver.resolve("");

        ApplicationInfo ai=context.getApplicationInfo();
        String sourceDir=ai.sourceDir;
        try {
            // The APK at sourceDir is opened as a jar. Any failure, including a missing entry that
            // leaves attr null, is caught and yields an empty string.
            JarFile jar = new JarFile(sourceDir);
            Manifest mf = jar.getManifest();
            Map<String,Attributes> attrs = mf.getEntries();
            Attributes attr = attrs.get(entryName);
            return attr.getValue(attributeName);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getCurrentProcessName(Context context)  {
        try {

            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(StringResolver.resolve(""));

            // The running process list is scanned for this pid. No match, or any exception, gives
            // null.
            for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            return  null;
        }
        return null;
    }

    private void showLoadingAndWait(Context context)
    {
        final Intent updateIntent = new Intent();

        updateIntent.setComponent(new ComponentName(getPackageName(), LoadResActivity.class.getName()));
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a non-activity
        // context.
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(updateIntent);
        long starttime = System.currentTimeMillis();
        // The wait is capped at 10 seconds, or 20 seconds before Honeycomb MR1, and polled every
        // 200 ms. The 10-second limit therefore allows about 50 checks.
        long limittime = 10*1000;
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            limittime = 20*1000;
        }
        while(isChannelChanged(context))
        {
            try {
                if (System.currentTimeMillis() - starttime < limittime)
                    Thread.sleep(200);
                else
                    break;
            }catch (InterruptedException ie) {
                // An interrupt is only printed. The loop keeps polling until the channel matches
                // or the time limit is reached.
                ie.printStackTrace();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        String check = StringResolver.resolve("");
        String ret = StringResolver.resolve("");
        Log.d(check,ret);
        // This work runs only in non-main processes and only below Lollipop, where the runtime
        // does not load secondary dex files natively.
        if(!isMainProcess()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if( isChannelChanged(base)) {
                    showLoadingAndWait(base);
                }
                // MultiDex is installed in this branch whether or not a channel change was seen.
                MultiDex.install(this);
            }
        }
     }

    @Override
    public void onCreate() {
        super.onCreate();
        String packagename = StringResolver.resolve("");
        long N = 0;
        String key = StringResolver.resolve("");
        SharedPreferences prefs = getSharedPreferences(packagename, Context.MODE_PRIVATE);
        // The stored long defaults to 0, so Firebase stays uninitialized until the value reaches 2
        // or more. Initialization errors are printed and ignored.
        N = prefs.getLong(key, N);
        if(N >= 2) {
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    FirebaseApp.initializeApp(this);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(!isMainProcess())
            return;
    }


    public void saveChannel(Context context)
    {
        String packagename = StringResolver.resolve("");
        String key = StringResolver.resolve("");
        SharedPreferences prefs = context.getSharedPreferences(packagename, Context.MODE_MULTI_PROCESS);
        // apply writes asynchronously, so a reader in another process may see the new channel only
        // slightly later.
        prefs.edit().putString( key, readManifestChannel(context) ).apply();
    }
}
