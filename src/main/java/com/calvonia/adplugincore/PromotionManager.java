/*
 * Coordinates promotions with video through a small state value. State is 0 until the dialog path
 * (1) or the preloaded path (2) claims the manager, and calls from the other path then return
 * early. The dialog path builds a fresh loader per call and, on success, opens a prepared video or
 * shows the promotion. The preloaded path creates one loader in loadPromotion, keeps its result in
 * pendingPromotion, and showPending later plays a prepared video or shows that promotion. Both
 * paths write VideoManager.state to tell that class which path won.
 */
package com.calvonia.adplugincore;

import android.app.Activity;
import android.content.Intent;

import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.calvonia.promotion.PromotionActivity;
import com.calvonia.promotion.PromotionHelper;
import com.calvonia.promotion.PromotionManager.PromotionListener;

public class PromotionManager {
	
	private static PromotionManager instance;
	
	public static PromotionManager getInstance(){
		if(null == instance){
			instance  = new PromotionManager();
		}
		return instance;
	}
	private Activity activity = null;
	
	private  com.calvonia.promotion.PromotionManager promotion = null;

	/**
	 * Never reset to 0 in this class, so whichever path sets it first stays fixed.
	 */
	private int state = 0;// 0 = none 1= dialog 2 = loadPromotion
	
	public void loadPromotion(){
		if(0 != state && 2 != state){
			return;
		}
		state = 2;
		// The loader is built only once and no load starts here; requestPromotion issues the
		// actual load.
		if(promotion == null){
			promotion = new com.calvonia.promotion.PromotionManager(activity);
			promotion.setListener(new PromotionListener() {
				
				@Override
				public void onReady(com.calvonia.promotion.PromotionManager manager) {
					pendingPromotion = manager;
					loading = false;
					// Sets video state 3 unless a URL video is already prepared (2); a later URL
					// preparation can still move 3 to 2.
					if(2 != VideoManager.getInstance().state){
						VideoManager.getInstance().state = 3;
					}
				}
				
				@Override
				public void onError(com.calvonia.promotion.PromotionManager manager, int error) {
					loading = false;
					pendingPromotion = null;
				}

			});
		}
	}
	
	public void attach(Activity activity){
		this.activity = activity;
		PromotionHelper.loadPromotionCache(activity.getApplicationContext());
	}
	
	
	public void showPromotionDialog(String clientId,int type){
		
		if(0 != state && 1 != state){
			return;
		}
		
		state = 1;
		// A new loader for each dialog call; the field is cleared once either result arrives.
		promotion = new com.calvonia.promotion.PromotionManager(activity);
		
		promotion.setListener(new PromotionListener() {
	
			@Override
			public void onReady(final com.calvonia.promotion.PromotionManager manager)
			{
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A prepared URL video (state 2) takes priority; otherwise video state 1
						// stops a later URL preparation from marking itself ready.
						if(2 == VideoManager.getInstance().state){
							VideoManager.getInstance().openVideo();
						}else{
							VideoManager.getInstance().state = 1;
							if(manager.hasPromotion()){
								manager.showPromotion();
							}
						}
						promotion = null;
					}
				});
			}
			
			@Override
			public void onError(com.calvonia.promotion.PromotionManager manager, int error) {
				promotion = null;
			}
		});
		// Type 2 sends clientId unchanged; every other type wraps it in a format string from
		// StringResolver, with type 1 taking its own branch.
		if(1 == type){
			clientId = String.format(StringResolver.resolve(""),clientId);
		}else if(2 != type){
			clientId = String.format(StringResolver.resolve(""),clientId);
		}
		promotion.loadPromotions(clientId);
	}
	
	/**
	 * True while a requestPromotion load is outstanding; cleared by either result callback
	 * installed in loadPromotion.
	 */
	private boolean loading = false;
	private com.calvonia.promotion.PromotionManager pendingPromotion = null;
	
	/**
	 * Does not check state. Passes the image path, ad id, a fixed 0 and showLabel as extras, then
	 * applies an enter animation found by name; if the lookup yields 0, the transition call
	 * applies no animation.
	 */
	public void openPromotionActivity(final String imagePath,final String adId,final int showLabel ) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent pIntent = new  Intent(activity.getApplicationContext(), PromotionActivity.class);
				pIntent.putExtra(StringResolver.resolve(""), imagePath);
				pIntent.putExtra(StringResolver.resolve(""), adId);
				pIntent.putExtra(StringResolver.resolve(""), 0);
				pIntent.putExtra(StringResolver.resolve(""), showLabel);
				activity.startActivity(pIntent);
				
		        int animId = ResourceHelper.getResourceId(activity.getApplicationContext().getPackageName(),StringResolver.resolve(""), StringResolver.resolve(""));
				activity.overridePendingTransition(animId, 0);
			    if (AdPlugin.listener != null) {
					AdPlugin.listener.onPromotionStart();
					AdPlugin.listener.onPromotionUrl(adId);
				}

			}

		});
	}
	
	
	/**
	 * Precondition: loadPromotion must have run, because the load goes through the loader it
	 * created. The loading flag blocks a second load until a result callback clears it.
	 */
	public void requestPromotion(String clientId,int type){
		if(0 != state && 2 != state){
			return;
		}
		state = 2;
		
		if(loading   ){
			return;
		}
		loading  = true;
		if(1 == type){
			clientId = String.format(StringResolver.resolve(""),clientId);
		}else if(2 != type){
			clientId = String.format(StringResolver.resolve(""),clientId);
		}
	    promotion.loadPromotions(clientId);
	}

	/**
	 * Besides answering, this claims the preloaded path by setting state 2. It is ready when a URL
	 * video is prepared or when the pending loader reports a promotion.
	 */
	public boolean isReady(){
		
		if(0 != state && 2 != state){
			return false;
		}
		
		state = 2;
		
		if(2 == VideoManager.getInstance().state){
			return true;
		}
		if(pendingPromotion == null){
			return false;
		}
		return pendingPromotion.hasPromotion();
	}
	
	/**
	 * pendingPromotion is cleared after showing, so each loaded promotion is shown at most once
	 * and another requestPromotion is needed for the next.
	 */
	public void showPending(){
		if(0 != state && 2 != state){
			return;
		}
		state = 2;
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(2 == VideoManager.getInstance().state){
					VideoManager.getInstance().openVideo();
				}else{
					if(isReady()){
						pendingPromotion.showPromotion();
						pendingPromotion = null;
					}
				}
				
			}
		});
	}
	
}
