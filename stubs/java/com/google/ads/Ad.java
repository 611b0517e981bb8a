/*
 * Stand-in for the ad SDK's Ad type: an ad service is not rebuilt here, so this holds just what
 * PosicionActivity names and nothing ever shows an ad.
 */
package com.google.ads;

public interface Ad {
}
