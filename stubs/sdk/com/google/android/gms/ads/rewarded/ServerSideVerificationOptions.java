// Stand-in for the Google Mobile Ads SDK (the registry serves no usable play-services-ads):
// only what GameRooms uses.
package com.google.android.gms.ads.rewarded;

/**
 * Unlike the SDK's class, this offers no getUserId or custom data.
 */
public class ServerSideVerificationOptions {
    String userId = "";

    public static class Builder {
        ServerSideVerificationOptions options = new ServerSideVerificationOptions();

        public Builder setUserId(String userId) {
            options.userId = userId;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return options;
        }
    }
}
