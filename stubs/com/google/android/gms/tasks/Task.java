/**
 * Stand-in for the Google Play services Task API's Task: a result that is already complete when
 * the stand-in hands it out (see {@link Tasks}). As with the real API, listeners are called later
 * on the main looper, never from inside the add call.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * True when the task finished with a result rather than an exception.
     */
    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * The result of a successful task; a failed task throws a RuntimeException wrapping its failure.
     */
    public TResult getResult() {
        if (exception != null) {
            // The SDK throws RuntimeExecutionException, a subclass of RuntimeException, so
            // catching only that type misses this stub's exception.
            throw new RuntimeException(exception);
        }
        return result;
    }

    /**
     * Calls the listener on the main looper with this task, whether it succeeded or failed.
     */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        MAIN.post(() -> listener.onComplete(this));
        return this;
    }

    /**
     * Calls the listener on the main looper with the result, if the task succeeded.
     */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            MAIN.post(() -> listener.onSuccess(result));
        }
        return this;
    }

    /**
     * Calls the listener on the main looper with the failure, if the task failed.
     */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            MAIN.post(() -> listener.onFailure(exception));
        }
        return this;
    }
}
