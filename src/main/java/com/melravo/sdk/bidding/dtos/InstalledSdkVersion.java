/*
 * Parses a dotted version string into major, minor and macro integers, returning null instead of
 * throwing when the input is absent, too short or non-numeric.
 */
package com.melravo.sdk.bidding.dtos;

import app.util.ExceptionReporter;

import com.melravo.sdk.common.HandledExceptionKeys;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class InstalledSdkVersion {
    Integer major;
    Integer minor;
    Integer macro;

    public static InstalledSdkVersion getSdkVersion(String sdkVersion) {
        if (sdkVersion == null) {
            return null;
        }
        String[] sdkVersionParts = sdkVersion.split("\\.");

        if (sdkVersionParts.length < 3) {
            return null;
        }

        try {
            return new InstalledSdkVersion(
                    Integer.parseInt(sdkVersionParts[0]),
                    Integer.parseInt(sdkVersionParts[1]),
                    Integer.parseInt(sdkVersionParts[2])
            );
        } catch (Throwable e) {
            // A non-numeric part such as "7.x.1" makes parseInt throw; the error is reported and
            // the method returns null.
            ExceptionReporter.getInstance().reportException(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }

        return null;
    }
}
