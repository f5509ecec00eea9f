/* Stand-in for the MoPub SDK's static native ad renderer. */
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer extends LayoutRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder binder) {
        super(binder.layoutId);
    }
}
