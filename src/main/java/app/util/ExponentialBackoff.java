package app.util;

/**
 * A class that implements exponential backoff algorithm
 * for retrying operations after failures.
 */
public class ExponentialBackoff {
    private long currentDelay;      // Current delay in seconds
    private long lastFailureTime;   // Timestamp of last failure
    private final long minDelay;    // Minimum delay after first failure
    private final long maxDelay;    // Maximum delay cap

    /**
     * Creates a new ExponentialBackoff instance.
     *
     * @param minDelay Minimum delay in seconds after the first failure
     * @param maxDelay Maximum delay in seconds (cap for exponential growth)
     */
    public ExponentialBackoff(int minDelay, int maxDelay) {
        // Bounds are not checked. If minDelay is at or above maxDelay, the first delay stays
        // fixed, because doubling only runs while below maxDelay.
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.currentDelay = 0;
    }

    /**
     * Checks if the operation is ready to be retried.
     *
     * @return true if enough time has passed since the last failure
     *         false if still in backoff period
     */
    public boolean isReady() {
        return System.currentTimeMillis() >= getNextRetryTime();
    }

    /**
     * Gets the time in milliseconds until the operation can be retried.
     *
     * @return milliseconds until retry is allowed
     */
    public long getRemainingMillis() {
        return Math.max(0, getNextRetryTime() - System.currentTimeMillis());
    }

    /**
     * Records a failure and updates the backoff delay.
     * Call this method each time the operation fails.
     */
    public void recordFailure() {
        lastFailureTime = System.currentTimeMillis();
        // The first failure starts at minDelay and later ones double it up to maxDelay. Example:
        // min 2 and max 30 give 2, 4, 8, 16, 30, 30.
        if (currentDelay == 0) {
            currentDelay = minDelay;
        } else if (currentDelay < maxDelay) {
            currentDelay *= 2;
            // Doubling past Long.MAX_VALUE wraps negative, so a negative result means it
            // overflowed.
            if (currentDelay < 0) {
                /* handle overflow */
                currentDelay = maxDelay;
            } else {
                currentDelay = Math.min(currentDelay, maxDelay);
            }
        }
    }

    /**
     * Gets the timestamp when the next retry is allowed.
     *
     * @return epoch time in milliseconds when next retry is allowed
     */
    public long getNextRetryTime() {
        // Delays are kept in seconds and converted to milliseconds here. With no failure recorded,
        // both terms are 0, so isReady() is true at once.
        return lastFailureTime + (currentDelay * 1000);
    }

    /**
     * Resets the backoff state after a successful operation.
     * Call this method when the operation succeeds.
     */
    public void reset() {
        currentDelay = 0;
        lastFailureTime = 0;
    }
}
