/* Stand-in for the MoPub SDK's impression data: a JSON record of an ad's impression, read for its
 * publisher revenue and country. */
package com.mopub.network;

import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject json;

    public ImpressionData(JSONObject json) {
        this.json = json;
    }

    public Double getPublisherRevenue() {
        return json.has("publisher_revenue") ? json.optDouble("publisher_revenue") : null;
    }

    public String getCountry() {
        return json.optString("country", null);
    }

    public JSONObject getJsonRepresentation() {
        return json;
    }
}
