/*
 * Returns a new WebTriggerParams.Builder built from the given trigger Uri; callers set any further
 * options and build.
 */
package measurement;

import android.adservices.measurement.WebTriggerParams;
import android.net.Uri;

public abstract class WebTriggerParamsFactory {
    public static WebTriggerParams.Builder newWebTriggerParamsBuilder(Uri triggerUri) {
        return new WebTriggerParams.Builder(triggerUri);
    }
}
