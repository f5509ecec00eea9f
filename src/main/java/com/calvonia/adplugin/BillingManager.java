/*
 * Wraps an in-app billing helper so the host game can query product prices and buy, restore and
 * consume items, and sends each outcome to the game callback layer and several analytics services.
 * The call order is initialize, then queryProducts or queryAllProducts, then purchase. Billing
 * results come back through three listener fields, and requestPending allows only one billing
 * request at a time. When server verification is enabled, purchases are queued in a static map
 * guarded by storeLock, mirrored to SharedPreferences, posted to a verification gateway with
 * OkHttp, and retried by a background thread that never stops. productInfos, guarded by
 * productLock, caches the price and currency of each product id for both paths.
 */
package com.calvonia.adplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.utils.BillingHelper;
import com.utils.BillingReceiver;
import com.utils.BillingResult;
import com.utils.Inventory;
import com.utils.Purchase;
import com.utils.SkuDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton listener for the billing broadcast receiver; onBroadcastReceived re-queries the
 * inventory so that owned items are processed again.
 */
public class BillingManager implements BillingReceiver.Listener {

	/**
	 * Created lazily by getInstance; the receiver registered after setup is bound to this shared
	 * instance, not to whichever object ran initialize.
	 */
	private static BillingManager instance = null;
	
	/**
	 * Latest copy of each purchase by sku, filled by savePurchaseRecord after a consume or a
	 * consumable purchase; a later purchase of the same sku replaces the earlier one.
	 */
	public Map<String, Purchase> purchaseRecords = new HashMap<String, Purchase>();
	/**
	 * Product cache keyed by product id and guarded by productLock. The AdConfig fields are
	 * reused: description holds the id, title the price text, imageUrl the currency code, and type
	 * the price amount, which the code divides by 1000 before reporting.
	 */
	public Map<String, AdConfig> productInfos = new HashMap<String, AdConfig>();
	/**
	 * Guards pendingPurchases. It is a static ReentrantLock, which the JSON error path in
	 * verifyWithServer relies on when it casts it and checks isHeldByCurrentThread.
	 */
	private static Lock storeLock = new ReentrantLock();
	/**
	 * Guards productInfos. Reentrancy matters here: the inventory listener holds it while calling
	 * addPendingPurchase, and verifyWithServer then locks it again on the same thread.
	 */
	private static Lock productLock = new ReentrantLock();
	/**
	 * Purchases waiting for server verification or for their result to be delivered, keyed by
	 * order id, or by purchase time when the order id is empty. Each value is a JSON entry whose
	 * status bits drive the sync loop, and savePendingPurchases rewrites the whole map to
	 * SharedPreferences.
	 */
	private static Map<String, JSONObject> pendingPurchases = new HashMap<String, JSONObject>();
	
	//可消耗商品id
	private Map<String, String> consumableSkus = new HashMap<String, String>();
	
	/**
	 * Set only after setup reports success; every query and purchase entry point refuses to work
	 * while it is false.
	 */
	private boolean setupDone = false;
	private Activity activity = null;
	private BillingHelper billingHelper = null;
	private String licenseKey;
	/**
	 * True while a query or purchase is in flight. The entry points set it and each listener
	 * clears it first, so a second call made before the listener fires is refused.
	 */
	private boolean requestPending = false;
	/**
	 * Passed to both launch flows; handleActivityResult forwards the activity result so the helper
	 * can match it against this code.
	 */
	private int requestCode = 10001;
	/**
	 * Developer payload sent with every purchase launch; isPayloadValid rejects a finished
	 * purchase whose payload differs from it.
	 */
	private String payloadTag = StringResolver.resolve("");
	/**
	 * Remembered by purchase() so the listeners can still name the product when a result carries
	 * no Purchase.
	 */
	private String currentSku = "";
	/**
	 * Last successful inventory, stored after all owned items in it were processed.
	 */
	protected Inventory inventory;
	private BillingReceiver purchaseReceiver = null;
	/**
	 * Makes only the first wait of the sync loop short; it is set to false during that first wait.
	 */
	private boolean firstSync	= true;
	// a setting that points server verification at another gateway (its own addresses are hidden); null keeps them
	static String verifyGateway = null;

	/**
	 * Loads the persisted queue into pendingPurchases and starts the retry thread. initialize
	 * calls it right after starting billing setup, so queued purchases are retried even if setup
	 * later fails.
	 */
	private void startPendingPurchaseSync()
	{
		final SharedPreferences settings = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
		Map<String, ?> buffer = settings.getAll();
		storeLock.lock();
		try{
			for (Map.Entry<String, ?> entry : buffer.entrySet()) {
				// Values are cast to String; savePendingPurchases writes them only with putString.
				JSONObject entryData = new JSONObject((String)entry.getValue());
				pendingPurchases.put(entry.getKey(), entryData);
			}
		}catch (JSONException e1) {
			e1.printStackTrace();
		}
		storeLock.unlock();

		// Polling thread that never exits. Each pass re-sends unverified entries, drops finished
		// ones, and delivers results that were verified but not yet reported.
		new Thread(){

			@Override
			public void run() {
				super.run();
				while (true){
					List<String> keysToRemove = new ArrayList<String>();
					List<JSONObject> purchasesToReport = new ArrayList<JSONObject>();
					// Records that an entry was changed in place, so the queue must be saved even
					// when nothing was removed.
					Boolean isDirty = false;
					storeLock.lock();
					// The loop runs under storeLock. verifyWithServer only enqueues the HTTP call,
					// so the lock is not held during network I/O.
					for (Map.Entry<String, JSONObject> entry : pendingPurchases.entrySet()) {
						JSONObject entryData = entry.getValue();
						try {
							// bit 1: still to verify, bit 2: to drop, bit 0x10: result already reported
							int status = entryData.getInt(StringResolver.resolve(""));
							// Example: status 0x11 still has bit 1 set, so the entry is posted
							// again starting at the first gateway; the reply later updates this
							// entry under storeLock.
							if (1 == (status & 1)) {
								String jsonInventory = entryData.getString(StringResolver.resolve(""));
								String jsonPurchaseData = entryData.getString(StringResolver.resolve(""));
								int type = entryData.getInt(StringResolver.resolve(""));
								verifyWithServer(jsonInventory, jsonPurchaseData, type, 0);
							}else if(2 == (status & 2)){
								// Bit 2 without bit 1 only collects the entry for removal; no
								// result is delivered for it.
								keysToRemove.add(entry.getKey());
							}else {
								// Verified but not yet reported: the product id, the stored flag
								// and two data fields go into a report item, and bit 0x10 is set
								// before the save, so the entry is not reported again after a
								// restart.
								if(0 == (status & 0x10) ) {
									int type = entryData.getInt(StringResolver.resolve(""));
									// A non-zero stored int becomes this flag, which is later
									// passed as the restored argument of notifyPurchaseResult.
									Boolean isConsumable = 0 != entryData.getInt(StringResolver.resolve(""));
									String jsonPurchaseData = entryData.getString(StringResolver.resolve(""));
									JSONObject purchaseData = new JSONObject(jsonPurchaseData);
									String productId = purchaseData.getString(StringResolver.resolve(""));
									JSONObject purchaseItem = new JSONObject();
									purchaseItem.put(StringResolver.resolve(""), productId);
									purchaseItem.put(StringResolver.resolve(""), isConsumable);
									purchaseItem.put(StringResolver.resolve(""), entryData.getString(StringResolver.resolve("")));
									purchaseItem.put(StringResolver.resolve(""), entryData.getString(StringResolver.resolve("")));
									purchaseItem.put(StringResolver.resolve(""), entry.getKey());
									purchasesToReport.add(purchaseItem);
									status |= 0x10;
									entryData.put(StringResolver.resolve(""), status);
									pendingPurchases.put(entry.getKey(), entryData);
									isDirty = true;
								}
							}
							// Exactly 16 means only the reported bit is left, so the entry is
							// finished. Example: status 0 becomes 16 above and is removed in the
							// same pass, after its report item was built.
							if(16 == status){
								keysToRemove.add(entry.getKey());
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					// Removal waits until the iteration ends so pendingPurchases is not changed
					// while its entry set is being walked.
					if (!keysToRemove.isEmpty()) {
						for (int i = 0, n = keysToRemove.size(); i < n; ++i) {
							if (pendingPurchases.containsKey(keysToRemove.get(i))) {
								pendingPurchases.remove(keysToRemove.get(i));
							}
						}
					}
					storeLock.unlock();

					// Reports go out only after the changed queue has been committed to
					// preferences.
					if((!keysToRemove.isEmpty() || isDirty) && savePendingPurchases()) {
						for (int i = 0, n = purchasesToReport.size(); i < n; ++i) {
							JSONObject purchaseItem = purchasesToReport.get(i);
							try {
								String productId = purchaseItem.getString(StringResolver.resolve(""));
								// The amount stays 0 and the currency stays the resolved default
								// when the product was not queried in this session.
								int priceAmount = 0;
								String currencyCode = StringResolver.resolve("");
								
								productLock.lock();
								if(productInfos.containsKey(productId)) {
									AdConfig productInfo = productInfos.get(productId);
									currencyCode = productInfo.imageUrl;
									priceAmount = productInfo.type;
								}
								productLock.unlock();

								notifyPurchaseResult( productId, true, currencyCode, purchaseItem.getString(StringResolver.resolve("")),purchaseItem.getString(StringResolver.resolve("")), purchaseItem.getBoolean(StringResolver.resolve("")));
								// The price is the stored amount divided by 1000, so 4990 becomes
								// 4.99; reportVerifiedPurchase fires its analytics only once per
								// order key.
								reportVerifiedPurchase(purchaseItem.getString(StringResolver.resolve("")),productId, (double)priceAmount / 1000, currencyCode);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// The sleep happens outside both locks, so verification callbacks and new
					// purchases can update the queue between passes.
					try
					{
						// the first retry comes sooner than the later ones
						if( firstSync )
						{
							firstSync = false;
							Thread.sleep(10000);
						}
						else
						{
							// about two minutes check once
							Thread.sleep(2 * 60 * 1000);                  
						}
						
					} 
					catch (InterruptedException e) 
					{
						// An interrupt only cuts the current wait short; the loop goes on.
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * Mirrors the whole in-memory queue to preferences: it clears the file, writes every entry as
	 * a JSON string under its key, and commits synchronously, returning whether the write
	 * succeeded. Callers skip delivery when it returns false.
	 */
	private boolean savePendingPurchases() {
		if (null == storeLock) {
			return false;
		}
		SharedPreferences settings = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
		SharedPreferences.Editor settingEditor = settings.edit();

		// The editor applies clear() before the puts at commit time, so keys removed from the map
		// also disappear from storage.
		settingEditor.clear();

		storeLock.lock();
		for (Map.Entry<String, JSONObject> entry : pendingPurchases.entrySet()) {
			JSONObject entryData = entry.getValue();
			settingEditor.putString(entry.getKey(), entryData.toString());
		}
		storeLock.unlock();

		return settingEditor.commit();
	}

	/**
	 * Verification is on when a remote config value is positive or the debug flag forces it. Both
	 * are read on every call, so the choice can change between purchases.
	 */
	private boolean isServerVerifyEnabled() {
		return AdPlugIn.getFrieBaseCfgLong(StringResolver.resolve("")) > 0 || AdPlugIn.getIsDebugPurchaseWithServer();
	}

	/**
	 * Fires a one-time event the first time it runs on a device, guarded by an int flag in
	 * preferences. apply() writes to disk asynchronously, but the flag is visible in memory at
	 * once.
	 */
	private void reportFirstPurchase() {
		SharedPreferences settings = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
		int firstPurchaseFlag = settings.getInt(StringResolver.resolve(""), 0);
		if (firstPurchaseFlag <= 0) {
			SharedPreferences.Editor localDataEditor = settings.edit();
			localDataEditor.putInt(StringResolver.resolve(""), 1);
			localDataEditor.apply();

			if(AdPlugIn.getIsUseF()) {
				Bundle params = new Bundle();
				params.putString(StringResolver.resolve(""), StringResolver.resolve(""));
				AdPlugIn.FacebookEventWithBundle(StringResolver.resolve(""), params);
			}
			if(AdPlugIn.getIsUseFiA()) {
				AdPlugIn.firebaseEvent(StringResolver.resolve(""));
			}
		}
	}
	
	/**
	 * Lazy singleton: the first call creates the instance and later calls return the same one.
	 */
	public static BillingManager getInstance(){
		if (null == instance) {
			instance = new BillingManager();
		}
		return instance;
	}
		
	/**
	 * Runnable that queryAllProducts posts to the UI thread. It copies the first skuCount product
	 * ids and subSkuCount subscription ids into lists and starts one asynchronous detail query
	 * whose result goes to inventoryListener.
	 */
	public class QueryAllProductsTask implements Runnable
	{
		private String[] skus;
		private int skuCount;
		
		private String[] subSkus;
		private int subSkuCount;
		
		public QueryAllProductsTask(String[] skus, int skuCount, String[] subSkus, int subSkuCount)
		{
			this.skus = skus;
			this.skuCount = skuCount;
			
			this.subSkus = subSkus;
			this.subSkuCount = subSkuCount;
		}
		
		@Override
		public void run() {
			ArrayList<String> moreSkus = new ArrayList<String>();
			// The counts come from the caller and must not exceed the array lengths, or the
			// indexing throws.
			for (int i = 0; i < this.skuCount; i++) {
				moreSkus.add(this.skus[i]);
			}
		
			ArrayList<String> moreSubSkus = new ArrayList<String>();
			for (int i = 0; i < this.subSkuCount; i++) {
				moreSubSkus.add(this.subSkus[i]);
			}
		
			if(billingHelper != null){
				try {
					// A BillingException is swallowed, and no listener call follows it.
					billingHelper.querySkuDetailsAsync(true, moreSkus, moreSubSkus, inventoryListener);
				} catch (BillingHelper.BillingException e) {
				}
			}
		}
	}

	/**
	 * Works like QueryAllProductsTask for in-app ids only; the subscription list is passed as
	 * null.
	 */
	public class QueryProductsTask implements Runnable
	{
		private String[] skus;
		private int count;

		public QueryProductsTask(String[] skus, int count)
		{
			this.skus = skus;
			this.count = count;
		}

		@Override
		public void run() {
			ArrayList<String> moreSkus = new ArrayList<String>();
			for (int i = 0; i < this.count; i++) {
				moreSkus.add(this.skus[i]);
			}
			if(billingHelper != null){
				try {
					billingHelper.querySkuDetailsAsync(true, moreSkus, null, inventoryListener);
				} catch (BillingHelper.BillingException e) {
				}
			}
		}
	}

	/**
	 * Rebuilds productInfos with one empty AdConfig per requested id, then queries details on the
	 * UI thread. It returns without doing anything when setup is not done or another request is
	 * pending, and the old cache stays in place in that case.
	 */
	public void queryProducts(String[] productIds,int length) {
      if (null == billingHelper || false == setupDone || requestPending) {
		  return;
		}
      requestPending = true;
      productLock.lock();
      // Clearing first means that ids left out of this call lose their price and currency for
      // later reports.
      productInfos.clear();
      for (int i = 0; i < length; i++)
      {
			AdConfig productinfo = new AdConfig();
        productinfo.description = productIds[i];
        productInfos.put(productinfo.description, productinfo);
		  }
      productLock.unlock();
      activity.runOnUiThread(new QueryProductsTask(productIds,length));
	}
	
	/**
	 * Accepts only a payload equal to payloadTag; a null payload fails.
	 */
	private boolean isPayloadValid(Purchase purchaseInfo) {
		String data = purchaseInfo.getDeveloperPayload();
		if (null == data) {
			return false;
		}else if (data.equals(payloadTag))
		{
			return true;
		}
		return false;
	}
	
	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}
	
	/**
	 * Call setLicenseKey first, because the helper is built with the key held at this moment.
	 * Setup is asynchronous, and queries and purchases are refused until it succeeds.
	 */
	public void initialize(Activity activity) {
		this.activity = activity;
		billingHelper = new BillingHelper(this.activity, licenseKey);
		billingHelper.startSetup(new BillingHelper.SetupListener() {
			
			@Override
			public void onSetupFinished(BillingResult result) {
				if (false == result.isSuccess()) {
					return;
				}else if (null == billingHelper) {
					return;
				}

				setupDone = true;
				// The receiver calls back into getInstance(), so this class is meant to run as its
				// single instance.
				purchaseReceiver = new BillingReceiver(BillingManager.getInstance());
				IntentFilter intentFilter = new IntentFilter(StringResolver.resolve(""));
				BillingManager.this.activity.registerReceiver(purchaseReceiver, intentFilter);

				System.out.println(StringResolver.resolve("") + result.getMessage());
			}
		});
		startPendingPurchaseSync();
	}
	
	/**
	 * Rebuilds the Purchase from its item type, raw JSON and signature and stores it by sku; a
	 * parse error leaves the previous record in place.
	 */
	private void savePurchaseRecord(Purchase purchaseInfo) {
		try {
			Purchase newPurchase = new Purchase(purchaseInfo.getItemType(), purchaseInfo.getOriginalJson(), purchaseInfo.getSignature());
			purchaseRecords.put(purchaseInfo.getSku(), newPurchase);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBroadcastReceived() {
		try {
			billingHelper.queryInventoryAsync(inventoryListener);
		} catch (BillingHelper.BillingException e) {
		}
	}

	/**
	 * Replaces the consumable set; purchase() may add more ids later.
	 */
	public void setConsumableProducts(String[] consumableProductIds,int length) {
		consumableSkus.clear();
		for (int i = 0; i < length; i++) {
			consumableSkus.put(consumableProductIds[i], consumableProductIds[i]);
		}
	}
		
	/**
	 * Works like queryProducts but caches both in-app and subscription ids in productInfos; when a
	 * subscription id equals an in-app id, only one entry is kept.
	 */
	public void queryAllProducts(String[] productIds,int length,String[] subscriptionIds,int subscriptionCount ) {
      if (null == billingHelper || false == setupDone || requestPending) {
		  return;
		}
      requestPending = true;
      productLock.lock();
      productInfos.clear();
      for (int i = 0; i < length; i++)
      {
			AdConfig productinfo = new AdConfig();
        productinfo.description = productIds[i];
        productInfos.put(productinfo.description, productinfo);
		  }
      for (int j = 0; j < subscriptionCount; j++)
      {
			AdConfig productinfo = new AdConfig();
        productinfo.description = subscriptionIds[j];
        productInfos.put(productinfo.description, productinfo);
		  }
      productLock.unlock();
      activity.runOnUiThread(new QueryAllProductsTask(productIds,length,subscriptionIds,subscriptionCount));
	}
	
	/**
	 * Starts a purchase and reports failure, with empty currency and data, when the manager is not
	 * ready or the launch throws. Types 0 and 2 are added to consumableSkus so the finished
	 * purchase is delivered directly. Type 2 opens the subscription flow and any other value opens
	 * the in-app flow.
	 */
	public void purchase(String productId, int purchaseType) {
		
		if (null == billingHelper || false == setupDone || requestPending) {
			notifyPurchaseResult(productId, false,StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""), false);
			return;
		}
		
		// Other types are not added, so purchaseFinishedListener consumes their finished purchases
		// unless the id was already in the set.
		if (purchaseType == 0 || 2 == purchaseType) {
			// The id is stored as both key and value, so the map works as a set.
			consumableSkus.put(productId, productId);
		}
		
		currentSku = productId;
		requestPending = true;
		
		try
		{
			if (2 == purchaseType) {
				// The helper reports the outcome to purchaseFinishedListener once
				// handleActivityResult is called.
				billingHelper.launchSubscriptionPurchaseFlow(activity, productId, requestCode, purchaseFinishedListener, payloadTag);
			} else {
				billingHelper.launchPurchaseFlow(activity, productId, requestCode, purchaseFinishedListener, payloadTag);
			}
		}
	    catch (BillingHelper.BillingException e)
		 {
			notifyPurchaseResult(productId, false,StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""), false);
		 }
	}
	
	/**
	 * Must be called from the host activity's result handler, or launched purchase flows never
	 * reach purchaseFinishedListener.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != billingHelper) {
			billingHelper.handleActivityResult(requestCode,resultCode,data);
		}
		
	}
	
	/**
	 * Handles both price queries and inventory refreshes. The first pass fills price, currency and
	 * amount for each cached id. The second pass reports each price and then processes any owned
	 * purchase of that id. productLock is held for both passes, including the callbacks made from
	 * them.
	 */
	BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {
		
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
			// Cleared before any check, so a failed or late result still unblocks the next
			// request.
			requestPending = false;
			if (null == billingHelper) {
				return;
			}else if (result.isFailure()) {
				System.out.println(StringResolver.resolve("") + result.getMessage());
				
				// A failed query gives a single failure price callback with empty fields, not one
				// per product.
				notifyProductPrice(StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""), false);
				return;
			}else if(result.isSuccess())
			{
				productLock.lock();
				for(Map.Entry<String, AdConfig> entry : productInfos.entrySet()) 
				{
					final String productId = entry.getKey();
					// Ids the store did not return keep their old values in productInfos.
					if(null == inv.getSkuDetails(productId))
					{
						continue;
					}
					SkuDetails skuDetails = inv.getSkuDetails(productId);
					String price = skuDetails.getPrice();
					AdConfig productInfo = entry.getValue();
					productInfo.title = price;
					productInfo.imageUrl = skuDetails.getCurrencyCode();
					productInfo.type = skuDetails.getPriceAmount();
				}
				
				for(Map.Entry<String, AdConfig> entry : productInfos.entrySet()) 
				{
						final String productId = entry.getKey();
						if(null == inv.getSkuDetails(productId))
						{
							System.out.println(StringResolver.resolve(""));
							
							// Each id the store did not return gets its own failure price callback
							// with empty fields.
							notifyProductPrice(StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""), false);
							continue;
						}
					    SkuDetails skuDetails = inv.getSkuDetails(productId);
						String price = skuDetails.getPrice();
						AdConfig productInfo = entry.getValue();
					
					    System.out.println(StringResolver.resolve("") + productId + StringResolver.resolve("") + price + StringResolver.resolve("") + productInfo.type + StringResolver.resolve("") + ((double)productInfo.type / 1000));
						
						// The title argument is always empty here; the price is the store's
						// formatted price text.
						notifyProductPrice(productId, "", price, true);
						
					    Purchase purchaseInfo = inv.getPurchase(productId);
					
					    String itemType = skuDetails.getType();
					
					    // This branch queues with type 2, the value purchase() uses for the
					    // subscription flow; owned items here are re-delivered with restored set
					    // to true.
					    if (itemType.equalsIgnoreCase(StringResolver.resolve("")))
					    {
					    	if (null != purchaseInfo)
							{
					    		if(isServerVerifyEnabled()) {
									addPendingPurchase(purchaseInfo, 2, 1);
								} else {
									if (AdPlugIn.getIsUseT() || AdPlugIn.getIsUseGA()) {
										// Without server verification, this preferences file
										// records which order ids were already reported. When it
										// is empty, the order id is recorded without firing
										// events, so a purchase that was owned before the file
										// existed is not reported.
										SharedPreferences settings = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
										Map<String, ?> buffer = settings.getAll();
										if (buffer.isEmpty()) {
											SharedPreferences.Editor setting = settings.edit();
											setting.putInt(purchaseInfo.getOrderId(), 1);
											setting.apply();
										}else if (0 == settings.getInt(purchaseInfo.getOrderId(), 0)) {
											if(AdPlugIn.getIsUseT() && AdPlugIn.getIsTIS()) {
												AdPlugIn.galdeliaPurchaseEvent(purchaseInfo.getSku(),productInfo.imageUrl,1,(double)productInfo.type / 1000,purchaseInfo.getOriginalJson(), purchaseInfo.getSignature());
											}
											if(AdPlugIn.getIsUseGA()) {
												GameAnalytics.addBusinessEventWithCurrency(
														productInfo.imageUrl,
														productInfo.type,
														"",
														purchaseInfo.getSku(),
														"",
														purchaseInfo.getOriginalJson(),
														StringResolver.resolve(""),
														purchaseInfo.getSignature()
												);
											}
											SharedPreferences.Editor setting = settings.edit();
											setting.putInt(purchaseInfo.getOrderId(), 1);
											setting.apply();
											String eventID = StringResolver.resolve("");
											String sku = purchaseInfo.getSku();
											// The event name is eventID followed by the part of
											// the sku after the last separator, or the whole sku
											// when the separator is absent.
											int pos = sku.lastIndexOf(StringResolver.resolve(""));
											if (-1 != pos) {
												sku = purchaseInfo.getSku().substring(pos + 1);
											}
											String eventName = eventID + sku;
											
											// galdeliaEvent fires only when MoPubAdManager reports
											// its cooldown as expired; the counter is incremented
											// either way and becomes the user property value
											// below.
											if (MoPubAdManager.getInstance().isCooldownExpired()) {
												AdPlugIn.galdeliaEvent(eventName);
											}
											int counter = MoPubAdManager.getInstance().incrementCounter();

											// firebase
											if (AdPlugIn.getIsUseFiA()) {
												AdPlugIn.firebaseEvent(StringResolver.resolve("") + eventName);
												AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), String.valueOf(counter));
											}

											// TGA
											if( AdPlugIn.getIsUseTG() )
											{
  												AdPlugIn.TGAAdEvent( StringResolver.resolve("") + eventName );
  									  			JSONObject eventData = new JSONObject();
  									  			try {
	  												eventData.put( StringResolver.resolve(""), counter );
	  												AdPlugIn.setTGARoiAdUserProperties( eventData );
	  									  		} catch (JSONException e1) {
	  									  			e1.printStackTrace();
  									  			}
  	  									  	}

  											// Facebook
  											if (AdPlugIn.getIsUseF()) {
  												AdPlugIn.facebookLogEvent(eventName);

  												Bundle parameters = new Bundle();
  												parameters.putInt(StringResolver.resolve(""), counter);
  												AdPlugIn.setFacebookUserProperties(parameters);
  											}
											
											// Example: an amount of 4990 is reported as 4.99 in
											// the cached currency; reportPurchase may skip its
											// events for ids that were already reported.
											reportPurchase(purchaseInfo.getSku(),(double)productInfo.type / 1000,productInfo.imageUrl);
										}
									}
									// Delivered on every inventory pass while the item is owned,
									// with restored set to true, whether or not analytics ran.
									notifyPurchaseResult(productId, true,productInfo.imageUrl ,purchaseInfo.getOriginalJson(),purchaseInfo.getSignature(), true);
								}
								reportFirstPurchase();
							}else
							{
								// Not owned: a failure result is delivered with restored set to
								// true, so the game can clear the item.
								notifyPurchaseResult(productId,false,productInfo.imageUrl,StringResolver.resolve(""),StringResolver.resolve(""), true);
							}
					    }else
					    {
					    	// Owned ids in the consumable set are delivered without being consumed
					    	// here; owned ids outside the set are consumed and finish in
					    	// consumeFinishedListener.
					    	if (consumableSkus.containsKey(productId)) {
					    		if (null != purchaseInfo) 
								{
					    			if(isServerVerifyEnabled()) {
										// Status 1 here later becomes the restored flag when the
										// verified result is delivered.
										addPendingPurchase(purchaseInfo,1/*b consumable*/,1/*status*/);
									} else {
										notifyPurchaseResult(productId, true, productInfo.imageUrl, purchaseInfo.getOriginalJson(),purchaseInfo.getSignature(), true);
									}
								}
					    	}else 
					    	{
					    		if(purchaseInfo != null) 
								{
									try {
										// A consume error is swallowed; the item stays owned and
										// is tried again on the next inventory query.
										billingHelper.consumeAsync(inv.getPurchase(productId),consumeFinishedListener);
									} catch (BillingHelper.BillingException e) {
									}
								}
					    	}
					    	
					    }
						
				}
				// The lock is released only on the success path; the earlier returns happen before
				// it is taken.
				productLock.unlock();
				inventory = inv;
			}
		}
	};
	
	/**
	 * Handles the end of a consume started by either listener. On success it stores the purchase
	 * and then either queues it for verification with status 0, which is delivered as not
	 * restored, or delivers it and fires the analytics chain directly. A product missing from the
	 * cache is reported with a price of zero.
	 */
	BillingHelper.ConsumeFinishedListener consumeFinishedListener = new BillingHelper.ConsumeFinishedListener() 
	{
		
		@Override
		public void onConsumeFinished(Purchase purchaseInfo,
				BillingResult result) {
			// Cleared first, so a failed consume still frees the next request.
			requestPending = false;

			if (null == purchaseInfo) {
				notifyPurchaseResult(currentSku, false,StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""), false);
				return;
			}

			// With no helper, the consume is reported as failed.
			if (null == billingHelper) {
				notifyPurchaseResult(purchaseInfo.getSku(), false,StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""), false);
			}else if (result.isSuccess()) {
				
				savePurchaseRecord(purchaseInfo);
				productLock.lock();
				AdConfig productInfo = productInfos.get(purchaseInfo.getSku());
				productLock.unlock();
				
				if (null != productInfo) {
					if(isServerVerifyEnabled()) {
						// Type 1 selects the first path suffix in verifyWithServer.
						addPendingPurchase(purchaseInfo, 1,0);
					}else {
						notifyPurchaseResult(purchaseInfo.getSku(), true, productInfo.imageUrl,purchaseInfo.getOriginalJson(), purchaseInfo.getSignature(), false);
							
						if(AdPlugIn.getIsUseT() && AdPlugIn.getIsTIS()) {
							AdPlugIn.galdeliaPurchaseEvent(purchaseInfo.getSku(),productInfo.imageUrl,1,(double)productInfo.type / 1000,purchaseInfo.getOriginalJson(), purchaseInfo.getSignature());
						}

						if(AdPlugIn.getIsUseGA()) {
							GameAnalytics.addBusinessEventWithCurrency(
									productInfo.imageUrl,
									productInfo.type,
									"",
									purchaseInfo.getSku(),
									"",
									purchaseInfo.getOriginalJson(),
									StringResolver.resolve(""),
									purchaseInfo.getSignature()
							);
						}

						String eventID = StringResolver.resolve("");
						String sku = purchaseInfo.getSku();
						int pos = sku.lastIndexOf(StringResolver.resolve(""));
						if (-1 != pos) {
							sku = purchaseInfo.getSku().substring(pos + 1);
						}
						String eventName = eventID + sku;

						if (MoPubAdManager.getInstance().isCooldownExpired()) {
							AdPlugIn.galdeliaEvent(eventName);
						}
						int counter = MoPubAdManager.getInstance().incrementCounter();

						// firebase
						if (AdPlugIn.getIsUseFiA()) {
							AdPlugIn.firebaseEvent(StringResolver.resolve("") + eventName);

							AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), String.valueOf(counter));
						}
	
						// TGA
						if( AdPlugIn.getIsUseTG() )
						{
							AdPlugIn.TGAAdEvent( StringResolver.resolve("") + eventName );
  				  			JSONObject eventData = new JSONObject();
  				  			try {
  								eventData.put( StringResolver.resolve(""), counter );
  								AdPlugIn.setTGARoiAdUserProperties( eventData );
  					  		} catch (JSONException e1) {
  					  			e1.printStackTrace();
  				  			}
  					  	}

						// Facebook
						if (AdPlugIn.getIsUseF()) {
							AdPlugIn.facebookLogEvent(eventName);

							Bundle parameters = new Bundle();
							parameters.putInt( StringResolver.resolve(""), counter);
							AdPlugIn.setFacebookUserProperties(parameters);
						}
							
						reportPurchase(purchaseInfo.getSku(),(double)productInfo.type / 1000,productInfo.imageUrl);
					}
				}else
				{
					if(isServerVerifyEnabled()) {
						addPendingPurchase(purchaseInfo, 1,0);
					}else {
						// The product was not cached this session, so the currency is the resolved
						// default and the price sent below is 0.
						notifyPurchaseResult(purchaseInfo.getSku(),true, StringResolver.resolve(""), purchaseInfo.getOriginalJson(), purchaseInfo.getSignature(), false);
						
						if(AdPlugIn.getIsUseT() && AdPlugIn.getIsTIS()) {
							AdPlugIn.galdeliaPurchaseEvent(purchaseInfo.getSku(),StringResolver.resolve(""),1,0,purchaseInfo.getOriginalJson(), purchaseInfo.getSignature());
						}
						
						String eventID = StringResolver.resolve("");
						String sku = purchaseInfo.getSku();
						int pos = sku.lastIndexOf(StringResolver.resolve(""));
						if (-1 != pos) {
							sku = purchaseInfo.getSku().substring(pos + 1);
						}
						String eventName = eventID + sku;

						if (MoPubAdManager.getInstance().isCooldownExpired()) {
							AdPlugIn.galdeliaEvent(eventName);
						}
						int counter = MoPubAdManager.getInstance().incrementCounter();

						// firebase
						if (AdPlugIn.getIsUseFiA()) {
							AdPlugIn.firebaseEvent(StringResolver.resolve("") + eventName);

							AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), String.valueOf(counter));
						}

						// TGA
						if( AdPlugIn.getIsUseTG() )
						{
							AdPlugIn.TGAAdEvent( StringResolver.resolve("") + eventName );
  				  			JSONObject eventData = new JSONObject();
  				  			try {
  								eventData.put( StringResolver.resolve(""), counter );
  								AdPlugIn.setTGARoiAdUserProperties( eventData );
  					  		} catch (JSONException e1) {
  					  			e1.printStackTrace();
  				  			}
  					  	}

						// Facebook
						if (AdPlugIn.getIsUseF()) {
							AdPlugIn.facebookLogEvent(eventName);

							Bundle parameters = new Bundle();
							parameters.putInt(StringResolver.resolve(""), counter);
							AdPlugIn.setFacebookUserProperties(parameters);
						}
						
						reportPurchase(purchaseInfo.getSku(),0,StringResolver.resolve(""));
					}
				}
			}else
			{
				// Consume failure: the data and signature are still passed so the game can see
				// which purchase failed.
				notifyPurchaseResult(purchaseInfo.getSku(),false,StringResolver.resolve(""),purchaseInfo.getOriginalJson(),purchaseInfo.getSignature(),false);
			}
		}
	};
	
	/**
	 * Handles the end of a purchase flow. Failures other than response 7 are delivered as
	 * failures. Response 7 and valid successes go either to verification or to direct delivery.
	 * Consumable ids are delivered directly, and other ids are consumed first and finish in
	 * consumeFinishedListener.
	 */
	BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
		
		@Override
		public void onPurchaseFinished(BillingResult result,
				Purchase purchaseInfo) {
			requestPending = false;

			if (null == billingHelper) {
				notifyPurchaseResult(currentSku, false, StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""), false);
				return;
			}

			if (result.isFailure())
			{
				Log.e(StringResolver.resolve(""), StringResolver.resolve("") + result.getResponse() + StringResolver.resolve("") + result.getMessage());
				// response 7 is handled like a completed purchase
				if (7 == result.getResponse()) {
					if (null != purchaseInfo)
					{
						
						productLock.lock();
						AdConfig productInfo = productInfos.get(purchaseInfo.getSku());
						productLock.unlock();
						
						if (null != productInfo) {
							if(isServerVerifyEnabled()) {
								// The matching item type maps to 2 and every other type to 1;
								// verifyWithServer uses 1 to pick the first path suffix and any
								// other value to pick the second.
								int skuType = purchaseInfo.getItemType().equalsIgnoreCase(StringResolver.resolve("")) ? 2 : 1;
								addPendingPurchase(purchaseInfo, skuType, /*status*/1 );
							}else {
								notifyPurchaseResult(purchaseInfo.getSku(), true, productInfo.imageUrl, purchaseInfo.getOriginalJson(), purchaseInfo.getSignature(), true);
							}
						}else
						{
							if(isServerVerifyEnabled()) {
								int skuType = purchaseInfo.getItemType().equalsIgnoreCase(StringResolver.resolve("")) ? 2 : 1;
								addPendingPurchase(purchaseInfo,skuType/*b consumable*/,1/*status*/);
							}
							else {
								notifyPurchaseResult(purchaseInfo.getSku(), true, StringResolver.resolve(""), purchaseInfo.getOriginalJson(), purchaseInfo.getSignature(), true);
							}
						}
						
						// reportFirstPurchase runs only for the matching item type, and its own
						// flag limits it to once per device.
						if (purchaseInfo.getItemType().equalsIgnoreCase(StringResolver.resolve(""))) {
							reportFirstPurchase();
						}
						
					} else {
						// With no Purchase object, success is still reported for currentSku, with
						// empty data and restored set to true.
						notifyPurchaseResult(currentSku, true, StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""), true);
					}
				}else
				{
					if(null != purchaseInfo)
					{
						
						productLock.lock();
						AdConfig productInfo = productInfos.get(purchaseInfo.getSku());
						productLock.unlock();
						
						if(null != productInfo) {
							notifyPurchaseResult(purchaseInfo.getSku(), false, productInfo.imageUrl, purchaseInfo.getOriginalJson(), purchaseInfo.getSignature(), false);
						}else 
						{
							notifyPurchaseResult(purchaseInfo.getSku(), false, StringResolver.resolve(""), purchaseInfo.getOriginalJson(), purchaseInfo.getSignature(), false);
						}
					}else
					{
						notifyPurchaseResult(currentSku, false, StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""), false);
					}
				}
				return;
			}
			
			if (null != purchaseInfo)
			{
				// A payload mismatch is treated as a failure, and the purchase is neither consumed
				// nor queued.
				if( false == isPayloadValid(purchaseInfo))
				{
					productLock.lock();
					AdConfig productInfo = productInfos.get(purchaseInfo.getSku());
					productLock.unlock();
					if (null != productInfo) 
					{
						notifyPurchaseResult(purchaseInfo.getSku(),false,productInfo.imageUrl,purchaseInfo.getOriginalJson(),purchaseInfo.getSignature(), false);
					}else
					{
						notifyPurchaseResult(purchaseInfo.getSku(),false,StringResolver.resolve(""),purchaseInfo.getOriginalJson(),purchaseInfo.getSignature(), false);
					}
					return;
				}else
				{
					// Only ids in consumableSkus are delivered without consuming; purchase() adds
					// types 0 and 2 to this set.
					if (consumableSkus.containsKey(purchaseInfo.getSku())) 
					{
						
						savePurchaseRecord(purchaseInfo);
						
						productLock.lock();
						AdConfig productInfo = productInfos.get(purchaseInfo.getSku());
						productLock.unlock();
						
						if (null != productInfo) 
						{
							if(isServerVerifyEnabled()) {
								int skuType = purchaseInfo.getItemType().equalsIgnoreCase(StringResolver.resolve("")) ? 2 : 1;
								// Status 0 makes the later delivery a non-restored result.
								addPendingPurchase(purchaseInfo,skuType/*b consumable*/,0);
							}else 
							{
								notifyPurchaseResult(purchaseInfo.getSku(), true, productInfo.imageUrl, purchaseInfo.getOriginalJson(),purchaseInfo.getSignature(), false);
								// Analytics here runs only when the galdelia or GameAnalytics flag
								// is on; the other services in the chain are nested inside this
								// check.
								if(AdPlugIn.getIsUseT() || AdPlugIn.getIsUseGA()) 
								{
									if(purchaseInfo.getItemType().equalsIgnoreCase(StringResolver.resolve(""))) {
										SharedPreferences settings = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
										// For the matching type, events fire unless the sku ends
										// with the resolved suffix and the order-id file is still
										// empty; the order id is recorded in both cases.
										if (false == purchaseInfo.getSku().endsWith( StringResolver.resolve("") ) || !settings.getAll().isEmpty()) {
											if(AdPlugIn.getIsUseT() && AdPlugIn.getIsTIS()) {
												AdPlugIn.galdeliaPurchaseEvent(purchaseInfo.getSku(),productInfo.imageUrl,1,(double)productInfo.type / 1000,purchaseInfo.getOriginalJson(), purchaseInfo.getSignature());
											}

											if(AdPlugIn.getIsUseGA()) {
												GameAnalytics.addBusinessEventWithCurrency(
														productInfo.imageUrl,
														productInfo.type,
														"",
														purchaseInfo.getSku(),
														"",
														purchaseInfo.getOriginalJson(),
														StringResolver.resolve(""),
														purchaseInfo.getSignature()
												);
											}

											String eventID = StringResolver.resolve("");
											String sku = purchaseInfo.getSku();
											int pos = sku.lastIndexOf(StringResolver.resolve(""));
											if (-1 != pos) {
												sku = purchaseInfo.getSku().substring(pos + 1);
											}
											String eventName = eventID + sku;

											if (MoPubAdManager.getInstance().isCooldownExpired()) {
												AdPlugIn.galdeliaEvent(eventName);
											}
											int counter = MoPubAdManager.getInstance().incrementCounter();

											// firebase
											if (AdPlugIn.getIsUseFiA()) {
												AdPlugIn.firebaseEvent(StringResolver.resolve("") + eventName);

												AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), String.valueOf(counter));
											}
				
											// TGA
											if( AdPlugIn.getIsUseTG() )
											{
												AdPlugIn.TGAAdEvent( StringResolver.resolve("") + eventName );
									  			JSONObject eventData = new JSONObject();
									  			try {
									  				eventData.put( StringResolver.resolve(""), counter );
									  				AdPlugIn.setTGARoiAdUserProperties( eventData );
									  		  	} catch (JSONException e1) {
									  		  		e1.printStackTrace();
									  		  	}
									  		}

											// Facebook
											if (AdPlugIn.getIsUseF()) {
												AdPlugIn.facebookLogEvent(eventName);

												Bundle parameters = new Bundle();
												parameters.putInt(StringResolver.resolve(""), counter);
												AdPlugIn.setFacebookUserProperties(parameters);
											}
											
											reportPurchase(purchaseInfo.getSku(),(double)productInfo.type / 1000,productInfo.imageUrl);
										}
										// Written after the events, so the inventory listener
										// later treats this order id as already reported.
										SharedPreferences.Editor setting = settings.edit();
										setting.putInt(purchaseInfo.getOrderId(), 1);
										setting.apply();
									}else 
									{
										if(AdPlugIn.getIsUseT() && AdPlugIn.getIsTIS()) {
											AdPlugIn.galdeliaPurchaseEvent(purchaseInfo.getSku(),productInfo.imageUrl,1,(double)productInfo.type / 1000,purchaseInfo.getOriginalJson(), purchaseInfo.getSignature());
										}
										
										if(AdPlugIn.getIsUseGA()) {
											GameAnalytics.addBusinessEventWithCurrency(
													productInfo.imageUrl,
													productInfo.type,
													"",
													purchaseInfo.getSku(),
													"",
													purchaseInfo.getOriginalJson(),
													StringResolver.resolve(""),
													purchaseInfo.getSignature()
											);
										}
										
										String eventID = StringResolver.resolve("");
										String sku = purchaseInfo.getSku();
										int pos = sku.lastIndexOf(StringResolver.resolve(""));
										if (-1 != pos) {
											sku = purchaseInfo.getSku().substring(pos + 1);
										}
										String eventName = eventID + sku;

										// galdelia purchase event callback
										if (MoPubAdManager.getInstance().isCooldownExpired()) {
											AdPlugIn.galdeliaEvent(eventName);
										}
										int counter = MoPubAdManager.getInstance().incrementCounter();

										// firebase
										if (AdPlugIn.getIsUseFiA()) {
											AdPlugIn.firebaseEvent(StringResolver.resolve("") + eventName);

											AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), String.valueOf(counter));
										}
		
										// TGA
										if( AdPlugIn.getIsUseTG() )
										{
											AdPlugIn.TGAAdEvent( StringResolver.resolve("") + eventName );
								  			JSONObject eventData = new JSONObject();
								  			try {
								  				eventData.put( StringResolver.resolve(""), counter );
								  				AdPlugIn.setTGARoiAdUserProperties( eventData );
								  		  	} catch (JSONException e1) {
								  		  		e1.printStackTrace();
								  		  	}
								  		}

										// Facebook
										if (AdPlugIn.getIsUseF()) {
											AdPlugIn.facebookLogEvent(eventName);

											Bundle parameters = new Bundle();
											parameters.putInt(StringResolver.resolve(""), counter);
											AdPlugIn.setFacebookUserProperties(parameters);
										}

										reportPurchase(purchaseInfo.getSku(),(double)productInfo.type / 1000,productInfo.imageUrl);
									}
								}
							}
						}else 
						{	
							if(isServerVerifyEnabled()) {
								int skuType = purchaseInfo.getItemType().equalsIgnoreCase(StringResolver.resolve("")) ? 2 : 1;
								addPendingPurchase(purchaseInfo,skuType/*b consumable*/,0);
							}
							else 
							{
								// The product was not cached, so the default currency and a price
								// of 0 are used throughout this branch.
								notifyPurchaseResult(purchaseInfo.getSku(), true, StringResolver.resolve(""), purchaseInfo.getOriginalJson(), purchaseInfo.getSignature(), false);
						
								if(AdPlugIn.getIsUseT() && AdPlugIn.getIsTIS()) {
									AdPlugIn.galdeliaPurchaseEvent(purchaseInfo.getSku(),StringResolver.resolve(""),1,0,purchaseInfo.getOriginalJson(), purchaseInfo.getSignature());
								}
								
								String eventID = StringResolver.resolve("");
								String sku = purchaseInfo.getSku();
								int pos = sku.lastIndexOf(StringResolver.resolve(""));
								if (-1 != pos) {
									sku = purchaseInfo.getSku().substring(pos + 1);
								}
								String eventName = eventID + sku;

								if (MoPubAdManager.getInstance().isCooldownExpired()) {
									AdPlugIn.galdeliaEvent(eventName);
								}
								int counter = MoPubAdManager.getInstance().incrementCounter();

								// firebase
								if (AdPlugIn.getIsUseFiA()) {
									AdPlugIn.firebaseEvent(StringResolver.resolve("") + eventName);

									AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), String.valueOf(counter));
								}
	
								// TGA
								if( AdPlugIn.getIsUseTG() )
								{
									AdPlugIn.TGAAdEvent( StringResolver.resolve("") + eventName );
						  			JSONObject eventData = new JSONObject();
						  			try {
						  				eventData.put(  StringResolver.resolve(""), counter );
						  				AdPlugIn.setTGARoiAdUserProperties( eventData );
						  		  	} catch (JSONException e1) {
						  		  		e1.printStackTrace();
						  		  	}
						  		}

								// Facebook
								if (AdPlugIn.getIsUseF()) {
									AdPlugIn.facebookLogEvent(eventName);

									Bundle parameters = new Bundle();
									parameters.putInt(StringResolver.resolve(""), counter);
									AdPlugIn.setFacebookUserProperties(parameters);
								}

								reportPurchase(purchaseInfo.getSku(),0,StringResolver.resolve(""));
							}
						}
						
						// Same once-per-device first-purchase event as in the restore path, for
						// the matching item type only.
						if (purchaseInfo.getItemType().equalsIgnoreCase(StringResolver.resolve(""))) {
							reportFirstPurchase();
						}
					}else 
					{
						try {
							// Ids outside the consumable set are consumed first; delivery happens
							// in consumeFinishedListener once the consume succeeds.
							billingHelper.consumeAsync(purchaseInfo,consumeFinishedListener);
						} catch (BillingHelper.BillingException e) {
								
							productLock.lock();
							AdConfig productInfo = productInfos.get(purchaseInfo.getSku());
							productLock.unlock();
								
							if (null != productInfo) {
								notifyPurchaseResult(purchaseInfo.getSku(), false, productInfo.imageUrl, purchaseInfo.getOriginalJson(), purchaseInfo.getSignature(), false);
							}else
							{
								notifyPurchaseResult(purchaseInfo.getSku(), false, StringResolver.resolve(""), purchaseInfo.getOriginalJson(), purchaseInfo.getSignature(), false);
							}
						}
					}
				}
			}else
			{
				notifyPurchaseResult(currentSku,false,StringResolver.resolve(""),StringResolver.resolve(""),StringResolver.resolve(""),false);
			}
		}
	};
	
	/**
	 * Routes a purchase result to the game layer chosen by AdPlugIn.call_type. Native gets only
	 * sku, result and restored. Unity gets every field. JS gets the sku and the two flags as 1 or
	 * 0, joined by the resolved separators, through the subscribed method name. A missing callback
	 * is only logged.
	 */
	private void notifyPurchaseResult(String sku, Boolean result, String currencyCode ,String purchaseData, String signature, Boolean restored)
	{
			Log.d(StringResolver.resolve(""), StringResolver.resolve("") + sku + StringResolver.resolve("") + result + StringResolver.resolve("") + currencyCode + StringResolver.resolve("") + restored);
			
			if (AdPlugIn.call_type == CallType.NATIVE) {
				AdPlugIn.nativePurchaseID(sku, result, restored);
			} else if (AdPlugIn.call_type == CallType.UNITY) {
				UnityCallback unityCallback = AdPlugIn.callbackinterfaceforunity;
				if (unityCallback != null) {
					unityCallback.onPurchaseID(sku, result,currencyCode,purchaseData,signature, restored);	
				} else {
					Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
				}
			} else if (AdPlugIn.call_type == CallType.JS) {
				if (AdPlugIn.callbackinterfaceforjs != null && AdPlugIn.jssubscribemap != null) 
		        {
					String methodForSubscribe = AdPlugIn.jssubscribemap.get(StringResolver.resolve(""));
					if (null != methodForSubscribe) 
					{
						String params = sku + StringResolver.resolve("") + (result ? 1 : 0) + StringResolver.resolve("") + (restored ? 1 : 0);
						AdPlugIn.callbackinterfaceforjs.dispatch(methodForSubscribe, params);
					}else
					{
						Log.w(StringResolver.resolve(""), StringResolver.resolve(""));
					}
	            } 
		        else 
		        {
		        	Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
		        }
			} else {
				Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
	        }
		}
    
		/**
		 * Same routing for price results; the JS path uses sendCode where the purchase path uses
		 * dispatch.
		 */
		private void notifyProductPrice(String sku , String title, String price, boolean status)
		{
			if (AdPlugIn.call_type == CallType.NATIVE) {
				AdPlugIn.nativeGetProductPrice(sku ,title,price,status);
			} else if (AdPlugIn.call_type == CallType.UNITY) {
				UnityCallback unityCallback = AdPlugIn.callbackinterfaceforunity;
				if (unityCallback != null) {
					unityCallback.onGetProductPrice(sku,title,price,status);
				} else {
					Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
				}
			} else if (AdPlugIn.call_type == CallType.JS) {
				if (AdPlugIn.callbackinterfaceforjs != null && AdPlugIn.jssubscribemap != null) 
		        {
					String methodForSubscribe = AdPlugIn.jssubscribemap.get(StringResolver.resolve(""));
					if (null != methodForSubscribe) 
					{
						String params = sku + StringResolver.resolve("") + title + StringResolver.resolve("") + price + StringResolver.resolve("") + (status ? 1 : 0);
						AdPlugIn.callbackinterfaceforjs.sendCode(methodForSubscribe, params);
					}else
					{
						Log.w(StringResolver.resolve(""), StringResolver.resolve(""));
					}
	            }else 
		        {
		        	Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
		        }
			} else {
				Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
			}
		}

	/**
	 * Posts one purchase to a verification gateway and applies the reply to pendingPurchases.
	 * param is posted as its own form field and param2 goes into the JSON parameters; from
	 * addPendingPurchase these are the raw purchase JSON and the signature. current is the gateway
	 * index: a failure or non-200 reply retries with the next index, so one call makes at most two
	 * requests.
	 */
	private void verifyWithServer(final String param, final String param2, final int skuType, final int current) {
		JSONObject params = new JSONObject();

		AdvertisingIdClient.Info adInfo = AdPlugIn.getAdvertisInfo();
		// Without advertising info or an activity it returns; the entry keeps bit 1, so the sync
		// loop tries again on a later pass.
		if(null == adInfo || null == activity)
		{
			Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
			return;
		}

		try {
			params.put(StringResolver.resolve(""), adInfo.getId());
			params.put(StringResolver.resolve(""),activity.getApplicationContext().getPackageName());
			String track = StringResolver.resolve("");
			if (adInfo.isLimitAdTrackingEnabled()) {
				track = StringResolver.resolve("");
			}
			params.put(StringResolver.resolve(""), track );
			params.put(StringResolver.resolve(""), String.valueOf(Build.VERSION.SDK_INT));
			// The version text is versionName, a resolved separator, then versionCode.
			String stringBuilder = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0).versionName +
					StringResolver.resolve("") +
					activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0).versionCode ;
			params.put(StringResolver.resolve(""), stringBuilder);

			params.put(StringResolver.resolve(""), activity.getResources().getConfiguration().locale.getCountry());
			params.put(StringResolver.resolve(""), String.valueOf(Build.VERSION.RELEASE));
			params.put(StringResolver.resolve(""), String.valueOf(Build.ID));
			params.put(StringResolver.resolve(""), Locale.getDefault().toString());
			params.put(StringResolver.resolve(""), Build.MODEL);

			if( AdPlugIn.getIsUseTG() )
			{
				// When a separate ROI app id exists it is sent under the first key; the main id is
				// always sent under its own key, and the distinct id comes from the ROI instance
				// when that id is set.
				if (false == AdPlugIn.getTGARoiAppID().isEmpty()) {
					params.put( StringResolver.resolve(""), AdPlugIn.getTGARoiAppID());
				} else {
					params.put( StringResolver.resolve(""), AdPlugIn.getTGAMainAppID());
				}
				params.put(StringResolver.resolve(""), AdPlugIn.getTGAMainAppID());
				String aid = ThinkingAnalyticsSDK.sharedInstance(activity, AdPlugIn.getTGAMainAppID()).getDistinctId();
				if (false == AdPlugIn.getTGARoiAppID().isEmpty()) {
					aid = ThinkingAnalyticsSDK.sharedInstance(activity, AdPlugIn.getTGARoiAppID()).getDistinctId();
				}
				if(null == aid)
				{
					aid = StringResolver.resolve("");
				}
				params.put(StringResolver.resolve(""), aid);
			}

			// Every cached product is added with its id, its price as text (amount divided by
			// 1000) and its currency, so the server sees the prices known on this device.
			JSONArray prodState = new JSONArray();
			productLock.lock();
			for (Map.Entry<String, AdConfig> i : productInfos.entrySet()) {
				String key = i.getKey();
				AdConfig productInfo = i.getValue();
				JSONObject productInfoJson = new JSONObject();
				productInfoJson.put(StringResolver.resolve(""), key);
				productInfoJson.put(StringResolver.resolve(""), String.valueOf((double)Double.valueOf(productInfo.type) / 1000));
				productInfoJson.put(StringResolver.resolve(""), productInfo.imageUrl);
				prodState.put(productInfoJson);
			}
			productLock.unlock();
			params.put(StringResolver.resolve(""),prodState);
			params.put(StringResolver.resolve(""), param2);

		} catch (JSONException e) {
			e.printStackTrace();
			// Any error while building the parameters stops the call before a request is made; the
			// entry stays pending for the sync loop.
			return;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		final String[] gateways = new String[2];
		gateways[0] = StringResolver.resolve("");
		gateways[1] = StringResolver.resolve("");
		String postUrl = gateways[0];
		// Index 0 picks the first gateway and 1 the second; an index of 2 or more falls back to
		// the first. The debug flag and then verifyGateway override this choice, so with
		// verifyGateway set a retry goes to the same address.
		int cursor = current;
		if (cursor < gateways.length)
		{
			postUrl = gateways[cursor];
		}
		if (AdPlugIn.getIsDebugPurchaseWithServer()) {
			postUrl = StringResolver.resolve("");
		}
		if (null != verifyGateway) {
			postUrl = verifyGateway;
		}
		// Type 1 appends one path and every other type the other.
		if ( skuType == 1)
		{
			postUrl += StringResolver.resolve("");
		} else
		{
			postUrl += StringResolver.resolve("");
		}
		// A new client is built per request; enqueue delivers the reply on an OkHttp background
		// thread, so result and analytics callbacks below run off the UI thread.
		OkHttpClient client = new OkHttpClient();

		FormBody.Builder bodyBuilder = new FormBody.Builder();
		bodyBuilder.add(StringResolver.resolve(""), params.toString());
		bodyBuilder.add(StringResolver.resolve(""), (param));
		FormBody formBody = bodyBuilder.build();
		Request.Builder builder = new Request.Builder();
		builder.post(formBody);
		builder.url(postUrl);
		Call postTransaction = client.newCall(builder.build());
		postTransaction.enqueue(new Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Log.e(StringResolver.resolve(""), StringResolver.resolve("") + arg1.toString());
				// Example: index 0 fails and index 1 is tried; if that fails too, nothing more
				// happens until the sync loop posts the entry again.
				if(current + 1 < gateways.length)
				{
					verifyWithServer(param, param2, skuType, current +1);
				}
			}

			@Override
			public void onResponse(Call arg0, Response arg1) throws IOException {
				if(200 != arg1.code()) {
					Log.w(StringResolver.resolve(""), StringResolver.resolve("") + arg1.code());
					if( current + 1 < gateways.length)
					{
						verifyWithServer(param, param2, skuType, current +1);
					}
				}
				else
				{
					// Reads the whole body; a body that is not JSON goes to the catch below.
					String response = arg1.body().string();
					try {
						JSONObject res = new JSONObject(response);

						// A reply without both fields is only logged, and the entry stays pending.
						if (null != storeLock && res.has(StringResolver.resolve("")) && res.has(StringResolver.resolve(""))) {

							int status = res.optInt(StringResolver.resolve(""));

							String purchaseOrderID = res.optString(StringResolver.resolve(""));
							boolean isConsumable;
							String jsonPurchaseData;
							// Status 0 or 2 counts as accepted; any other value is a rejection
							// that removes the entry and delivers a failure.
							if (status != 0 && 2 != status) {

								storeLock.lock();
								if (pendingPurchases.containsKey(purchaseOrderID))
								{
									JSONObject entryData = pendingPurchases.get(purchaseOrderID);
									int type = entryData.getInt(StringResolver.resolve(""));
									isConsumable = 0 != entryData.getInt(StringResolver.resolve(""));
									jsonPurchaseData = entryData.getString(StringResolver.resolve(""));
									JSONObject purchaseData = new JSONObject(jsonPurchaseData);
									String profileId = purchaseData.getString(StringResolver.resolve(""));
									// The entry is removed before saving so a rejected purchase is
									// not sent again; the lock is released before the disk write.
									pendingPurchases.remove(purchaseOrderID);
									storeLock.unlock();
									if (savePendingPurchases())
									{
										if(null != profileId && false == profileId.isEmpty()) 
										{
											String profileImageUrl = StringResolver.resolve("");

											productLock.lock();
											if(productInfos.containsKey(profileId)) 
											{
												AdConfig productInfo = productInfos.get(profileId);
												profileImageUrl = productInfo.imageUrl;
											}
											productLock.unlock();

											// Delivered as a failure, with the stored data and the
											// stored flag as restored.
											notifyPurchaseResult( profileId, false, profileImageUrl, entryData.getString(StringResolver.resolve("")),entryData.getString(StringResolver.resolve("")), isConsumable);
										}

									}else 
									{
										Log.d(StringResolver.resolve(""),StringResolver.resolve(""));
									}
									return;

								}else 
								{
									Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
									storeLock.unlock();
									return;
								}
							}
							else
							{
								storeLock.lock();
								// An unknown order id is only logged; this happens, for example,
								// when a second reply arrives after the entry was already removed.
								if( false == pendingPurchases.containsKey(purchaseOrderID))
								{
									Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
									storeLock.unlock();
									return;
								}
								JSONObject entryData = pendingPurchases.get(purchaseOrderID);
								if(false == entryData.has(StringResolver.resolve("")))
								{
									Log.d(StringResolver.resolve(""),StringResolver.resolve(""));
									storeLock.unlock();
									return;
								}
								int purchaseStatus = entryData.getInt(StringResolver.resolve(""));
								// Example: status 1 becomes 0, gains 0x10 to reach 16, and is
								// removed; status 3 becomes 2, then 0x12, and stays until the sync
								// loop drops it because of bit 2.
								purchaseStatus &= ~1;
								entryData.put(StringResolver.resolve(""),purchaseStatus);
								pendingPurchases.put(purchaseOrderID, entryData);

								int type = entryData.getInt(StringResolver.resolve(""));
								isConsumable = 0 != entryData.getInt(StringResolver.resolve(""));
								jsonPurchaseData = null;
								String profileId = null;
								// Bit 0x10 already set means the result was delivered before, so
								// no product id is collected and nothing is delivered again.
								if(0 == (purchaseStatus & 0x10) ) {
									jsonPurchaseData = entryData.getString(StringResolver.resolve(""));
									JSONObject purchaseData = new JSONObject(jsonPurchaseData);
									profileId = purchaseData.getString(StringResolver.resolve(""));
									purchaseStatus |= 0x10;
									entryData.put(StringResolver.resolve(""),purchaseStatus);
									pendingPurchases.put(purchaseOrderID, entryData);
								}else{
									Log.d(StringResolver.resolve(""),StringResolver.resolve(""));
								}

								if(16 == purchaseStatus){
									pendingPurchases.remove(purchaseOrderID);
								}

								storeLock.unlock();

								// Delivery waits until the queue is saved; if saving fails, the
								// result is not delivered now.
								if(false == savePendingPurchases())
								{
									Log.d(StringResolver.resolve(""),StringResolver.resolve(""));
									return;
								}

								if(null != profileId && false == profileId.isEmpty()) {
									String profileImageUrl = StringResolver.resolve("");
									int unitCents = 0;

									productLock.lock();
									if(productInfos.containsKey(profileId)) {
										AdConfig productInfo = productInfos.get(profileId);
										profileImageUrl = productInfo.imageUrl;
										unitCents = productInfo.type;
									}
									productLock.unlock();

									notifyPurchaseResult( profileId, true, profileImageUrl, entryData.getString(StringResolver.resolve("")) , entryData.getString(StringResolver.resolve("")), isConsumable);
									// reportVerifiedPurchase then fires analytics once per order
									// key.
									reportVerifiedPurchase(purchaseOrderID,profileId, (double)unitCents / 1000, profileImageUrl);
								}

							}
						} else {
							Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
						// the store lock may still be held when the error happened inside it
						if (((ReentrantLock) storeLock).isHeldByCurrentThread()) {
							storeLock.unlock();
						}
					}
				}
			}
		});
	}
	 
	/**
	 * Queues a purchase for verification unless an entry with the same key exists. A new entry is
	 * saved to preferences and posted at once to the first gateway. type chooses the gateway path,
	 * and status is stored as the flag later delivered as restored.
	 */
	private void addPendingPurchase(Purchase purchaseInfo, int type,int status)
		{
	        if (null == purchaseInfo || null == storeLock) {
				Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
				return;
			}
			JSONObject entryData = new JSONObject();
			try {
				entryData.put(StringResolver.resolve(""), 1);
				entryData.put(StringResolver.resolve(""), purchaseInfo.getOriginalJson());
				entryData.put(StringResolver.resolve(""), purchaseInfo.getSignature());
				entryData.put(StringResolver.resolve(""), status);
				entryData.put(StringResolver.resolve(""), type);
				storeLock.lock();
				String purchaseKey = purchaseInfo.getOrderId();
				// An empty order id falls back to the purchase time as text, so the entry still
				// has a key.
				if (purchaseKey.isEmpty()) {
					purchaseKey = String.valueOf(purchaseInfo.getPurchaseTime());
				}
				// A duplicate is ignored: there is no save and no new request, and retries are
				// left to the sync loop.
				if (pendingPurchases.containsKey(purchaseKey)) {
					storeLock.unlock();
				}
				else
				{
					pendingPurchases.put(purchaseKey,entryData);
					storeLock.unlock();
					
					// Saved before the request so the entry survives a restart that happens before
					// the reply arrives.
					savePendingPurchases();
					
					verifyWithServer(purchaseInfo.getOriginalJson(),purchaseInfo.getSignature(),type, 0);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
	/**
	 * Fires the post-verification analytics once per purchase key, guarded by a preferences flag;
	 * a null or empty key or product id is ignored.
	 */
	private void reportVerifiedPurchase(String purchaseKey,String productId,double price,String currencyCode)
		{
			if(null == purchaseKey || null == productId || purchaseKey.length() <= 0 || productId.length() <= 0) {
				return;
			}
			
			SharedPreferences settings = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
			
			if (0 == settings.getInt(purchaseKey, 0)) {
				
				SharedPreferences.Editor setting = settings.edit();
				setting.putInt(purchaseKey, 1);
				setting.apply();
				
				String eventID = StringResolver.resolve("");
				String sku = productId;
				int pos = sku.lastIndexOf(StringResolver.resolve(""));
				if (-1 != pos) {
					sku = productId.substring(pos + 1);
				}
				String eventName = eventID + sku;

				// galdelia purchase event callback
				if(AdPlugIn.getIsUseT() )
				{
					// Unlike the direct paths, galdeliaEvent here is also gated by the galdelia
					// flag.
					if (MoPubAdManager.getInstance().isCooldownExpired()) {
						AdPlugIn.galdeliaEvent(eventName);
					}
				}
				int counter = MoPubAdManager.getInstance().incrementCounter();

				// firebase 
				if (AdPlugIn.getIsUseFiA()) {
					AdPlugIn.firebaseEvent(StringResolver.resolve("") + eventName);

					AdPlugIn.firebaseSetUserProperty(StringResolver.resolve(""), String.valueOf(counter));
				}
	
				// TGA
				if( AdPlugIn.getIsUseTG() )
				{
					AdPlugIn.TGAAdEvent( StringResolver.resolve("") + eventName );
		  			JSONObject eventData = new JSONObject();
		  			try {
		  				eventData.put(  StringResolver.resolve(""), counter );
		  				AdPlugIn.setTGARoiAdUserProperties( eventData );
		  		  	} catch (JSONException e1) {
		  		  		e1.printStackTrace();
		  		  	}
		  		}

				// Facebook
				if (AdPlugIn.getIsUseF()) {
					AdPlugIn.facebookLogEvent(eventName);

					Bundle parameters = new Bundle();
					parameters.putInt(StringResolver.resolve(""), counter);
					AdPlugIn.setFacebookUserProperties(parameters);
				}

				reportPurchase(productId,price,currencyCode);
			}
		}
	
	/**
	 * Sends the purchase event to each enabled service. Consumables and ids ending in any of four
	 * resolved suffixes are reported only once per product id on this device: the first call sets
	 * a flag, and later calls return early.
	 */
	private void reportPurchase(String productId,double price,String currencyCode)
	{
		if (consumableSkus.containsKey(productId) ||
			productId.toLowerCase().endsWith(StringResolver.resolve("")) || 
			productId.toLowerCase().endsWith(StringResolver.resolve("")) ||
			productId.toLowerCase().endsWith(StringResolver.resolve("")) ||
			productId.toLowerCase().endsWith(StringResolver.resolve("")) )
		{

			SharedPreferences settings = activity.getSharedPreferences(StringResolver.resolve(""), Context.MODE_PRIVATE);
			if (settings.getInt(productId, 0) > 0) {
				return;
			}
			SharedPreferences.Editor setting = settings.edit();
			setting.putInt(productId, 1);
			setting.apply();
		}
		
		if(AdPlugIn.getIsUseT() )
		{
			if (MoPubAdManager.getInstance().isCooldownExpired()) {
				AdPlugIn.galdeliaEvent(StringResolver.resolve(""));
			}
		}
			
		if (AdPlugIn.getIsUseTG() )
		{
			AdPlugIn.TGAAdEvent(StringResolver.resolve(""));
		}

		if (AdPlugIn.getIsUseF() )
		{
			// Facebook receives the price already divided by 1000, together with the currency
			// code.
			AdPlugIn.FacebookLogPurchase(price,currencyCode);
		}

		if(AdPlugIn.getIsUseFiA()) {
			AdPlugIn.firebaseEvent(StringResolver.resolve(""));
		}
	}
}
