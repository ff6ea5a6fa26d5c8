/*
 * Immutable Lombok value that describes the device for the auction request; the boxed Integer
 * fields let any numeric value stay unset as null, and devicetype uses the OpenRTB device type
 * codes.
 */
package com.melravo.sdk.bidding.dtos.openrtb;

import lombok.Builder;
import lombok.Value;

/**
 * OpenRTB "device" object of the auction request. Field names are the JSON names: lmt is 1 when
 * ad tracking is limited, h and w are the screen size in pixels, connectiontype uses the OpenRTB
 * codes and ifa is the advertising id.
 */
@Value
@Builder
public class Device {
    String ua;
    Integer lmt;
    Integer devicetype;
    String make;
    String model;
    String os;
    String osv;
    Integer h;
    Integer w;
    String language;
    String carrier;
    Integer connectiontype;
    String ifa;
}
