package lifecycle;

/**
 * Told when the app process goes to the foreground or the background.
 */
public interface LifecycleListener {

    /**
     * The first activity started.
     */
    void onForeground();

    /**
     * The last started activity stopped.
     */
    void onBackground();
}
