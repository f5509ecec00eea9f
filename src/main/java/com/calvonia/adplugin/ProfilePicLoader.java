/*
 * Downloads a Facebook profile picture for a given id and saves it as a PNG in the app's private
 * files directory. It reports the outcome to either native code or the Unity callback, as chosen
 * by AdPlugIn.call_type. loadPicture builds an ImageRequest sized to the SDK's normal
 * profile-picture dimension, cancels any pending request and starts an async download.
 * onPictureDownloaded acts only on the response to the latest request. setActivity must be called
 * first, since both steps read the activity's resources and files directory.
 */
package com.calvonia.adplugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.solbevio.puzzlegame.dnmquest.StringResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProfilePicLoader {
    private String pictureName = "";
    private Activity activity = null;
    private ImageRequest request = null;
    private final String logTag = StringResolver.resolve("");

    /**
     * Reports a failed download by name. If the call type is neither native nor Unity, or no Unity
     * callback is registered, it only logs an error.
     */
    private static void notifyFailure(final String name)
    {
        if( AdPlugIn.call_type == CallType.NATIVE ) {
            AdPlugIn.nativeFacebookGetFriendsImageFailed(name);
        }else if(AdPlugIn.call_type == CallType.UNITY)
        {
            UnityCallback unityface = AdPlugIn.callbackinterfaceforunity;
            if(unityface != null)
                unityface.onFriendsImageFailed(name);
            else
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        }
        else
            Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
    }
    /**
     * Reports success with the saved file's path rather than the picture name, routed the same way
     * as notifyFailure.
     */
    private static void notifySuccess(final String url)
    {
        if(AdPlugIn.call_type == CallType.NATIVE)
        {
            AdPlugIn.nativeFacebookGetFriendsImageSuccess(url);
        }else if(AdPlugIn.call_type == CallType.UNITY)
        {
            UnityCallback unityface = AdPlugIn.callbackinterfaceforunity;
            if(unityface!=null)
                unityface.onFriendsImageSuccess(url);
            else
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        }
        else
            Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
    }
    public void setActivity(Activity ac)
    {
        activity = ac;
    }
    public void loadPicture(String name, boolean allowCachedRedirects)
    {
        // The name is kept in a field because the completion callback needs it for the file path
        // and for failure reports. A newer call overwrites it.
        pictureName = name;
        int sizeId = com.facebook.R.dimen.com_facebook_profilepictureview_preset_size_normal;
        int size = activity.getResources().getDimensionPixelSize(sizeId);
        Uri uri = ImageRequest.getProfilePictureUri(name, size, size);
        ImageRequest.Builder builder = new ImageRequest.Builder(activity, uri);
        builder.setAllowCachedRedirects(allowCachedRedirects);
        builder.setCallerTag(activity);
        builder.setCallback(new ImageRequest.Callback() {
            @Override
            public void onCompleted(ImageResponse response) {
                onPictureDownloaded(response);
            }
        });
        ImageRequest req = builder.build();
        // Only one download is in flight at a time. A pending request is cancelled and replaced,
        // and any late response to it is ignored by the identity check in onPictureDownloaded.
        if(request != null)
            ImageDownloader.cancelRequest(request);
        request = req;
        ImageDownloader.downloadAsync(request );
    }
    private void onPictureDownloaded(ImageResponse response)
    {
        // The identity comparison drops responses from superseded requests. Clearing the field
        // marks the current request finished, so the next loadPicture has nothing to cancel.
        if(response.getRequest() == request) {
            request = null;
            Bitmap bitmap = response.getBitmap();
            Exception exception = response.getError();
            if (exception != null) {
                Log.e(logTag, StringResolver.resolve("") + exception);
                notifyFailure(pictureName);
                return;
            }
            if (bitmap != null) {
                String path = activity.getFilesDir().toString() + StringResolver.resolve("") + pictureName + StringResolver.resolve("");
                File f = new File(path);
                // Any earlier file for this name is removed so the new image replaces it.
                if (f.exists()) {
                    f.delete();
                }

                try (FileOutputStream out = new FileOutputStream(f)) {
                    // PNG is lossless, so the quality value 90 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    // Success is reported only after the bytes are written and flushed. An I/O
                    // error reports failure under the picture name instead.
                    out.flush();
                    out.close();
                    notifySuccess(path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    notifyFailure(pictureName);
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyFailure(pictureName);
                }

            } else {
                // A response with neither an error nor a bitmap is also treated as a failure.
                Log.e(logTag, StringResolver.resolve(""));
                notifyFailure(pictureName);
            }
        }
    }
}
