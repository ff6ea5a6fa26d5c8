/*
 * Immutable Lombok value that names the app's publisher by id and name.
 */
package com.melravo.sdk.bidding.dtos.openrtb;

import lombok.Builder;
import lombok.Value;

/**
 * OpenRTB "publisher" object of the app.
 */
@Value
@Builder
public class Publisher {
    String id;
    String name;
}
