// Stand-in for the User Messaging Platform (consent) SDK, which the registry does not serve:
// only what GameRooms uses. Consent is always obtained.
package com.google.android.ump;

public class FormError {
    public int getErrorCode() {
        return 0;
    }

    public String getMessage() {
        return "";
    }
}
