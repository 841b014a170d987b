/*
 * Start screen that restores a saved session, checks the installed version with the server and
 * then either opens Room, lists earlier accounts to choose from, asks for an update or shows a
 * retry prompt. onCreate reads the identity fields from the "SuperPistiNewDB" preferences, applies
 * a theme overlay by level, fetches the Firebase messaging token and, when Play Services are
 * present, builds the Google Sign-In client. Each onStart runs checkVersion on a worker thread;
 * its reply decides the next screen, and showOldUsers builds the account list on the UI thread. A
 * Google sign-in result goes through onActivityResult and handleSignInResult to registerUser,
 * which stores the returned identity and opens Room, or calls signOut, whose clearSession wipes
 * the stored identity and restarts this activity. userName, displayName, fbeToken and
 * firebaseToken are shared by the UI thread and the worker threads, and they mirror the preference
 * keys Username, Adim, FBEToken and FirebaseToken.
 */
package com.talravan.superpisti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * enableAutoManage in onCreate needs this listener. onConnectionFailed does nothing, so after a
 * failed connection isConnected stays false and startSignIn, signOut and the checkVersion branches
 * skip their Google calls.
 */
public class Start extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Holds the "SuperPistiNewDB" preferences. checkVersion fetches them again before writing, and
     * the other writers open their own editor on the same file.
     */
    SharedPreferences prefs;
    FirebaseAnalytics analytics;
    //google signin
    private static final int REQUEST_SIGN_IN = 9001;
    /**
     * Built only when googleAvailable is true and null otherwise, so every use in this class first
     * checks googleAvailable.
     */
    private GoogleApiClient googleApiClient;
    /**
     * 0 means signed out and 1 means a successful Google result arrived. The sign-in button click
     * and showLoginDialog both branch on it, and each signOut callback sets it back to 0.
     */
    int signInState = 0;
    boolean googleAvailable = false;
    int screenWidth;
    int screenHeight;
    int screenMinSize;
    /**
     * Base unit for every size in showOldUsers; onCreate sets its final value.
     */
    int cellSize;
    ServerApi serverApi = new ServerApi();
    /**
     * "g_" is the default id before the server assigns one. checkVersion signs Google out when the
     * id returned by the server starts with this prefix.
     */
    String userName = "g_";
    String displayName = "";
    String firebaseToken = "";
    /**
     * Server-issued token from the FBEToken preference, sent as "fbetoken" in both requests;
     * clearSession empties it.
     */
    String fbeToken;
    String androidId = ""; //device id
    /**
     * Matched against the server's comma-separated "v" list in checkVersion. It stays 0 if the
     * package lookup fails.
     */
    int versionCode = 0;
    String versionName = "";
    private TextView statusText;
    AlertDialog loginDialog;
    /**
     * Inflated once and set as the login dialog's view; getSignInButton looks the button up inside
     * it on every call.
     */
    View loginButtonsView;
    LayoutInflater inflater;
    int themeStyleId;
    /**
     * Parsed from the "Seviyem" preference to choose the theme overlay; the default "1" keeps the
     * bronze overlay.
     */
    int level = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The level is stored as a string, so it goes through Integer.parseInt; a missing key
        // falls back to "1".
        level = Integer.parseInt(getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE).getString("Seviyem","1"));
        // Bronze is applied first as the base. Levels 2 to 5 overlay it with force set to true,
        // and any other value keeps bronze.
        getTheme().applyStyle(R.style.OverlayBronze, true);
        if(level==2){
            getTheme().applyStyle(R.style.OverlaySilver, true);
        }else if(level==3){
            getTheme().applyStyle(R.style.OverlayGold, true);
        }else if(level==4){
            getTheme().applyStyle(R.style.OverlayPlatinum, true);
        }else if(level==5){
            getTheme().applyStyle(R.style.OverlayBlack, true);
        }
        // Sent as "d" in the signup and version requests.
        androidId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        setContentView(R.layout.activity_start);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent so the view can later be handed to the AlertDialog with setView.
        loginButtonsView = inflater.inflate(R.layout.login_buttons, null, false);
        themeStyleId = R.style.MyBronzeDialogTheme;
        loginDialog = new AlertDialog.Builder(this, themeStyleId).create();

        // The token arrives asynchronously. Until this callback runs, the field holds the
        // FirebaseToken saved by an earlier run, which is read from preferences further down in
        // onCreate.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failed task leaves both the stored token and the field unchanged.
                if (!task.isSuccessful()) {
                    return;
                }
                // The callback saves the token first and then updates the field that later
                // requests send as "frtk".
                try {
                    String token = task.getResult();
                    SharedPreferences.Editor editor = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE).edit();
                    editor.putString("FirebaseToken", token);
                    editor.apply();
                    firebaseToken = token;
                } catch (Exception e) {
                }
            }
        });
        // The session is restored from these keys. Missing keys give "g_" for the id and empty
        // strings for the tokens and the name.
        prefs = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
        userName = prefs.getString("Username", "g_");
        fbeToken = prefs.getString("FBEToken", "");
        firebaseToken = prefs.getString("FirebaseToken", "");
        displayName = prefs.getString("Adim", "");
        analytics = FirebaseAnalytics.getInstance(this);
        //check Google Play Services availability for Google Sign In
        if (GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            // Only this flag enables the Google client setup at the end of onCreate and every
            // later Google call.
            googleAvailable = true;
        } else {
            // With Play Services missing, an analytics "Problems" event is logged with the SDK
            // level as its label, and sign-in stays disabled.
            Bundle params = new Bundle();
            params.putString("action", "GoogleApiNotAvailable");
            params.putString("label", "" + Build.VERSION.SDK_INT); //android version
            params.putLong("value", 1);
            analytics.logEvent("Problems", params);
        }
        //screen size
        DisplayMetrics outMetrics = new DisplayMetrics ();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        if (screenWidth > screenHeight) {
            screenMinSize = screenHeight;
            cellSize = (screenWidth - screenHeight) / 2 / 3;
        } else {
            screenMinSize = screenWidth;
            cellSize = (screenHeight - screenWidth) / 2 / 3;
        }
        // This value is the one that stays: a ninth of the width. For a width of 1080 px it gives
        // 120, which showOldUsers turns into 12 px margins, 40 px title text and 34 px button
        // text.
        cellSize = screenWidth / 9;
        Intent intent = getIntent();
        // The extra is 1 or 2 when the app is opened from a notification. Each value logs to a
        // different event name, and the default 0 logs nothing.
        if(intent.getIntExtra("fromnotify", 0) == 1) {
            Bundle params = new Bundle();
            params.putString("action", "NotifyClicked");
            params.putString("label", "NotifyClicked");
            params.putLong("value", 1);
            analytics.logEvent("Notifications", params);
        }
        if(intent.getIntExtra("fromnotify", 0) == 2) {
            Bundle params = new Bundle();
            params.putString("action", "NotifyClicked");
            params.putString("label", "NotifyClicked");
            params.putLong("value", 1);
            analytics.logEvent("NotificationsGCM", params);
        }
        statusText = (TextView) findViewById(R.id.status);
        try {
            // On NameNotFoundException, versionCode stays 0 and versionName stays empty.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Google sign-in is set up only when Play Services are available; otherwise the button
        // keeps its default state and showLoginDialog hides it.
        if (googleAvailable) {
            // Configure sign-in to request the user's ID, email address, and basic profile. ID and
            // basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .enableAutoManage(this, this)
                    .build();
            getSignInButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same button starts sign-in when signed out and signs out when
                    // signInState is not 0.
                    if (signInState == 0) {
                        startSignIn();
                    } else {
                        signOut();
                    }

                }
            });
            // The tag stores the current visibility as an Integer, so the layout listener below
            // can compare it with the new value.
            getSignInButton().setTag(getSignInButton().getVisibility());
            getSignInButton().getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            int currentVisibility = getSignInButton().getVisibility();
                            // Unboxes the Integer stored in the tag. It works because the tag was
                            // set to the visibility just before this listener was added.
                            int previousVisibility = (int) getSignInButton().getTag();

                            if (previousVisibility != currentVisibility) {
                                // Also update the tag to new value for next event
                                getSignInButton().setTag(getSignInButton().getVisibility());
                            }
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(googleAvailable) {
            // Only the sign-in request code is handled here. Without Play Services, results are
            // ignored entirely.
            if (requestCode == REQUEST_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            }
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // On success signInState becomes 1. A null display name then skips registration but keeps
        // the state at 1. On failure the state goes back to 0.
        if (result.isSuccess()) {
            // Signed in successfully, grab your information and do with it as you need
            signInState = 1;
            GoogleSignInAccount acct = result.getSignInAccount();
            String name = acct.getDisplayName();
            String gname = acct.getGivenName();
            String fname = acct.getFamilyName();
            String email = acct.getEmail();
            String id = acct.getId();
            Uri photoUrl = acct.getPhotoUrl();
            String profilePhoto;
            // A missing photo becomes an empty string, so registerUser never gets a null photo and
            // can call toString on it.
            if (photoUrl != null) {
                profilePhoto = photoUrl.toString();
            } else {
                profilePhoto = "";
            }
            if (name != null) {
                registerUser(id, name, gname, fname, email, profilePhoto);
            }
        } else {
            signInState = 0;
        }

    }

    private void startSignIn() {
        if(googleAvailable) {
            // When the client is not connected, nothing happens and no sign-in screen opens.
            if (googleApiClient.isConnected()) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(signInIntent, REQUEST_SIGN_IN);
            }
        }
    }

    private void signOut() {
        if(googleAvailable) {
            if (googleApiClient.isConnected()) {
                // Google sign-out finishes asynchronously. clearSession below runs at once either
                // way, so the activity restarts before the callback resets signInState.
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                signInState = 0;
                            }
                        });
            }
        }
        clearSession();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Accepts null and already-recycled bitmaps and swallows any exception. This lets a bitmap
     * that getCircularBitmap already recycled be passed here again without harm.
     */
    public void recycleBitmap(Bitmap bm) {
        try {
            if(bm != null) {
                if (!bm.isRecycled()) {
                    bm.recycle();
                }
            }
        } catch(Exception ignored) {
        }
    }

    public void registerUser(final String id, final String displayName, final String givenName, final String familyName, final String email, final String photo) {
        // When the display name is empty or the text "null", and the email is also empty or
        // "null", there is nothing to register, so the session is cleared instead.
        if((displayName == null || displayName.equals("null") || displayName.equals("")) && (email.equals("null") || email.equals(""))) {
            signOut();
            return;
        }
        // Network work runs on its own max-priority thread. Results that touch views are posted
        // back with runOnUiThread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // Each optional field is URL-encoded when present and left as "" when null.
                    // For example, the given name "New York" is sent as "New+York".
                    String encodedId="";
                    if (id != null) {
                        encodedId = URLEncoder.encode(id, "UTF-8");
                    }
                    String encodedProfileName="";
                    if(displayName!=null) {
                        encodedProfileName = URLEncoder.encode(displayName, "UTF-8");
                    }
                    String encodedGivenName="";
                    if(givenName!=null) {
                        encodedGivenName = URLEncoder.encode(givenName, "UTF-8");
                    }
                    String encodedFamilyName="";
                    if(familyName!=null) {
                        encodedFamilyName = URLEncoder.encode(familyName, "UTF-8");
                    }
                    String encodedEmail="";
                    if(email!=null) {
                        encodedEmail = URLEncoder.encode(email, "UTF-8");
                    }

                    String encodedPhoto = URLEncoder.encode(photo.toString(), "UTF-8");
                    // The encoded values go inside a JSON body. "ufs" and "ou" both carry the
                    // current userName, which is "g_" before the server has assigned an id.
                    JSONObject publicReq = new JSONObject();
                    String data = "";
                    try {
                        publicReq.put("ufs", userName);
                        publicReq.put("d", androidId);
                        publicReq.put("fbetoken", fbeToken);
                        publicReq.put("pid", encodedId);
                        publicReq.put("pn", encodedProfileName);
                        publicReq.put("pgn", encodedGivenName);
                        publicReq.put("pfn", encodedFamilyName);
                        publicReq.put("pe", encodedEmail);
                        publicReq.put("pp", encodedPhoto);
                        publicReq.put("ou", userName);
                        publicReq.put("frtk", firebaseToken);
                        // The current time in milliseconds goes into the request as "systime". A
                        // zero reading is replaced with the Calendar time.
                        long systime = System.currentTimeMillis();
                        if(systime==0) {
                            systime = Calendar.getInstance().getTime().getTime();
                        }
                        publicReq.put("systime",systime);
                        data = publicReq.toString();
                    } catch (JSONException e) {
                    }
                    // An empty body means the JSON could not be built. The thread then ends
                    // without signing out.
                    if(data.equals("")) {
                        return;
                    }
                    // The endpoint is built from the ServerApi base URL, and the body is posted as
                    // JSON.
                    String url = serverApi.getBaseUrl()+"signup.php";
                    InputStream istr = ServerApi.postJson(url, data);
                    if (istr != null) {
                        String retStr = ServerApi.readStream(istr);
                        // "sonuc" and "success" are first checked as substrings of the raw text.
                        // The parse then needs the keys pid, p, pn, pht and fbetoken. A missing
                        // key throws JSONException and, like no reply at all, keeps the session.
                        if(retStr.contains("sonuc")&&retStr.contains("success")) {
                            //success
                            JSONObject a;
                            try {
                                a = new JSONObject(retStr);
                                String pid = a.getString("pid").toString();
                                a.getString("p").toString();
                                String pn = a.getString("pn").toString();
                                String pht = a.getString("pht").toString();
                                if (!pid.equals("")) {
                                    // Writes the same keys that onCreate reads, so the next launch
                                    // restores this account.
                                    SharedPreferences.Editor editor = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE).edit();
                                    editor.putString("Username", pid);
                                    editor.putString("Adim", pn);
                                    editor.putString("FBEToken", a.getString("fbetoken").toString());
                                    editor.putString("Photo", pht);
                                    editor.apply();
                                    userName = pid;
                                    Start.this.displayName = pn;
                                    // Views may only change on the UI thread, so hiding the
                                    // account list is posted there from this worker.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((ScrollView) findViewById(R.id.oldusersscroll)).setVisibility(ScrollView.INVISIBLE);
                                        }
                                    });
                                    // Leaving here returns before the signOut at the end. A reply
                                    // that is not a success or has an empty pid clears the session.
                                    Intent intent = new Intent(Start.this, Room.class);
                                    // finish removes Start from the back stack, so leaving Room
                                    // does not come back to this screen.
                                    startActivity(intent);
                                    finish();
                                    return;
                                }
                            } catch (JSONException e) {
                                return;
                            }
                        }
                        signOut();
                    }
                } catch (UnsupportedEncodingException e) {
                    signOut();
                }
            }
        };
        Thread t = new Thread(r);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    public void loadProfilePhoto(final ImageView photoImage) {
        // A null or empty tag means there is no URL to load. Any other tag starts a new download,
        // even one already marked downloaded_.
        if(photoImage.getTag()==null) return;
        if(photoImage.getTag().toString().equals("")) return;
        // The tag works as a small state record. For a URL u it becomes "downloading_u". On
        // success it becomes "downloaded_downloading_u" and the last posted runnable then cuts it
        // to "downloaded_u". An IOException or an undecodable image leaves "u".
        photoImage.setTag("downloading_" + photoImage.getTag());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Strips both markers to get back the plain URL.
                String photo = ((String) photoImage.getTag()).replace("downloaded_", "").replace("downloading_", "");
                // URLs that do not contain the checked host get a size query. For example,
                // ".../a.jpg" is requested as ".../a.jpg?sz=44".
                if(!photo.contains("facebook.com")) {
                    photo += "?sz=44";
                }
                try {
                    URL url = new URL(photo);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // Three-second connect and read limits stop a slow host from holding this
                    // thread.
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.setReadTimeout(3000);
                    urlConnection.connect();
                    InputStream in = urlConnection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
                    final Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                    bufferedInputStream.close();
                    in.close();
                    // A null result means the bytes were not an image. The marker is removed, and
                    // the return skips the final tag update.
                    if(bitmap==null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (photoImage.getParent() != null) {
                                    photoImage.setTag(photoImage.getTag().toString().replace("downloading_", ""));
                                }
                            }
                        });
                        return;
                    }
                    // Crops the image into a 44 px circle; getCircularBitmap also recycles the
                    // downloaded bitmap.
                    final Bitmap cirbitmap = getCircularBitmap(bitmap, 44);
                    if (cirbitmap != null) {
                        final BitmapDrawable drawable = new BitmapDrawable(getResources(), cirbitmap);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A view that has been removed from the layout has no parent, so
                                // it is left untouched.
                                if(photoImage.getParent()!=null) {
                                    photoImage.setBackgroundDrawable(drawable);
                                    photoImage.setTag("downloaded_" + photoImage.getTag());
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                }
                // Runs after both the success path and an IOException, and is queued after the
                // success runnable, so it removes "downloading_" last.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(photoImage.getParent()!=null) {
                            photoImage.setTag(photoImage.getTag().toString().replace("downloading_", ""));
                        }
                    }
                });
            }
        };
        Thread t = new Thread(r);
        // Photo downloads run at minimum priority so they do not compete with the signup and
        // version threads.
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    public void checkVersion() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The version check sends userName both as "ufs" and as "pid", along with the
                // device id and both tokens.
                JSONObject publicReq = new JSONObject();
                String data = "";
                try {
                    publicReq.put("ufs", userName);
                    publicReq.put("pid", userName);
                    publicReq.put("d", androidId);
                    publicReq.put("fbetoken", fbeToken);
                    publicReq.put("frtk", firebaseToken);
                    long systime = System.currentTimeMillis();
                    if(systime==0) {
                        systime = Calendar.getInstance().getTime().getTime();
                    }
                    publicReq.put("systime",systime);
                    data = publicReq.toString();
                } catch (JSONException e) {
                }
                if(data.equals("")) {
                    return;
                }
                String url = serverApi.getBaseUrl()+"versionnew2.php";
                InputStream is = ServerApi.postJson(url, data);
                if (is != null) {
                    // Line breaks are removed so that a reply made only of whitespace lines counts
                    // as empty.
                    String retStr = ServerApi.readStream(is).replace("\n", "").replace("\r", "");
                    // An empty reply shows the retry text. Tapping it finishes Start and starts a
                    // fresh copy, which repeats the whole check.
                    if(retStr.equals("")) {
                        // Nothing is posted once the activity is finishing, because its views are
                        // going away.
                        if (isFinishing()) return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                statusText.setText(getString(R.string.tekrar2));
                                statusText.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        finish();
                                        Intent intent = new Intent(Start.this, Start.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                        return;
                    }
                    try {
                        JSONObject a = new JSONObject(retStr);
                        // The server sends these flags as strings. They are parsed to ints and
                        // stored as the int preferences messaging, DisAds and oc.
                        int m = Integer.parseInt(a.getString("m").toString());
                        int disads = Integer.parseInt(a.getString("disads").toString());
                        int oc = Integer.parseInt(a.getString("oc").toString());
                        SharedPreferences.Editor editor = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE).edit();
                        editor.putInt("messaging", m);
                        editor.putInt("DisAds", disads);
                        editor.putInt("oc", oc);
                        editor.apply();
                        // The lookup wraps versionCode in commas so a code cannot match part of
                        // another. With v = ",110,112,", code 112 finds ",112," and passes, while
                        // code 12 looks for ",12," and gets the update dialog. The first and last
                        // entries match only if the list starts and ends with a comma.
                        if (!a.getString("v").toString().contains("," + versionCode + ",")) {
                            //installed version is not in the supported list, ask for an update
                            if (isFinishing()) return;
                            // Even on the update path, the returned identity is saved and
                            // announced before the dialog opens.
                            userName = a.getString("pid").toString();
                            displayName = a.getString("pn").toString();
                            prefs = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = prefs.edit();
                            editor1.putString("Username", userName);
                            editor1.putString("Adim", displayName);
                            editor1.putString("FBEToken", a.getString("fbetoken").toString());
                            editor1.putInt("pbef", Integer.parseInt(a.getString("pbef").toString()));
                            editor1.apply();
                            serverApi.showToast(Start.this, getString(R.string.signed_in_fmt).replace("%s", displayName), Toast.LENGTH_SHORT);
                            // A "g_" id means the server has no linked account, so a connected
                            // Google session is signed out.
                            if (userName.startsWith("g_") && googleAvailable) {
                                if (googleApiClient.isConnected()) {
                                    Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                                            new ResultCallback<Status>() {
                                                @Override
                                                public void onResult(Status status) {
                                                    signInState = 0;
                                                }
                                            });
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Start.this);
                                    builder.setTitle(R.string.app_name);
                                    builder.setMessage(R.string.yeniver);
                                    // The dialog cannot be cancelled, so the only way out is the
                                    // update button.
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(R.string.tmm, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The click already arrives on the UI thread, so
                                                    // runOnUiThread runs this at once and the store is
                                                    // opened before finish and System.exit.
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                String ad = getPackageName();
                                                                try {
                                                                    // Opens the store listing for this package through
                                                                    // the market scheme; if nothing handles that scheme,
                                                                    // it opens the web listing instead.
                                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ad)));
                                                                } catch (android.content.ActivityNotFoundException anfe) {
                                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + ad)));
                                                                }
                                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                            }
                                                        }
                                                    });
                                                    // The process ends right after the store opens, so
                                                    // the app cannot be used with an unsupported
                                                    // version.
                                                    finish();
                                                    System.exit(0);
                                                }
                                            });
                                    builder.show();
                                }
                            });
                            return;
                        }
                        // Success needs "sonuc" to equal "success". A missing key throws and ends
                        // in the retry prompt below.
                        if(a.getString("sonuc").toString().equals("success")) {
                            //success
                            if (!a.getString("pid").toString().equals("")) {
                                if (isFinishing()) return;
                                // "oldusers" must be present. A non-empty array hands the choice
                                // to showOldUsers and Room is not opened.
                                JSONArray oldUsers = a.getJSONArray("oldusers");
                                if (oldUsers.length() > 0) {
                                    showOldUsers(oldUsers);
                                    return;
                                }
                                // With no earlier accounts, the returned identity is adopted.
                                // Unlike the update path, this branch also refreshes the fbeToken
                                // field.
                                userName = a.getString("pid").toString();
                                displayName = a.getString("pn").toString();
                                prefs = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
                                SharedPreferences.Editor editor2 = prefs.edit();
                                editor2.putString("Username", userName);
                                editor2.putString("Adim", displayName);
                                editor2.putString("FBEToken", a.getString("fbetoken").toString());
                                fbeToken = a.getString("fbetoken").toString();
                                editor2.putInt("pbef", Integer.parseInt(a.getString("pbef").toString()));
                                editor2.apply();
                                serverApi.showToast(Start.this, getString(R.string.signed_in_fmt).replace("%s", displayName), Toast.LENGTH_SHORT);
                                if (userName.startsWith("g_") && googleAvailable) {
                                    if (googleApiClient.isConnected()) {
                                        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                                                new ResultCallback<Status>() {
                                                    @Override
                                                    public void onResult(Status status) {
                                                        signInState = 0;
                                                    }
                                                });
                                    }
                                }
                                // Room is started from this worker thread right after the identity
                                // has been saved.
                                Intent intent = new Intent(Start.this, Room.class);
                                startActivity(intent);
                                runOnUiThread(Start.this::finish); // after the posted toast, which a finishing activity drops
                            } else {
                                // A success reply with an empty pid is treated like a failure and
                                // shows the retry prompt.
                                if (isFinishing()) return;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        statusText.setText(getString(R.string.tekrar2));
                                        statusText.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                finish();
                                                Intent intent = new Intent(Start.this, Start.class);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                });
                            }
                        }else{
                            //fail
                            if (isFinishing()) return;
                            // Any "sonuc" value other than "success" leads to the same retry text
                            // and restart tap.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    statusText.setText(getString(R.string.tekrar2));
                                    statusText.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            finish();
                                            Intent intent = new Intent(Start.this, Start.class);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A missing key, such as pid, pn, pbef or oldusers, lands here and shows
                        // the retry prompt.
                        if (isFinishing()) return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                statusText.setText(getString(R.string.tekrar2));
                                statusText.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        finish();
                                        Intent intent = new Intent(Start.this, Start.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                    }
                }else{
                    // A null stream means no reply was read; the outcome is the same retry prompt.
                    if (isFinishing()) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusText.setText(getString(R.string.tekrar2));
                            statusText.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    finish();
                                    Intent intent = new Intent(Start.this, Start.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    });
                }
            }
        };
        Thread t = new Thread(r);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * The check runs every time the activity becomes visible, including after a restart from the
     * retry tap or from clearSession.
     */
    @Override
    public void onStart() {
        super.onStart();
        checkVersion();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A cached result is handled at once; otherwise the callback delivers it later. Both paths end
     * in handleSignInResult.
     */
    public void silentSignIn() {
        if(googleAvailable) {
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
            if (opr.isDone()) {
                // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
                // and the GoogleSignInResult will be available instantly.
                GoogleSignInResult result = opr.get();
                handleSignInResult(result);
            } else {
                // Otherwise wait for the silent sign-in to finish asynchronously.
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(GoogleSignInResult googleSignInResult) {
                        handleSignInResult(googleSignInResult);
                    }
                });
            }
        }
    }

    public SignInButton getSignInButton() {
        // Looks the button up inside the inflated login view, not the activity layout, so it works
        // before that view is shown.
        return (SignInButton)(loginButtonsView.findViewById(R.id.sign_in_button));
    }

    public void clearSession() {
        SharedPreferences.Editor editor = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE)
                .edit();
        // Removes the identity keys plus Hazine, Photo and CarkifelekSonGun. FirebaseToken,
        // Seviyem and the flags saved by checkVersion stay.
        editor.remove("Username");
        editor.remove("Adim");
        editor.remove("Hazine");
        editor.remove("Photo");
        editor.remove("CarkifelekSonGun");
        editor.remove("FBEToken");
        editor.apply();
        // Fields go back to the defaults that onCreate uses when the keys are missing.
        fbeToken = "";
        userName = "g_";
        displayName = "";

        // Finishing and starting a new Start reloads the cleared session and runs checkVersion
        // again as "g_".
        finish();
        Intent intent = new Intent(Start.this, Start.class);
        startActivity(intent);
    }

    public void showLoginDialog() {
        // A dialog that is already showing is left as it is, so repeated taps do not reset it.
        if (!loginDialog.isShowing()) {
            loginDialog.setTitle(getString(R.string.oturumac2));
            if (signInState == 0) {
                // Signed out shows the benefits text; signed in shows the name put into the
                // signed_in_fmt pattern.
                loginDialog.setMessage(getString(R.string.oturumacmafaydasi));
            } else {
                loginDialog.setMessage(getString(R.string.signed_in_fmt).replace("%s", displayName));
            }
            if (!googleAvailable) {
                getSignInButton().setVisibility(SignInButton.GONE);
            } else {
                // Signed out shows the Google button. Signed in hides it and adds a sign-out
                // button and a cancel button that only closes the dialog.
                if (signInState == 0) {
                    getSignInButton().setVisibility(SignInButton.VISIBLE);
                } else if (signInState == 1) {
                    getSignInButton().setVisibility(SignInButton.GONE);
                    loginDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.oturumukapat), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // signOut also clears the stored session and restarts Start.
                            signOut();
                        }
                    });
                    loginDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ipt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } else if (signInState == 0) {
                    getSignInButton().setVisibility(SignInButton.GONE);
                } else {
                    getSignInButton().setVisibility(SignInButton.VISIBLE);
                }
            }
            loginDialog.setView(loginButtonsView);
            loginDialog.setCancelable(true);
            loginDialog.show();
        }
    }

    /**
     * Called from the version worker, so all view work is posted to the UI thread. A connected
     * Google session is signed out first, so the user can pick an account.
     */
    public void showOldUsers(final JSONArray oldUsers) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(googleAvailable) {
                    if (googleApiClient.isConnected()) {
                        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                                new ResultCallback<Status>() {
                                    @Override
                                    public void onResult(Status status) {
                                        signInState = 0;
                                    }
                                });
                    }
                }
                statusText.setText("");
                try {
                    ScrollView oldScroll = (ScrollView)(findViewById(R.id.oldusersscroll));
                    LinearLayout userLayoutOld = (LinearLayout)(findViewById(R.id.oldusers));
                    // Clearing first keeps repeated calls from stacking duplicate rows.
                    userLayoutOld.removeAllViews();
                    // Each row uses a bottom margin of a tenth of cellSize, for example 12 px when
                    // cellSize is 120.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, 0, 0, cellSize/10);
                    LinearLayout userLayoutRowTitle = new LinearLayout(Start.this);
                    userLayoutRowTitle.setLayoutParams(params);
                    userLayoutRowTitle.setPadding(10, 10, 10, 10);
                    userLayoutRowTitle.setBackgroundColor(Color.DKGRAY);
                    userLayoutRowTitle.setOrientation(LinearLayout.HORIZONTAL);
                    userLayoutRowTitle.setGravity(Gravity.CENTER_VERTICAL);
                    userLayoutOld.addView(userLayoutRowTitle);
                    TextView userTitle = new TextView(Start.this);
                    userTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellSize / 3);
                    userTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    userTitle.setText(getString(R.string.hangihesap));
                    userTitle.setPadding(10,10,10,10);
                    userTitle.setTextColor(Color.LTGRAY);
                    userLayoutRowTitle.addView(userTitle);
                    LinearLayout userLayoutRow = new LinearLayout(Start.this);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params1.setMargins(0, 0, 0, cellSize/10);
                    userLayoutRow.setLayoutParams(params1);
                    userLayoutRow.setPadding(10, 10, 10, 10);
                    userLayoutRow.setBackgroundColor(Color.DKGRAY);
                    userLayoutRow.setOrientation(LinearLayout.HORIZONTAL);
                    userLayoutRow.setGravity(Gravity.CENTER_VERTICAL);
                    userLayoutOld.addView(userLayoutRow);
                    // The first row offers a new account, which opens the login dialog.
                    Button newAccountButton = new Button(new ContextThemeWrapper(Start.this, R.style.ThemeOverlay_MyGreenButton));
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    buttonParams.setMargins(0, 0, 0, 0);
                    newAccountButton.setLayoutParams(buttonParams);
                    newAccountButton.setText(getString(R.string.yenihesap));
                    newAccountButton.setGravity(Gravity.CENTER);
                    newAccountButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellSize * 2 / 7);
                    newAccountButton
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    showLoginDialog();
                                }
                            });
                    userLayoutRow.addView(newAccountButton);
                    // Each entry needs the keys u (name), p (photo URL), t (provider) and c
                    // (points). A missing key throws JSONException and ends in the catch below.
                    for (int i=0; i<oldUsers.length(); i++) {
                        final String name = oldUsers.getJSONObject(i).getString("u");
                        final String photo = oldUsers.getJSONObject(i).getString("p");
                        final String provider = oldUsers.getJSONObject(i).getString("t");
                        final String points = oldUsers.getJSONObject(i).getString("c");
                        LinearLayout userLayout1 = new LinearLayout(Start.this);
                        LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        params11.setMargins(0, 0, 0, cellSize/10);
                        userLayout1.setLayoutParams(params11);
                        userLayout1.setPadding(10, 10, 10, 10);
                        userLayout1.setBackgroundColor(Color.DKGRAY);
                        userLayout1.setOrientation(LinearLayout.HORIZONTAL);
                        userLayout1.setGravity(Gravity.CENTER_VERTICAL);
                        userLayoutOld.addView(userLayout1);
                        ImageView profileImage1 = new ImageView(Start.this);
                        // A 96 px circular placeholder is built from the default photo.
                        // getCircularBitmap has already recycled photoIcon, so recycleBitmap finds
                        // it recycled and skips it.
                        Bitmap photoIcon = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
                        BitmapDrawable photoIconDrawable = new BitmapDrawable(getResources(), getCircularBitmap(photoIcon, 96));
                        recycleBitmap(photoIcon);
                        profileImage1.setBackgroundDrawable(photoIconDrawable);
                        // The foreground shows a rank image chosen from the points, drawn over the
                        // round background.
                        profileImage1.setImageResource(getProfileDrawableId(points));
                        profileImage1.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
                        userLayout1.addView(profileImage1);
                        // With a photo URL, the tag carries it and loadProfilePhoto later replaces
                        // the placeholder background.
                        if(photo.length() > 0) {
                            profileImage1.setTag(photo);
                            loadProfilePhoto(profileImage1);
                        }
                        TextView showName1 = new TextView(Start.this);
                        showName1.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellSize / 3);
                        showName1.setLayoutParams(new LinearLayout.LayoutParams(cellSize * 3, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // The points string is formatted by ServerApi and shown under the name.
                        showName1.setText(name + "\n" + getString(R.string.puan) + ": " + serverApi.formatNumber(points));
                        showName1.setPadding(10,10,10,10);
                        showName1.setTextColor(Color.LTGRAY);
                        userLayout1.addView(showName1);
                        Button loginButton1 = new Button(new ContextThemeWrapper(Start.this, R.style.ThemeOverlay_MyOrangeButton));
                        LinearLayout.LayoutParams buttonParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        buttonParams1.setMargins(0, 0, 0, 0);
                        loginButton1.setLayoutParams(buttonParams1);
                        // The provider logo defaults to a blank image; facebook and google entries
                        // get their own logo.
                        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.blank);
                        if (provider.equals("facebook")) {
                            logo = BitmapFactory.decodeResource(getResources(), R.drawable.loginbuttonfb);
                        } else if (provider.equals("google")) {
                            logo = BitmapFactory.decodeResource(getResources(), R.drawable.loginbuttonsg);
                        }
                        // The logo is scaled to cellSize*84/80 by cellSize/2, for example 126 by
                        // 60 px when cellSize is 120.
                        BitmapDrawable resizedIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(logo, cellSize * 84 / 80, cellSize / 2, true));
                        recycleBitmap(logo);
                        loginButton1.setCompoundDrawablesWithIntrinsicBounds(null, null, resizedIcon, null);
                        loginButton1.setText(getString(R.string.oturumac2));
                        loginButton1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        loginButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellSize * 2 / 7);
                        // A google entry starts Google sign-in when available. A provider other
                        // than the two checked opens the login dialog.
                        loginButton1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (provider.equals("facebook")) {

                                } else if (provider.equals("google")) {
                                    if(googleAvailable) {
                                        startSignIn();
                                    }
                                } else {
                                    showLoginDialog();
                                }
                            }
                        });
                        userLayout1.addView(loginButton1);
                    }
                    // The list is revealed only after every row has been built.
                    oldScroll.setVisibility(ScrollView.VISIBLE);
                } catch (JSONException e) {
                    // A bad entry shows the retry prompt and hides the list; rows built before it
                    // stay in the hidden layout.
                    statusText.setText(getString(R.string.tekrar2));
                    statusText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            finish();
                            Intent intent = new Intent(Start.this, Start.class);
                            startActivity(intent);
                        }
                    });
                    ((ScrollView)(findViewById(R.id.oldusersscroll))).setVisibility(ScrollView.INVISIBLE);
                }
            }
        });
    }

    /**
     * Chooses profile1 to profile5 by powers of ten: 9999 gives 1, 10000 gives 2, 2500000 gives 4
     * and 10000000 or more gives 5. The points string must parse as an int.
     */
    public Integer getProfileDrawableId(String points) {
        int iphoto;
        int p = Integer.parseInt(points);
        if(p < 10000)
            iphoto = 1;
        else if(p < 100000)
            iphoto = 2;
        else if(p < 1000000)
            iphoto = 3;
        else if(p < 10000000)
            iphoto = 4;
        else
            iphoto = 5;
        // Looks the drawable up by name in this package, so profile1 to profile5 must exist as
        // drawables.
        return(getResources().getIdentifier("profile" + iphoto, "drawable", getPackageName()));
    }

    /**
     * Draws the whole source stretched into a targetSize square clipped to a circle, so the aspect
     * ratio is not kept. The source is recycled, a null source gives a transparent square, and any
     * exception returns null.
     */
    public Bitmap getCircularBitmap(Bitmap bitmap, int targetSize) {
        try {
            Bitmap output = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Path path = new Path();
            // The circle sits in the centre with radius targetSize/2: for 44 px, centre (22, 22)
            // and radius 22.
            path.addCircle(((float) targetSize) / 2, ((float) targetSize) / 2,
                    (Math.min(((float) targetSize), ((float) targetSize)) / 2),
                    Path.Direction.CCW);
            canvas.clipPath(path);
            if(bitmap != null) {
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, targetSize, targetSize), null);
                recycleBitmap(bitmap);
            }
            return output;
        } catch(Exception e) {
            return null;
        }
    }
}
