/*
 * Plays the shared VideoManager player on a SurfaceView fitted into 90% of the screen with the
 * source aspect ratio, and puts a close button at the video's top-right corner. onCreate reads the
 * loop flag, click URL and source size from the intent. onResume rebuilds the views, and playback
 * starts once the surface exists. Outside loop mode a tap on the video opens the click URL and
 * closing releases the player; in loop mode closing only pauses and rewinds it. Clicks and closes
 * are reported to AdPlugin.listener when one is set.
 */
package com.calvonia.promotion;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.calvonia.adplugincore.AdPlugin;
import com.calvonia.adplugincore.ResourceHelper;
import com.calvonia.adplugincore.VideoManager;

public class VideoActivity extends Activity {

	private View closeView;
	/**
	 * Stays empty in loop mode, where no tap handler is installed.
	 */
	private String clickUrl = "";
	
	private boolean loop = false;
    /**
     * Source video size from the intent, defaulting to 0; the sizing below divides by these
     * values.
     */
    private int sourceWidth;
    private int sourceHeight;

	private void initViews() {
		setContentView(ResourceHelper.getResourceId(getApplicationContext().getPackageName(), StringResolver.resolve(""), StringResolver.resolve("")));
		final SurfaceView surface = (SurfaceView) findViewById(ResourceHelper.getResourceId(getApplicationContext().getPackageName(), StringResolver.resolve(""), StringResolver.resolve("")));
		final SurfaceHolder holder = surface.getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder arg0) {
				// The player belongs to VideoManager; the surface only attaches its display and
				// starts it.
				VideoManager.getInstance().player.setDisplay(arg0);
				VideoManager.getInstance().player.start();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {
			}
		});

		// Ignored on newer Android versions, which choose the surface type on their own.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // fit the video into 90% of the screen, keeping its aspect ratio
        Display disp = getWindowManager().getDefaultDisplay();
		float displayWidth = disp.getWidth();
		float displayHeight = disp.getHeight();
        int maxWidth = (int) (displayWidth * 0.9);
        int maxHeight = (int)(displayHeight * 0.9);
        int width;
        int height;
        
        // Example: a 1000x800 screen gives maximums of 900x720. A 640x360 source needs 360*900/640
        // = 506.25 < 720, so it becomes 900x506. A 360x640 source needs 1600, so height is 720 and
        // width is 720*360/640 = 405.
        if ( ((float)sourceHeight) * maxWidth / sourceWidth < maxHeight) {
        	width = maxWidth;
        	height = (int)(((float)sourceHeight) * maxWidth / sourceWidth);
        } else {
        	height = maxHeight;
        	width = (int)(((float)height) * sourceWidth / sourceHeight);
        }
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
				height);
		lp.gravity = Gravity.TOP;
		// Centres the video, e.g. (1000-900)/2 = 50 left and (800-506)/2 = 147 top.
		lp.leftMargin = ((int)displayWidth - width) / 2;
		lp.topMargin = ((int)displayHeight - height) / 2;

		surface.setLayoutParams(lp);

		if (!loop) {
		surface.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onAdClicked();
			}
		});
		}

		closeView = findViewById(ResourceHelper.getResourceId(getApplicationContext()
				.getPackageName(), StringResolver.resolve(""), StringResolver.resolve("")));
		// A first size of one eighth of the video width, used until the pre-draw pass recomputes
		// it.
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(width/8, width/8);
		closeView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Removing itself first makes this run once, before the first draw, when
				// closeView.getWidth() is known.
				closeView.getViewTreeObserver().removeOnPreDrawListener(this);
				
				Display disp = getWindowManager().getDefaultDisplay();
				
				float displayWidth = disp.getWidth();
				float displayHeight = disp.getHeight();
		        int maxWidth = (int) (displayWidth * 0.9);
		        int maxHeight = (int)(displayHeight * 0.9);
		        int width;
		        int height;

				// The side here is one eighth of maxWidth, not of the fitted width.
				FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(maxWidth/8, maxWidth/8);
		        if ( ((float)sourceHeight) * maxWidth / sourceWidth < maxHeight) {
		        	width = maxWidth;
		        	height = (int)(((float)sourceHeight) * maxWidth / sourceWidth);
		        } else {
		        	height = maxHeight;
		        	width = (int)(((float)height) * sourceWidth / sourceHeight);
		        }
		        // place the close button at the top right corner of the video
		        closeParams.gravity = Gravity.TOP;
				// The video's right edge minus the button width; e.g. 50 + 900 - 112 = 838.
				closeParams.leftMargin = width + ((int)displayWidth - width) / 2 - closeView.getWidth();
				closeParams.topMargin = ((int)displayHeight - height) / 2 ;
				
				closeView.setLayoutParams(closeParams);
		        
				// Returning true lets this draw go ahead.
				return true;
			}
		});
		closeView.setLayoutParams(closeParams);

		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onCloseClicked();
			}
		});

		// Hides the resolved view for this screen.
		findViewById(ResourceHelper.getResourceId(getApplicationContext()
				.getPackageName(), StringResolver.resolve(""), StringResolver.resolve(""))).setVisibility(View.GONE);

		View animView = findViewById(ResourceHelper
				.getResourceId(getApplicationContext().getPackageName(), StringResolver.resolve(""), StringResolver.resolve("")));
		if (null != animView) {
			int anim = ResourceHelper.getResourceId(getApplicationContext()
					.getPackageName(), StringResolver.resolve(""), StringResolver.resolve(""));
			// The animation is loaded only when the lookup gives a non-zero id.
			if (anim != 0) {
				Animation animation = AnimationUtils.loadAnimation(this, anim);
				animView.setAnimation(animation);
			}
		}
	}

	private void onAdClicked() {
		PromotionHelper.openAppStoreUrl(this, clickUrl);
		finish();
		// Stops and releases the shared player, then clears it, so a later showing needs a new
		// player from VideoManager.
		VideoManager.getInstance().player.stop();
		VideoManager.getInstance().player.release();
		VideoManager.getInstance().player = null;
		if (AdPlugin.listener != null) {
			AdPlugin.listener.onPromotionVideoClicked();
			AdPlugin.listener.onPromotionVideoClickUrl(clickUrl);
		}
	}

	private void onCloseClicked() {
        finish();
        if (!loop) {
            VideoManager.getInstance().player.stop();
            VideoManager.getInstance().player.release();
            VideoManager.getInstance().player = null;
        } else {
        	// Loop mode keeps the player for reuse, paused and rewound to the start.
        	VideoManager.getInstance().player.pause();
        	VideoManager.getInstance().player.seekTo(0);
        }
		// No enter animation for the next screen, and a resolved exit animation for this one.
		overridePendingTransition(
				0,
				ResourceHelper.getResourceId(getApplicationContext()
						.getPackageName(), StringResolver.resolve(""), StringResolver.resolve("")));
		if (!loop) {
			if (AdPlugin.listener != null)
				AdPlugin.listener.onPromotionVideoClosed();
		} else {
			if (AdPlugin.listener != null)
				AdPlugin.listener.onVideoClosed();
		}
	}

	/**
	 * Back works like the close button: it finishes, releases or rewinds the player, and notifies
	 * the listener.
	 */
	@Override
	public void onBackPressed() {
		finish();
        if (!loop) {
            VideoManager.getInstance().player.stop();
            VideoManager.getInstance().player.release();
            VideoManager.getInstance().player = null;
        } else {
        	VideoManager.getInstance().player.pause();
        	VideoManager.getInstance().player.seekTo(0);
        }
		overridePendingTransition(
				0,
				ResourceHelper.getResourceId(getApplicationContext()
						.getPackageName(), StringResolver.resolve(""), StringResolver.resolve("")));
		if (!loop) {
			if (AdPlugin.listener != null)
				AdPlugin.listener.onPromotionVideoClosed();
		} else {
			if (AdPlugin.listener != null)
				AdPlugin.listener.onVideoClosed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loop flag also decides whether a click URL is read and whether taps are handled.
		loop = getIntent().getBooleanExtra(StringResolver.resolve(""), false);
		if (!loop) {
			clickUrl = getIntent().getStringExtra(StringResolver.resolve(""));
		}
		sourceWidth = getIntent().getIntExtra(StringResolver.resolve(""), 0);
		sourceHeight = getIntent().getIntExtra(StringResolver.resolve(""), 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The null check covers a player already released by a close or click.
		if (VideoManager.getInstance().player != null && VideoManager.getInstance().player.isPlaying()) {
			VideoManager.getInstance().player.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views are rebuilt on every resume, so a new surface attaches the player again on return.
		initViews();
	}
}
