/*
 * Timer task run once after a failed HyprMX init. If the SDK still reports a failed state, it
 * clears HyprmxInitializer's started flag and installs a fresh latch. The next initializeIfNeeded
 * call then starts a new attempt, and awaitInit waits on that attempt.
 */
package com.melravo.sdk.providers.hyprmx;

import app.util.Logger;

import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXState;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

class HyprmxInitRetryTask extends TimerTask {
    private final Timer timer;

    HyprmxInitRetryTask(Timer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        // The timer runs only this task, so its thread ends with it.
        timer.cancel();
        HyprMXState hyprMXState = HyprMX.INSTANCE.getInitializationState();
        if (hyprMXState == HyprMXState.INITIALIZATION_FAILED) {
            Logger.logDebug("Will retry initializing again next time.");
            HyprmxInitializer.getInitStarted().set(false);
            HyprmxInitializer.replaceInitLatch(new CountDownLatch(1));
        }
    }
}
