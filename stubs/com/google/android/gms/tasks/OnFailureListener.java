/* Stand-in for the tasks API's failure listener: told the task's error. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
