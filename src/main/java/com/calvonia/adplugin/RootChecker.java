/*
 * Guesses whether the device is rooted by looking for a named executable file. It first checks a
 * fixed list of directories, then each directory listed in an environment variable, and a hit in
 * either check is enough. Exceptions thrown inside either probing loop are swallowed and count as
 * not found.
 */
package com.calvonia.adplugin;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class RootChecker {
    public static boolean isDeviceRooted()
    {
        return hasSuBinaryInPath() || hasSuBinaryInEnvPath();
    }
    private static boolean hasSuBinaryInPath()
    {
        String[] paths = {StringResolver.resolve(""),
                StringResolver.resolve(""),
                StringResolver.resolve(""),
                StringResolver.resolve(""),
                StringResolver.resolve("")
        };
        try{
            for(int i=0; i< paths.length; i++)
            {
                String path = paths[i];
                // The same file name is appended to each fixed directory before it is tested.
                path += StringResolver.resolve("");
                File f = new File(path);
                // A file counts only if it exists and this process may execute it.
                boolean hasbin = (f.exists() && f.canExecute());
                if(hasbin)
                    return hasbin;
            }
        }catch(Exception e)
        {

        }
        return false;
    }
    private static boolean hasSuBinaryInEnvPath()
    {
        List<String> paths = getEnvPaths();
        try{
            for(int i=0; i< paths.size(); i++)
            {
                File f = new File(paths.get(i), StringResolver.resolve(""));
                System.out.println(StringResolver.resolve("") + f.getAbsolutePath());
                boolean hasbin = (f.exists() && f.canExecute());
                if(hasbin)
                    return hasbin;
            }
        }catch(Exception e)
        {

        }
        return false;
    }
    private static List<String> getEnvPaths()
    {
        // The variable's value is split on a separator into directory entries, and each entry is
        // then probed for the same file name.
        return Arrays.asList(System.getenv(StringResolver.resolve("")).split(StringResolver.resolve("")));
    }

}
