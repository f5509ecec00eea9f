/* Stand-in for the tasks API's cancel listener: told that the task was canceled. */
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
