/*
 * Stores, reloads, schedules, posts and cancels local notifications. saveNotification writes each
 * notification as a JSON string in SharedPreferences under a prefix plus its id.
 * scheduleSavedNotifications reads every entry back into a NotificationConfig, moves past trigger
 * times into the future and hands the configs to scheduleNotifications. That method sets an alarm
 * through AlarmScheduler for each positive trigger time, a daily repeating one when the config
 * repeats, with the id and the serialized config as extras. postNotification builds the
 * notification for the running Android version and posts it under the config's id, and
 * showNotification calls it at once.
 */
package com.calvonia.adplugin;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import com.solbevio.puzzlegame.dnmquest.StringResolver;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationScheduler {
    // 调度通知到系统通知
    public static void scheduleNotifications(Context context, Map<Integer, NotificationConfig> configs) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringResolver.resolve(""));
            // Iterating keySet means containsKey is always true here; a null value, however, hits
            // the break below and ends the loop, so configs later in the map's iteration order are
            // not scheduled.
            for (Integer key : configs.keySet()) {
                if (!configs.containsKey(key)) { break; }
                NotificationConfig config = configs.get(key);
                if (config == null) { break; }
                // 按多个触发时间调度用户通知
                if (config.triggerTimes.size() > 0) {
                    for (long triggerTime : config.triggerTimes) {
                        if (triggerTime > 0) {
                            try {
                                Map<String, Serializable> extra = new HashMap<String, Serializable>();
                                extra.put(StringResolver.resolve(""), config.notificationId);
                                // The full config travels as a serialized string beside its id; a
                                // serialization IOException skips only this one trigger time.
                                extra.put(StringResolver.resolve(""), NotificationConfig.serialize(config));
                                // If repeating is null the unboxing throws, the inner IOException
                                // catch does not match, and the outer catch ends scheduling for
                                // all remaining configs.
                                if (config.repeating) {
                                    AlarmScheduler.setDailyRepeatingAlarm(context, config.notificationId, triggerTime, StringResolver.resolve(""), extra);
                                } else {
                                    AlarmScheduler.setAlarm(context, config.notificationId, triggerTime, StringResolver.resolve(""), extra);
                                }
                            }
                            catch(IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (config.triggerTime > 0) {
                    try {
                        Map<String, Serializable> extra = new HashMap<String, Serializable>();
                        extra.put(StringResolver.resolve(""), config.notificationId);
                        extra.put(StringResolver.resolve(""), NotificationConfig.serialize(config));
                        if (config.repeating) {
                            AlarmScheduler.setDailyRepeatingAlarm(context, config.notificationId, config.triggerTime, StringResolver.resolve(""), extra);
                        } else {
                            AlarmScheduler.setAlarm(context, config.notificationId, config.triggerTime, StringResolver.resolve(""), extra);
                        }
                    }
                    catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 调度SharedPreferences中保存的用户通知
    public static void scheduleSavedNotifications(Context context) {
        if (context == null) return;
        try {
            SharedPreferences prop = context.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
            // Every stored value is cast to String and parsed as JSON; an entry that fails the
            // cast, the parsing, a required key or Class.forName throws into the empty catch at
            // the end, so nothing is scheduled, not even the entries already read.
            Collection col = prop.getAll().values();
            Map<Integer, NotificationConfig> configs = new HashMap<Integer, NotificationConfig>();
            for (Iterator i = col.iterator(); i.hasNext();) {
                String json = (String)i.next();
                JSONObject obj = new JSONObject(json);
                NotificationConfig config = new NotificationConfig();
                // Read once per entry; it seeds the random pick and is the cutoff for moving past
                // trigger times forward.
                long currTimeMillis = System.currentTimeMillis();
                config.repeating = obj.has(StringResolver.resolve(""))
                        ? obj.getBoolean(StringResolver.resolve(""))
                        : false;
                config.notificationId = obj.getInt(StringResolver.resolve(""));
                // Entries with both arrays get a randomly chosen title and text pair plus full
                // copies of the arrays; other entries fall back to the single stored title and
                // text, and their titles and texts stay null.
                if (obj.has(StringResolver.resolve(""))
                    && obj.has(StringResolver.resolve(""))) {
                    JSONArray titles = obj.getJSONArray(StringResolver.resolve(""));
                    JSONArray texts = obj.getJSONArray(StringResolver.resolve(""));

                    // nextInt(n) returns 0 to n-1, so the bound check below never fails, but an
                    // empty texts array makes nextInt throw and aborts the whole load; when the
                    // lengths differ the pick falls back to index 0, so 3 titles with 4 texts
                    // always use the first pair.
                    int index = new Random(currTimeMillis).nextInt(texts.length());
                    boolean indexValid = true;
                    if (index >= texts.length())
                        indexValid = false;

                    if (titles.length() != texts.length())
                        indexValid = false;

                    if (!indexValid)
                        index = 0;

                    config.title = titles.getString(index);
                    config.text = texts.getString(index);

                    config.titles = new String[titles.length()];
                    for (int x = 0; x < config.titles.length; x++) {
                        config.titles[x] = titles.get(x).toString();
                    }

                    config.texts = new String[texts.length()];
                    for (int x = 0; x < config.texts.length; x++) {
                        config.texts[x] = texts.get(x).toString();
                    }
                } else {
                    config.title = obj.getString(StringResolver.resolve(""));
                    config.text = obj.getString(StringResolver.resolve(""));
                }

                // The key joins a resolved prefix with the id; postNotification puts it on the
                // intent as an extra when it is not blank.
                config.key = StringResolver.resolve("") + config.notificationId;
                long triggerTime = obj.getLong(StringResolver.resolve(""));
                if (triggerTime < currTimeMillis) {
                    // 触发时间已过，顺延到将来
                    boolean repeating = obj.has(StringResolver.resolve(""))
                            ? obj.getBoolean(StringResolver.resolve(""))
                            : false;
                    if (repeating) {
                        // Repeating entries advance in whole weeks until they are no longer in the
                        // past: a time 10 days ago moves to 3 days ago after one step, then to 4
                        // days ahead.
                        long spanMills = DateUtils.WEEK_IN_MILLIS; // 循环通知按一周一个周期调度
                        while (triggerTime < currTimeMillis) {
                            triggerTime += spanMills;
                        }
                    } else {
                        // One-shot entries jump whole days in one step: 2.5 days behind gives 2
                        // elapsed days plus 1, so 3 days are added and the time lands half a day
                        // ahead; exactly 2 days behind also adds 3 days and lands 1 day ahead.
                        triggerTime += ((currTimeMillis - triggerTime) / DateUtils.DAY_IN_MILLIS + 1) * DateUtils.DAY_IN_MILLIS;
                    }
                }
                // triggerTimes stays empty for loaded entries, so scheduleNotifications uses this
                // single time.
                config.triggerTime = triggerTime;
                String activityClassName = obj.getString(StringResolver.resolve(""));
                // Loads the activity by the fully qualified name that saveNotification stores; an
                // unknown name throws ClassNotFoundException and ends the whole load.
                Class activityClass = Class.forName(activityClassName);
                config.targetActivity = activityClass;
                config.iconResId = obj.getInt(StringResolver.resolve(""));
                configs.put(config.notificationId, config);
            }
            // Reached only after every entry parsed, and it schedules only when at least one entry
            // was found.
            if (configs.size() > 0) {
                scheduleNotifications(context, configs);
            }
        } catch (Exception e) { }
    }

    public static void showNotification(Context context, NotificationConfig config) {
        if (context == null || config == null) return;
        try {
            // 立即显示通知
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(StringResolver.resolve(""));
            // Uses the current time so the triggerTime check in postNotification passes and the
            // notification shows at once.
            postNotification(context, config, config.notificationId, System.currentTimeMillis(), notificationManager);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 构建并显示通知
    private static void postNotification(Context context, NotificationConfig config, int notificationId, long triggerTime, NotificationManager manager) {
        if (context == null || config == null) { return; }
        NotificationManager notificationManager = manager;
        if (notificationManager == null) {
            notificationManager =(NotificationManager)context.getSystemService(StringResolver.resolve(""));
        }

        // A non-positive triggerTime posts nothing; the value is not used for anything else.
        if (triggerTime <= 0) { return; }
        Intent intent = new Intent(context, config.targetActivity);
        // A null or blank key is left off, and the intent then carries no key extra.
        String extFlagValue = config.key;
        if (extFlagValue != null && extFlagValue.trim().length() > 0) {
            // 设置标记
            intent.putExtra(StringResolver.resolve(""), config.key);
        }

        // A random pick from texts overrides the config's title and text; the index always fits
        // texts, and the titles bound check keeps the stored title when titles is shorter. Both
        // arrays are dereferenced, so they must be non-null before this runs.
        String text = config.text;
        Random random = new Random(System.currentTimeMillis());
        int index = random.nextInt(config.texts.length);
        if (index < config.texts.length) {
            text = config.texts[index];
        }
        String title = config.title;
        if (index < config.titles.length) {
            title = config.titles[index];
        }


        // Replaces the targetActivity component set in the constructor, so tapping the
        // notification sends a broadcast to NotificationBroadcastReceiver instead of starting the
        // activity; the key extra stays on the intent.
        intent.setClass(context, NotificationBroadcastReceiver.class);
        intent.setAction(StringResolver.resolve(""));
        // Request code 1, the component and the action are the same for every notification, and
        // extras do not count toward PendingIntent identity, so FLAG_UPDATE_CURRENT makes each
        // post replace the extras of the pending intent held by earlier notifications.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = null;
        // Three build paths: API 26 and up needs a NotificationChannel and Icon objects, API 23 to
        // 25 uses NotificationCompat, and API 16 to 22 uses the plain builder; below 16 no branch
        // builds anything and nothing is posted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ID = StringResolver.resolve("");
            String CHANNEL_NAME = StringResolver.resolve("");
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setDescription(StringResolver.resolve(""));
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{});
            // The sound URI joins a resolved prefix, the package name, a resolved separator and
            // AdPlugIn.notifyAudio.
            Uri notification_noise= Uri.parse(StringResolver.resolve("") + context.getPackageName() + StringResolver.resolve("") + AdPlugIn.notifyAudio);
            channel.setSound(notification_noise, null);
            // Creating a channel whose id already exists only updates its name and description;
            // its sound, vibration and lights keep the settings from the first creation.
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis());

            if (config.subtitle != null && config.subtitle.trim().length() > 0) {
                builder.setSubText(config.subtitle);
            }

            // The resource is decoded twice: one bitmap becomes the small icon through Icon, the
            // other the large icon.
            Icon icon = Icon.createWithBitmap(BitmapFactory.decodeResource(context.getResources(), config.iconResId));
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), config.iconResId);
            if (icon == null || bm == null) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                return;
            }
            notification = builder
                    .setSmallIcon(icon)
                    .setLargeIcon(bm)
                    .build();
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis())
                    .setSound(Uri.parse(StringResolver.resolve("") + context.getPackageName() + StringResolver.resolve("") + AdPlugIn.notifyAudio));

            if (config.subtitle != null && config.subtitle.trim().length() > 0) {
                builder.setSubText(config.subtitle);
            }
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), config.iconResId);
            // Without a decodable bitmap for iconResId nothing is posted; the method only logs and
            // returns.
            if (bm == null) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                return;
            }
            notification = builder.setSmallIcon(config.iconResId)
                .setLargeIcon(bm)
                .build();
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN || android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
        } else {
            // Reached only for API 16 to 22: the empty branch above takes everything below 16, and
            // API 23 and up never get this far.
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis())
                    .setSound(Uri.parse(StringResolver.resolve("") + context.getPackageName() + StringResolver.resolve("") + AdPlugIn.notifyAudio));

            if (config.subtitle != null && config.subtitle.trim().length() > 0) {
                builder.setSubText(config.subtitle);
            }
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), config.iconResId);
            if (bm == null) {
                Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
                return;
            }
            notification = builder.setSmallIcon(config.iconResId)
                    .setLargeIcon(bm)
                    .build();
        }

        if (notification != null) {
            // Posting under an id that is already showing replaces that notification instead of
            // adding another.
            notificationManager.notify(notificationId, notification);
        }
    }

    public static void cancelAllNotifications(Context context) {
        try {
            // 清除所有通知
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringResolver.resolve(""));
            // Removes every notification this app has posted but leaves stored entries and alarms
            // in place, so they can still fire later.
            notificationManager.cancelAll();
        } catch (Exception ex) {
            Log.e(StringResolver.resolve(""), StringResolver.resolve(""), ex);
        }
    }

    // 取消用户通知
    public static void cancelNotification(int notificationId, Context context) {
        // Removes the stored entry for this id and cancels its alarm through AlarmScheduler; a
        // notification already on screen stays.
        context.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE).edit().remove(StringResolver.resolve("") + notificationId).apply();
        AlarmScheduler.cancelAlarm(context, StringResolver.resolve(""), notificationId);
    }

    // 设置用户通知
    /**
     *
     * @param activity 活动界面
     * @param notificationId 通知ID，请使用不同的ID，同样ID先前设定内容会被覆盖
     * @param triggerTime 通知时间
     * @param iconResId 通知图标资源ID
     * @param titles 标题数组
     * @param texts 文本数组，长度需与标题数组相同
     * @param repeating 是否循环通知
     */
    public static void saveNotification(Activity activity, int notificationId, long triggerTime, int iconResId, String[] titles, String[] texts, boolean repeating) {
        // Bad input returns without saving: a null activity or array, icon id 0, empty arrays, or
        // arrays of different lengths.
        if (activity == null || iconResId == 0 || titles == null || texts == null) { return; }
        if (titles.length <= 0 || texts.length <= 0 || titles.length != texts.length) { return; }
        try {
            JSONObject obj = new JSONObject();
            obj.put(StringResolver.resolve(""), notificationId);
            obj.put(StringResolver.resolve(""), triggerTime);
            obj.put(StringResolver.resolve(""), iconResId);
            // The first title and text are also stored on their own, which
            // scheduleSavedNotifications falls back to when the arrays are absent.
            obj.put(StringResolver.resolve(""), titles[0]);
            obj.put(StringResolver.resolve(""), texts[0]);
            obj.put(StringResolver.resolve(""), new JSONArray(Arrays.asList(titles)));
            obj.put(StringResolver.resolve(""), new JSONArray(Arrays.asList(texts)));

            obj.put(StringResolver.resolve(""), repeating);
            String className = activity.getLocalClassName();
            // getClass() never returns null, so the fully qualified class name always wins, and
            // that is the form Class.forName needs when the entry is loaded.
            className = activity.getClass() != null ? activity.getClass().getName() : className;
            obj.put(StringResolver.resolve(""), className);
            SharedPreferences prop = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prop.edit();
            // The stored key is a resolved prefix plus the id, so saving again with the same id
            // overwrites the earlier entry. apply writes asynchronously, any JSON error is
            // swallowed, and nothing is scheduled until scheduleSavedNotifications runs.
            editor.putString(StringResolver.resolve("") + notificationId, obj.toString());
            editor.apply();
        }
        catch(Exception e) { }
    }
}
