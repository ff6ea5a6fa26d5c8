/*
 * Wraps the WebTriggerRegistrationRequest.Builder constructor and passes the trigger params list
 * and the destination Uri straight through; the abstract class holds only this static factory
 * method.
 */
package measurement;

import android.adservices.measurement.WebTriggerParams;
import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.net.Uri;

import java.util.List;

public abstract class WebTriggerRegistrationRequestFactory {
    public static WebTriggerRegistrationRequest.Builder newWebTriggerRegistrationRequestBuilder(
            List<WebTriggerParams> triggerParamsList, Uri destination) {
        return new WebTriggerRegistrationRequest.Builder(triggerParamsList, destination);
    }
}
