/*
 * Holds everything needed to build and schedule one notification: the target activity, the icon,
 * title and text variants, the repeat flag, the key, the id and the trigger times. The two static
 * methods turn a config into a String with Java object serialization and back, so a whole config
 * can travel as one string extra on an alarm.
 */
package com.calvonia.adplugin;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

// 通知配置类（包含通知中用到的信息）
class NotificationConfig implements Serializable {
    // Activity信息
    public Class<? extends Activity> targetActivity;

    // 通知栏图标资源编号
    public int iconResId;
    public String title;     // 标题
    public String[] titles;  // 标题数组
    public String text;      // 文本
    public String[] texts;   // 文本数组
    /**
     * Boxed, so it stays null until set; code that tests it directly unboxes it and then throws a
     * NullPointerException.
     */
    public Boolean repeating; // 是否循环通知

    // 子标题
    public String subtitle;
    // 该通知的唯一标识key
    public String key;

    // 通知ID（唯一编号）
    public Integer notificationId;
    // 触发时间（毫秒时间戳）
    public Long triggerTime;
    // 多个触发时间
    public List<Long> triggerTimes=new ArrayList<Long>();

    // 反序列化：NotificationConfig config = deserialize(serializeStr);
    public static NotificationConfig deserialize(String serializeStr) throws IOException, ClassNotFoundException{
        // Decodes with the same resolved charset name that serialize uses; readObject gets the
        // original bytes back only if they survive that String round trip.
        ByteArrayInputStream bin= new ByteArrayInputStream(serializeStr.getBytes(StringResolver.resolve("")));
        ObjectInputStream ois=new ObjectInputStream(bin);
        NotificationConfig config = (NotificationConfig) ois.readObject();
        ois.close();
        bin.close();
        return config;
    }
    // 序列化：String serializeStr = serialize(config);
    public static String serialize(NotificationConfig config) throws IOException {
        ByteArrayOutputStream bout=new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream=new ObjectOutputStream(bout);
        objectOutputStream.writeObject(config); //将配置对象写入到输出流中
        // Closing the object stream first flushes its buffered data into bout, so toByteArray sees
        // the complete stream.
        objectOutputStream.close();
        byte[] ret = bout.toByteArray();
        String serializeStr = new String(ret, StringResolver.resolve(""));
        bout.close();
        return serializeStr;
    }
}
