/**
 * Stand-in for the Vungle SDK's AdConfig: per-ad options; the project sets none.
 */
package com.vungle.ads;

public class AdConfig {
}
