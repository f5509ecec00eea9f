/*
 * Shows an exit screen with two controls. One finishes it, re-initialises AdPlugin and reports an
 * app-wall exit to the listener. The other dismisses it with a custom exit animation and reports a
 * dismissal, which is also what back does. A static reference to the latest instance lets
 * finishInstance close it from outside.
 */
package com.calvonia.appwall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.calvonia.adplugincore.AdPlugin;
import com.calvonia.adplugincore.ResourceHelper;

public class ExitActivity extends Activity {
    private static Activity currentInstance;

    @Override
    public void onBackPressed() {
        this.finish();
        // The transition call must come right after finish; 0 means no enter animation, and the
        // exit animation is looked up by name.
        overridePendingTransition(0,
                ResourceHelper.getResourceId(this.getApplicationContext().getPackageName(),
                        StringResolver.resolve(""), StringResolver.resolve("")));
        if(AdPlugin.listener!=null)
            AdPlugin.listener.onAdDismissed();
    }

    /**
     * Finishes first, then resets AdPlugin, then notifies, so the listener runs after the plugin
     * is re-initialised.
     */
    private void exitApp(){
        this.finish();
        AdPlugin.getInstance().init();
        if(AdPlugin.listener!=null)
            AdPlugin.listener.onAppWallExit();
    }

    /**
     * Does nothing when no instance is showing, and clearing the field makes repeated calls
     * no-ops.
     */
    public static void finishInstance(){
        if(currentInstance != null){
            currentInstance.finish();
            currentInstance = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the most recently created screen is remembered here.
        currentInstance = this;
        setContentView(ResourceHelper.getResourceId(this.getApplicationContext().getPackageName(),
                StringResolver.resolve(""), StringResolver.resolve("")));

        ImageView exitApp=(ImageView)findViewById(ResourceHelper.getResourceId(this.getApplicationContext().getPackageName(),
                StringResolver.resolve(""), StringResolver.resolve("")));
        exitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitApp();
            }
        });
        ImageView closeDialog=(ImageView)findViewById(ResourceHelper.getResourceId(this.getApplicationContext().getPackageName(),
                StringResolver.resolve(""), StringResolver.resolve("")));
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithTransition();
            }
        });
    }

    /**
     * Takes the same steps as onBackPressed, so the close control and back behave alike.
     */
    private void closeWithTransition(){
        this.finish();
        overridePendingTransition(0,
                ResourceHelper.getResourceId(this.getApplicationContext().getPackageName(),
                        StringResolver.resolve(""), StringResolver.resolve("")));
        if(AdPlugin.listener!=null)
            AdPlugin.listener.onAdDismissed();
    }
}
