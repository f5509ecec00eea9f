/* Stand-in for the MoPub SDK's adapter helper: it gives the view of a native ad, made by the ad's
 * renderer unless a view to reuse is handed in. */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdapterHelper {
    private final Context context;

    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        if (convertView != null) {
            return convertView;
        }
        return nativeAd.createAdView(context, parent);
    }
}
