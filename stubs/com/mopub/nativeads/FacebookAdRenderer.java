/* Stand-in for the MoPub adapter's Facebook native ad renderer and its view binder. The binder
 * keeps the layout; the asset view ids are not kept, as the stand-in's ads carry no assets. */
package com.mopub.nativeads;

public class FacebookAdRenderer extends LayoutRenderer {
    public FacebookAdRenderer(FacebookViewBinder binder) {
        super(binder.layoutId);
    }

    public static class FacebookViewBinder {
        final int layoutId;

        FacebookViewBinder(int layoutId) {
            this.layoutId = layoutId;
        }

        public static class Builder {
            private final int layoutId;

            public Builder(int layoutId) {
                this.layoutId = layoutId;
            }

            public Builder titleId(int id) {
                return this;
            }

            public Builder textId(int id) {
                return this;
            }

            public Builder mediaViewId(int id) {
                return this;
            }

            public Builder adIconViewId(int id) {
                return this;
            }

            public Builder callToActionId(int id) {
                return this;
            }

            public Builder adChoicesRelativeLayoutId(int id) {
                return this;
            }

            public FacebookViewBinder build() {
                return new FacebookViewBinder(layoutId);
            }
        }
    }
}
