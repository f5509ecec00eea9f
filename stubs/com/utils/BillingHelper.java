/* Stand-in for the in-app billing helper and the store behind it: the store answers unpaid;
 * it knows no products and no purchases until a test's own call adds them (addProduct,
 * addPurchase). Setup, queries and consumes answer on the main looper. A purchase flow for a
 * product the user owns is answered 7 (already owned); otherwise it opens the store's buy
 * screen for result, and when that result comes back (handleActivityResult) the product is
 * bought only if the store holds a purchase of it, stamped with the flow's developer payload.
 * The licence key's check stays in force: a purchase counts (bought, or listed as owned by a
 * query) only if its data verifies against its signature with the licence key, the store's
 * base64 X.509 RSA public key (SHA1withRSA); the store has no signing key, so no signature is
 * made here and none passes the check without the store's real key. */
package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper {
    static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_ITEM_UNAVAILABLE = 4;
    private static final int RESPONSE_ERROR = 6;
    private static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    private static final int RESPONSE_ITEM_NOT_OWNED = 8;
    private static final int VERIFICATION_FAILED = -1003;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    private static final String ACTION_BUY = "com.utils.BUY";
    private static final String EXTRA_SKU = "sku";

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inv);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase info);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    private static class Owned {
        final String itemType;
        final JSONObject json;
        final String signature;

        Owned(String itemType, JSONObject json, String signature) {
            this.itemType = itemType;
            this.json = json;
            this.signature = signature;
        }

        Purchase toPurchase() throws JSONException {
            return new Purchase(itemType, json.toString(), signature);
        }
    }

    private static class Flow {
        String sku;
        String itemType;
        int requestCode;
        PurchaseFinishedListener listener;
        String payload;
    }

    // the store: what it sells and what the user owns, by product id
    private static final Map<String, SkuDetails> products = new LinkedHashMap<String, SkuDetails>();
    private static final Map<String, Owned> owned = new LinkedHashMap<String, Owned>();

    private final String licenseKey;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;
    private Flow flow = null;

    public BillingHelper(Activity activity, String licenseKey) {
        this.licenseKey = licenseKey;
    }

    /** Whether the purchase data verifies against its signature with the licence key. */
    private boolean verifies(Owned o) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(licenseKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(o.json.toString().getBytes("UTF-8"));
            return sig.verify(Base64.decode(o.signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /** Test's own call: the store sells this product. */
    public static synchronized void addProduct(String itemType, String sku, String price, int priceAmount, String currencyCode) {
        products.put(sku, new SkuDetails(itemType, sku, price, priceAmount, currencyCode));
    }

    /** Test's own call: the user owns this product (the store must sell it). */
    public static synchronized void addPurchase(String sku, String orderId, String signature) {
        SkuDetails d = products.get(sku);
        if (d == null) {
            throw new IllegalStateException("store does not sell " + sku);
        }
        JSONObject json = new JSONObject();
        try {
            json.put(Purchase.ORDER_ID, orderId);
            json.put(Purchase.PRODUCT_ID, sku);
            json.put(Purchase.PURCHASE_TIME, System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(sku, new Owned(d.getType(), json, signature));
    }

    /** Test's own call: whether the user still owns the product. */
    public static synchronized boolean owns(String sku) {
        return owned.containsKey(sku);
    }

    /** Test's own call: the store forgets all products and purchases. */
    public static synchronized void clearStore() {
        products.clear();
        owned.clear();
    }

    public void startSetup(final SetupListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                listener.onSetupFinished(new BillingResult(RESPONSE_OK, "Setup successful."));
            }
        });
    }

    private void checkSetupDone(String operation) throws BillingException {
        if (!setupDone) {
            throw new BillingException("Billing is not set up: " + operation);
        }
    }

    public void queryInventoryAsync(QueryInventoryListener listener) throws BillingException {
        querySkuDetailsAsync(true, null, null, listener);
    }

    public void querySkuDetailsAsync(final boolean querySkuDetails, List<String> moreSkus, List<String> moreSubsSkus,
            final QueryInventoryListener listener) throws BillingException {
        checkSetupDone("querySkuDetailsAsync");
        final List<String> skus = moreSkus == null ? new ArrayList<String>() : new ArrayList<String>(moreSkus);
        final List<String> subsSkus = moreSubsSkus == null ? new ArrayList<String>() : new ArrayList<String>(moreSubsSkus);
        main.post(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                synchronized (BillingHelper.class) {
                    try {
                        for (Owned o : owned.values()) {
                            if (!verifies(o)) {
                                continue;
                            }
                            Purchase p = o.toPurchase();
                            inv.addPurchase(p);
                            if (querySkuDetails) {
                                inv.addSkuDetails(products.get(p.getSku()));
                            }
                        }
                    } catch (JSONException e) {
                        listener.onQueryInventoryFinished(new BillingResult(RESPONSE_ERROR, e.getMessage()), null);
                        return;
                    }
                    if (querySkuDetails) {
                        addDetails(inv, skus, ITEM_TYPE_INAPP);
                        addDetails(inv, subsSkus, ITEM_TYPE_SUBS);
                    }
                }
                listener.onQueryInventoryFinished(new BillingResult(RESPONSE_OK, "Inventory refreshed."), inv);
            }
        });
    }

    private static void addDetails(Inventory inv, List<String> skus, String itemType) {
        for (String sku : skus) {
            SkuDetails d = products.get(sku);
            if (d != null && d.getType().equals(itemType)) {
                inv.addSkuDetails(d);
            }
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener,
            String extraData) throws BillingException {
        launchFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            PurchaseFinishedListener listener, String extraData) throws BillingException {
        launchFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    private void launchFlow(Activity act, String sku, String itemType, int requestCode,
            final PurchaseFinishedListener listener, String extraData) throws BillingException {
        checkSetupDone("launchPurchaseFlow");
        SkuDetails d;
        final boolean isOwned;
        synchronized (BillingHelper.class) {
            d = products.get(sku);
            isOwned = owned.containsKey(sku);
        }
        if (d == null || !d.getType().equals(itemType) || isOwned) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchaseFinished(isOwned
                            ? new BillingResult(RESPONSE_ITEM_ALREADY_OWNED, "Item already owned.")
                            : new BillingResult(RESPONSE_ITEM_UNAVAILABLE, "Item unavailable."), null);
                }
            });
            return;
        }
        Flow f = new Flow();
        f.sku = sku;
        f.itemType = itemType;
        f.requestCode = requestCode;
        f.listener = listener;
        f.payload = extraData;
        flow = f;
        act.startActivityForResult(new Intent(ACTION_BUY).putExtra(EXTRA_SKU, sku), requestCode);
    }

    /** The buy screen's result: bought only if the store holds a purchase of the flow's product that verifies. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Flow f = flow;
        if (f == null || f.requestCode != requestCode) {
            return false;
        }
        flow = null;
        Purchase purchase = null;
        BillingResult result = new BillingResult(RESPONSE_USER_CANCELED, "Purchase not completed.");
        if (resultCode == Activity.RESULT_OK) {
            synchronized (BillingHelper.class) {
                Owned o = owned.get(f.sku);
                if (o != null) {
                    try {
                        if (f.payload != null) {
                            o.json.put(Purchase.DEVELOPER_PAYLOAD, f.payload);
                        }
                        if (verifies(o)) {
                            purchase = o.toPurchase();
                            result = new BillingResult(RESPONSE_OK, "Success.");
                        } else {
                            result = new BillingResult(VERIFICATION_FAILED, "Signature verification failed for " + f.sku);
                        }
                    } catch (JSONException e) {
                        result = new BillingResult(RESPONSE_ERROR, e.getMessage());
                    }
                }
            }
        }
        f.listener.onPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) throws BillingException {
        checkSetupDone("consumeAsync");
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean consumed;
                synchronized (BillingHelper.class) {
                    consumed = owned.remove(purchase.getSku()) != null;
                }
                listener.onConsumeFinished(purchase, consumed
                        ? new BillingResult(RESPONSE_OK, "Consumed.")
                        : new BillingResult(RESPONSE_ITEM_NOT_OWNED, "Item not owned."));
            }
        });
    }
}
