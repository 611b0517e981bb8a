/*
 * Stand-in for the ad SDK's listener: the callbacks PosicionActivity implements. Nothing in this
 * tree calls them, as no ad is ever loaded.
 */
package com.google.ads;

public interface AdListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
