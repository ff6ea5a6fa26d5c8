/*
 * Static helper that returns a new, unconfigured AdServices DeletionRequest.Builder for callers to
 * fill in.
 */
package measurement;

import android.adservices.measurement.DeletionRequest;

public abstract class DeletionRequestFactory {
    public static DeletionRequest.Builder newDeletionRequestBuilder() {
        return new DeletionRequest.Builder();
    }
}
