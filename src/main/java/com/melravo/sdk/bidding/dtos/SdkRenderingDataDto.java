/*
 * Wraps the ad markup that RemoteBid exposes as its payload, with Lombok accessors and no-arg and
 * all-args constructors.
 */
package com.melravo.sdk.bidding.dtos;

import static lombok.AccessLevel.PUBLIC;

import com.melravo.sdk.common.Proguard;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor(access = PUBLIC)
public class SdkRenderingDataDto implements Proguard.Keep, Proguard.KeepMethods {
    String adm;
}
