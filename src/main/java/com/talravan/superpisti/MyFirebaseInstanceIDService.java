/*
 * Saves each new Firebase Cloud Messaging registration token under "FirebaseToken" in the app's
 * preferences, replacing the earlier one, for other code to read.
 */
package com.talravan.superpisti;

import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token){
        SharedPreferences settings = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("FirebaseToken",token);
        editor.apply();
    }
}
