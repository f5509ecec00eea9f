/*
 * Shows a full-screen ad wall built from an AdList passed in the starting intent. onCreate picks a
 * layout from two intent extras, scales it to fit the screen, wires the close and exit controls,
 * then starts a worker thread. That thread loads the first ad into a large image and turns the
 * remaining ads into grid entries, padding the grid to four. All view updates go through the
 * handler, which runs on the main thread and is keyed by message codes 0 to 4. Clicks open the
 * store and report to AdPlugin.listener, and the static currentInstance lets finishInstance close
 * the wall from outside.
 */
package com.calvonia.appwall;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.calvonia.adplugincore.AdPlugin;
import com.calvonia.adplugincore.ResourceHelper;
import com.calvonia.promotion.PromotionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppWallActivity extends Activity {
    /**
     * Keeps a reference to every bitmap shown, in the order the handler received them.
     */
    ArrayList loadedImages = new ArrayList();
    /**
     * Static, so only the most recently created wall is remembered, and finishInstance closes that
     * one.
     */
    private static Activity currentInstance;
    private int mode;
    private boolean hasCloseButton;
    private AppWallAdapter adapter;
    private GridView gridView;
    private ImageView adImage;
    private String clickUrl;

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity,
     * normally the main thread, and the worker posts here instead of touching views. Codes: 0 sets
     * a bitmap on the large image, 1 sets a resource on it, 2 attaches the grid adapter, and 3 and
     * 4 do the same for an ImageView carried in obj.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    loadedImages.add(msg.obj);
                    // adImage was looked up by the worker before it sent this message, so it is
                    // set by the time this runs.
                    adImage.setImageBitmap((Bitmap) msg.obj);
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // clickUrl is read at click time; the worker stored the first ad's URL
                            // in it before sending message 0.
                            openAd(clickUrl);
                        }
                    });
                } else if (msg.what == 1) {
                    adImage.setImageResource(msg.arg1);
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDefaultAd();
                        }
                    });
                } else if (msg.what == 2) {
                    gridView.setAdapter(adapter);
                } else if (msg.what == 3) {
                    // obj holds the image view, its bitmap and the click target
                    ArrayList entry = (ArrayList)msg.obj;
                    // Expects a three-element list ordered as view, bitmap, click URL; the URL is
                    // stored as the view's tag so that one listener body works for any cell.
                    loadedImages.add(entry.get(1));
                    ((ImageView)entry.get(0)).setImageBitmap((Bitmap)(entry.get(1)));
                    ((ImageView)entry.get(0)).setTag(entry.get(2));
                    ((ImageView)entry.get(0)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAd((String)(v.getTag()));
                        }
                    });
                } else if (msg.what == 4) {
                    ((ImageView)msg.obj).setImageResource(msg.arg1);
                    ((ImageView)msg.obj).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDefaultAd();
                        }
                    });
                }
            } catch (Exception e) {
                // A wrong obj type or a missing view is logged and the message dropped, so the
                // view keeps its previous image and listener.
                Log.e(StringResolver.resolve(""), StringResolver.resolve(""));
            }
        }
    };

    /**
     * Opens the store with no specific URL and reports a fixed id to the listener instead of an
     * ad's URL.
     */
    private void openDefaultAd(){
        PromotionHelper.openAppStore(this);
        if(AdPlugin.listener!=null)
            AdPlugin.listener.onAppWallClicked(StringResolver.resolve(""));
    }

    /**
     * The argument is an ad URL, taken from clickUrl or a view tag, and is passed both to the
     * store and to the listener.
     */
    private void openAd(String id){
        PromotionHelper.openAppStoreUrl(this, id);
        if(AdPlugin.listener!=null)
            AdPlugin.listener.onAppWallClicked(id);
    }

    /**
     * overridePendingTransition must come right after finish to replace the closing animation; 0
     * means no enter animation, and the second id is an exit animation looked up by name.
     */
    private void closeAnimated(){
        this.finish();
        overridePendingTransition(0,
                ResourceHelper.getResourceId(this.getApplicationContext().getPackageName(),
                        StringResolver.resolve(""), StringResolver.resolve("")));
        if(AdPlugin.listener!=null)
            AdPlugin.listener.onAdDismissed();
    }

    /**
     * Unlike closing, this re-initialises AdPlugin before reporting the exit and keeps the default
     * finish animation.
     */
    private void exitWall(){
        this.finish();
        AdPlugin.getInstance().init();
        if(AdPlugin.listener!=null)
            AdPlugin.listener.onAppWallExit();
    }

    /**
     * Does nothing when no wall is showing, and clearing the reference makes a second call a
     * no-op.
     */
    public static void finishInstance(){
        if(currentInstance != null){
            currentInstance.finish();
            currentInstance = null;
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
        this.finish();
        overridePendingTransition(0,
                ResourceHelper.getResourceId(this.getApplicationContext().getPackageName(),
                        StringResolver.resolve(""), StringResolver.resolve("")));
        if(AdPlugin.listener!=null)
            AdPlugin.listener.onAdDismissed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
        // Missing extras default to no close button and mode 0.
        hasCloseButton = this.getIntent().getBooleanExtra(StringResolver.resolve(""), false);
        mode = this.getIntent().getIntExtra(StringResolver.resolve(""), 0);
        String wallId = StringResolver.resolve("");
        // Four layouts in all: with or without a close button, each with a portrait variant chosen
        // only when mode equals Configuration.ORIENTATION_PORTRAIT.
        if(hasCloseButton){
            wallId = StringResolver.resolve("");
            if(Configuration.ORIENTATION_PORTRAIT == mode)
                wallId = StringResolver.resolve("");
        } else {
            if(Configuration.ORIENTATION_PORTRAIT == mode)
                wallId = StringResolver.resolve("");
        }
        setContentView(ResourceHelper.getResourceId(this.getApplicationContext().getPackageName(),
                StringResolver.resolve(""), wallId));


        // scale the wall to fit 90% of the screen
        View root = findViewById(ResourceHelper.getResourceId(this.getApplicationContext().getPackageName(),
                StringResolver.resolve(""), StringResolver.resolve("")));
        // The smaller ratio makes the whole wall fit on both axes, which needs fixed pixel sizes
        // in the root's layout params. For example, a 1080x1920 screen and an 800x1000 root give
        // 972/800 = 1.215 and 1728/1000 = 1.728, so both axes scale by 1.215.
        ViewGroup.LayoutParams params = root.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        float widthRatio = point.x * 0.9f / params.width;
        float heightRatio = point.y * 0.9f / params.height;
        float ratio = Math.min(widthRatio, heightRatio);
        root.setScaleX(ratio);
        root.setScaleY(ratio);

        ImageView overlay = (ImageView)findViewById(ResourceHelper.getResourceId(this.getApplicationContext().getPackageName(),
                StringResolver.resolve(""), StringResolver.resolve("")));
        // Tapping the overlay dismisses the wall the same way back does.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAnimated();
            }
        });

        // The exit and second close views are wired only when the close-button layout was chosen.
        if(hasCloseButton){
            ImageView exitAd=(ImageView)findViewById(ResourceHelper.getResourceId(this.getApplicationContext().getPackageName(),
                    StringResolver.resolve(""), StringResolver.resolve("")));
            exitAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitWall();
                }
            });

            ImageView closeOverlay=(ImageView)findViewById(ResourceHelper.getResourceId(this.getApplicationContext().getPackageName(),
                    StringResolver.resolve(""), StringResolver.resolve("")));

            closeOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAnimated();
                }
            });
        }

        // Runs off the main thread so that loading the first image does not block the UI; it
        // assigns adImage, clickUrl, adapter and gridView, and leaves view changes to the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                AdList adList = (AdList)(AppWallActivity.this.getIntent().getSerializableExtra(StringResolver.resolve("")));
                // Without an AdList extra nothing is posted, so the grid never gets an adapter.
                if(adList != null){
                    for(int i=0;i<adList.getAds().size();i++){
                        if(i==0){
                            // the first ad fills the large image, the rest go to the grid
                            int imageId = ResourceHelper.getResourceId(AppWallActivity.this.getApplicationContext().getPackageName(),
                                    StringResolver.resolve(""), StringResolver.resolve(""));
                            adImage = (ImageView)AppWallActivity.this.findViewById(imageId);
                            // With no image URL and mode 0, neither message is sent and the large
                            // image stays as the layout defines it.
                            if(adList.getAds().get(i).getImageUrl()!=null){
                                clickUrl = adList.getAds().get(i).getUrl();
                                Bitmap bitmap = PromotionHelper.decodeSampledBitmap(adList.getAds().get(i).getImageUrl());
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = bitmap;
                                handler.sendMessage(msg);
                            }else if(mode!=0){
                                int defaultImageId = ResourceHelper.getResourceId(AppWallActivity.this.getApplicationContext().getPackageName(),
                                        StringResolver.resolve(""),
                                        StringResolver.resolve(""));

                                Message msg = new Message();
                                msg.what = 1;
                                msg.arg1 = defaultImageId;
                                handler.sendMessage(msg);
                            }
                        } else {
                            // Each grid entry carries the ad's image URL and click URL under two
                            // keys for AppWallAdapter.
                            Map<String, Object> item = new HashMap<String, Object>();
                            item.put(StringResolver.resolve(""), adList.getAds().get(i).getImageUrl());
                            item.put(StringResolver.resolve(""), adList.getAds().get(i).getUrl());
                            data.add(item);
                        }
                    }

                    // pad the grid up to four entries
                    int extraSlot = 4 - data.size();
                    // Three ads give two grid entries and two placeholders; six ads give five
                    // entries and a negative count, so none are added. Placeholders set three keys
                    // to null, one more key than real entries use.
                    for (int i = 0; i < extraSlot; i++) {
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put(StringResolver.resolve(""), null);
                        item.put(StringResolver.resolve(""), null);
                        item.put(StringResolver.resolve(""), null);
                        data.add(item);
                    }

                    // adapter and gridView are assigned here on the worker and used by the handler
                    // only after message 2, which is sent afterwards.
                    adapter = new AppWallAdapter(AppWallActivity.this, data);
                    gridView = (GridView)AppWallActivity.this.findViewById(ResourceHelper.getResourceId(AppWallActivity.this.getApplicationContext().getPackageName(),
                            StringResolver.resolve(""), StringResolver.resolve("")));
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        Log.d(StringResolver.resolve(""), StringResolver.resolve(""));
        super.onDestroy();
    }
}
