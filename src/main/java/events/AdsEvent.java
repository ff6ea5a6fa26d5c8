package events;

/**
 * Posted on the SdkEventBus when something that decides whether ads may load has changed
 * (connectivity, app state).
 */
public class AdsEvent {
}
