// Stand-in for the User Messaging Platform (consent) SDK, which the registry does not serve:
// only what GameRooms uses. Consent is always obtained.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
