/*
 * Catching Throwable turns any failure into "unknown": no such field, a field that is not static,
 * or a null class. A field that holds null reads as the text "null".
 */
package version;

/**
 * Reads an ad network SDK's version from its generated BuildConfig class.
 */
public abstract class SdkVersionReader {

    /**
     * Returns the class's static VERSION_NAME field, or "unknown" when it cannot be read.
     */
    public static String getVersion(Class<?> buildConfigClass) {
        try {
            return String.valueOf(buildConfigClass.getField("VERSION_NAME").get(null));
        } catch (Throwable t) {
            return "unknown";
        }
    }
}
