/*
 * Immutable value built through the generated Lombok builder; cat holds content categories and
 * publisher nests the Publisher object.
 */
package com.melravo.sdk.bidding.dtos.openrtb;

import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * OpenRTB "app" object of the auction request. Field names are the JSON names; unset fields stay
 * null and are left out.
 */
@Value
@Builder
public class App {
    String id;
    String name;
    String bundle;
    String storeurl;
    List<String> cat;
    Publisher publisher;
}
