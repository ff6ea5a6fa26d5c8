/**
 * Stand-in for the Google Play services Task API's OnCompleteListener.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    /**
     * Called on the main looper once the task has finished, successfully or not.
     */
    void onComplete(Task<TResult> task);
}
