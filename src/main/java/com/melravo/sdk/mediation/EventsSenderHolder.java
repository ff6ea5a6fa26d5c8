/*
 * Static holder for a single process-wide EventsSender. The getter returns null until one is set,
 * and the public field can also be written directly.
 */
package com.melravo.sdk.mediation;

public abstract class EventsSenderHolder {

    public static EventsSender eventsSender;

    public static EventsSender getEventsSender() {
        return eventsSender;
    }

    public static void setEventsSender(EventsSender eventsSender) {
        EventsSenderHolder.eventsSender = eventsSender;
    }
}
