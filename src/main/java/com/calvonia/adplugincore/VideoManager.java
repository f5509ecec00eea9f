/*
 * Prepares a looping MediaPlayer from an app asset or a URL, then opens VideoActivity with the
 * stored click URL and size as extras. Asset preparation sets prepared when the asynchronous
 * prepare finishes, and showVideo and showVideoIfReady wait on that flag. URL preparation sets
 * state to 2 instead, which PromotionManager reads to choose video over promotion. A prepare
 * method must run before any open call, since it stores the Activity that opening uses. Each
 * prepare call replaces player with a new instance.
 */
package com.calvonia.adplugincore;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.calvonia.promotion.VideoActivity;

import java.io.IOException;

public class VideoManager {
	private static VideoManager instance;
	public static VideoManager getInstance(){
		if(null == instance){
			instance = new VideoManager();
		}
		return instance;
	}
	
	/**
	 * Shared with PromotionManager. 1 is set by the dialog path and stops URL preparation from
	 * setting 2. 2 means a URL video is prepared. 3 is set by the preloaded path when a promotion
	 * arrives before any URL video is ready.
	 */
	public int state = 0;
	
	Activity activity;
	private int width,height;
	
 
	
	private String clickUrl;
	
	 public MediaPlayer player = null;
	
	 /**
	  * Set only by the two asset paths and never cleared in this class, so it stays true while a
	  * later prepare call starts a new player.
	  */
	 public boolean prepared = false;
 
	 
	 /**
	  * Checks no flag; PromotionManager calls it only when state is 2. Like showVideoIfReady it
	  * passes false as the first extra, while showVideo passes true and no click URL.
	  */
	 public void openVideo(){
		 	final Intent vIntent=new Intent(activity.getApplicationContext(), VideoActivity.class);
			vIntent.putExtra(StringResolver.resolve(""), false);	
		vIntent.putExtra(StringResolver.resolve(""), clickUrl);
		vIntent.putExtra(StringResolver.resolve(""), width);
		vIntent.putExtra(StringResolver.resolve(""), height);
			activity.startActivity(vIntent);
			if(AdPlugin.listener != null ){
				AdPlugin.listener.onVideoStart();
				AdPlugin.listener.onVideoUrl(clickUrl);
			}
			
	}
	 

	 
	 /**
	  * Leaves clickUrl as an earlier call set it. An IOException while opening the asset returns
	  * before preparing, so prepared keeps its old value; the other caught exceptions are printed
	  * and preparation still goes ahead.
	  */
	 public void prepareAssetVideo(Activity activity,String videoAsset,final int width,int height) {
		 this.activity = activity;
		 this.width  = width;
		 this.height = height;
		 player =new MediaPlayer(); 
		
		 
		 player.setLooping(true);
		    try {
		    	AssetFileDescriptor fd = this.activity.getAssets().openFd(videoAsset);
		    	player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		    
		    
		    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		    	@Override
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
				}
			});
		    player.prepareAsync();
	 }
	 
	 public void prepareVideoUrl(Activity activity,String clickUrl,String videoUrl,int width,int height) {
		 this.activity = activity;
		 this.clickUrl = clickUrl;
		 this.width  = width;
		 this.height = height;
		 player =new MediaPlayer(); 
		 player.setLooping(true);
		    // Failures here are printed but never stop prepareAsync, unlike the asset paths, which
		    // return on IOException.
		    try {
				player.setDataSource(videoUrl);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Readiness goes into state rather than prepared, so isVideoReady stays false
					// for URL videos.
					if(1 != state){
						state = 2;
						
					}
				}
			});
		    player.prepareAsync();
	 }
	 
	 /**
	  * Does nothing until prepared is true; sends true as the first extra, omits the click URL and
	  * fires no listener callbacks.
	  */
	 public void showVideo(){
		 		if(prepared){
		 		  	final Intent intent=new Intent(activity.getApplicationContext(), VideoActivity.class);
		 			intent.putExtra(StringResolver.resolve(""), true);
		 			intent.putExtra(StringResolver.resolve(""), width);
		 			intent.putExtra(StringResolver.resolve(""), height);
		 			activity.startActivity(intent);
		 		}
	 }
	 
	 /**
	  * Same as prepareAssetVideo, but also stores clickUrl, which showVideoIfReady and the
	  * listener callbacks receive.
	  */
	 public void loadAssetVideo(Activity activity,String clickUrl,String videoAsset,int width,int height ) {
		 this.activity = activity;
		 this.clickUrl = clickUrl;
		 this.width  = width;
		 this.height = height;
		 player =new MediaPlayer(); 
		 player.setLooping(true);
		    try {
		    	AssetFileDescriptor fd = this.activity.getAssets().openFd(videoAsset);
		    	player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						prepared  = true;
					}
				});
		    player.prepareAsync();
	 }
	 
	 
	 /**
	  * Sends the same intent and callbacks as openVideo, but only once the asset player is
	  * prepared; otherwise nothing opens and no callback fires.
	  */
	 public void showVideoIfReady(){
		 if(prepared){
	  	final Intent vIntent=new Intent(activity.getApplicationContext(), VideoActivity.class);
		vIntent.putExtra(StringResolver.resolve(""), false);	
		vIntent.putExtra(StringResolver.resolve(""), clickUrl);
		vIntent.putExtra(StringResolver.resolve(""), width);
		vIntent.putExtra(StringResolver.resolve(""), height);
		activity.startActivity(vIntent);
		 if(AdPlugin.listener != null ){
				AdPlugin.listener.onVideoStart();
				AdPlugin.listener.onVideoUrl(clickUrl);
		 }
		}
		}
}
