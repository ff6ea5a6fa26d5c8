package app.analytics;

import com.google.android.gms.internal.measurement.zzcy;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AnalyticsExecutor extends ThreadPoolExecutor {

  // The pool is always a single thread with a 30 second keep-alive; the given sizes and keep-alive time are ignored.
  public AnalyticsExecutor(FirebaseAnalytics firebaseAnalytics, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
    super(0, 1, 30L, unit, workQueue);
  }

  /**
   * @param runnable analytics work to wrap.
   * @see ThreadPoolExecutor#execute(Runnable)
   */
  @Override
  public final void execute(Runnable runnable) {
    // Every task is first passed through zzcy.zza().zza, and the pool runs the Runnable that call
    // returns rather than the one given.
    super.execute(zzcy.zza().zza(runnable));
  }
}
