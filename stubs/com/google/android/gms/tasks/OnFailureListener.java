/**
 * Stand-in for the Google Play services Task API's OnFailureListener.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {

    /**
     * Called on the main looper with the exception of a failed task.
     */
    void onFailure(Exception e);
}
