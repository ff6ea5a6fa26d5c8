package com.melravo.sdk.common;

/**
 * Marker interfaces for classes that code shrinking must keep as they are (read by reflection,
 * Gson or by name).
 */
public interface Proguard {

    /**
     * Keep the class and its members' names.
     */
    interface Keep {
    }

    /**
     * Keep the class's method names.
     */
    interface KeepMethods {
    }
}
