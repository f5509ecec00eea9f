/*
 * Connects the game to Google Play Games through one shared instance. After initialize() supplies
 * the Activity and builds the helper, the instance shows leaderboards and achievements, submits
 * scores, and unlocks or increments achievements through that helper. Leaderboard scores are
 * loaded through the last signed-in account. Each load reports through notifyScoreResult, which
 * sends a code (1 for a result, 0 for failure) and a payload to the native, Unity or JS callback
 * that AdPlugIn.call_type selects. A silent sign-in and a player lookup keep a player ID in
 * SharedPreferences and pass it to AdPlugIn.setGCUID, while showLeaderboardPending and
 * pendingLeaderboardId hold a leaderboard request until the helper listener's a() callback runs.
 */
package com.calvonia.adplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.example.games.basegameutils.b;
import com.solbevio.puzzlegame.dnmquest.StringResolver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayGamesManager {
    /**
     * Set only by initialize(), and almost every other method dereferences it, so initialize()
     * must run before them.
     */
    private Activity activity;
    private b gameHelper;// helper that manages the Play Games connection
    /**
     * Set by showLeaderboard() when gameHelper.h() is false and cleared by either listener
     * callback; while it is true, the a() callback opens the leaderboard named in
     * pendingLeaderboardId.
     */
    private boolean showLeaderboardPending;
    private String pendingLeaderboardId;
    /**
     * Keyed by leaderboard ID, so a second submitScore() for the same ID replaces the first value
     * instead of adding a new entry.
     */
    private Map<String, Integer> pendingScores;
    private Map<String, Integer> pendingIncrements;
    /**
     * Created on the first getInstance() call and returned unchanged by every later call.
     */
    private static PlayGamesManager instance;
    private String tag =StringResolver.resolve("");

    /**
     * Activity and helper both start as null until initialize() sets them; the two pending maps
     * start empty.
     */
    public PlayGamesManager(){
        activity=null;
        gameHelper=null;
        showLeaderboardPending=false;
        pendingLeaderboardId="";
        pendingScores=new HashMap<>();
        pendingIncrements=new HashMap<>();
    }
// 建立 singleton 模式
    public static PlayGamesManager getInstance() {
        if (instance == null) {
            instance = new PlayGamesManager();
        }
        return instance;
    }
    //檢查手機是否有安裝google play service
    private void signIn() {
        // Runs on the UI thread and checks Play Services first, so a silent sign-in is attempted
        // only when the check returns SUCCESS; any other status does nothing.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    int connectionResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
                    if (connectionResult == ConnectionResult.SUCCESS) {
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.p).build();
                        // On success, the player ID is looked up only when AdPlugIn has no ID yet,
                        // so later sign-ins don't repeat the lookup.
                        GoogleSignIn.getClient(activity, gso).silentSignIn()
                                .addOnSuccessListener(activity,new OnSuccessListener() {
                                    public void handleAccount(GoogleSignInAccount account) {
                                        Log.d(tag, StringResolver.resolve(""));
                                        String ggid=AdPlugIn.getGCUID();
                                        if(ggid.isEmpty()) {
                                            getStoredPlayerId();
                                        }
                                    }



                                    @Override
                                    public void onSuccess(Object o) {
                                        handleAccount((GoogleSignInAccount) o);
                                    }
                                })
                                .addOnFailureListener(activity, new OnFailureListener() {
                                    // A failed silent sign-in is only logged; the score loaders
                                    // that call signIn() have already reported code 0 without
                                    // waiting for this outcome.
                                    public void onFailure(Exception e) {
                                            Log.d(tag,StringResolver.resolve("")+e.getMessage());
                                    }
                                });
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
             }
        });

    }
    //取得當前登入GooglePlay的使用者ID
    private String getStoredPlayerId(){
        // Returns the ID already saved in preferences, not the one fetched here, because the
        // player lookup is asynchronous and writes later. On a first run savedId is the ""
        // default, initialize() passes "" to setGCUID, and the success handler later stores the
        // fetched ID and, since savedId was empty, passes it to setGCUID.
        try{
           final SharedPreferences prefs = activity.getSharedPreferences( StringResolver.resolve(""),Context.MODE_PRIVATE);
           final String savedId=prefs.getString(StringResolver.resolve(""),"");
       GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.p)
               .a(Games.e)
               .build();
       final GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
       // The lookup runs only when an account was last signed in and GoogleSignIn.a(...) accepts
       // it against the options built above; otherwise savedId is returned and no request is made.
       if (lastSignedInAccount == null
               || !GoogleSignIn.a(lastSignedInAccount,gso.Y1())) {
           //no login in google play.
       } else {
          final Task<Player> playerTask = Games.getPlayersClient(activity, lastSignedInAccount).getCurrentPlayer();

           // savedId was read before the request, so setGCUID runs here only if nothing was stored
           // at call time, while the preference itself is overwritten on every success.
           playerTask.addOnSuccessListener( new OnSuccessListener() {
               public void handlePlayer(Player p) {
                    final  SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(StringResolver.resolve(""), StringResolver.resolve("")+p.V0());
                    editor.apply();
                    if(savedId.isEmpty()) {
                        AdPlugIn.setGCUID(StringResolver.resolve("")+p.V0());
                    }
               }

               @Override
               public void onSuccess(Object o) {
                   handlePlayer((Player) o);
               }
           });

           // A failed lookup is only printed, leaving the stored preference and AdPlugIn's ID as
           // they were.
           playerTask.addOnFailureListener( new OnFailureListener() {
               @Override
               public void onFailure(Exception exception) {
                   exception.printStackTrace();
               }
           });

       }
           return savedId;
        } catch(Exception ex ){
            return "";
        }
    }

    // connect to game services
    public void connect() {
        gameHelper.a(activity);
    }

    // disconnect from game services
    public void disconnect() {
        gameHelper.i();
        gameHelper.d();
    }
    // show all leaderboards
    public void showAllLeaderboards() {
        // When gameHelper.h() is false, only sign-in is started and the listing is not reopened
        // afterwards, unlike showLeaderboard(), which records a pending request.
        if (gameHelper.h()) {
             // Request code 9002 is used for every screen this class opens; onActivityResult()
             // passes results to the helper without checking the code.
             activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.e()), 9002);
          } else{
            beginSignIn();
            System.out.println(StringResolver.resolve(""));
        }
    }
    /**
     * Needs activity to be set; it is called from the UI-thread runnable in showAchievements().
     */
    private final  String getResourceString(int id){
        return activity.getResources().getString(id);
    }
    // show achievements
    public void showAchievements() {
        if (gameHelper.h()) {
        activity.startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.e()), 9002);
        }
        else {
            //show not support dialog from google sdk
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    com.google.example.games.basegameutils.a.a(activity,getResourceString(R.string.achievements_not_available)).show();
                }
                });
        }
    }
    // unlock the named achievement, if possible
    public void unlockAchievement(final String achievementId) {
        // gameHelper.h() is checked when the runnable runs, not at call time; if it returns false
        // then, the unlock is dropped and not retried.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(gameHelper.h()) {
                    Games.Achievements.unlock(gameHelper.e(), achievementId);
                }
            }
        });
    }
    /**
     * Sends a result code and payload to the bridge chosen by AdPlugIn.call_type. Failures arrive
     * as 0 with an empty payload, and results as 1 with JSON or, from loadPlayerScore(), an empty
     * string.
     */
    private void notifyScoreResult(int code, String value){
        if (AdPlugIn.call_type == CallType.NATIVE) {
            AdPlugIn.nativGetGameCenterScores(code , value );
        }
        else if (AdPlugIn.call_type == CallType.UNITY) {
            UnityCallback callbackinterfaceforunity =AdPlugIn.callbackinterfaceforunity ;
            if (callbackinterfaceforunity != null ) {
                callbackinterfaceforunity.onGetGameCenterScores(code,  value );
            } else {
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
            }
        }
        else  if (AdPlugIn.call_type == CallType.JS) {
            // The JS path needs the callback interface, the subscription map and a subscriber
            // under the resolved key. The code and value are then joined into one string with the
            // resolved separator between them, for example 1, the separator, then the JSON array.
            if (AdPlugIn.callbackinterfaceforjs !=null&&AdPlugIn.jssubscribemap != null) {
                String subscribefunction =AdPlugIn.jssubscribemap.get(StringResolver.resolve(""));

                if(subscribefunction!=null) {
                    String valueresult =code+StringResolver.resolve("")+ value ;
                    AdPlugIn.callbackinterfaceforjs.invoke(subscribefunction ,  valueresult );
                }else{
                    Log.w(StringResolver.resolve(""),StringResolver.resolve(""));
                }
            } else {
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
            }
        }else {
            // Any other call_type only logs an error, so the result is not delivered anywhere.
            Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
        }
    }
    /**
     * Uses the last signed-in account rather than gameHelper. With no account it starts a silent
     * sign-in and reports code 0 at once, so the caller has to ask again after sign-in.
     */
    public void loadTopScores(final String leaderboardId){
        try {
            final GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            if (null == lastSignedInAccount) {
                Log.e(tag, StringResolver.resolve(""));
                signIn();
               notifyScoreResult(0,"");
               return;
            }
            // Passes the all-time span, the public collection, 25 and false. At most one of the
            // three listeners below reports, since a task ends in only one of failure,
            // cancellation or success.
            Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> scoresTask = Games.getLeaderboardsClient(activity,lastSignedInAccount).a(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 25, false);

            scoresTask.addOnFailureListener( activity, new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.d(tag,StringResolver.resolve("")+exception.getMessage());
                    notifyScoreResult(0,"");
                }
            })
                    .addOnCanceledListener(activity, new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            Log.d(tag,StringResolver.resolve(""));
                            notifyScoreResult(0,"");
                        }
                    }).addOnSuccessListener(activity, new OnSuccessListener() {
                 @Override
                 public void onSuccess(Object o) {
                     handleScores((AnnotatedData<LeaderboardsClient.LeaderboardScores>) o);
                 }
                public void handleScores( AnnotatedData<LeaderboardsClient.LeaderboardScores> value) {
                    try {
                        // Builds one JSON object per returned entry from scorerank, displayname
                        // and scorevalue under the resolved keys. An entry whose put throws is
                        // skipped and the rest are kept, so three entries with one bad put still
                        // give an array of two, sent with code 1.
                        JSONArray jsonArray = new JSONArray();
                        // Zero entries give an empty JSON array with code 1, not a failure.
                        int rownumber = value.get().getScores().getCount();

                        for (int index = 0; index < rownumber; index++) {
                            JSONObject obj = new JSONObject();
                            long scorevalue = value.get().getScores().get(index).B1();
                            long scorerank = value.get().getScores().get(index).A1();
                            String displayname=value.get().getScores().get(index).H1();

                            try {
                                obj.put(StringResolver.resolve(""), scorerank);
                                obj.put(StringResolver.resolve(""),displayname);
                                obj.put(StringResolver.resolve(""), scorevalue);
                                jsonArray.put(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d(tag,StringResolver.resolve("")+leaderboardId);
                        notifyScoreResult(1,jsonArray.toString());
                        // release() runs after the callback has been notified; if an earlier step
                        // throws, the catch below reports code 0 instead.
                        value.get().release();//release score data
                    } catch (Exception e) {
                        notifyScoreResult(0,"");
                    }
                }
             });

        }
        catch(Exception ex){
            ex.printStackTrace();
            notifyScoreResult(0,"");
        }

    }
    /**
     * Follows the same flow as loadTopScores(), but the task yields a single score, so the payload
     * is one JSON object rather than an array.
     */
    public void loadPlayerScore(final String leaderboardId){
        try {
            final GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            if (null == lastSignedInAccount) {
                Log.e(tag, StringResolver.resolve(""));
                signIn();
                notifyScoreResult(0,"");
                return;
            }
            Task<AnnotatedData<LeaderboardScore>> scoreTask = Games.getLeaderboardsClient(activity,lastSignedInAccount).loadCurrentPlayerLeaderboardScore(leaderboardId,LeaderboardVariant.TIME_SPAN_ALL_TIME,LeaderboardVariant.COLLECTION_PUBLIC);
            scoreTask.addOnFailureListener( activity, new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.d(tag,StringResolver.resolve("")+exception.getMessage());
                    notifyScoreResult(0,"");
                }
            })
            .addOnCanceledListener(activity, new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    Log.d(tag,StringResolver.resolve(""));
                    notifyScoreResult(0,"");
                }
            }).addOnSuccessListener(activity, new OnSuccessListener() {
                          @Override
                          public void onSuccess(Object o) {

                               handleScore((AnnotatedData<LeaderboardScore>) o);
                          }

                public void handleScore(AnnotatedData<LeaderboardScore> value) {
                    try {
                        // A missing result is reported as code 1 with an empty payload rather than
                        // as a failure.
                        if(value==null ||value.get()==null){
                            notifyScoreResult(1, "" );
                           return;
                        }
                        JSONObject obj = new JSONObject();
                        long scorevalue= value.get().B1();
                        long scorerank = value.get().A1();
                        String displayname=value.get().H1();

                        // A failed put leaves the object partly filled, and it is still sent with
                        // code 1.
                        try {
                            obj.put(StringResolver.resolve(""), scorerank);
                            obj.put(StringResolver.resolve(""), displayname);
                            obj.put(StringResolver.resolve(""), scorevalue);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(tag,StringResolver.resolve("")+leaderboardId);
                        notifyScoreResult(1,obj.toString());
                    } catch (Exception e) {
                        notifyScoreResult(0,"");
                    }
                }
             });

        }
        catch(Exception ex){
            ex.printStackTrace();
            notifyScoreResult(0,"");
        }

    }
    // set up the game helper for this activity
    public void initialize(Activity context) {
        // Must run before the other methods: it stores the Activity that every call uses and
        // builds the helper from it. The listener is registered before gameHelper.a(0), and the
        // stored ID is passed to AdPlugIn last.
        activity=context;
        // Create the game helper with access to Games
        gameHelper = new b(activity,1);
       // The a() callback opens a leaderboard deferred by showLeaderboard(), clears the flag so it
       // opens only once, and then runs signIn() to look up the player ID; the b() callback only
       // drops a deferred request.
       b.b_2 gameHelperListener =   new b.b_2() {
            @Override
            public void a() { // handle sign-in success
                System.out.println(StringResolver.resolve(""));
                if (showLeaderboardPending) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Posted to the UI thread; pendingLeaderboardId is read when this
                            // runnable executes.
                            activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.e(),pendingLeaderboardId),9002);
                        }
                    });
                    showLeaderboardPending= false;
                }
                signIn();
            }
            @Override
            public void b() { // handle sign-in failure
                System.out.println(StringResolver.resolve(""));
                showLeaderboardPending= false;
            }

        };
        gameHelper.a(gameHelperListener);// listeners for sign-in
        gameHelper.a(0);
       // Passes whatever ID was already saved, possibly empty; the lookup inside
       // getStoredPlayerId() updates AdPlugIn later only when that saved value was empty.
       AdPlugIn.setGCUID(getStoredPlayerId());
    }

    // load the scores around the player on the leaderboard
    public void loadPlayerCenteredScores(final String leaderboardId) {
        try {
            final GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            if (null == lastSignedInAccount) {
                Log.e(tag, StringResolver.resolve(""));
                signIn();
                notifyScoreResult(0,"");
                return;
            }
            // Same as loadTopScores() except that the request goes through the client's b(...)
            // with the same span, collection, 25 and false arguments; failures and cancellation
            // report code 0 in the same way.
            Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> scoresTask = Games.getLeaderboardsClient(activity,lastSignedInAccount).b(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 25, false);

            scoresTask.addOnFailureListener( activity, new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.d(tag,StringResolver.resolve("")+exception.getMessage());
                    notifyScoreResult(0,"");
                }
            })
                    .addOnCanceledListener(activity, new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            Log.d(tag,StringResolver.resolve(""));
                            notifyScoreResult(0,"");
                        }
                    }).addOnSuccessListener(activity, new OnSuccessListener() {
                // Same conversion as in loadTopScores(): one object per entry, code 1 even for an
                // empty array, and release() only after the callback has been notified.
                public void handleScores( AnnotatedData<LeaderboardsClient.LeaderboardScores> value) {
                    try {

                    JSONArray jsonArray = new JSONArray();
                    int rownumber = value.get().getScores().getCount();

                    for (int index = 0; index < rownumber ; index++) {
                        JSONObject obj = new JSONObject();
                        long scorevalue= value.get().getScores().get(index).B1();
                        long scorerank = value.get().getScores().get(index).A1();
                        String displayname=value.get().getScores().get(index).H1();

                        try {
                            obj.put(StringResolver.resolve(""), scorerank);
                            obj.put(StringResolver.resolve(""),displayname);
                            obj.put(StringResolver.resolve(""), scorevalue);
                            jsonArray.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                        Log.d(tag,StringResolver.resolve("") +leaderboardId);
                        notifyScoreResult(1,jsonArray.toString());
                        value.get().release();//release score data
                    } catch (Exception e) {
                        notifyScoreResult(0,"");
                    }
                }

                @Override
                     public void onSuccess(Object o) {
                    handleScores((AnnotatedData<LeaderboardsClient.LeaderboardScores>) o);
                    }
                  });

        }
        catch(Exception ex){
            ex.printStackTrace();
            notifyScoreResult(0,"");
        }

    }
    // start sign-in on the UI thread
    public void beginSignIn() {
        // Posted to the UI thread so showLeaderboard() and showAllLeaderboards() can start it from
        // whatever thread they run on.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                gameHelper.a();
            }
        });
    }

    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {
        // Has to be forwarded from the Activity's own onActivityResult so the helper receives
        // every result, including those for request code 9002.
        gameHelper.a(requestCode, responseCode, intent);
    }
    // submit score to leaderboard, if possible
    public void submitScore(final int score, final String leaderboardId) {
        // The score is recorded before the UI-thread check, so it stays in pendingScores even when
        // gameHelper.h() returns false and nothing is submitted.
        pendingScores.put(leaderboardId, score);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(gameHelper.h()) {
                    Games.Leaderboards.submitScore(gameHelper.e(), leaderboardId, score);
                }
            }
        });
    }
    // show the leaderboard
    public void showLeaderboard(String leaderboardId) {
        // When gameHelper.h() is false, the ID and flag are saved before beginSignIn() so the
        // listener's a() callback can open this leaderboard; the b() callback clears the flag, and
        // a later call overwrites the saved ID.
        if (gameHelper.h()) {
            activity.startActivityForResult( Games.Leaderboards.getLeaderboardIntent(gameHelper.e(),leaderboardId),9002);
        } else{
            pendingLeaderboardId= leaderboardId;
            showLeaderboardPending= true;
            beginSignIn();
        }
    }
    // increment the named achievement, if possible
    public void incrementAchievement(final String achievementId, final int steps) {
        // Keeps only the last step count per achievement: increments of 2 and then 3 leave 3 in
        // the map, while each call still sends its own steps when gameHelper.h() returns true.
        pendingIncrements.put(achievementId, steps);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(gameHelper.h()) {
                    Games.Achievements.increment(gameHelper.e(), achievementId, steps);
                }
            }
        });
    }
}
