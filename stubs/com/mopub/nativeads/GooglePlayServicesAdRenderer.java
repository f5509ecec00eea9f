/* Stand-in for the MoPub adapter's Google native ad renderer. */
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer extends LayoutRenderer {
    public GooglePlayServicesAdRenderer(MediaViewBinder binder) {
        super(binder.layoutId);
    }
}
