/* Stand-in for the in-app billing helper's purchase: the store's purchase record as JSON, its
 * signature and its item type; the fields are read from the JSON. */
package com.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    static final String ORDER_ID = "orderId";
    static final String PRODUCT_ID = "productId";
    static final String PURCHASE_TIME = "purchaseTime";
    static final String DEVELOPER_PAYLOAD = "developerPayload";

    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final String developerPayload;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = json;
        this.signature = signature;
        JSONObject o = new JSONObject(json);
        orderId = o.optString(ORDER_ID);
        sku = o.getString(PRODUCT_ID);
        purchaseTime = o.optLong(PURCHASE_TIME);
        developerPayload = o.has(DEVELOPER_PAYLOAD) ? o.getString(DEVELOPER_PAYLOAD) : null;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
