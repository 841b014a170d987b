// Stand-in for the Google Mobile Ads SDK (the registry serves no usable play-services-ads):
// only what GameRooms uses.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
