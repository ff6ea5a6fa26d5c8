/*
 * Groups the COPPA, CCPA, GDPR and limited-ad-tracking flags; each boxed Boolean may be null.
 */
package com.melravo.sdk.bidding.dtos;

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
public class Regulations {
    Boolean coppa;
    Boolean ccpa;
    Boolean gdpr;
    Boolean limitedAdTracking;
}
