/*
 * Static suspend-style functions that take an i0 receiver, some arguments and a Continuation.
 * Every one ignores all of its inputs and returns Unit.INSTANCE.
 */
package app.fullscreen;

import com.hyprmx.android.sdk.fullscreen.i0;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

// Default no-op implementations; each completes immediately with Unit.
public abstract class FullscreenCommandsKt {
   /**
    * Returning a value directly, rather than the suspension marker, tells the Kotlin caller that
    * the call has finished, so the continuation is never resumed or stored.
    */
   public static Object ignoreIntEvent(i0 receiver, int value, Continuation continuation) {
      return Unit.INSTANCE;
   }

   /**
    * The receiver, text and number arguments exist only to match the caller's signature; nothing
    * reads or checks them, so null or out-of-range values have no effect.
    */
   public static Object ignoreStringIntStringEvent(i0 receiver, String text, int value, String otherText, Continuation continuation) {
      return Unit.INSTANCE;
   }

   public static Object ignoreEvent(i0 receiver, Continuation continuation) {
      return Unit.INSTANCE;
   }

   public static Object ignoreIntUpdate(i0 receiver, int value, Continuation continuation) {
      return Unit.INSTANCE;
   }

   public static Object ignoreStringEvent(i0 receiver, String text, Continuation continuation) {
      return Unit.INSTANCE;
   }

   public static Object ignoreSignal(i0 receiver, Continuation continuation) {
      return Unit.INSTANCE;
   }

   public static Object ignoreBooleanEvent(i0 receiver, boolean flag, Continuation continuation) {
      return Unit.INSTANCE;
   }

   public static Object ignoreNotice(i0 receiver, Continuation continuation) {
      return Unit.INSTANCE;
   }

   public static Object ignoreBooleanUpdate(i0 receiver, boolean flag, Continuation continuation) {
      return Unit.INSTANCE;
   }

   public static Object ignoreCallback(i0 receiver, Continuation continuation) {
      return Unit.INSTANCE;
   }
}
