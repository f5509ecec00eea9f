/* Stand-in for the games helper's dialog utility (obfuscated name as called): `a` makes a
 * simple message dialog with an OK button. */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class a {
    public static Dialog a(Activity activity, String message) {
        return new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create();
    }
}
