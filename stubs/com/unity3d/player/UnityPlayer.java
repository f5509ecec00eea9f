/* Stand-in for the Unity engine's player view: a plain View that takes the activity's input and
 * lifecycle calls, and a UnitySendMessage that logs and records each message sent to Unity. */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends View {
    /** Each message as "object|method|payload", in the order sent. */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    private boolean paused = true;

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        sentMessages.add(gameObject + "|" + method + "|" + message);
    }

    public boolean injectEvent(InputEvent event) {
        return !paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void quit() {
        paused = true;
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration config) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
