/* Stand-in for the Smaato SDK's ad model: id, ad system, sequence, description and title, filled by its builder. */
package com.smaato.sdk.video.vast.model;

public final class VastAd {
    public String id;
    public String adSystem;
    public String sequence;
    public String description;
    public String adTitle;

    public static final class Builder {
        private final VastAd ad = new VastAd();

        public Builder setId(String id) {
            ad.id = id;
            return this;
        }

        public Builder setAdSystem(String adSystem) {
            ad.adSystem = adSystem;
            return this;
        }

        public Builder setSequence(String sequence) {
            ad.sequence = sequence;
            return this;
        }

        public Builder setDescription(String description) {
            ad.description = description;
            return this;
        }

        public Builder setAdTitle(String adTitle) {
            ad.adTitle = adTitle;
            return this;
        }

        public VastAd build() {
            return ad;
        }
    }
}
