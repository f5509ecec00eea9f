/*
 * Collects device, install and attribution data and passes it, together with app events and
 * purchases, to PromotionLoader.load along with an endpoint, through one tracker per process.
 * startSession starts an advertising-id lookup, an install-referrer thread and an InstallTask; the
 * InstallTask may block up to 15 seconds on a shared lock until notifyWaiters reports enough
 * identifiers, then posts the map that buildParams builds. Track calls made before a successful
 * install are deduplicated into the ordered pendingEvents map and replayed by flushPending. After
 * that, each call runs its own EventTask, and a failed send is queued again. A timestamp map
 * throttles repeats of the same key, and static atomic flags carry readiness between the
 * background threads, the referrer callbacks and the main thread.
 */
package com.galdelia.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

/**
 * Instance state holds ids, modes, timing and queues, while the readiness flags below are static,
 * so they belong to the class rather than to any one tracker object.
 */
public class EventTracker
{
    /**
     * Set lazily by getInstance and never reset, so the first appKey given stays in use for the
     * life of the process.
     */
    private static EventTracker instance                 = null;

    // Decoded values whose results are not kept
    static {
        StringResolver.resolve("");
        StringResolver.resolve("");
        StringResolver.resolve("");
    }

    /**
     * Sent as one of the request fields by buildParams.
     */
    private static final String sdkName                              = StringResolver.resolve("");
    /**
     * Log tag used when a track call rejects its input and returns.
     */
    private static final String logTag                            = StringResolver.resolve("");

    static {
        StringResolver.resolve("");
    }

    // SharedPreferences attributes
    public static final String prefsName                         = StringResolver.resolve("");
    /**
     * buildParams reads this string entry as the saved referrer and sends it only while the
     * trackingDisabledKey flag is false.
     */
    public static final String referrerKey                       = StringResolver.resolve("");
    /**
     * When true, it keeps the saved referrer out of buildParams and seeds optedOut in
     * handleResponse, before any response field can override it.
     */
    public static final String trackingDisabledKey               = StringResolver.resolve("");
    /**
     * One of the two stored booleans that isSandbox ORs together; both read as false when absent.
     */
    public static final String sandboxKey                        = StringResolver.resolve("");

    static {
        StringResolver.resolve("");
        StringResolver.resolve("");
        StringResolver.resolve("");
    }

    /**
     * When true, buildParams leaves out installReferrer together with its click time, begin time
     * and elapsed-time fields.
     */
    public static final String noAttributionKey                  = StringResolver.resolve("");
    /**
     * Second flag read by isSandbox; either one set to true is enough.
     */
    public static final String fakeInstallKey                    = StringResolver.resolve("");
    /**
     * Key under which getDeviceId keeps its generated UUID, so the id survives process restarts.
     */
    public static final String deviceIdKey                       = StringResolver.resolve("");

    static {
        StringResolver.resolve("");
    }

    // Event attributes
    private static final String typeEvent                         = StringResolver.resolve("");
    private static final String typeKeyValue                      = StringResolver.resolve("");
    private static final String typeEventWithInt                  = StringResolver.resolve("");
    private static final String typePurchase                      = StringResolver.resolve("");
    private static final String typePurchaseWithReceipt           = StringResolver.resolve("");
    /**
     * Also used as both the pendingEvents key and the throttle key for trackConnect, so only one
     * connect listener can be queued at a time.
     */
    private static final String typeConnect                       = StringResolver.resolve("");

    /**
     * Whitelist checked by trackPurchase and trackPurchaseWithReceipt; a currency outside it makes
     * the call log and return without queuing or sending.
     */
    private static final String[] currencyCodes = { StringResolver.resolve(""), StringResolver
                                                      .resolve(""), StringResolver.resolve(""), StringResolver
                                                      .resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                                  StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""), };

    /**
     * Raw HashSet for constant-time contains checks; duplicate codes in the array collapse into
     * one entry.
     */
    private static final Set<String> currencySet = new HashSet(Arrays.asList(currencyCodes));

    /**
     * Throttle window in milliseconds for the one key that isThrottled treats specially;
     * shortDelay covers every other key.
     */
    private static long longDelay = 30000;
    /**
     * Default throttle window in milliseconds: a second call with the same key within 1000 ms of
     * the first is dropped.
     */
    private static long shortDelay = 1000;

    /**
     * Optional extra code from the constructor; buildParams sends it only when it is non-null and
     * nonzero.
     */
    private Integer extraCode;
    /**
     * Random UUID created once per instance and sent in every parameter map, so all requests from
     * one tracker share it.
     */
    private String sessionId;

    /**
     * Lets handleResponse skip a response while another one is being handled; it is cleared right
     * after the listener call is posted, not after that call runs.
     */
    private static final AtomicBoolean requestInFlight = new AtomicBoolean(false);
    /**
     * Holds InstallTask's result; while false, every track call queues its data in pendingEvents
     * instead of sending it.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * notifyWaiters sets this under lock before notifyAll, and InstallTask checks it under the
     * same lock, so a wake-up that comes before the wait still skips the wait.
     */
    private static final AtomicBoolean wakeFlag = new AtomicBoolean(false);
    /**
     * True once AdvertisingIdTask gets a non-empty id; every wake condition in notifyWaiters and
     * isReady require it.
     */
    private static final AtomicBoolean adIdFetched = new AtomicBoolean(false);
    /**
     * Set when SessionObserver reports a resume; two of the three wake conditions in notifyWaiters
     * need it.
     */
    private static final AtomicBoolean sessionStarted = new AtomicBoolean(false);
    /**
     * Set at the start of the referrer thread; once true, notifyWaiters stops using its first,
     * no-referrer wake condition.
     */
    private static final AtomicBoolean referrerStarted = new AtomicBoolean(false);
    /**
     * Set by markReady; lets InstallTask send without waiting and keeps startSession from starting
     * another referrer thread. Its monitor also serializes referrer threads.
     */
    private static final AtomicBoolean referrerFinished = new AtomicBoolean(false);
    /**
     * Set by markReady(true) only.
     */
    private static final AtomicBoolean referrerSuccess = new AtomicBoolean(false);
    private static final AtomicBoolean receiverReady = new AtomicBoolean(false);

    /**
     * Filled by the referrer callback; buildParams sends it only alongside installReferrer.
     */
    private Long referrerClickTime;
    private Long installBeginTime;

    /**
     * Switched by enableSandbox, enableTestMode or the mode argument of startSession. buildParams
     * checks testMode first, so test mode wins if both end up true.
     */
    private boolean sandboxMode            = false;
    private boolean testMode               = false;
    /**
     * Keys that buildParams always keeps when it trims the map in sandbox or included-params mode,
     * as long as the full map has a value for them.
     */
    private String[] standardParams        = { StringResolver.resolve(""), StringResolver.resolve(""),
                                               StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                               StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                               StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                               StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                               StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve(""),
                                               StringResolver.resolve(""), StringResolver.resolve(""), StringResolver.resolve("") };
    /**
     * Allow-list and deny-list for buildParams; a non-empty allow-list takes precedence, and the
     * deny-list is then ignored.
     */
    private String[] includedParams;
    private String[] excludedParams;

    private String appKey;
    /**
     * Cached advertising id and limit flag as text; filled by fetchAdInfo or AdvertisingIdTask, or
     * copied from adInfo by the lazy getters.
     */
    private String advertisingId;
    private String limitAdTracking;
    private String installReferrer;
    /**
     * Campaign URL from startSession; buildParams normalises its escaping to a single layer before
     * sending it.
     */
    private String campaignUrl             = null;
    /**
     * When non-null, buildParams adds a Mac signature, keyed with this secret, over a fixed set of
     * fields.
     */
    private String secretKey;

    /**
     * Opt-out state reported to the connect listener; recomputed from preferences and the response
     * each time handleResponse gets a non-null response.
     */
    private boolean optedOut               = false;
    /**
     * Becomes true once the advertising client object is obtained and is never set back to false,
     * so later lookups take the reflective path.
     */
    private boolean serviceFound           = false;

    // Timing
    private long startTime                 = 0;
    /**
     * Overwritten on each resume callback; buildParams sends the delay from startTime to the
     * latest resume together with the saved referrer.
     */
    private long resumeTime                = 0;
    private long pauseTime                 = 0;

    /**
     * Application context rather than the caller's context, so the long-lived singleton does not
     * hold an activity.
     */
    private Context appContext;
    /**
     * Result of the last advertising lookup; once set, getAdvertisingId and getLimitAdTracking
     * copy from it instead of looking up again.
     */
    private AdvertisingInfo adInfo;

    // Data structures
    private Map<String, Long> timestamps                = Collections
                                                            .synchronizedMap(new LinkedHashMap());
    /**
     * Like the timestamps map above, a synchronized LinkedHashMap keyed by the same cache keys
     * used for throttling. Insertion order is kept, so flushPending replays queued work in call
     * order.
     */
    private Map<String, Object> pendingEvents           = Collections
                                                            .synchronizedMap(new LinkedHashMap());
    /**
     * Last non-empty response map from handleResponse, handed to the connect listener; a later
     * empty or unparsable response leaves it unchanged.
     */
    private Map<String, String> serverParams            = new HashMap();

    private PromotionList pendingCallback;
        
    /**
     * The InstallTask in flight, or null; startSession refuses to start a second one, and track
     * calls only queue while it is set.
     */
    private AsyncTask currentTask = null;

    /**
     * Monitor on which InstallTask waits and notifyWaiters wakes it.
     */
    private final Object lock;

    /**
     * Identity mapping used wherever an event name becomes a key, so plain event keys equal the
     * raw name.
     */
    private String normalizeKey(String eventName)
    {
        return eventName;
    }

    /**
     * Private, so callers go through getInstance. It records the start time, creates the session
     * id and registers a resume callback that may wake a waiting InstallTask.
     */
    private EventTracker(Context context, String appKey, String appSecret, Integer referralCode)
    {

        // Context
        this.appContext = context.getApplicationContext();

        // App key and secret
        this.appKey = appKey;
        this.secretKey = appSecret;

        this.extraCode = referralCode;

        // Set the start time
        startTime = new Date().getTime();

        // Thread lock
        this.lock = new Object();

        // Generate session ID
        sessionId = UUID.randomUUID().toString();

        // The callback runs each time SessionObserver reports a resume. Each run overwrites
        // resumeTime, so buildParams measures from the most recent resume.
        SessionObserver.register(appContext, new SessionObserver.Callback() {
            @Override
            public void onResume()
            {
                resumeTime = new Date().getTime();
                sessionStarted.set(true);
                notifyWaiters(StringResolver.resolve(""));
            }
        });

    }

    /**
     * Returns the limit flag as text and fills it lazily, from adInfo when present or otherwise
     * through a blocking fetchAdInfo call that also sets advertisingId. Once adInfo exists it is
     * only copied, so an empty result is never refetched.
     */
    private String getLimitAdTracking()
    {
        if ((this.limitAdTracking == null) || (TextUtils.isEmpty(this.limitAdTracking))) {
            if (adInfo != null) {
                advertisingId = adInfo.getAdvertisingId();
                limitAdTracking = String.valueOf(adInfo.isLimitAdTracking());
            } else {
                AdvertisingInfo info = fetchAdInfo();
                if (info != null) {
                    adInfo = info;
                    advertisingId = info.getAdvertisingId();
                    limitAdTracking = String.valueOf(info.isLimitAdTracking());
                }
            }
        }
        return limitAdTracking;
    }

    /**
     * Full parameter map with no extra query, used by EventTask and RequestTask as the base of
     * each request.
     */
    private Map<String, String> getParams()
    {
        return this.buildParams("");
    }

    /**
     * Labels the device with one of two values depending on Build.MANUFACTURER; fetchAdInfo and
     * AdvertisingIdTask use one of the labels to force the settings-based id lookup.
     */
    private String getDeviceType()
    {
        if (StringResolver.resolve("").equals(Build.MANUFACTURER)) {
            return StringResolver.resolve("");
        }
        return StringResolver.resolve("");
    }

    /**
     * Returns a per-install UUID. It is created and committed synchronously on first use, so later
     * calls and later processes read the same value.
     */
    private String getDeviceId()
    {
        SharedPreferences prefs = this.appContext.getSharedPreferences(
            prefsName, Context.MODE_PRIVATE);

        String deviceId = prefs.getString(deviceIdKey, null);

        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(deviceIdKey, deviceId).commit();
        }

        return deviceId;
    }

    /**
     * True when either stored sandbox flag is set; it gates the referrer thread in startSession
     * and is part of isReady.
     */
    private boolean isSandbox()
    {
        return (isSandboxPref()) || (isFakeInstallPref());
    }

    private boolean isSandboxPref()
    {
        return appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(
            sandboxKey, false);
    }

    private boolean isFakeInstallPref()
    {
        return appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(
            fakeInstallKey, false);
    }

    /**
     * Checks Build fields against fixed markers and returns true on the first match; buildParams
     * adds the emulator field only when this returns true.
     */
    private static boolean isEmulator()
    {
        if (Build.FINGERPRINT.startsWith(StringResolver.resolve(""))) {
            return true;
        }

        if (Build.FINGERPRINT.startsWith(StringResolver.resolve(""))) {
            return true;
        }

        if (Build.MODEL.contains(StringResolver.resolve(""))) {
            return true;
        }

        if (Build.MODEL.contains(StringResolver.resolve(""))) {
            return true;
        }

        if (Build.MODEL.contains(StringResolver.resolve(""))) {
            return true;
        }

        if (Build.MANUFACTURER.contains(StringResolver.resolve(""))) {
            return true;
        }

        if (Build.BRAND.startsWith(StringResolver.resolve("")) && (Build.DEVICE.startsWith(StringResolver.resolve("")))) {
            return true;
        }

        if (StringResolver.resolve("").equals(Build.PRODUCT)) {
            return true;
        }

        return false;
    }

    /**
     * InstallTask uses this to skip its wait and RequestTask to skip its 5 second sleep; it needs
     * both a fetched advertising id and a set sandbox preference.
     */
    private boolean isReady()
    {
        return (adIdFetched.get()) && (isSandbox());
    }

    /**
     * Runs once initialized is true. For each queued entry it clears that key's throttle entry, so
     * the replayed call is not dropped, then calls the public track method, which now starts an
     * EventTask directly.
     */
    private void flushPending()
    {
        // Re-send pending events through the tracking calls

        synchronized (pendingEvents) {

            // A synchronizedMap must be iterated while holding its monitor, which the enclosing
            // block does; entries come out in insertion order.
            for (Map.Entry pendingEvent : pendingEvents.entrySet()) {

                PendingEvent event = (PendingEvent) pendingEvent.getValue();

                String eventType = event.getEventType();

                // Dispatch is by comparing eventType with the type constants; an entry that
                // matches none of them is not replayed and is removed by the clear below.
                if (eventType.equals(typeEvent)) {

                    String eventName = event.getEventName();

                    normalizeKey(eventName);

                    clearThrottle(eventName);

                    trackEvent(event.getEventName());

                } else if (eventType.equals(typeKeyValue)) {

                    clearThrottle(joinKey(event.getEventName(), event.getEventValue()));

                    trackKeyValue(event.getEventName(), event.getEventValue());

                } else if (eventType.equals(typeEventWithInt)) {

                    clearThrottle(buildKey(event.getEventName(), event.getIntValue()));

                    trackEventWithInt(event.getEventName(), event.getIntValue());

                } else if (eventType.equals(typePurchase)) {

                    // trackPurchase has no pending check, so without clearing this key a replay
                    // would be dropped. For example, an original call recorded at t and flushed at
                    // t+400 ms would still be inside the 1000 ms window.
                    clearThrottle(buildValueKey(event.getName(), event.getCurrency(),
                            event.getQuantity(), event.getPrice()));

                    trackPurchase(event.getName(), event.getCurrency(),
                            event.getQuantity(), event.getPrice());

                } else if (eventType.equals(typePurchaseWithReceipt)) {

                    // The key must be rebuilt with the same fields the storing call used;
                    // buildReceiptKey ignores receiptData, so it does not affect the match.
                    clearThrottle(buildReceiptKey(event.getName(), event.getCurrency(),
                            event.getQuantity(), event.getPrice(), event.getReceipt(),
                            event.getReceiptData()));

                    trackPurchaseWithReceipt(event.getName(), event.getCurrency(),
                            event.getQuantity(), event.getPrice(), event.getReceipt(),
                            event.getReceiptData());

                } else if (eventType.equals(typeConnect)) {

                    // The connect tag is both the queue key and the throttle key for trackConnect.
                    clearThrottle(typeConnect);

                    trackConnect(event.getListener());

                }

            }

            // Cleared only after every replay has been started; a failed EventTask adds its entry
            // back later from onPostExecute.
            pendingEvents.clear();

        }

    }

    /**
     * Synchronous advertising lookup. When the device label matches or no client was found, the
     * values come from secure settings; otherwise both come by reflection from the client. Values
     * reached before an exception are kept, with defaults of empty id and false, and the result is
     * never null.
     */
    private AdvertisingInfo fetchAdInfo()
    {

        Boolean limitAdTracking = false;
        String advertisingId = "";

        try {

            // Throws if the client class cannot be reached; the catch below then keeps the
            // defaults.
            Object genericAdClient = getAdvertisingClient(appContext);

            if (genericAdClient != null) {

                serviceFound = true;

            }

            if (getDeviceType().equals(StringResolver.resolve("")) || !serviceFound) {

                ContentResolver resolver = appContext.getContentResolver();

                // The default of 2 applies when the setting is absent and leads to the limit
                // branch. A value of 0 reads the id, and any other value sets the limit flag and
                // leaves the id empty.
                int flag = Settings.Secure.getInt(resolver,
                    StringResolver.resolve(""), 2);

                if (flag == 0) {
                    advertisingId = Settings.Secure.getString(resolver, StringResolver.resolve(""));

                } else if (flag == 2) {
                    limitAdTracking = true;

                } else {
                    limitAdTracking = true;
                }

            } else {

                if (genericAdClient != null) {

                    serviceFound = true;

                    advertisingId = (String) Reflector
                        .call(genericAdClient,
                            StringResolver.resolve(""), null);

                    limitAdTracking = (Boolean) Reflector
                        .call(
                            genericAdClient,
                            StringResolver.resolve(""),
                            null);
                }
                
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Writes the fields directly, so the lazy getters will not trigger another lookup.
        this.advertisingId = advertisingId;
        this.limitAdTracking = String.valueOf(limitAdTracking);

        adInfo = new AdvertisingInfo(advertisingId, limitAdTracking);

        return adInfo;
    }

    /**
     * Runs the referrer connection on a new thread. connect only registers a callback proxy, so
     * results arrive later through InstallReferrerHandler.invoke rather than on this thread.
     */
    private void startReferrerThread()
    {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run()
            {
                // Holding the referrerFinished monitor keeps two such threads from connecting at
                // the same time.
                synchronized (referrerFinished) {
                    try {
                        // Set before connecting, so notifyWaiters stops using the no-referrer wake
                        // condition from this point on.
                        referrerStarted.set(true);
                        new InstallReferrerHandler(appContext).connect();
                    } catch (Exception e) {
                        referrerFinished.set(false);
                    }

                }
            }
        });
        t.start();
    }

    /**
     * Same lazy fill as getLimitAdTracking, keyed on the id instead: an empty cached id is copied
     * from adInfo when present, or looked up synchronously otherwise.
     */
    private String getAdvertisingId()
    {
        if ((this.advertisingId == null) || (TextUtils.isEmpty(this.advertisingId))) {
            if (adInfo != null) {
                this.advertisingId = adInfo.getAdvertisingId();
                this.limitAdTracking = String.valueOf(adInfo.isLimitAdTracking());
            } else {
                AdvertisingInfo info = fetchAdInfo();
                if (info != null) {
                    adInfo = info;
                    this.advertisingId = info.getAdvertisingId();
                    this.limitAdTracking = String.valueOf(info.isLimitAdTracking());
                }
            }
        }

        return this.advertisingId;
    }

    /**
     * Returns empty text when the service lookup fails, the cast fails or the call throws, so a
     * missing value never reaches buildParams as null.
     */
    private String getSimOperator()
    {
        String operator = "";

        try {
            operator = ((TelephonyManager) this.appContext
                .getSystemService(StringResolver.resolve(""))).getSimOperatorName();

        } catch (Exception e) {
        }

        return operator;
    }

    /**
     * Only distinguishes Wi-Fi and mobile; any other active network type, no active network or an
     * exception gives empty text.
     */
    private String getNetworkType()
    {
        String networkType = "";
        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) this.appContext
                .getSystemService(StringResolver.resolve(""));

            if (connectivityManager != null) {

                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (networkInfo != null) {

                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkType = StringResolver.resolve("");

                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        networkType = StringResolver.resolve("");

                    }
                }
            }
        } catch (Exception e) {

        }
        return networkType;
    }

    /**
     * Removes a queued entry by key and reports whether one was there; used after a send succeeds.
     */
    private boolean removePending(String key)
    {
        if (pendingEvents.containsKey(key)) {
            pendingEvents.remove(key);
            return true;
        }
        return false;
    }

    /*
     * API
     */

    public void enableSandbox()
    {
        // Turns test mode off, so the sandbox trimming in buildParams applies.
        testMode = false;
        sandboxMode = true;
    }

    
    /**
     * Key for name-value events: name, separator, value. With separator s, the pair level and 5
     * becomes level + s + 5.
     */
    private String joinKey(String eventName, String eventValue)
    {
        return eventName + StringResolver.resolve("") + eventValue;
    }

    /**
     * Builds the full request map from preferences, device state and referrer state, then applies
     * test, sandbox, included-list or excluded-list mode and an optional signature. Any exception
     * stops the build and returns the fields put so far, unsigned.
     */
    private Map<String, String> buildParams(String query)
    {
        String savedReferrer = null;
        Map<String, String> params = new HashMap();

        Map selectedParams;

        try {
            
            SharedPreferences sharedPrefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);

            // Read before any field is put, because the saved-referrer section below depends on
            // it.
            savedReferrer = sharedPrefs.getString(referrerKey, null);

            String deviceId = getDeviceId();

            // These getters may block on a synchronous advertising lookup when nothing is cached
            // yet, which is one reason this method runs on background tasks.
            String limitAdTracking = getLimitAdTracking();
            String advertisingId = getAdvertisingId();

            String deviceType = getDeviceType();

            String packageName = appContext.getPackageName();

            String timeZone = TimeZone.getDefault().getID();

            String simOperator = getSimOperator();

            boolean isEmulator = isEmulator();

            String networkType = getNetworkType();

            // Make sure the advertising identifier is available
            if ((advertisingId == null) || (advertisingId.equals(""))) {
                // With no advertising id the map is returned empty, so callers send only the
                // fields they add themselves.
                return params;
            }

            params.put(StringResolver.resolve(""), packageName);
            params.put(StringResolver.resolve(""), advertisingId);
            params.put(StringResolver.resolve(""), deviceType);
            params.put(StringResolver.resolve(""), limitAdTracking);
            params.put(StringResolver.resolve(""), String.valueOf(Build.VERSION.SDK_INT));
            // versionName and versionCode joined by a separator. If getPackageInfo throws, control
            // goes to the outer catch and the fields put so far are returned.
            params.put(
                StringResolver.resolve(""),
                appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0).versionName
                    + StringResolver.resolve("")
                    + appContext.getPackageManager()
                        .getPackageInfo(appContext.getPackageName(), 0).versionCode);

            params.put(StringResolver.resolve(""), sdkName);
            params.put(StringResolver.resolve(""), String.valueOf(Build.DEVICE));
            params.put(StringResolver.resolve(""), timeZone);
            params.put(StringResolver.resolve(""), deviceId);
            params.put(StringResolver.resolve(""), sessionId);
            params.put(StringResolver.resolve(""), String.valueOf(Build.MANUFACTURER));
            params.put(StringResolver.resolve(""), String.valueOf(Build.MODEL));
            params.put(StringResolver.resolve(""), String.valueOf(Build.BRAND));
            params.put(StringResolver.resolve(""), String.valueOf(Build.PRODUCT));
            // Current time in milliseconds, so each map carries the time it was built.
            params.put(StringResolver.resolve(""), String.valueOf(new Date().getTime()));

            if ((extraCode != null) && (this.extraCode != 0)) {
                params.put(StringResolver.resolve(""), extraCode.toString());
            }

            // Only the true case is sent, so a missing field means no emulator was detected.
            if (isEmulator) {
                params.put(StringResolver.resolve(""), String.valueOf(isEmulator));
            }

            // Referrer from the install referrer service
            if ((installReferrer != null)
                    && (!sharedPrefs.getBoolean(noAttributionKey, false))) {

                // Set by the referrer callback; the click time and begin time are only sent
                // together with it.
                params.put(StringResolver.resolve(""), installReferrer);

                if (referrerClickTime != null) {
                    params.put(StringResolver.resolve(""),
                        String.valueOf(referrerClickTime));
                }

                if (installBeginTime != null) {
                    params.put(StringResolver.resolve(""),
                        String.valueOf(installBeginTime));
                }

                // Elapsed seconds from startTime to pauseTime, sent only when both are nonzero;
                // for example, 1000 and 4500 ms give 3.5 before the pattern is applied.
                if ((startTime != 0) && (pauseTime != 0)) {

                    params.put(
                        StringResolver.resolve(""),
                        new DecimalFormat(StringResolver.resolve("")).format((pauseTime - startTime) / 1000.0D));
                }
            }

            // Referrer stored in the preferences
            if ((savedReferrer != null)
                    && (!sharedPrefs.getBoolean(trackingDisabledKey, false))) {

                // Which key the saved referrer goes under depends on whether the live referrer is
                // also present.
                if (installReferrer != null) {
                    params.put(StringResolver.resolve(""), savedReferrer);
                } else {
                    params.put(StringResolver.resolve(""), savedReferrer);

                }

                // Same calculation with resumeTime: a start of 2000 ms and a resume at 7250 ms
                // give 5.25 seconds before formatting.
                if ((startTime != 0) && (resumeTime != 0)) {

                    params.put(
                        StringResolver.resolve(""),
                        new DecimalFormat(StringResolver.resolve("")).format((resumeTime - startTime) / 1000.0D));
                }
            }

            if (campaignUrl != null) {

                // The URL is decoded up to three times to count its layers of escaping. A
                // malformed escape makes decode throw, which ends buildParams through the outer
                // catch.
                String originalUrl = campaignUrl;
                String decodedOnce = URLDecoder.decode(originalUrl, StringResolver.resolve(""));
                String decodedTwice = URLDecoder.decode(decodedOnce, StringResolver.resolve(""));
                String decodedThrice = URLDecoder.decode(decodedTwice, StringResolver.resolve(""));
                // Fallback value, kept if the re-encoding below throws
                // UnsupportedEncodingException.
                String encodedUrl = URLEncoder.encode(originalUrl, StringResolver.resolve(""));

                // Identity checks: decoding returns the same instance when nothing was decoded
                try {
                    // Example: a%2520b decodes to a%20b and then to a b, and the third pass
                    // returns that same instance, so the third branch encodes a b once. A URL with
                    // no escapes hits the first branch, and three or more layers fall to the last
                    // branch, which encodes the raw URL.
                    if (originalUrl == decodedOnce) {
                        encodedUrl = URLEncoder.encode(decodedOnce, StringResolver.resolve(""));
                    } else if (decodedOnce == decodedTwice) {
                        encodedUrl = URLEncoder.encode(decodedTwice, StringResolver.resolve(""));
                    } else if (decodedTwice == decodedThrice) {
                        encodedUrl = URLEncoder.encode(decodedThrice, StringResolver.resolve(""));
                    } else {
                        encodedUrl = URLEncoder.encode(campaignUrl, StringResolver.resolve(""));
                    }
                } catch (UnsupportedEncodingException e) {
                }

                params.put(StringResolver.resolve(""), encodedUrl);

            }

            // Device and locale fields are added in every mode, before any trimming.
            params.put(StringResolver.resolve(""), simOperator);
            params.put(StringResolver.resolve(""), networkType);
            params.put(StringResolver.resolve(""),
                String.valueOf(appContext.getResources().getDisplayMetrics().widthPixels));
            params.put(StringResolver.resolve(""),
                String.valueOf(appContext.getResources().getDisplayMetrics().heightPixels));
            params.put(StringResolver.resolve(""), appContext.getResources()
                .getConfiguration().locale.getLanguage());
            params.put(StringResolver.resolve(""), appContext.getResources()
                .getConfiguration().locale.getCountry());
            params.put(StringResolver.resolve(""), String.valueOf(Build.VERSION.RELEASE));
            params.put(StringResolver.resolve(""), String.valueOf(Build.ID));
            params.put(StringResolver.resolve(""), Locale.getDefault().toString());

            // Check test mode
            if (testMode) {
                // In test mode the full map is kept, marked with the flag, and still reaches the
                // signing step at the end.
                params.put(StringResolver.resolve(""), String.valueOf(testMode));
            } else if (sandboxMode) {

                // Sandbox mode keeps only the standard keys plus six more, signs that subset and
                // returns early, so the included and excluded lists are ignored.
                selectedParams = new HashMap();

                for (String key : standardParams) {
                    if (params.get(key) != null) {
                        selectedParams.put(key, params.get(key));
                    }
                }

                String[] additionalKeys = { StringResolver.resolve(""),
                                            StringResolver.resolve(""), StringResolver.resolve(""),
                                            StringResolver.resolve(""), StringResolver.resolve(""),
                                            StringResolver.resolve("") };
                for (String key : additionalKeys) {
                    if (params.get(key) != null) {
                        selectedParams.put(key, params.get(key));
                    }
                }

                // The signature is computed over the trimmed map, so any field it reads that was
                // trimmed away appears in the payload as the text null.
                if (secretKey != null) {
                    String verifier = signParams(selectedParams);
                    selectedParams.put(StringResolver.resolve(""), verifier);
                }

                selectedParams.put(StringResolver.resolve(""), String.valueOf(sandboxMode));
                return selectedParams;

            }
            // Check for included params
            else if ((includedParams != null) && (includedParams.length > 0)) {

                selectedParams = new HashMap();

                // Each listed key is either one of two group names, which expand to fixed key
                // sets, or a single field name that is copied when present.
                for (String key : includedParams) {
                    if (key.equals(StringResolver.resolve(""))) {
                        for (String k : new String[] { StringResolver.resolve(""),
                                                       StringResolver.resolve(""),
                                                       StringResolver.resolve(""),
                                                       StringResolver.resolve(""),
                                                       StringResolver.resolve(""),
                                                       StringResolver.resolve("") }) {
                            if (params.get(k) != null) {
                                selectedParams.put(k, params.get(k));
                            }
                        }
                    } else if (key.equals(StringResolver.resolve(""))) {
                        for (String k : new String[] { StringResolver.resolve(""),
                                                       StringResolver.resolve(""),
                                                       StringResolver.resolve(""),
                                                       StringResolver.resolve(""),
                                                       StringResolver.resolve(""),
                                                       StringResolver.resolve(""),
                                                       StringResolver.resolve(""),
                                                       StringResolver.resolve(""),
                                                       StringResolver.resolve(""),
                                                       StringResolver.resolve(""),
                                                       StringResolver.resolve(""),
                                                       StringResolver.resolve("") }) {
                            if (params.get(k) != null) {
                                selectedParams.put(k, params.get(k));
                            }
                        }
                    } else {
                        if (params.get(key) != null) {
                            selectedParams.put(key, params.get(key));
                        }
                    }

                }

                // Standard keys are added after the requested ones, so they are present whatever
                // the list says.
                for (String key : standardParams) {
                    if (params.get(key) != null) {
                        selectedParams.put(key, params.get(key));
                    }
                }

                if (secretKey != null) {
                    String verifier = signParams(selectedParams);
                    selectedParams.put(StringResolver.resolve(""), verifier);
                }

                // The list itself is sent joined by a separator, so the receiver can tell which
                // fields were asked for.
                selectedParams.put(StringResolver.resolve(""),
                    TextUtils.join(StringResolver.resolve(""), includedParams));
                return selectedParams;
            }
            // Check for excluded params
            else if ((excludedParams != null) && (excludedParams.length > 0)) {

                // Listed keys are removed from the full map; the remaining fields are still sent
                // and signed below.
                for (String key : excludedParams) {
                    if (params.get(key) != null) {
                        params.remove(key);
                    }
                }

                params.put(StringResolver.resolve(""),
                    TextUtils.join(StringResolver.resolve(""), excludedParams));
            }

            // Signs the full map in the test, excluded-list and default cases.
            if (secretKey != null) {
                String verifier = signParams(params);
                params.put(StringResolver.resolve(""), verifier);
            }
        } catch (Exception e) {
            // Leaves the partial, unsigned map to be returned.
            e.printStackTrace();
        }

        return params;
    }

    /**
     * True while work for this key is queued; it lets a throttled track call go through to the
     * duplicate check instead of being dropped.
     */
    private boolean hasPending(String eventName)
    {
        if (pendingEvents.containsKey(eventName)) {
            return true;
        }
        return false;
    }

    /**
     * Wakes InstallTask when one of three states holds, each needing the advertising id: the
     * session resumed and no referrer thread started; the referrer step finished; or the referrer
     * started, receiverReady is set and the session resumed. Otherwise nothing happens, and
     * InstallTask waits out its timeout.
     */
    private void notifyWaiters(String eventName)
    {

        if ((adIdFetched.get()) && (sessionStarted.get()) && (!referrerStarted.get())) {

            // wakeFlag is set under the same monitor InstallTask checks, so a wake that comes
            // before the wait still prevents the wait.
            synchronized (lock) {
                wakeFlag.set(true);
                lock.notifyAll();
            }

        } else if ((adIdFetched.get()) && (referrerStarted.get()) && (referrerFinished.get())) {

            synchronized (lock) {
                wakeFlag.set(true);
                lock.notifyAll();
            }
        } else if ((adIdFetched.get()) && (referrerStarted.get()) && (receiverReady.get())
                && (sessionStarted.get())) {

            synchronized (lock) {
                wakeFlag.set(true);
                lock.notifyAll();
            }

        }

    }

    /**
     * Stores the current time under the key and always returns true.
     */
    private boolean recordTimestamp(String eventName)
    {
        // Store timestamp
        long timestamp = new Date().getTime();
        timestamps.put(eventName, timestamp);

        return true;
    }

    /*
     * API

     */

    public void enableTestMode()
    {
        // Turns sandbox mode off, so only the test branch of buildParams applies.
        sandboxMode = false;
        testMode = true;
    }

    /**
     * Key for integer events; for example, name level and value 7 become level + separator + 7.
     */
    private String buildKey(String eventName, int eventValue)
    {
        return eventName + StringResolver.resolve("") + Integer.toString(eventValue);
    }

    /**
     * Reflectively calls a static factory that takes a Context; exceptions propagate to the
     * callers, which catch them.
     */
    private static Object getAdvertisingClient(Context context) throws Exception
    {
        return Reflector.call(StringResolver.resolve(""),
            StringResolver.resolve(""), new Class[] { Context.class },
            new Object[] { context });
    }

    /**
     * Key for purchases. The price goes through Double.toString, so prices 2 and 2.0 both give 2.0
     * and share one key.
     */
    private String buildValueKey(String name, String currency, int quantity, double price)
    {
        return name + StringResolver.resolve("") + currency + StringResolver.resolve("")
                + Integer.toString(quantity) + StringResolver.resolve("") + Double.toString(price);
    }

    /**
     * Same as buildValueKey plus the receipt. receiptData does not enter the key, so purchases
     * that differ only in receiptData share one key and one throttle window.
     */
    private String buildReceiptKey(String name, String currency, int quantity, double price,
            String receipt, String receiptData)
    {
        return name + StringResolver.resolve("") + currency + StringResolver.resolve("")
                + Integer.toString(quantity) + StringResolver.resolve("") + Double.toString(price)
                + StringResolver.resolve("") + receipt;
    }

    
    /**
     * Sends or queues a name-value event, and logs and ignores an empty name or value. A repeat
     * inside the throttle window is dropped unless the same key is still queued. Before a
     * successful install the event is queued, and a session is started if no InstallTask is
     * running.
     */
    public void trackKeyValue(final String eventName, final String eventValue)
    {

        if ((TextUtils.isEmpty(eventName)) || (TextUtils.isEmpty(eventValue))) {

            Log.d(logTag, StringResolver.resolve(""));
            return;

        }

        String cacheKey = joinKey(eventName, eventValue);

        // isThrottled also records the first call's time, so it runs even when the event will only
        // be queued.
        if ((isThrottled(cacheKey)) && (!hasPending(cacheKey))) {
            return;
        }

        // Both branches queue; only the second starts a session, because a running InstallTask
        // will flush the queue when it succeeds.
        if (!initialized.get()) {

            if (currentTask != null) {

                storePendingKeyValue(eventName, eventValue);

            } else {

                storePendingKeyValue(eventName, eventValue);
                startSession();
            }

        } else {

            (new EventTask(eventName, eventValue)).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Adds a name-value entry unless its key is already queued, and returns false for a duplicate.
     */
    private boolean storePendingKeyValue(String eventName, String eventValue)
    {
        synchronized (pendingEvents) {
            String cacheKey = joinKey(eventName, eventValue);
            if (pendingEvents.containsKey(cacheKey)) {
                return false;
            }
            PendingEvent event = new PendingEvent(eventName, eventValue);
            pendingEvents.put(cacheKey, event);
            return true;
        }
    }

    /**
     * The first call with a key records the time and returns false. Later calls inside the window
     * return true. Once the window has passed, the entry is removed and false is returned without
     * recording, so the call after that starts a new window. With 1000 ms: recorded at 10000, a
     * call at 10500 is throttled and one at 11200 is not.
     */
    private boolean isThrottled(String eventName)
    {

        if (timestamps.containsKey(eventName)) {
            // Check timestamp

            long currentTime = new Date().getTime();
            long recordedTime = timestamps.get(eventName);

            long delay = currentTime - recordedTime;

            long lagTime = 0;

            // One key gets the long window and every other key the short one.
            if (eventName.equals(StringResolver.resolve(""))) {
                lagTime = longDelay;
            } else {
                lagTime = shortDelay;
            }

            // Equality counts as expired, so a call exactly 1000 ms after the first is let
            // through.
            if (delay >= lagTime) {
                // Clear throttle
                clearThrottle(eventName);
                return false;

            }

            return true;

        }

        // Record new timestamp

        recordTimestamp(eventName);

        return false;
    }

    /**
     * Returns the shared instance, creating it on first use; returns null when context or appKey
     * is null. Later calls get the first instance even with a different appKey. No secret or extra
     * code is passed, so an instance made here signs nothing and sends no extra code.
     */
    public static EventTracker getInstance(Context context, String appKey)
    {
        if ((context != null) && (appKey != null)) {

            if (instance == null) {
                instance = new EventTracker(context, appKey, null, null);
            }

            return instance;

        }

        return null;

    }

    /**
     * Queues a plain event under its name and returns false for a duplicate.
     */
    private boolean storePending(String eventName)
    {
        synchronized (pendingEvents) {

            eventName = normalizeKey(eventName);

            if (pendingEvents.containsKey(eventName)) {
                return false;
            }

            PendingEvent event = new PendingEvent(eventName);
            pendingEvents.put(eventName, event);

            return true;
        }

    }

    /**
     * Removes the throttle entry, so the next call with this key is not dropped, and reports
     * whether one existed.
     */
    private boolean clearThrottle(String eventName)
    {
        if (timestamps.containsKey(eventName)) {
            timestamps.remove(eventName);
            return true;
        }
        return false;
    }

    /**
     * Starts a session with no campaign URL and no mode change.
     */
    public void startSession()
    {
        startSession(null, null);
    }

    /**
     * Starts the install sequence. The mode and campaign URL are stored first; the call then
     * returns early if throttled or if an InstallTask is already running. Otherwise it starts the
     * advertising lookup when no id is cached, the referrer thread when allowed, and a new
     * InstallTask.
     */
    public void startSession(final String campaignUrl, final String mode)
    {

        if (mode != null) {

            // The mode is matched after toLowerCase. An unknown mode changes nothing, and neither
            // branch clears the other flag.
            if (mode.toLowerCase().equals(StringResolver.resolve(""))) {
                testMode = true;

            } else if (mode.toLowerCase().equals(StringResolver.resolve(""))) {
                sandboxMode = true;

            }
        }

        // A null argument keeps any earlier campaign URL.
        if (campaignUrl != null) {
            this.campaignUrl = campaignUrl;
        }

        // Check throttle
        if (isThrottled(StringResolver.resolve(""))) {
            return;
        }

        // Set while an install is in flight and cleared in InstallTask.onPostExecute, so
        // overlapping sessions are refused.
        if (currentTask != null) {
            return;
        }

        // Get the advertising identifier
        if (advertisingId == null) {
            (new AdvertisingIdTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        // Sandbox installs skip the referrer, and a finished referrer lookup is not repeated.
        if ((!isSandbox()) && (!referrerFinished.get())) {
            startReferrerThread();
        }

        currentTask = null;

        // Runs on the thread pool because it may wait up to 15 s on lock, which would otherwise
        // hold up AsyncTask's default serial queue.
        currentTask = (new InstallTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
            new Void[0]);
    }

    /**
     * Queues an integer event under buildKey and returns false for a duplicate.
     */
    private boolean storePendingWithInt(String eventName, int eventValue)
    {
        synchronized (pendingEvents) {
            String cacheKey = buildKey(eventName, eventValue);

            if (pendingEvents.containsKey(cacheKey)) {
                return false;
            }

            // Add to pending events
            PendingEvent event = new PendingEvent(eventName, eventValue);
            pendingEvents.put(cacheKey, event);

            return true;
        }
    }

    /**
     * Queues a purchase under buildValueKey and returns false for a duplicate.
     */
    private boolean storePendingWithValue(String name, String currency, int quantity, double price)
    {
        synchronized (pendingEvents) {

            String cacheKey = buildValueKey(name, currency, quantity, price);

            if (pendingEvents.containsKey(cacheKey)) {
                return false;
            }

            PendingEvent event = new PendingEvent(name, currency, quantity, price);
            pendingEvents.put(cacheKey, event);

            return true;
        }
    }

    /**
     * Sends or queues a plain event, with the same throttle, queue and session rules as
     * trackKeyValue.
     */
    public void trackEvent(final String eventName)
    {

        if (TextUtils.isEmpty(eventName)) {

            Log.d(logTag, StringResolver.resolve(""));
            return;

        }

        String cacheKey = normalizeKey(eventName);

        // A throttled repeat still passes while its key is queued; storePending then rejects it as
        // a duplicate.
        if ((isThrottled(cacheKey)) && (!hasPending(cacheKey))) {
            return;
        }

        if (!initialized.get()) {
            if (currentTask != null) {
                storePending(eventName);
            } else {
                storePending(eventName);
                startSession();
            }

        } else {
            (new EventTask(eventName)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Void[0]);
        }
    }

    /**
     * Queues a receipt purchase under buildReceiptKey; the receipt and receiptData passed in are
     * the URL-encoded forms.
     */
    private boolean storePendingWithReceipt(String name, String currency, int quantity,
            double price, String receipt, String receiptData)
    {
        synchronized (pendingEvents) {

            String cacheKey = buildReceiptKey(name, currency, quantity, price, receipt, receiptData);

            if (pendingEvents.containsKey(cacheKey)) {
                return false;
            }

            PendingEvent event = new PendingEvent(name, currency, quantity, price, receipt,
                receiptData);
            pendingEvents.put(cacheKey, event);

            return true;
        }
    }

    /**
     * Same flow as trackEvent, keyed by name and value. A value of 0 is accepted, but EventTask
     * does not send it.
     */
    public void trackEventWithInt(final String eventName, final int eventValue)
    {
        if (TextUtils.isEmpty(eventName)) {

            Log.d(logTag, StringResolver.resolve(""));
            return;

        }

        String cacheKey = buildKey(eventName, eventValue);

        if ((isThrottled(cacheKey)) && (!hasPending(cacheKey))) {
            return;
        }

        if (!initialized.get()) {
            if (currentTask != null) {
                storePendingWithInt(eventName, eventValue);
            } else {
                storePendingWithInt(eventName, eventValue);
                startSession();
            }
        }

        else {
            (new EventTask(eventName, eventValue)).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    
    /**
     * Validates a purchase, then sends or queues it. The product id and currency must be
     * non-empty, the currency must be in currencySet and the quantity must be positive; the price
     * is not checked. There is no pending check, so a repeat within 1000 ms is dropped even while
     * the first is still queued.
     */
    public void trackPurchase(final String productId, final String currency,
            final int quantity, final double price)
    {

        if ((TextUtils.isEmpty(productId)) || (TextUtils.isEmpty(currency))
                || (!currencySet.contains(currency)) || (quantity <= 0)) {

            Log.d(logTag, StringResolver.resolve(""));
            return;

        }

        String cacheKey = buildValueKey(productId, currency, quantity, price);

        if (isThrottled(cacheKey)) {
            return;
        }

        if (!initialized.get()) {
            if (currentTask != null) {
                storePendingWithValue(productId, currency, quantity, price);
            } else {
                storePendingWithValue(productId, currency, quantity, price);
                startSession();
            }
        } else {
            (new EventTask(productId, currency, quantity, price)).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Like trackPurchase, but URL-encodes the receipt and receiptData first; both must be
     * non-null, because URLEncoder.encode throws on null. If the charset is unsupported it falls
     * back to trackPurchase without the receipt. Validation runs after encoding.
     */
    public void trackPurchaseWithReceipt(final String productId, final String currency,
            final int quantity, final double price, final String receipt, final String receiptData)
    {

        String encodedReceipt = null;
        String encodedReceiptData = null;

        try {
            encodedReceipt = URLEncoder.encode(receipt, StringResolver.resolve(""));
            encodedReceiptData = URLEncoder.encode(receiptData, StringResolver.resolve(""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            trackPurchase(productId, currency, quantity, price);
            return;
        }

        if ((TextUtils.isEmpty(productId)) || (TextUtils.isEmpty(currency))
                || (!currencySet.contains(currency)) || (quantity <= 0)) {

            Log.d(logTag, StringResolver.resolve(""));
            return;

        }

        // The key is built from the encoded receipt, matching what is queued and what EventTask
        // carries.
        String cacheKey = buildReceiptKey(productId, currency,
                quantity, price, encodedReceipt, encodedReceiptData);

        if (isThrottled(cacheKey)) {
            return;
        }

        if (!initialized.get()) {
            if (currentTask != null) {
                storePendingWithReceipt(productId, currency, quantity, price, encodedReceipt,
                    encodedReceiptData);
            } else {
                storePendingWithReceipt(productId, currency, quantity, price, encodedReceipt,
                    encodedReceiptData);
                startSession();
            }
        } else {
            (new EventTask(productId, currency, quantity, price, encodedReceipt,
                    encodedReceiptData)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Void[0]);
        }
    }

    
    /**
     * Requests server parameters and delivers them to the listener, throttled by the connect tag.
     * Before install success the listener is queued under that tag, one at a time, and a session
     * starts if none is running.
     */
    public void trackConnect(final PromotionList listener)
    {

        if (isThrottled(typeConnect)) {
            return;
        }

        if (!initialized.get()) {
            if (currentTask != null) {
                storePendingCallback(typeConnect, listener);
            } else {
                storePendingCallback(typeConnect, listener);
                startSession();
            }
        } else {
            (new RequestTask(listener)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new PromotionList[0]);
        }

    }

    /*
     * internal class
     */

    class AdvertisingInfo {
        /**
         * Immutable pair from one advertising lookup; the flag can be null when AdvertisingIdTask
         * threw before setting it.
         */
        private String advertisingId;
        private Boolean limitAdTracking;

        AdvertisingInfo(String adId, Boolean limitAdTracking)
        {
            this.advertisingId = adId;
            this.limitAdTracking = limitAdTracking;
        }

        private String getAdvertisingId()
        {
            return this.advertisingId;
        }

        private Boolean isLimitAdTracking()
        {
            return this.limitAdTracking;
        }
    }

    /**
     * Parses a JSON object response into a string map, updates serverParams and optedOut, and
     * posts the listener call to the main thread. A call that arrives while another is being
     * handled returns at once and never reaches its listener.
     */
    private void handleResponse(final PromotionList listener, String response,
            boolean isFirstRequest)
    {
        if (requestInFlight.get()) {
            return;
        }

        requestInFlight.set(true);

        Map<String, String> result = new HashMap();

        if (response != null) {

            try {

                JSONObject json = new JSONObject(response);

                if (json.length() > 0) {

                    JSONArray keys = json.names();

                    for (int i = 0; i < keys.length(); i++) {
                        // JSONObject.getString turns numbers and booleans into text, so every
                        // value fits the string map.
                        result.put(keys.getString(i), json.getString(keys.getString(i)));
                    }

                    // Replaced only for a non-empty object; an empty or unparsable response keeps
                    // the previous map.
                    serverParams = result;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The stored preference is the default; a specific response field overrides it, but
            // only when that field is present.
            optedOut = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getBoolean(trackingDisabledKey, false);

            if (result.get(StringResolver.resolve("")) != null) {

                // Exactly one value of the field counts as not opted out, and any other value opts
                // out.
                if (result.get(StringResolver.resolve(""))
                    .equals(StringResolver.resolve(""))) {
                    optedOut = false;
                }

                else {
                    optedOut = true;
                }
            }
        }

        // Posted to the main looper, so the listener runs on the UI thread. It reads optedOut and
        // serverParams when it runs, which may be after a later response has changed them.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                listener.onResult(optedOut, isFirstRequest, serverParams);
            }
        });

        // Reset right after posting, not after the listener has run.
        requestInFlight.set(false);

    }

    /**
     * Queues a listener under the given key; a second listener offered while one is queued is
     * discarded.
     */
    private boolean storePendingCallback(String eventName, PromotionList listener)
    {
        synchronized (pendingEvents) {

            if (pendingEvents.containsKey(eventName)) {
                return false;
            }
            PendingEvent event = new PendingEvent(eventName, listener);
            pendingEvents.put(eventName, event);
            return true;
        }
    }

    /**
     * Re-queues a failed EventTask under the key form its type uses. It returns false for a
     * duplicate or for a type with no queue form, and in both cases the event is not kept.
     */
    private boolean retryEvent(EventTask task)
    {
        if (task.eventType.equals(typeEvent)) {
            return storePending(task.eventName);
        }

        else if (task.eventType.equals(typeKeyValue)) {
            return storePendingKeyValue(task.eventName, task.eventValue);
        }

        else if (task.eventType.equals(typeEventWithInt)) {
            return storePendingWithInt(task.eventName, task.intValue);
        }

        else if (task.eventType.equals(typePurchase)) {
            return storePendingWithValue(task.productId, task.currency, task.quantity, task.price);
        }

        else if (task.eventType.equals(typePurchaseWithReceipt)) {
            return storePendingWithReceipt(task.productId, task.currency, task.quantity, task.price,
                task.receipt, task.receiptData);
        }

        return false;
    }

    /**
     * Joins six fields with separators, computes a Mac over the bytes with secretKey, and returns
     * the result Base64-encoded. A missing field becomes the text null in the payload, and
     * Base64.DEFAULT adds a trailing line break. An unknown algorithm or a bad key gives empty
     * text.
     */
    private String signParams(Map<String, String> params)
    {

        String signature = "";

        String payload = params.get(StringResolver.resolve("")) + StringResolver.resolve("")
                + params.get(StringResolver.resolve("")) + StringResolver.resolve("")
                + params.get(StringResolver.resolve("")) + StringResolver.resolve("")
                + params.get(StringResolver.resolve("")) + StringResolver.resolve("")
                + params.get(StringResolver.resolve("")) + StringResolver.resolve("")
                + params.get(StringResolver.resolve(""));

        try {

            Mac mac = Mac.getInstance(StringResolver.resolve(""));
            // Both the secret and the payload are turned into bytes with the platform default
            // charset through getBytes().
            mac.init(new SecretKeySpec(secretKey.getBytes(), StringResolver.resolve("")));
            signature = Base64.encodeToString(mac.doFinal(payload.getBytes()), Base64.DEFAULT);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return signature;
    }

    /*
     * internal class
     */

    public class InstallReferrerHandler implements InvocationHandler {

        /**
         * Client object from the reflective factory; non-null only between connect and disconnect.
         */
        private Object referrerClient;
        /**
         * Guards finished, which the success path sets and which connect and scheduleRetry read.
         */
        private final Object lock;
        private Context context;
        /**
         * Counts retries for this handler; scheduleRetry stops reconnecting after three.
         */
        private int retryCount = 0;
        private boolean finished;

        private final String tag = StringResolver.resolve("");

        public InstallReferrerHandler(Context context)
        {
            this.context = context;
            this.lock = new Object();
            this.finished = false;
        }

        /**
         * Handles every call on the proxy listener. A one-argument call with an Integer under the
         * first resolved name goes to onReferrerStatus, a call under the second name is only
         * logged, and every other call returns null.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            if (method == null) {
                return null;
            }

            String methodName = method.getName();

            if (methodName == null) {
                return null;
            }

            if (args == null) {
                args = new Object[0];
            }

            if (methodName.equals(StringResolver.resolve(""))) {

                if (args.length != 1) {
                    return null;
                }

                Object responseCodeObj = args[0];

                if (!(responseCodeObj instanceof Integer)) {
                    return null;
                }

                Integer responseCode = (Integer) responseCodeObj;

                if (responseCode == null) {
                    return null;
                }

                onReferrerStatus(responseCode.intValue());

            } else if (methodName.equals(StringResolver.resolve(""))) {

                Log.d(tag, StringResolver.resolve(""));

            }

            return null;

        }

        /**
         * Disconnects any earlier client, then builds a client, loads the listener interface,
         * wraps this handler in a proxy and registers it. It returns early if a result was already
         * stored, marking the referrer ready again, or as soon as any step yields null.
         */
        public void connect()
        {

            disconnect();

            synchronized (lock) {

                if (finished) {
                    markReady(true);
                    return;
                }
            }

            if (context == null) {
                return;
            }

            referrerClient = createReferrerClient(context);

            if (referrerClient == null) {
                return;
            }

            Class listenerClass = loadListenerClass();

            if (listenerClass == null) {
                return;
            }

            Object proxy = createProxy(listenerClass);

            if (proxy == null) {
                return;
            }

            registerProxy(listenerClass, proxy);

        }

        /**
         * Ends the client reflectively and drops the reference; errors are logged, and the
         * reference is cleared anyway.
         */
        private void disconnect()
        {
            if (referrerClient == null) {
                return;
            }

            try {
                Reflector.call(referrerClient, StringResolver.resolve(""), null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            referrerClient = null;

        }

        /**
         * Reads a Long from the details object through a no-argument reflective call; returns null
         * for null details or any failure.
         */
        @SuppressWarnings("unchecked")
        private Long readReferrerTime(Object referrerDetails)
        {

            if (referrerDetails == null) {
                return null;
            }

            Long referrerTime = null;

            try {

                referrerTime = (Long) Reflector
                    .call(
                        referrerDetails,
                        StringResolver.resolve(""), null);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return referrerTime;
        }

        /**
         * Calls a static factory with the Context, then a no-argument method on the object it
         * returns; null if either step fails, including when the class is absent.
         */
        private Object createReferrerClient(Context context)
        {

            try {

                return Reflector
                    .call(
                        Reflector.call(StringResolver.resolve(""),
                            StringResolver.resolve(""), new Class[] { Context.class },
                            new Object[] { context }),
                        StringResolver.resolve(""),
                        null);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Builds a dynamic proxy that implements the listener interface and forwards every call to
         * invoke; null if the interface is not usable for a proxy.
         */
        @SuppressWarnings("unchecked")
        private Object createProxy(Class listenerClass)
        {

            Object proxyInstance = null;

            try {
                proxyInstance = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                    new Class[] { listenerClass }, this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            return proxyInstance;
        }

        /**
         * Registers the proxy with the client through a method that takes the listener type.
         * Failures are only logged, and then no status callback will arrive.
         */
        private void registerProxy(Class listenerClass, Object proxy)
        {

            try {
                Reflector.call(referrerClient, StringResolver.resolve(""),
                    new Class[] { listenerClass }, proxy);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Loads the listener interface by name; null when it is not on the class path.
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        private Class loadListenerClass()
        {

            Class listenerClass = null;

            try {
                listenerClass = Class.forName(StringResolver.resolve(""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return listenerClass;
        }

        /**
         * Reads the referrer string from the details object; returns null for null details or any
         * failure.
         */
        @SuppressWarnings("unchecked")
        private String readInstallReferrer(Object referrerDetails)
        {

            if (referrerDetails == null) {
                return null;
            }

            String referrer = null;

            try {

                referrer = (String) Reflector
                    .call(
                        referrerDetails,
                        StringResolver.resolve(""), null);

            } catch (Exception ex) {

                ex.printStackTrace();

            }

            return referrer;

        }

        /**
         * Fetches the details object from the connected client; null if there is no client or the
         * call fails.
         */
        private Object getReferrerDetails()
        {

            if (referrerClient == null) {
                return null;
            }

            try {

                return Reflector.call(referrerClient,
                    StringResolver.resolve(""), null);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        /**
         * Reads the second time value the same way readReferrerTime does, returning null on null
         * details or any failure.
         */
        @SuppressWarnings("unchecked")
        private Long readInstallBeginTime(Object referrerDetails)
        {

            if (referrerDetails == null) {
                return null;
            }

            Long beginTime = null;

            try {

                beginTime = ((Long) Reflector
                    .call(
                        referrerDetails,
                        StringResolver.resolve(""),
                        null));

            } catch (Exception ex) {

                ex.printStackTrace();

            }

            return beginTime;

        }

        /**
         * Sleeps 1000 ms on the calling thread and reconnects, at most three times per handler;
         * for example, the fourth call raises retryCount to 4 and returns without reconnecting. It
         * does nothing once a result has been stored.
         */
        private void scheduleRetry()
        {

            synchronized (lock) {
                if (finished) {
                    return;
                }
            }

            retryCount++;

            if (retryCount > 3) {
                return;
            }

            try {

                Thread.sleep(1000);
                connect();

            } catch (InterruptedException iex) {
                iex.printStackTrace();
            }

        }

        /**
         * Records that the referrer step ended and whether it succeeded, then lets notifyWaiters
         * wake a waiting InstallTask.
         */
        private void markReady(boolean success)
        {
            referrerFinished.set(true);

            if (success) {
                referrerSuccess.set(true);
            }

            notifyWaiters(StringResolver.resolve(""));
        }

        /**
         * Acts on the status from the client. Statuses -1, 1 and 3 are logged and retried, 2 is
         * only logged, 0 reads and stores the details, and any other value disconnects.
         */
        private void onReferrerStatus(int status)
        {

            switch (status) {
                case -1:

                    Log.d(tag, StringResolver.resolve(""));
                    scheduleRetry();
                    break;

                case 0:

                    try {

                        // Each reader returns null on failure instead of throwing, so the values
                        // that were read can still be stored.
                        Object referrerDetails = getReferrerDetails();

                        String referrer = readInstallReferrer(referrerDetails);
                        Long clickTime = readReferrerTime(referrerDetails);
                        Long beginTime = readInstallBeginTime(referrerDetails);

                        Log.d(tag, StringResolver.resolve("") + referrer);
                        Log.d(tag, StringResolver.resolve("") + clickTime);
                        Log.d(tag, StringResolver.resolve("") + beginTime);

                        SharedPreferences sharedPrefs = context.getSharedPreferences(
                            StringResolver.resolve(""), Context.MODE_PRIVATE);

                        // Only a non-empty referrer marks the step ready. Without one,
                        // referrerFinished stays false and InstallTask relies on another wake
                        // condition or its timeout.
                        if (referrer != null) {
                            if (!TextUtils.isEmpty(referrer)) {

                                installReferrer = referrer;
                                markReady(true);

                                // Two separate synchronous commits, so each value is on disk
                                // before the next step.
                                sharedPrefs.edit()
                                    .putBoolean(StringResolver.resolve(""), true)
                                    .commit();

                                sharedPrefs.edit()
                                    .putString(StringResolver.resolve(""),
                                        installReferrer)
                                    .commit();
                            }
                        }

                        if (clickTime != null) {

                            if (Long.valueOf(clickTime.longValue()) != null) {

                                referrerClickTime = clickTime;

                                sharedPrefs.edit()
                                    .putString(StringResolver.resolve(""),
                                        Long.toString(referrerClickTime))
                                    .commit();
                            }
                        }

                        if (beginTime != null) {

                            if (Long.valueOf(beginTime.longValue()) != null) {

                                installBeginTime = beginTime;

                                sharedPrefs.edit()
                                    .putString(StringResolver.resolve(""),
                                        Long.toString(installBeginTime))
                                    .commit();
                            }
                        }

                        // Set under lock, so a later connect or scheduleRetry sees that a result
                        // was stored and stops.
                        synchronized (lock) {
                            this.finished = true;
                        }

                        // The client is released once the result has been stored.
                        disconnect();

                    } catch (Exception ex) {
                        // Any failure while reading or storing takes the retry path.
                        scheduleRetry();
                    }

                    break;

                case 1:

                    Log.d(tag, StringResolver.resolve(""));
                    scheduleRetry();
                    break;

                case 2:

                    Log.d(tag, StringResolver.resolve(""));
                    break;

                case 3:

                    Log.d(tag, StringResolver.resolve(""));
                    scheduleRetry();
                    break;

                default:

                    disconnect();

            }

        }
    }

    /*
     * internal class
     */

    class PendingEvent {
        /**
         * Queued form of any track call; eventType tells flushPending which fields are filled and
         * which track method to call again.
         */
        private String eventName    = null;
        private String eventValue   = null;
        private int intValue        = 0;
        private String eventType    = null;

        private String name     = null;
        private String currency     = null;
        private int quantity        = 0;
        private double price        = 0.0;
        private String receipt      = null;
        private String receiptData  = null;

        private PromotionList listener = null;

        PendingEvent(String eventName, String eventValue)
        {
            this.eventType = StringResolver.resolve("");
            this.eventName = eventName;
            this.eventValue = eventValue;
        }

        PendingEvent(String eventName, int intValue)
        {
            this.eventType = StringResolver.resolve("");
            this.eventName = eventName;
            this.intValue = intValue;
        }

        PendingEvent(String name, String currency, int quantity, double price)
        {
            this.eventType = StringResolver.resolve("");
            this.name = name;
            this.currency = currency;
            this.quantity = quantity;
            this.price = price;
        }

        PendingEvent(String name, String currency, int quantity, double price, String receipt,
                String receiptData)
        {
            this.eventType = StringResolver.resolve("");
            this.name = name;
            this.currency = currency;
            this.quantity = quantity;
            this.price = price;
            this.receipt = receipt;
            this.receiptData = receiptData;
        }

        PendingEvent(String eventName)
        {
            this.eventType = StringResolver.resolve("");
            this.eventName = eventName;
        }

        /**
         * The caller's key becomes the type; trackConnect passes typeConnect, which flushPending
         * matches to replay the listener.
         */
        PendingEvent(String type, PromotionList listener)
        {
            this.eventType = type;
            this.listener = listener;
        }

        private String getEventName()
        {
            return eventName;
        }

        private String getEventValue()
        {
            return eventValue;
        }

        private int getIntValue()
        {
            return intValue;
        }

        private String getEventType()
        {
            return eventType;
        }

        private String getName()
        {
            return name;
        }

        private String getCurrency()
        {
            return currency;
        }

        private int getQuantity()
        {
            return quantity;
        }

        private double getPrice()
        {
            return price;
        }

        private String getReceipt()
        {
            return receipt;
        }

        private String getReceiptData()
        {
            return receiptData;
        }

        private PromotionList getListener()
        {
            return listener;
        }
    }

    /*
     * private class
     */

    private class EventTask extends AsyncTask<Void, Void, Boolean> {

        // Request path
        private String endpoint     = StringResolver.resolve("");

        // Event parameters
        private int intValue        = 0;
        /**
         * Type tag that retryEvent uses to choose the queue form.
         */
        private String eventType;
        /**
         * Throttle and queue key, built the same way as the matching track call builds it, so
         * onPostExecute clears the right entries.
         */
        private String cacheKey;
        private String eventName;
        private String eventValue;

        // Purchase parameters
        private String productId;
        private String currency;
        private int quantity;
        private double price;

        // Receipt parameters
        private String receipt;
        private String receiptData;

        /**
         * Builds the request on a pool thread: the full parameter map, the event fields and, for
         * purchases, the product fields. It then sends it with a header carrying the Base64 app
         * key. Any exception gives false, which re-queues the event.
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {

            String eventName;
            Map<String, String> finalParams;

            try {
                eventName = this.eventName;

                if (this.eventName == null) {
                    eventName = "";
                }

                finalParams = getParams();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            try {
                finalParams.put(StringResolver.resolve(""), eventName);

                // The integer value is sent only when there is no string value and it is nonzero;
                // for example, trackEventWithInt with value 0 sends no value field.
                if ((eventValue == null) && (intValue != 0)) {
                    finalParams.put(StringResolver.resolve(""), Integer.toString(this.intValue));
                }

                // Event value
                if (this.eventValue != null) {
                    finalParams.put(StringResolver.resolve(""), this.eventValue);
                }

                // Purchase event
                if (this.endpoint.equals(StringResolver.resolve(""))) {

                    // Added only when endpoint equals a particular resolved value; the purchase
                    // constructors replace the default endpoint.
                    finalParams.put(StringResolver.resolve(""), this.currency);
                    finalParams.put(StringResolver.resolve(""), this.productId);
                    finalParams.put(StringResolver.resolve(""), String.valueOf(this.quantity));
                    finalParams.put(StringResolver.resolve(""), String.valueOf(this.price));

                    if (this.receiptData != null) {
                        finalParams.put(StringResolver.resolve(""), this.receiptData);
                    }

                    if (this.receipt != null) {
                        finalParams.put(StringResolver.resolve(""), this.receipt);
                    }
                }

                String headerName = StringResolver.resolve("");

                // NO_WRAP keeps the encoding on one line, URL_SAFE uses - and _ instead of + and
                // /, and DEFAULT is zero, so it adds nothing to them.
                String headerValue = StringResolver.resolve("")
                        + Base64.encodeToString(appKey.getBytes(), Base64.DEFAULT | Base64.NO_WRAP
                                                | Base64.URL_SAFE);

                Map<String, String> headers = new HashMap();
                headers.put(headerName, headerValue);

                PromotionLoader loader = new PromotionLoader();

                // The returned Boolean decides which path onPostExecute takes.
                return loader.load(endpoint, finalParams, headers);

            } catch (Exception e) {
            }

            return false;

        }

        /**
         * The parameter shadows the field, so the normalized name is assigned to the key and the
         * field explicitly.
         */
        private EventTask(String eventName)
        {
            eventType = StringResolver.resolve("");
            eventName = normalizeKey(eventName);
            cacheKey = eventName;
            this.eventName = eventName;
        }

        private EventTask(String eventName, String eventValue)
        {
            this.eventType = StringResolver.resolve("");
            this.cacheKey = joinKey(eventName, eventValue);
            this.eventName = eventName;
            this.eventValue = eventValue;
        }

        private EventTask(String eventName, int intValue)
        {
            this.eventType = StringResolver.resolve("");
            this.cacheKey = buildKey(eventName, intValue);
            this.eventName = eventName;
            this.intValue = intValue;
        }

        /**
         * Purchase constructors also replace the default endpoint.
         */
        private EventTask(String productId, String currency, int quantity, double price)
        {
            this.eventType = StringResolver.resolve("");
            this.cacheKey = buildValueKey(productId, currency, quantity, price);
            this.endpoint = StringResolver.resolve("");
            this.productId = productId;
            this.currency = currency;
            this.quantity = quantity;
            this.price = price;
        }

        private EventTask(String productId, String currency, int quantity, double price,
                String receipt, String receiptData)
        {
            this.eventType = StringResolver.resolve("");
            this.cacheKey = buildReceiptKey(productId, currency, quantity, price, receipt,
                receiptData);
            this.endpoint = StringResolver.resolve("");
            this.productId = productId;
            this.currency = currency;
            this.quantity = quantity;
            this.price = price;
            this.receipt = receipt;
            this.receiptData = receiptData;
        }

        /**
         * Runs on the main thread. Success removes the queued copy and clears the throttle, so an
         * identical event can be sent at once. Failure re-queues the event, which only the next
         * flushPending replays, after another successful install.
         */
        @Override
        protected void onPostExecute(Boolean result)
        {
            if (result.booleanValue()) {
                removePending(cacheKey);
                clearThrottle(cacheKey);
            } else {
                retryEvent(this);
            }

        }

    }

    /*
     * private class
     */

    private class RequestTask extends AsyncTask<PromotionList, Void, String> {
        private final PromotionList callback;

        public RequestTask(PromotionList callback)
        {
            this.callback = callback;
        }

        /**
         * Reads and clears the first-request flag, sends the parameter map plus appKey to a fixed
         * path, and passes a non-null response to handleResponse. If isReady is false it first
         * sleeps 5000 ms, then proceeds the same way whether or not readiness arrived.
         */
        @Override
        protected String doInBackground(PromotionList... params)
        {

            SharedPreferences sharedPrefs = appContext.getSharedPreferences(
                StringResolver.resolve(""), Context.MODE_PRIVATE);

            // Defaults to true, so the very first request is marked as first.
            boolean isFirstRequest = sharedPrefs
                .getBoolean(StringResolver.resolve(""), true);

            // If the service isn't ready yet, wait for it
            if (!isReady()) {

                pendingCallback = callback;

                try {
                    // A fixed pause rather than a wait on lock; an interrupt abandons the request
                    // and returns null, which makes onPostExecute queue the listener.
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    return null;
                }

                // Clear flag
                if (isFirstRequest) {
                    sharedPrefs.edit()
                        .putBoolean(StringResolver.resolve(""), false)
                        .commit();
                }

                String response = "";

                Map<String, String> finalParams = getParams();

                finalParams
                    .put(StringResolver.resolve(""), appKey);

                PromotionLoader loader = new PromotionLoader();

                response = loader.load(StringResolver.resolve(""), finalParams);

                if (response != null) {
                    handleResponse(callback, response, isFirstRequest);
                }

                return response;
            }

            // Clear flag
            if (isFirstRequest) {
                sharedPrefs.edit()
                    .putBoolean(StringResolver.resolve(""), false)
                    .commit();
            }

            String response = "";

            Map<String, String> finalParams = getParams();

            finalParams
                .put(StringResolver.resolve(""), appKey);

            PromotionLoader loader = new PromotionLoader();

            response = loader.load(StringResolver.resolve(""), finalParams);

            if (response != null) {
                handleResponse(callback, response, isFirstRequest);
            }

            return response;

        }

        /**
         * Success means the response parsed as a non-empty JSON object. The queued listener entry
         * is then removed; otherwise the listener is queued for the next flush.
         */
        @Override
        protected void onPostExecute(String response)
        {
            boolean success = false;

            if (response != null) {

                try {

                    JSONObject json = new JSONObject(response);

                    if (json.length() > 0) {

                        success = true;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (success) {
                removePending(StringResolver.resolve(""));
            } else {
                storePendingCallback(StringResolver.resolve(""), callback);
            }

        }
    }

    /*
     * private class
     */

    private class AdvertisingIdTask extends AsyncTask<Void, Void, AdvertisingInfo> {

        /**
         * Both stay null if the lookup throws first; advertisingId then becomes null and
         * limitAdTracking the text "null".
         */
        String adId;
        Boolean limitFlag;

        /**
         * Same lookup as fetchAdInfo, but run off the main thread, and the settings path sets
         * limitFlag to false explicitly when it reads an id.
         */
        @Override
        protected AdvertisingInfo doInBackground(Void... params)
        {
            try {

                Object genericAdClient = getAdvertisingClient(appContext);

                if (genericAdClient != null) {

                    serviceFound = true;

                }

                if (getDeviceType().equals(StringResolver.resolve("")) || !serviceFound) {

                    ContentResolver resolver = appContext.getContentResolver();

                    int flag = Settings.Secure.getInt(resolver,
                        StringResolver.resolve(""), 2);

                    if (flag == 0) {
                        adId = Settings.Secure.getString(resolver, StringResolver.resolve(""));
                        limitFlag = false;

                    } else if (flag == 2) {
                        limitFlag = true;

                    } else {
                        limitFlag = true;
                    }

                } else {

                    if (genericAdClient != null) {

                        serviceFound = true;

                        adId = (String) Reflector
                            .call(
                                genericAdClient,
                                StringResolver.resolve(""),
                                null);

                        limitFlag = (Boolean) Reflector
                            .call(
                                genericAdClient,
                                StringResolver.resolve(""),
                                null);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Written from the pool thread into the same fields the lazy getters read.
            advertisingId = adId;
            limitAdTracking = String.valueOf(limitFlag);

            adInfo = new AdvertisingInfo(adId, limitFlag);

            return adInfo;
        }

        /**
         * Only a non-empty id marks the advertising id as fetched and tries to wake InstallTask;
         * otherwise isReady stays false.
         */
        @Override
        protected void onPostExecute(AdvertisingInfo info)
        {
            if (info != null) {

                if (info.getAdvertisingId() != null) {

                    if (!TextUtils.isEmpty(info.getAdvertisingId())) {
                        adIdFetched.set(true);
                        notifyWaiters(StringResolver.resolve(""));
                    }
                }
            }
        }

    }

    /*
     * private class
     */

    private class InstallTask extends AsyncTask<Void, Void, Boolean> {
        
        /**
         * Sends the install request with the app-key header. If isReady is false and the referrer
         * step has not finished, it first waits on lock unless wakeFlag is already set. Returns
         * false on interrupt or on any error.
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {

            boolean success = false;

            try {

                String headerName = StringResolver.resolve("");

                String headerValue = StringResolver.resolve("")
                        + Base64.encodeToString(appKey.getBytes(), Base64.DEFAULT | Base64.NO_WRAP
                                                | Base64.URL_SAFE);

                Map<String, String> headers = new HashMap();
                headers.put(headerName, headerValue);

                // Either readiness or a finished referrer step lets the request go without
                // waiting.
                if ((isReady()) || (referrerFinished.get())) {

                    Map finalParams = buildParams(StringResolver.resolve(""));

                    PromotionLoader loader = new PromotionLoader();
                    success = loader.load(StringResolver.resolve(""), finalParams, headers);

                } else {

                    // Wait up to 15 seconds for the identifiers (unless already woken) before sending
                    synchronized (lock) {

                        try {

                            if (!wakeFlag.get()) {
                                // A timed wait: sending goes ahead after 15000 ms even if
                                // notifyWaiters never fires, and an early wake also goes ahead
                                // with whatever parameters are available.
                                lock.wait(15000);
                            }

                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                            return false;
                        }
                    }

                    Map finalParams = buildParams(StringResolver.resolve(""));

                    PromotionLoader loader = new PromotionLoader();
                    success = loader.load(StringResolver.resolve(""), finalParams, headers);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return success;
        }

        /**
         * On success, records two sent flags in preferences. In every case it stores the result in
         * initialized and clears currentTask so a new session can start, and on success it replays
         * the queue.
         */
        @SuppressWarnings("boxing")
        @Override
        protected void onPostExecute(Boolean success)
        {

            SharedPreferences sharedPrefs = appContext.getSharedPreferences(
                StringResolver.resolve(""), Context.MODE_PRIVATE);

            boolean sentReferrer = sharedPrefs.getBoolean(
                StringResolver.resolve(""), false);

            if ((success) && (!sentReferrer)) {
                sharedPrefs.edit()
                    .putBoolean(StringResolver.resolve(""), true)
                    .commit();
            }

            boolean sentInstall = sharedPrefs.getBoolean(
                StringResolver.resolve(""), false);

            if ((success) && (!sentInstall)) {
                sharedPrefs.edit().putBoolean(StringResolver.resolve(""), true)
                    .commit();
            }

            // A failed install leaves initialized false, so later track calls queue again and
            // start a new session.
            synchronized (initialized) {
                initialized.set(success);
            }

            currentTask = null;

            // The flush runs after initialized is set, so the replayed track calls send directly
            // instead of queuing again.
            if (success) {
                flushPending();
            }
        }

    }

}
