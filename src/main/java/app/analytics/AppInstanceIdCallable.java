/*
 * Defers one lookup on a FirebaseAnalytics instance: call() passes the stored instance to
 * FirebaseAnalytics.zza and returns what zzc() gives on that result.
 */
package app.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.Callable;

public final class AppInstanceIdCallable implements Callable {
  public final FirebaseAnalytics analytics;

  public AppInstanceIdCallable(FirebaseAnalytics firebaseAnalytics) {
    this.analytics = firebaseAnalytics;
  }

  @Override
  public final Object call() {
    return FirebaseAnalytics.zza(this.analytics).zzc();
  }
}
