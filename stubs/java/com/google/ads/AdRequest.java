/*
 * Stand-in for the ad SDK's request type: only its ErrorCode, which AdListener names.
 */
package com.google.ads;

public class AdRequest {

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }
}
