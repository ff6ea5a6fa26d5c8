/*
 * Keeps one lazily created EventBus for the SDK. It is built so that posting an event with no
 * subscriber logs nothing and posts no NoSubscriberEvent. Callers reach it through getInstance,
 * register their subscribers and then post events.
 */
package eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * The SDK's own event bus, apart from the app's default EventBus.
 */
public class SdkEventBus {

    private static SdkEventBus instance;

    private final EventBus bus = EventBus.builder()
            .logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false)
            .build();

    private SdkEventBus() {
    }

    /**
     * The process-wide bus.
     */
    public static synchronized SdkEventBus getInstance() {
        // The class lock makes the null check and the creation one step, so two threads calling
        // this first still get the same instance.
        if (instance == null) {
            instance = new SdkEventBus();
        }
        return instance;
    }

    /**
     * Registers the subscriber's @Subscribe methods; a second call for the same object is ignored.
     */
    public void register(Object subscriber) {
        // EventBus throws when an object is registered twice, which is why this check comes first.
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    /**
     * Delivers the event to the subscribers of its type, on the posting thread.
     */
    public void post(Object event) {
        bus.post(event);
    }
}
