/*
 * Reports whether any of three root indicators is present, checking the build tags, then a file
 * path, then a system property, and stopping at the first hit.
 */
package com.calvonia.adplugin;

import java.io.File;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

public class RootDetector {
    /**
     * 检测设备 是否 ROOT
     * @return true 表示任一检测命中，false 表示均未命中
     */
    public static boolean isDeviceRooted() {
        if (checkBuildTags()) { return true; }
        if (checkFile()) { return true; }
        if (checkPropertyReader()) { return true; }
        return false;
    }
    /**
     * 通过Build.TAGS检测.
     */
    private static boolean checkBuildTags() {
        String tags = android.os.Build.TAGS;
        return tags != null && tags.contains(StringResolver.resolve(""));
    }
    /**
     * 通过文件是否存在检测.
     */
    private static boolean checkFile() {
        try {
            File file = new File(StringResolver.resolve(""));
            // Any exception while checking the path counts as the file being absent.
            return file.exists();
        } catch (Exception e) {
            // 打不开，也就是不存在
        }
        return false;
    }
    /**
     * 通过SystemPropertyReader检测.
     */
    private static boolean checkPropertyReader() {
        // Any non-null value read for the ROOT_CHECK property counts as a hit.
        return (new SystemPropertyReader()).read(SystemPropertyReader.PropertyKey.ROOT_CHECK)!=null;
    }
}
