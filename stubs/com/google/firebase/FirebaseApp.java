/* Stand-in for Firebase's app initialisation: keeps each context it is initialised with. */
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseApp {
    public static final List<Context> initialized = Collections.synchronizedList(new ArrayList<Context>());

    public static FirebaseApp initializeApp(Context context) {
        initialized.add(context);
        return new FirebaseApp();
    }
}
