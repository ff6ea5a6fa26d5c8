package fi.draneto.redecor;

/**
 * The static block loads the library before any native method can be called. If loading fails, the
 * first use of this class throws.
 */
public class NativeCrashHandler {

    // Loads the 'nativeCrashHandler-lib' library when the class is initialized.
    static {
        System.loadLibrary("nativeCrashHandler-lib");
    }

    public static native void initSignalHandler(String path, boolean debug);

    public static native void deinitSignalHandler();

    public static native void crashWithSIGSEGV();

}
