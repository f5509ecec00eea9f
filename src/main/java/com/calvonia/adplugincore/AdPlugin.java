/*
 * Single entry point that forwards app wall, promotion and video requests to the AppWallManager,
 * PromotionManager and VideoManager singletons. attach should run first. It hands the Activity to
 * the promotion and wall managers, and its stored activity is used by loadVideo, initPromotion and
 * showPromotionPage. The static listener set here is read by the managers to report events back to
 * the host.
 */
package com.calvonia.adplugincore;

import android.app.Activity;
import android.os.Handler;

import com.calvonia.promotion.PromotionHelper;

public class AdPlugin {
	private static AdPlugin instance = null;
	private Activity activity = null;
	/**
	 * Shared with the managers, which null-check it before each event call.
	 */
	public static AdCallback listener = null;
	
	public static Handler handler = new Handler();
	
	
	public static  void destroyAll(){
		AppWallManager.destroy();		
	}
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static AdPlugin getInstance(){
		if(instance == null){
			instance =  new AdPlugin();
		}
		return instance;
	}
	public void init(){
		
	}
	/**
	 * VideoManager is not attached here; it gets its Activity from playVideo or loadVideo.
	 */
	public void attach(Activity activity){
		this.activity = activity;
		PromotionManager.getInstance().attach(activity);
		AppWallManager.getInstance().attach(activity);
	}
	
	public void showAppWall(int type){
		AppWallManager.getInstance().showAppWall(type);
	}
	
	public void showPromotionDialog(String clientId,int type){
		PromotionManager.getInstance().showPromotionDialog(clientId, type);
	}
	

	
	
	public void loadPromotion(){
		PromotionManager.getInstance().loadPromotion();
	}
	

	public void requestPromotion(String clientId,int type){
		PromotionManager.getInstance().requestPromotion(clientId,type);
	}

	public void openPromotionActivity(String imagePath,String adId,int showLabel ){
		PromotionManager.getInstance().openPromotionActivity(imagePath,adId,showLabel);
	}
	
	
	public void initPromotion(){
		PromotionHelper.openAppStore(activity);
	}
	public boolean isAppWallReady(){
		return AppWallManager.getInstance().isReady();
	}
	
	public boolean isPromotionReady(){
		  return PromotionManager.getInstance().isReady();
	}
	
	/**
	 * Uses the Activity passed in rather than the attached one, and is the path that records
	 * clickUrl for the video callbacks.
	 */
	public void playVideo(Activity activity,String clickUrl,String file,int width,int height){
		VideoManager.getInstance().loadAssetVideo(activity, clickUrl, file, width, height);
	}
	
	public void openAppWall(){
		AppWallManager.getInstance().showIfReady();
	}
	
	public void openVideo(){
		VideoManager.getInstance().showVideoIfReady();
	}
	
	/**
	 * Only the first non-null listener is kept; later calls are ignored while one is set.
	 */
	public void setListener(AdCallback listener){
		if(AdPlugin.listener==null){
			AdPlugin.listener  = listener;
		}
	}
	
	public void toggleAppWall(){
		AppWallManager.getInstance().toggle();
	}
	
	/**
	 * Uses the attached activity and does not set a click URL, so video callbacks keep whatever
	 * URL an earlier call stored.
	 */
	public void loadVideo(String file,int width,int height  ){
		VideoManager.getInstance().prepareAssetVideo(activity,file,width, height);
	}
	
	/**
	 * True only after an asset video has finished preparing; URL videos report readiness through
	 * VideoManager.state instead.
	 */
	public boolean isVideoLoaded(){
		return VideoManager.getInstance().prepared;
	}
	
	public void showPromotionPage(String appId){
		PromotionHelper.openAppStoreUrl(activity, appId);
	}
	
	public boolean isVideoReady(){
		return VideoManager.getInstance().prepared;
	}
	
	public void showVideo(){
		VideoManager.getInstance().showVideo();
	}
	
	public void showPendingPromotion(){
		PromotionManager.getInstance().showPending();
	}
	
}
