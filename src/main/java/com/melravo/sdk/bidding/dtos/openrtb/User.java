package com.melravo.sdk.bidding.dtos.openrtb;

import lombok.ToString;

/**
 * OpenRTB "user" object of the auction request; sent empty.
 */
@ToString
public class User {
}
