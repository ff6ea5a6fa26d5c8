/**
 * Stand-in for the Google Play services Task API's Tasks: makes completed tasks, which is how the
 * other stand-ins (Play Games, Firebase Auth, Firebase Analytics) answer.
 */
package com.google.android.gms.tasks;

public final class Tasks {

    /**
     * A task that has succeeded with the given result.
     */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    /**
     * A task that has failed with the given exception.
     */
    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
