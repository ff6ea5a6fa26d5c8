/**
 * Stand-in for the Google Play services Task API's OnSuccessListener.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    /**
     * Called on the main looper with the result of a successful task.
     */
    void onSuccess(TResult result);
}
