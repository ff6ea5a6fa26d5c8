/*
 * Describes an impression by ad type and size; the boxed Integer dimensions may be null.
 */
package com.melravo.sdk.bidding.dtos;

import com.melravo.sdk.mediation.AdType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@Builder
public class Impression {
    AdType adType;
    Integer height;
    Integer width;
}
