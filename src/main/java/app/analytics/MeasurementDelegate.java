/*
 * Adapts a zzds object to the zzkn interface by forwarding each call to the wrapped delegate with
 * the same arguments and returning its result unchanged. The class keeps no state beyond the
 * delegate, so behaviour, threading and null handling all come from zzds. Most methods forward to
 * a delegate method of the same name, but a few do not, so check the pairs before changing either
 * side.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzds;
import com.google.android.gms.measurement.internal.zziu;
import com.google.android.gms.measurement.internal.zzix;
import com.google.android.gms.measurement.internal.zzkn;

import java.util.List;
import java.util.Map;

public final class MeasurementDelegate implements zzkn {
  public final zzds delegate;

  public MeasurementDelegate(zzds delegate) {
    this.delegate = delegate;
  }

  @Override
  public final int zza(String key) {
    return this.delegate.zza(key);
  }

  @Override
  public final void zzb(String key) {
    this.delegate.zzb(key);
  }

  @Override
  public final void zzc(String key) {
    this.delegate.zzc(key);
  }

  /**
   * The no-argument methods are renamed on the way through: zzf calls delegate.zza(), and zzg,
   * zzh, zzi and zzj call zzf, zzg, zzh and zzi in turn.
   */
  @Override
  public final long zzf() {
    return this.delegate.zza();
  }

  @Override
  public final String zzg() {
    return this.delegate.zzf();
  }

  @Override
  public final String zzh() {
    return this.delegate.zzg();
  }

  @Override
  public final String zzi() {
    return this.delegate.zzh();
  }

  @Override
  public final String zzj() {
    return this.delegate.zzi();
  }

  @Override
  public final Object zza(int n) {
    return this.delegate.zza(n);
  }

  /**
   * zza and zzb with (String, String, Bundle) stay distinct, and each forwards to the delegate
   * method of its own name.
   */
  @Override
  public final void zzb(String first, String second, Bundle bundle) {
    this.delegate.zzb(first, second, bundle);
  }

  @Override
  public final List zza(String first, String second) {
    return this.delegate.zza(first, second);
  }

  @Override
  public final void zzb(zzix listener) {
    this.delegate.zzb(listener);
  }

  @Override
  public final Map zza(String first, String second, boolean flag) {
    return this.delegate.zza(first, second, flag);
  }

  @Override
  public final void zza(String first, String second, Bundle bundle) {
    this.delegate.zza(first, second, bundle);
  }

  @Override
  public final void zza(String first, String second, Bundle bundle, long value) {
    this.delegate.zza(first, second, bundle, value);
  }

  @Override
  public final void zza(zzix listener) {
    this.delegate.zza(listener);
  }

  @Override
  public final void zza(Bundle bundle) {
    this.delegate.zza(bundle);
  }

  @Override
  public final void zza(zziu handler) {
    this.delegate.zza(handler);
  }
}
