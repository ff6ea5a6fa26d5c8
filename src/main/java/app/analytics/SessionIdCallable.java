/*
 * Defers one lookup on a FirebaseAnalytics instance: call() passes the stored instance to
 * FirebaseAnalytics.zza and returns what zze() gives on that result.
 */
package app.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.Callable;

public final class SessionIdCallable implements Callable {
  public final FirebaseAnalytics analytics;

  public SessionIdCallable(FirebaseAnalytics firebaseAnalytics) {
    this.analytics = firebaseAnalytics;
  }

  @Override
  public final Object call() {
    return FirebaseAnalytics.zza(this.analytics).zze();
  }
}
