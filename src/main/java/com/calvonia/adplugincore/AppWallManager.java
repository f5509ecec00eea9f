/*
 * Keeps one AppWall built for the attached Activity and opens it once its content is fully
 * downloaded. attach must come first, because showAppWall and toggle build walls from the stored
 * Activity. showAppWall replaces any earlier wall, and isReady, showIfReady and toggle act on the
 * latest one.
 */
package com.calvonia.adplugincore;

import android.app.Activity;
import android.util.Log;

import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.calvonia.appwall.AppWall;
import com.calvonia.appwall.AppWallActivity;
import com.calvonia.appwall.ExitActivity;
import com.calvonia.promotion.PromotionHelper;

public class AppWallManager {
	private static AppWallManager instance;
	public static AppWallManager getInstance(){
		if(null == instance){
			instance = new AppWallManager();
		}
		return instance;
	}
	
	public static void destroy(){
		AppWallActivity.finishInstance();
		ExitActivity.finishInstance();
	}
	private Activity activity = null;
	private AppWall appWall = null;
	
	
	public void showAppWall(int type){
		appWall = new AppWall(activity);
		appWall.setListener(new AppWall.ResultListener() {
			
			@Override
			public void onDoneWithCode(AppWall wall, int code) {
				
				
			}
			
			@Override
			public void onDone(AppWall wall) {
			}
		});

		// Type 0 picks the first resolved address and mode 0; any other type, e.g. 3, picks the
		// second and mode 1.
		String wallUrl = (0 == type)	? StringResolver.resolve(""): StringResolver.resolve("");
		appWall.loadWall(wallUrl);
           
		int mode = (0 == type)?0:1;
		appWall.setMode(mode);
	}
	
	public void attach(Activity activity){
		this.activity = activity;
		PromotionHelper.loadWallCache(activity.getApplicationContext());
	}
	
	/**
	 * False until showAppWall has created a wall and that wall reports all of its content
	 * downloaded.
	 */
	public boolean isReady(){
		if(appWall != null){
			return appWall.isAllDownloaded();
		}
		return false;
	}
	
	public void showIfReady(){
		
		if(isReady()){
		  appWall.openWall();
			
		}else{
			Log.e(StringResolver.resolve(""),StringResolver.resolve(""));
		}
	}
	
	/**
	 * When no wall is ready, the exit screen opens from the current wall or, if none was ever
	 * built, from a new one on the attached Activity.
	 */
	public void toggle(){
		if(isReady()){
		   appWall.openWallWithFlag();
		 }else{
	    	(null != appWall ? appWall : new AppWall(activity)).openExit();
	    }
	}
}
