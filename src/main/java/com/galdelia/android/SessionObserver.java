/*
 * Registers an activity-lifecycle listener on the application so the callback runs each time any
 * of the app's activities resumes; every other lifecycle event is ignored. Instances come only
 * from register, because the constructor is private, and each call adds one more listener.
 */
package com.galdelia.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Watches the application's activities and tells its callback when one resumes.
 */
public class SessionObserver implements Application.ActivityLifecycleCallbacks
{
    public interface Callback
    {
        void onResume();
    }

    private final Callback callback;

    private SessionObserver(Callback callback)
    {
        this.callback = callback;
    }

    /**
     * The application context is cast to Application, so the given context must belong to an app
     * whose context is one.
     */
    public static void register(Context context, Callback callback)
    {
        ((Application) context.getApplicationContext())
            .registerActivityLifecycleCallbacks(new SessionObserver(callback));
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        callback.onResume();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }
}
