/* Stand-in for the Facebook SDK's image request: what to download and whom to tell. Profile
 * pictures are read from `baseUrl` (system property "facebook.graph.url"; tests point it at this
 * machine). */
package com.facebook.internal;

import android.content.Context;
import android.net.Uri;

public class ImageRequest {
    public static String baseUrl = System.getProperty("facebook.graph.url", "https://graph.facebook.com");

    public interface Callback {
        void onCompleted(ImageResponse response);
    }

    final Uri imageUri;
    final Callback callback;
    final Object callerTag;

    private ImageRequest(Builder builder) {
        imageUri = builder.imageUri;
        callback = builder.callback;
        callerTag = builder.callerTag;
    }

    public static Uri getProfilePictureUri(String userId, int width, int height) {
        return Uri.parse(baseUrl).buildUpon().appendPath(userId).appendPath("picture")
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height)).build();
    }

    public static class Builder {
        private final Uri imageUri;
        /**
         * Kept but never read in this stub; in the Facebook SDK it lets the downloader reuse a
         * cached redirect for the URI.
         */
        private boolean allowCachedRedirects;
        private Callback callback;
        private Object callerTag;

        public Builder(Context context, Uri imageUri) {
            this.imageUri = imageUri;
        }

        public Builder setAllowCachedRedirects(boolean allow) {
            allowCachedRedirects = allow;
            return this;
        }

        public Builder setCallerTag(Object tag) {
            callerTag = tag;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
