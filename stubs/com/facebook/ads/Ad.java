/**
 * Stand-in for Audience Network's Ad: the ad that an ad listener's callback is about.
 */
package com.facebook.ads;

public interface Ad {
}
