// Stand-in for the User Messaging Platform (consent) SDK, which the registry does not serve:
// only what GameRooms uses. Consent is always obtained.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            // The flag is ignored, unlike in the SDK.
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
