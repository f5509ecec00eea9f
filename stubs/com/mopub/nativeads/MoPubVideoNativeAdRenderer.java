/* Stand-in for the MoPub SDK's video native ad renderer. */
package com.mopub.nativeads;

public class MoPubVideoNativeAdRenderer extends LayoutRenderer {
    public MoPubVideoNativeAdRenderer(MediaViewBinder binder) {
        super(binder.layoutId);
    }
}
