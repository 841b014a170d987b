/*
 * Runs the game lobby. It reads the player's identity, coins, level and cached prices from the
 * "SuperPistiNewDB" preferences, sizes everything from the screen width, and builds a header, a
 * bar of menu buttons and a horizontally scrolling strip of five room cards, locked or unlocked by
 * level and coins. A repeating timer starts background room-list fetches and finishes the activity
 * once it has stayed paused long enough without an ad, purchase or share screen on top. Sign-in,
 * billing, rewarded ads behind a consent check, invite links and analytics arrive as asynchronous
 * callbacks that write shared fields such as MyUserId, adActive and the price strings, and worker
 * threads that post to the server hop back through runOnUiThread to touch views. Every method that
 * opens a dialog first checks that none of the ten dialog fields is showing, so those fields must
 * all be non-null before any of them runs.
 */
package com.talravan.superpisti;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRooms extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, OnUserEarnedRewardListener {
    /**
     * Request code passed with the sign-in intent; onActivityResult compares against it to route
     * the returned intent to handleSignInResult.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
    private GoogleApiClient googleApiClient;
    /**
     * Empty by default, so hasPermissions returns true and no runtime request is made; onCreate
     * puts the notification permission here only on Android 13 and later.
     */
    private String[] permissions = {};
    /**
     * Guards MobileAds.initialize. Both requestConsent and the consent-form callback can reach
     * initMobileAds, and getAndSet lets only the first caller through.
     */
    private final AtomicBoolean mobileAdsInitialized = new AtomicBoolean(false);
    private ConsentInformation consentInformation;
    /**
     * The currently loaded rewarded ad, or null while one is loading or after one was shown or
     * failed. The watch-video button is dimmed to 0.2 alpha whenever this is null.
     */
    private RewardedInterstitialAd rewardedAd;

    /**
     * Cached invite link, restored from the "ShortLink" preference. While it is empty, shareInvite
     * only starts creating a link and the invite entry in the free-coins layout is hidden.
     */
    String shortlink = "";
    String messageText = "";
    String myTableName = "";
    int myTableBrm = 0;
    int myTableLocked = 0;
    /**
     * When 1, createFreeCoinsLayout hides the invite, video and wheel buttons.
     */
    int inviteHidden = 0;
    /**
     * Parsed from the string preference "showrewvid"; 0 hides the watch-video button even when an
     * ad is loaded.
     */
    int showRewardVideo = 0;
    ServerApi networkClient = new ServerApi();
    /**
     * Counts restored from the "Kazanmam" and "Kaybetmem" preferences; showLevelDialog prints them
     * on the player's card under the kazanma and kaybetme labels.
     */
    int Kazanmam = 0;
    int Kaybetmem = 0;
    /**
     * Spinner shown while a photo downloads. createPlayerCard replaces it with a new one for every
     * card, and ImageLoadTask hides whichever instance is current when its download finishes.
     */
    ProgressBar progressBar;
    /**
     * Makes the automatic scroll in updateLevelLocks happen only on the first call, so later lock
     * refreshes don't jump away from the room the player scrolled to.
     */
    int scrollDone = 0;
    /**
     * Theme overlays chosen in onCreate from Seviye (bronze for level 1 or any unknown value);
     * every themed button and most dialogs are built with them.
     */
    int dialogThemeRes;
    int buttonThemeRes;
    /**
     * Player level 1 to 5 from the "Seviyem" preference. It picks the theme, the login image, and
     * how many room cards updateLevelLocks unlocks.
     */
    int Seviye = 1;
    /**
     * Number of the room card that was last fully visible; it starts at 0 so the first card to
     * come fully into view also plays the sound.
     */
    int currentRoom = 0;
    int carkifelekSonGun = 0;
    int pbefCount = 0;
    String OyunID = "";
    int SadeceIzinliOdalar = 0;
    String androidId = "";
    String activesirada = "";
    int Kazan = 0;
    int Kaybet = 0;
    int mydinleneceksira = 0;
    CheckBox check;
    CheckBox check2;
    /**
     * Set to 1 before leaving for an ad, purchase, share sheet, sign-in, wheel or store page.
     * While it is 1 the timer doesn't count paused time, so the lobby isn't closed behind that
     * screen; onResume and the ad and result callbacks reset it to 0.
     */
    int adActive = 0;
    /**
     * Milliseconds the timer has counted while the activity was paused with adActive at 0; it
     * returns to 0 on the first tick after resuming.
     */
    int pasif = 0;
    /**
     * 1 between onPause and onResume; the timer reads it to decide whether to count toward closing
     * the lobby.
     */
    int paused = 0;
    LinearLayout bannerLayout;
    Button btnCekmece;
    int yasinok = 0;
    int imagezoomsayisi = 1;
    int Misafirsecenekdegistirdimkontrolet = 0;
    int sonkartalttaid = 0;
    int signedIn = 0;
    int sayactivesirada = 0;
    /**
     * Timer period in milliseconds and the step added to pasif per paused tick. With 3000, pasif
     * reads 3000, 6000, … 18000, so the lobby closes on the sixth paused tick, about 18 seconds
     * in.
     */
    int timerInterval = 3000;
    /**
     * Comma-separated row IDs with a leading comma, such as ",3,7,"; removeClosedRows splits it
     * and skips the empty first element.
     */
    String SatirIDleri = ",";
    /**
     * IDs wrapped in commas, such as ",7,". removeClosedRows keeps a row only when ",id," occurs
     * in this string.
     */
    String OdalarKapansin = ",";
    String SatirInfoIdleri = ",";
    /**
     * Set to 1 by startDataRefresh when it launches a fetch; no further fetch starts while it
     * stays 1.
     */
    int progress = 0;
    int OyunID2 = 0;
    int SansSayisiCart = -1;
    /**
     * Coin balance from the "Hazine" preference. It is compared with room stakes in enterRoom and
     * with the scroll and unlock thresholds in updateLevelLocks.
     */
    int Hazinem = 0;
    int dataloaded = 0;
    /**
     * showCampaignDialog only opens when campaignPending is 1 and campaignBlocked is 0, and it
     * clears campaignPending, so one pending flag yields at most one dialog.
     */
    int campaignBlocked = 0;
    int OyVerdimmi = 0;
    int zoomvolumeindex = 0;
    int sonbahisim = 0;
    int arkadasdavetetmiksayisi = 0;
    /**
     * 1 while a finger is on the room strip (any touch event except ACTION_UP); startDataRefresh
     * skips fetches during that time.
     */
    int dokunuldu = 0;
    String BorcVeAlacakOyuncuID = "";
    String bilgilendirmeSonGosterim = "";
    String dayText = "";
    String hourText = "";
    /**
     * Counts fetches started by startDataRefresh, stopping at 1000 so it can't grow without limit.
     */
    int yuvarlakcikicak = 0;
    /**
     * When both are above zero the free-coins invite button passes them to shareInvite; otherwise
     * it passes 1 and 1.
     */
    int inviteRoomId = 0;
    int inviteSeats = 0;
    int firstlogin = 1;
    /**
     * Coin amount written into the invite toast and button text and sent to the server as "odl"
     * when an invite is accepted.
     */
    int inviteBonus = 10000;
    /**
     * True only when Play services reported SUCCESS in onCreate. googleApiClient is built only in
     * that case, so every sign-in path tests this first to avoid touching a null client.
     */
    boolean googlePlayAvailable = false;
    int desteBoslugu = 0;
    int campaignPending = 0;
    /**
     * Localized prices from the billing library, cached under the matching "…bedel" preference
     * keys. An empty string makes the purchase buttons fall back to the generic buy label.
     */
    String InsuranceFiyat7Gun = "";
    String coins500mPrice = "";
    String coins100kPrice = "";
    String coins1mPrice = "";
    String coins10mPrice = "";
    String pbefCampaign = "";
    /**
     * Product ID that purchaseSku will buy; each purchase button sets it just before calling
     * purchaseSku.
     */
    String pendingSku = "coins100k";
    /**
     * Filled by querySkuDetails once billing connects. purchaseSku silently does nothing for a
     * product that isn't in here yet.
     */
    HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
    int buyRequestCode = 9000;

    /**
     * Maps view-name keys such as "Satir"+id or "Bosluk"+id to view IDs for findViewById.
     * createPlayerCard reads it and removeClosedRows deletes a row's keys.
     */
    HashMap<String, Integer> hm;
    int whiteEkrangenislik;
    /**
     * Screen width and height in pixels; nearly every size and margin in the lobby is a fraction
     * of these.
     */
    int ekrangenisligi;
    int ekranyuksekligi;
    /**
     * Size unit equal to one ninth of the screen width, used for icons and text. On a 1080 px wide
     * screen it is 120 px, so text at 2/7 of it is 34 px.
     */
    int zoombirim;
    /**
     * Server user ID from the "Username" preference; it is empty until sign-up succeeds, and it is
     * sent as "ufs" in every server post.
     */
    String MyUserId = "";
    String Adim;
    String photoUrl;
    /**
     * Token from the "FBEToken" preference, sent with every server post and cleared by
     * clearSession.
     */
    String fbetoken;
    SharedPreferences prefs;
    FirebaseAnalytics analytic;
    AdView adView;
    MediaPlayer mediaPlayer;
    /**
     * The handler and runnable form the lobby timer; onDestroy and clearSession remove the
     * callbacks to stop it.
     */
    Handler handler;
    Runnable runnable;
    LayoutInflater myinflater;
    /**
     * Inflated once in onCreate and reused as the login dialog's content; it also holds the
     * sign-in button that getSignInButton looks up.
     */
    View loginButtonsView;
    BillingClient billingClient;

    /**
     * All ten dialogs are created in onCreate so the isShowing checks never meet null.
     * showRoomPrompt, the free-coins button and showCampaignDialog replace their dialog with a
     * fresh instance each time.
     */
    AlertDialog levelDialog;
    AlertDialog joinDialog;
    AlertDialog loginDialog;
    AlertDialog rewardDialog;
    AlertDialog infoDialog;
    AlertDialog messageDialog;
    AlertDialog noticeDialog;
    AlertDialog campaignDialog;
    AlertDialog ratingDialog;
    AlertDialog spareDialog;

    Button topUsersButton;
    Button inviteFriendsButton;
    Button freeCoinsButton;
    Button howToPlayButton;

    Drawable coinDrawable;
    Drawable coinsDrawable;
    Drawable editDrawable;

    LinearLayout baseLayout;
    LinearLayout kagitlaricon;
    TextView nameText;
    TextView coinsText;
    HorizontalScrollView roomScrollView;
    LinearLayout roomsContainer;

    ImageView bronzeRoomImage;
    TextView bronzeLabel;
    LinearLayout bronzeRow;

    ImageView silverRoomImage;
    TextView silverLabel;
    LinearLayout silverRow;

    ImageView goldRoomImage;
    TextView goldLabel;
    LinearLayout goldRow;

    ImageView platinumRoomImage;
    TextView platinumLabel;
    LinearLayout platinumRow;

    ImageView blackRoomImage;
    TextView blackLabel;
    LinearLayout blackRow;

    Animation defaultZoomAnim;
    Animation bronzeZoomAnim;
    Animation silverZoomAnim;
    Animation goldZoomAnim;
    Animation platinumZoomAnim;
    Animation blackZoomAnim;

    Button watchVideoButton;
    Button wheelButton;
    Button buy100kButton;
    Button buy1mButton;
    Button buy10mButton;
    Button buy500mButton;

    /**
     * Called by both silent sign-in and onActivityResult. On success it marks the user signed in,
     * passes the profile to signUpUser and closes the login dialog; on failure it only resets
     * signedIn and clears firstlogin.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            signedIn = 1;
            GoogleSignInAccount account = result.getSignInAccount();
            String Adi = account.getDisplayName();
            String AdiIsim = account.getGivenName();
            String AdiSoyisim = account.getFamilyName();
            String kisiemail = account.getEmail();
            String idd = account.getId();
            Uri URL = account.getPhotoUrl();
            String URLstr = "";
            if (URL != null)
                URLstr = URL.toString();
            // With no display name, no sign-up request is sent, yet signedIn stays 1.
            if (Adi != null)
                signUpUser(idd, Adi, AdiIsim, AdiSoyisim, kisiemail, URLstr);
            if (loginDialog != null && loginDialog.isShowing())
                loginDialog.dismiss();
        }
        else {
            // Signed out, show unauthenticated UI.
            signedIn = 0;
            if (firstlogin == 1)
                firstlogin = 0;
        }
    }

    /**
     * Returns true below Android M, for a null context or for a null or empty list, so the empty
     * default array never triggers a request; otherwise it returns false at the first permission
     * that isn't granted.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * getAndSet returns the previous value, so only the first call goes on to initialize the SDK.
     * The first rewarded ad is loaded from the init callback, because loading before
     * initialization has finished is not relied on.
     */
    private void initMobileAds() {
        if (mobileAdsInitialized.getAndSet(true)) {
            return;
        }

        Log.v("Sonuc", "MobileAds isMobileAdsInitializeCalled");

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                Log.v("Sonuc", "MobileAds onInitializationComplete");
                loadRewardedAd();
            }
        });
    }

    /**
     * A form error is only logged. If consent already permits ads, initialization still goes
     * ahead, so a failed form does not block ads that earlier consent allows.
     */
    private void handleConsentResult(FormError consentError) {
        if (consentError != null) {
            Log.v("Sonuc", String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
        }

        if (consentInformation.canRequestAds()) {
            initMobileAds();
        }
    }

    /**
     * The library shows the form only when one is required and calls back with a null error on
     * success, which handleConsentResult treats as no error.
     */
    private void showConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(GameRooms.this, formError -> handleConsentResult(formError));
    }

    /**
     * Failure callback for the consent-info update. It only logs, so ads then start only if
     * requestConsent's own canRequestAds check passed.
     */
    private static void logConsentError(FormError consentError) {
        Log.v("Sonuc", String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
    }

    /**
     * Shows the bonus toast first. With no link yet it only starts createInviteLink, and the
     * player must tap again once the link has arrived; otherwise it opens the system share sheet
     * with the app name as subject and the offer text followed by the link.
     */
    private void shareInvite(int oda, int kisi) {
        networkClient.showToast(this, getString(R.string.puankzncksin).replace("xxx", "" + inviteBonus), Toast.LENGTH_LONG);
        if (shortlink.equals("")) {
            createInviteLink();
        } else {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String sendMsg = getString(R.string.app_name);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, sendMsg);
                sendMsg = getString(R.string.teklif) + "\n\n" + shortlink;
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendMsg);
                // Started for a result with the share request code so onActivityResult can reset
                // adActive on return; any exception here, such as no app to handle text/plain, is
                // swallowed.
                startActivityForResult(sendIntent, 1453);
                Bundle params = new Bundle();
                params.putString("action", "InviteOpened");
                params.putString("label", "Opened");
                params.putLong("value", 1L);
                analytic.logEvent("Invites", params);
            } catch (Exception e) {
            }
        }
        // Set in both branches, so the timer stops counting background time until onResume or the
        // share result resets it.
        adActive = 1;
    }

    private void requestConsent() {
        // Set tag for under age of consent. Here false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // The update runs asynchronously; on success showConsentForm decides whether a form is
        // needed, and on failure the error is only logged.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> { showConsentForm(); },
                formError -> logConsentError(formError));

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            // Consent stored from an earlier session can already allow ads here, so ads may start
            // before the update returns; mobileAdsInitialized keeps the second path from
            // initializing again.
            initMobileAds();
        }
    }

    /**
     * Returns without feedback when Play services are missing or the client isn't connected yet.
     * Otherwise the result comes back through onActivityResult under RC_SIGN_IN.
     */
    private void startGoogleSignIn() {
        if (!googlePlayAvailable)
            return;
        if (!googleApiClient.isConnected()) {
            return;
        }

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * The sign-out request is asynchronous and only resets signedIn in its callback, but
     * clearSession runs at once either way, wiping the stored identity and finishing the activity.
     */
    private void signOutGoogle() {
          if (googlePlayAvailable && googleApiClient.isConnected()) {
              Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    signedIn = 0;
                }
            });
          }
          clearSession();
    }

    /**
     * Applies lock images and 0.5 alpha in cascading blocks, each overwriting the ones before it.
     * The result: bronze unlocked when Hazinem is at least 20 or Seviye at least 2, and room n
     * from 2 to 5 unlocked only when Seviye is at least n. For example, Seviye 3 with 5 coins: the
     * first block locks all, the second unlocks bronze and silver, the third unlocks gold, and the
     * last two leave platinum and black locked.
     */
    public void updateLevelLocks()
    {
        if (Hazinem >= 20) {
            bronzeRoomImage.setAlpha(1.0f);
            bronzeRoomImage.setImageResource(R.drawable.seviye1);
        } else {
            bronzeRoomImage.setAlpha(0.5f);
            silverRoomImage.setAlpha(0.5f);
            goldRoomImage.setAlpha(0.5f);
            platinumRoomImage.setAlpha(0.5f);
            blackRoomImage.setAlpha(0.5f);
            bronzeRoomImage.setImageResource(R.drawable.seviye1locked);
            silverRoomImage.setImageResource(R.drawable.seviye2locked);
            goldRoomImage.setImageResource(R.drawable.seviye3locked);
            platinumRoomImage.setImageResource(R.drawable.seviye4locked);
            blackRoomImage.setImageResource(R.drawable.seviye5locked);
        }
        if (Seviye >= 2) {
            bronzeRoomImage.setAlpha(1.0f);
            silverRoomImage.setAlpha(1.0f);
            bronzeRoomImage.setImageResource(R.drawable.seviye1);
            silverRoomImage.setImageResource(R.drawable.seviye2);
        } else {
            silverRoomImage.setAlpha(0.5f);
            goldRoomImage.setAlpha(0.5f);
            platinumRoomImage.setAlpha(0.5f);
            blackRoomImage.setAlpha(0.5f);
            silverRoomImage.setImageResource(R.drawable.seviye2locked);
            goldRoomImage.setImageResource(R.drawable.seviye3locked);
            platinumRoomImage.setImageResource(R.drawable.seviye4locked);
            blackRoomImage.setImageResource(R.drawable.seviye5locked);
        }
        if (Seviye >= 3) {
            bronzeRoomImage.setAlpha(1.0f);
            silverRoomImage.setAlpha(1.0f);
            goldRoomImage.setAlpha(1.0f);
            bronzeRoomImage.setImageResource(R.drawable.seviye1);
            silverRoomImage.setImageResource(R.drawable.seviye2);
            goldRoomImage.setImageResource(R.drawable.seviye3);
        } else {
            goldRoomImage.setAlpha(0.5f);
            platinumRoomImage.setAlpha(0.5f);
            blackRoomImage.setAlpha(0.5f);
            goldRoomImage.setImageResource(R.drawable.seviye3locked);
            platinumRoomImage.setImageResource(R.drawable.seviye4locked);
            blackRoomImage.setImageResource(R.drawable.seviye5locked);
        }
        if (Seviye >= 4) {
            bronzeRoomImage.setAlpha(1.0f);
            silverRoomImage.setAlpha(1.0f);
            goldRoomImage.setAlpha(1.0f);
            platinumRoomImage.setAlpha(1.0f);
            bronzeRoomImage.setImageResource(R.drawable.seviye1);
            silverRoomImage.setImageResource(R.drawable.seviye2);
            goldRoomImage.setImageResource(R.drawable.seviye3);
            platinumRoomImage.setImageResource(R.drawable.seviye4);
        } else {
            platinumRoomImage.setAlpha(0.5f);
            blackRoomImage.setAlpha(0.5f);
            platinumRoomImage.setImageResource(R.drawable.seviye4locked);
            blackRoomImage.setImageResource(R.drawable.seviye5locked);
        }
        if (Seviye >= 5) {
            bronzeRoomImage.setAlpha(1.0f);
            silverRoomImage.setAlpha(1.0f);
            goldRoomImage.setAlpha(1.0f);
            platinumRoomImage.setAlpha(1.0f);
            blackRoomImage.setAlpha(1.0f);
            bronzeRoomImage.setImageResource(R.drawable.seviye1);
            silverRoomImage.setImageResource(R.drawable.seviye2);
            goldRoomImage.setImageResource(R.drawable.seviye3);
            platinumRoomImage.setImageResource(R.drawable.seviye4);
            blackRoomImage.setImageResource(R.drawable.seviye5);
        }else
        {
            blackRoomImage.setAlpha(0.5f);
            blackRoomImage.setImageResource(R.drawable.seviye5locked);
        }

        // Scroll once to the best room the player's coins allow
        if (scrollDone == 0) {
            scrollDone = 1;
            // One room row is three quarters of the screen wide, so scrolling by k rows brings
            // room k+1 into the middle. The coin thresholds match the room stakes; on a 1080 px
            // screen, 150000 coins scrolls to 1620 px, the gold room. Each scroll is posted so it
            // runs after the pending layout pass, when the strip has its full width.
            int ekranbandevtoplam = ((ekrangenisligi*3/4));
            if (Hazinem >= 10000000)
                roomScrollView.post(new Runnable() {
                    public void run() {
                        roomScrollView.scrollTo(ekranbandevtoplam*4, 0);
                    }
                });
            else if (Hazinem >= 1000000)
                roomScrollView.post(new Runnable() {
                    public void run() {
                        roomScrollView.scrollTo(ekranbandevtoplam*3, 0);
                    }
                });
            else if (Hazinem >= 100000)
                roomScrollView.post(new Runnable() {
                    public void run() {
                        roomScrollView.scrollTo(ekranbandevtoplam*2, 0);
                    }
                });
            else if (Hazinem >= 10000)
                roomScrollView.post(new Runnable() {
                    public void run() {
                        roomScrollView.scrollTo(ekranbandevtoplam, 0);
                    }
                });
            else
                roomScrollView.post(new Runnable() {
                    public void run() {
                        roomScrollView.scrollTo(0, 0);
                    }
                });
        }
    }

    /**
     * Builds five vertical rows, each three quarters of the screen wide, holding a room image and
     * a label, and adds them in order to roomsContainer. That container, zoombirim and the zoom
     * animations must exist before this runs. It ends with updateLevelLocks, which needs all five
     * images.
     */
    public void buildRoomViews() {
        int bronzeRowWidth = ekrangenisligi * 3 / 4;
        // The 216/216 factor leaves the width equal to the row width; the height keeps a 360:384
        // ratio, so a 1080 px screen gives rows 810 px wide and images 810×864 px.
        int recommendedWidth = bronzeRowWidth * 216 / 216;
        int recommendedHeight = (bronzeRowWidth) * 384 / 360;

        bronzeRow = new LinearLayout(this);
        LinearLayout.LayoutParams bronzeRowPrms = new LinearLayout.LayoutParams(bronzeRowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        bronzeRow.setLayoutParams(bronzeRowPrms);
        bronzeRow.setOrientation(LinearLayout.VERTICAL);
        bronzeRow.setGravity(Gravity.CENTER);
        roomsContainer.addView(bronzeRow);

        silverRow = new LinearLayout(this);
        LinearLayout.LayoutParams silverRowPrms = new LinearLayout.LayoutParams(bronzeRowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        silverRow.setLayoutParams(silverRowPrms);
        silverRow.setOrientation(LinearLayout.VERTICAL);
        silverRow.setGravity(Gravity.CENTER);
        roomsContainer.addView(silverRow);

        goldRow = new LinearLayout(this);
        LinearLayout.LayoutParams goldRowPrms = new LinearLayout.LayoutParams(bronzeRowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        goldRow.setLayoutParams(goldRowPrms);
        goldRow.setOrientation(LinearLayout.VERTICAL);
        goldRow.setGravity(Gravity.CENTER);
        roomsContainer.addView(goldRow);

        platinumRow = new LinearLayout(this);
        LinearLayout.LayoutParams platinumRowPrms = new LinearLayout.LayoutParams(bronzeRowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        platinumRow.setLayoutParams(platinumRowPrms);
        platinumRow.setOrientation(LinearLayout.VERTICAL);
        platinumRow.setGravity(Gravity.CENTER);
        roomsContainer.addView(platinumRow);

        blackRow = new LinearLayout(this);
        LinearLayout.LayoutParams blackRowPrms = new LinearLayout.LayoutParams(bronzeRowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        blackRow.setLayoutParams(blackRowPrms);
        blackRow.setOrientation(LinearLayout.VERTICAL);
        blackRow.setGravity(Gravity.CENTER);
        roomsContainer.addView(blackRow);

        bronzeRoomImage = new ImageView(this);
        LinearLayout.LayoutParams bronzeRoomPrms = new LinearLayout.LayoutParams(recommendedWidth, recommendedHeight);
        bronzeRoomImage.setLayoutParams(bronzeRoomPrms);
        bronzeRoomImage.setImageResource(R.drawable.seviye1locked);
        bronzeRoomImage.setAlpha(0.5f);
        // Every room click plays its zoom animation and sound, then calls enterRoom with the room
        // number, its name and its stake: 20, 10000, 100000, 1000000 or 10000000. The handlers
        // don't check Seviye; entry depends only on enterRoom's coin check.
        bronzeRoomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bronzeRoomImage.startAnimation(bronzeZoomAnim);
                playSound(R.raw.okeymessage, false);
                enterRoom(1, getString(R.string.bronzeroom), 20);
            }
        });
        bronzeRow.addView(bronzeRoomImage);

        bronzeLabel = new TextView(this);
        bronzeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim * 2 / 7);
        bronzeLabel.setText("");
        bronzeLabel.setTextColor(getResources().getColor(R.color.oda1TextColor));
        bronzeLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams bronzeLabelLayoutPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bronzeLabel.setLayoutParams(bronzeLabelLayoutPrms);
        bronzeRow.addView(bronzeLabel);

        silverRoomImage = new ImageView(this);
        LinearLayout.LayoutParams silverRoomPrms = new LinearLayout.LayoutParams(recommendedWidth, recommendedHeight);
        silverRoomImage.setLayoutParams(silverRoomPrms);
        silverRoomImage.setImageResource(R.drawable.seviye2locked);
        silverRoomImage.setAlpha(0.5f);

        silverRoomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                silverRoomImage.startAnimation(silverZoomAnim);
                playSound(R.raw.okeymessage, false);
                enterRoom(2, getString(R.string.silverroom), 10000);
            }
        });
        silverRow.addView(silverRoomImage);

        silverLabel = new TextView(this);
        silverLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim * 2 / 7);
        silverLabel.setText("");
        silverLabel.setTextColor(getResources().getColor(R.color.oda2TextColor));
        silverLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams silverLabelLayoutPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        silverLabel.setLayoutParams(silverLabelLayoutPrms);
        silverRow.addView(silverLabel);

        goldRoomImage = new ImageView(this);
        // Gold, platinum and black start with silver's LayoutParams object; onRoomScrolled later
        // gives each image its own size.
        goldRoomImage.setLayoutParams(silverRoomPrms);
        goldRoomImage.setImageResource(R.drawable.seviye3locked);
        goldRoomImage.setAlpha(0.5f);

        goldRoomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goldRoomImage.startAnimation(goldZoomAnim);
                playSound(R.raw.okeymessage, false);
                enterRoom(3, getString(R.string.goldroom), 100000);
            }
        });
        goldRow.addView(goldRoomImage);

        goldLabel = new TextView(this);
        goldLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim * 2 / 7);
        goldLabel.setText("");
        goldLabel.setTextColor(getResources().getColor(R.color.oda3TextColor));
        goldLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams goldLabelLayoutPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        goldLabel.setLayoutParams(goldLabelLayoutPrms);
        goldRow.addView(goldLabel);

        platinumRoomImage = new ImageView(this);
        platinumRoomImage.setLayoutParams(silverRoomPrms);
        platinumRoomImage.setImageResource(R.drawable.seviye4locked);
        platinumRoomImage.setAlpha(0.5f);
        platinumRoomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                platinumRoomImage.startAnimation(platinumZoomAnim);
                playSound(R.raw.okeymessage, false);
                enterRoom(4, getString(R.string.platinumroom), 1000000);
            }
        });
        platinumRow.addView(platinumRoomImage);

        platinumLabel = new TextView(this);
        platinumLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim * 2 / 7);
        platinumLabel.setText("");
        platinumLabel.setTextColor(getResources().getColor(R.color.oda4TextColor));
        platinumLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams platinumLabelLayoutPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        platinumLabel.setLayoutParams(platinumLabelLayoutPrms);
        platinumRow.addView(platinumLabel);

        blackRoomImage = new ImageView(this);
        blackRoomImage.setLayoutParams(silverRoomPrms);
        blackRoomImage.setImageResource(R.drawable.seviye5locked);
        blackRoomImage.setAlpha(0.5f);
        blackRoomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blackRoomImage.startAnimation(blackZoomAnim);
                playSound(R.raw.okeymessage, false);
                enterRoom(5, getString(R.string.blackroom), 10000000);
            }
        });
        blackRow.addView(blackRoomImage);

        blackLabel = new TextView(this);
        blackLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim * 2 / 7);
        blackLabel.setText("");
        blackLabel.setTextColor(getResources().getColor(R.color.oda5TextColor));
        blackLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams blackLabelLayoutPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        blackLabel.setLayoutParams(blackLabelLayoutPrms);
        blackRow.addView(blackLabel);

        updateLevelLocks();
    }

    /**
     * Shown when a room's stake exceeds the player's coins. It returns at once if any dialog is
     * up; otherwise it builds a bottom-anchored dialog in the room's theme, offering either free
     * coins or entry to the room just to watch.
     */
    public void showRoomPrompt(int bahis, int oda, String odaadi)
    {
        if (joinDialog.isShowing()
                || levelDialog.isShowing()
                || loginDialog.isShowing()
                || rewardDialog.isShowing()
                || infoDialog.isShowing()
                || messageDialog.isShowing()
                || noticeDialog.isShowing()
                || campaignDialog.isShowing()
                || ratingDialog.isShowing()
                || spareDialog.isShowing())
            return;

        // Room 1 and any unrecognized room number keep the bronze themes.
        int selectedBtn = R.style.ThemeOverlay_MyBronzeButton;
        int selectedDlg = R.style.MyBronzeDialogTheme;

        if (oda == 2) {
            selectedBtn = R.style.ThemeOverlay_MySilverButton;
            selectedDlg = R.style.MySilverDialogTheme;
        } else if (oda == 3) {
            selectedBtn = R.style.ThemeOverlay_MyGoldButton;
            selectedDlg = R.style.MyGoldDialogTheme;
        } else if (oda == 4) {
            selectedBtn = R.style.ThemeOverlay_MyPlatinumButton;
            selectedDlg = R.style.MyPlatinumDialogTheme;
        } else if (oda == 5) {
            selectedBtn = R.style.ThemeOverlay_MyBlackButton;
            selectedDlg = R.style.MyBlackDialogTheme;
        }

        joinDialog = new AlertDialog.Builder(this, selectedDlg).create();

        // "yyy" is replaced by the formatted stake and "xxx" by the room name.
        joinDialog.setMessage(getString(R.string.odayakatilhata).replace("yyy", networkClient.formatNumber("" + bahis)).replace("xxx", odaadi));
        joinDialog.setCancelable(true);
        joinDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;

        LinearLayout linearM = new LinearLayout(this);
        LinearLayout.LayoutParams linearPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 2f);
        linearM.setLayoutParams(linearPrms);
        linearM.setOrientation(LinearLayout.HORIZONTAL);
        linearM.setGravity(Gravity.CENTER_HORIZONTAL);

        final Button btn = new Button(new ContextThemeWrapper(this, selectedBtn));
        LinearLayout.LayoutParams btnPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        btnPrms.setMargins(0, 0, 10, 0);
        btn.setLayoutParams(btnPrms);
        btn.setText(getString(R.string.bedavapuankazan));
        Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.cips);
        Drawable dimg = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(img, zoombirim, zoombirim, true));
        recycleBitmap(img);
        btn.setCompoundDrawablesWithIntrinsicBounds(null, dimg, null, null);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim / 3);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is posted rather than performed at once so that it runs after
                // joinDialog.dismiss below; the free-coins handler returns early while any dialog,
                // this one included, is showing.
                freeCoinsButton.post(new Runnable() {
                    @Override
                    public void run() {
                        freeCoinsButton.performClick();
                    }
                });
                joinDialog.dismiss();
            }
        });
        linearM.addView(btn);

        final Button viewBtn = new Button(new ContextThemeWrapper(this, selectedBtn));
        Bitmap img2 = BitmapFactory.decodeResource(getResources(), R.drawable.look);
        Drawable dimg2 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(img2, zoombirim, zoombirim, true));
        recycleBitmap(img2);
        viewBtn.setCompoundDrawablesWithIntrinsicBounds(null, dimg2, null, null);

        LinearLayout.LayoutParams btnPrms2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        btnPrms2.setMargins(0, 0, 0, 0);
        viewBtn.setLayoutParams(btnPrms2);

        viewBtn.setText(getString(R.string.sadecebak));
        viewBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim / 3);
        // Opens the room without the coin check and finishes the lobby, as a normal entry does.
        viewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinDialog.dismiss();
                Intent myintent = new Intent(GameRooms.this, Room.class);
                myintent.putExtra("roomid", oda);
                myintent.putExtra("roomname", odaadi);
                startActivity(myintent);
                finish();
            }
        });
        linearM.addView(viewBtn);

        joinDialog.setView(linearM);
        joinDialog.show();
    }

    /**
     * Only a stake strictly above the balance shows the prompt: with 10000 coins the silver room
     * (stake 10000) opens directly, while 9999 coins brings up showRoomPrompt. Entering finishes
     * the lobby, so it is rebuilt on return.
     */
    public void enterRoom(int oda, String odaadi, int bahis) {
        if (bahis > Hazinem)
            showRoomPrompt(bahis, oda, odaadi);
        else
        {
            Intent myintent = new Intent(GameRooms.this, Room.class);
            myintent.putExtra("roomid", oda);
            myintent.putExtra("roomname", odaadi);
            startActivity(myintent);
            finish();
        }
    }

    /**
     * Builds a card layer: a background chosen by stake tier, a spinner, a round photo and a text
     * block with name, points, wins and losses. For userwhat "-1" it uses the player's own
     * photoUrl; for any other value it copies the photo URL from the tag of the view found through
     * hm, and returns null when that key or view is missing, so callers must handle null.
     */
    public RelativeLayout createPlayerCard(String userwhat, int uid, String oyuncuadi, String bahiscoin, String sontak, String kazanmasayisi, String kaybetmesayisi)
    {
        RelativeLayout lypPar = new RelativeLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lypPar.setLayoutParams(layoutParams);
        lypPar.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView kart = new ImageView(this);
        RelativeLayout.LayoutParams kartPrms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        kart.setLayoutParams(kartPrms);
        // getRoomImageRes parses bahiscoin, so a non-numeric value throws here before any view is
        // added.
        kart.setImageResource(getRoomImageRes(bahiscoin));
        kart.setAdjustViewBounds(true);
        lypPar.addView(kart);

        // Replaces the shared progressBar field, so an ImageLoadTask that finishes hides the
        // spinner of the card built most recently.
        progressBar = new ProgressBar(GameRooms.this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams layoutPrms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutPrms.setMargins(ekrangenisligi/12, ekranyuksekligi/9, 0, 0);
        progressBar.setLayoutParams(layoutPrms);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        lypPar.addView(progressBar);

        ImageView img = new ImageView(this);
        RelativeLayout.LayoutParams layoutPrms2 = new RelativeLayout.LayoutParams(ekrangenisligi*2/9, ekrangenisligi*2/9);
        // The photo is 2/9 of the screen width square, inset 1/16 of the width from the left and
        // 1/9 of the height from the top; the spinner sits at the same height.
        layoutPrms2.setMargins(ekrangenisligi/16, ekranyuksekligi/9, 0, 0);
        img.setLayoutParams(layoutPrms2);
        if (!userwhat.equals("-1") && hm.get(userwhat + uid) == null)
            return null;
        if (!userwhat.equals("-1") && findViewById(hm.get(userwhat + uid)) == null)
            return null;
        if (!userwhat.equals("-1")) {
            ImageView img2 = (ImageView) findViewById(hm.get(userwhat + uid));
            Object codd = img2.getTag();
            String cod = codd != null ? codd.toString() : "";
            // A source view with no tag gets the default round photo; a non-empty tag is copied to
            // the new image and loaded in the background; an empty tag also gets the default.
            if (codd == null) {
                img2 = new ImageView(GameRooms.this);
                Bitmap img3 = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
                Drawable dimg = new BitmapDrawable(getResources(), circleCrop(img3, 96));
                recycleBitmap(img3);
                img.setBackgroundDrawable(dimg);
            } else if (!cod.equals("")) {
                img.setTag(codd);
                if (cod.length() > 0) {
                    new ImageLoadTask().execute(img);
                }
            } else {
                Bitmap img3 = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
                Drawable dimg = new BitmapDrawable(getResources(), circleCrop(img3, 96));
                recycleBitmap(img3);
                img.setBackgroundDrawable(dimg);
            }
        } else if (!photoUrl.equals("")) {
            img.setTag(photoUrl);
            if (photoUrl.length() > 0) {
                new ImageLoadTask().execute(img);
            }
        } else {
            Bitmap img3 = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
            Drawable dimg = new BitmapDrawable(getResources(), circleCrop(img3, 96));
            recycleBitmap(img3);
            img.setBackgroundDrawable(dimg);
        }

        lypPar.addView(img);

        TextView altroot3tv;
        RelativeLayout.LayoutParams layoutPrms1;

        // Tier bounds are the same as in getRoomImageRes: below 10000 is 1, then 2, 3 and 4 up to
        // 100000, 1000000 and 10000000, and 5 from there on. For example, 250000 gives tier 3.
        int sonbahis2 = Integer.parseInt(bahiscoin);
        int oda = 1;
        if (sonbahis2>=10000)
            if (sonbahis2<100000)
                oda = 2;
            else
            if (sonbahis2<1000000)
                oda = 3;
            else
            if (sonbahis2<10000000)
                oda = 4;
            else
                oda = 5;

        // Tier 1 stays white and tier 4 uses dark gray; tiers 2, 3 and 5 take the room text
        // colours from resources.
        int textcolor = Color.WHITE;
        if (oda==2)
            textcolor = getResources().getColor(R.color.oda2TextColor);
        else if (oda==3)
            textcolor = getResources().getColor(R.color.oda3TextColor);
        else if (oda==4)
            textcolor = Color.DKGRAY;
        else if (oda==5)
            textcolor = getResources().getColor(R.color.oda5TextColor);

        altroot3tv = new TextView(this);
        layoutPrms1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Puts the text to the right of the photo. On a 1080 px screen the offset is 27+270+33 =
        // 330 px, while the photo spans 67 to 307 px.
        layoutPrms1.setMargins(ekrangenisligi/40+ekrangenisligi/4+ekrangenisligi/32, ekranyuksekligi/9, 0, 0);
        altroot3tv.setLayoutParams(layoutPrms1);
        altroot3tv.setTextColor(textcolor);
        altroot3tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim * 2 / 7);
        String value =
                oyuncuadi + "\n\n" + getString(R.string.puan) + ": " + networkClient.formatNumber(bahiscoin + "") + "\n" + getString(R.string.kazanma) + ": " + kazanmasayisi + "\n" + getString(R.string.kaybetme) + ": " + kaybetmesayisi;
        altroot3tv.setText(value);
        lypPar.addView(altroot3tv);

        return lypPar;
    }

    /**
     * Builds a new free-coins list each time the reward dialog opens: invite, rewarded video and
     * wheel buttons, then two rows of two coin-pack buttons. It reassigns watchVideoButton and the
     * buy-button fields, so later alpha changes from loadRewardedAd reach the button inside the
     * open dialog.
     */
    public LinearLayout createFreeCoinsLayout()
    {
        LinearLayout curFreeCoinsLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutPrms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        curFreeCoinsLayout.setPadding(10, 10, 10, 10);
        curFreeCoinsLayout.setLayoutParams(layoutPrms);
        curFreeCoinsLayout.setOrientation(LinearLayout.VERTICAL);
        curFreeCoinsLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.cip);
        Drawable cipImgVW = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(img, zoombirim, zoombirim, true));
        recycleBitmap(img);

        final Button btn5 = new Button(new ContextThemeWrapper(this, buttonThemeRes));
        RelativeLayout.LayoutParams layoutPrms3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutPrms3.setMargins(10, 10, 10, 10);
        btn5.setLayoutParams(layoutPrms3);
        // "xxx" becomes the invite bonus; the trailing space keeps the right-aligned text off the
        // coin icon.
        btn5.setText(getString(R.string.bedavapuankazaninvite).replace("xxx", inviteBonus + "") + " ");
        btn5.setGravity(Gravity.CENTER_VERTICAL| Gravity.RIGHT);
        Bitmap img1 = BitmapFactory.decodeResource(getResources(), R.drawable.invitepeople);
        Drawable dimg1 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(img1, zoombirim, zoombirim, true));
        recycleBitmap(img1);
        btn5.setCompoundDrawablesWithIntrinsicBounds(dimg1, null, cipImgVW, null);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inviteRoomId > 0 && inviteSeats > 0) {
                    shareInvite(inviteRoomId, inviteSeats);
                } else
                    shareInvite(1, 1);
                if (rewardDialog != null && rewardDialog.isShowing())
                    rewardDialog.dismiss();
            }
        });
        btn5.setSingleLine();
        // The invite entry stays hidden until a short link exists, because shareInvite can't share
        // without one.
        if (inviteHidden == 1 || shortlink.length() == 0)
            btn5.setVisibility(View.GONE);
        else
            btn5.setVisibility(View.VISIBLE);
        curFreeCoinsLayout.addView(btn5);

        watchVideoButton = new Button(new ContextThemeWrapper(this, buttonThemeRes));
        RelativeLayout.LayoutParams layoutPrms2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutPrms2.setMargins(10, 10, 10, 10);
        watchVideoButton.setLayoutParams(layoutPrms2);
        watchVideoButton.setText(getString(R.string.bedavapuankazanvideo) + " ");
        watchVideoButton.setGravity(Gravity.CENTER_VERTICAL| Gravity.RIGHT);
        Bitmap img2 = BitmapFactory.decodeResource(getResources(), R.drawable.watchvideo);
        Drawable dimg2 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(img2, zoombirim, zoombirim, true));
        recycleBitmap(img2);
        watchVideoButton.setCompoundDrawablesWithIntrinsicBounds(dimg2, null, cipImgVW, null);
        // Dimmed while no rewarded ad is loaded; a tap still dismisses the dialog, but shows
        // nothing unless an ad is ready.
        if (rewardedAd == null || rewardedAd == null)
            watchVideoButton.setAlpha(0.2f);
        else
            watchVideoButton.setAlpha(1.0f);
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is passed as the reward listener, so earning the reward calls
                // onUserEarnedReward, which starts a data refresh.
                if (rewardedAd != null)
                    rewardedAd.show(GameRooms.this, GameRooms.this);
                if (rewardDialog != null && rewardDialog.isShowing())
                    rewardDialog.dismiss();
            }
        });
        watchVideoButton.setSingleLine();
        if (inviteHidden == 1 || showRewardVideo == 0)
            watchVideoButton.setVisibility(View.GONE);
        else
            watchVideoButton.setVisibility(View.VISIBLE);
        curFreeCoinsLayout.addView(watchVideoButton);

        wheelButton = new Button(new ContextThemeWrapper(this, buttonThemeRes));
        RelativeLayout.LayoutParams layoutPrms6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutPrms6.setMargins(10, 10, 10, 10);
        wheelButton.setLayoutParams(layoutPrms3);
        wheelButton.setText(getString(R.string.carkifelek) + " ");
        wheelButton.setGravity(Gravity.CENTER_VERTICAL| Gravity.RIGHT);
        wheelButton.setAllCaps(false);
        Bitmap img3 = BitmapFactory.decodeResource(getResources(), R.drawable.carkifelek);
        Drawable dimg3 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(img3, zoombirim, zoombirim, true));
        recycleBitmap(img3);
        wheelButton.setCompoundDrawablesWithIntrinsicBounds(dimg3, null, null, null);
        wheelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before starting the wheel screen so the background timer doesn't close the
                // lobby while it is open.
                adActive = 1;
                Intent previewIntent = new Intent(GameRooms.this, Wheel.class);
                startActivity(previewIntent);
                if (rewardDialog != null && rewardDialog.isShowing())
                    rewardDialog.dismiss();
            }
        });
        if (inviteHidden == 1)
            wheelButton.setVisibility(View.GONE);
        else
            wheelButton.setVisibility(View.VISIBLE);
        curFreeCoinsLayout.addView(wheelButton);

        LinearLayout myll = new LinearLayout(this);
        LinearLayout.LayoutParams myllParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        myll.setLayoutParams(myllParams);
        myll.setOrientation(LinearLayout.HORIZONTAL);
        myll.setGravity(Gravity.CENTER_HORIZONTAL);

        curFreeCoinsLayout.addView(myll);

        buy100kButton = new Button(new ContextThemeWrapper(this, buttonThemeRes));
        LinearLayout.LayoutParams layoutPrms7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        layoutPrms7.setMargins(10, 10, 0, 10);
        buy100kButton.setLayoutParams(layoutPrms7);
        // Until querySkuDetails has fetched a price, "xxx" is filled with the generic buy label
        // instead.
        if (coins100kPrice.equals(""))
            buy100kButton.setText(getString(R.string.buy100k).replace("xxx", getString(R.string.satinal)));
        else
            buy100kButton.setText(getString(R.string.buy100k).replace("xxx", coins100kPrice));
        buy100kButton.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.TOP);
        buy100kButton.setCompoundDrawablesWithIntrinsicBounds(null, cipImgVW, null, null);
        buy100kButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rewardDialog != null && rewardDialog.isShowing())
                    rewardDialog.dismiss();
                // The product ID must be set before purchaseSku, which reads it from the field.
                pendingSku = "coins100k";
                purchaseSku();
            }
        });
        myll.addView(buy100kButton);
        buy1mButton = new Button(new ContextThemeWrapper(this, buttonThemeRes));
        LinearLayout.LayoutParams layoutPrms8 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        layoutPrms8.setMargins(0, 10, 10, 10);
        buy1mButton.setLayoutParams(layoutPrms8);
        if (coins1mPrice.equals(""))
            buy1mButton.setText(getString(R.string.buy1m).replace("xxx", getString(R.string.satinal)));
        else
            buy1mButton.setText(getString(R.string.buy1m).replace("xxx", coins1mPrice));
        buy1mButton.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.TOP);
        buy1mButton.setCompoundDrawablesWithIntrinsicBounds(null, cipImgVW, null, null);
        buy1mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rewardDialog != null && rewardDialog.isShowing())
                    rewardDialog.dismiss();
                pendingSku = "coins1m";
                purchaseSku();
            }
        });
        myll.addView(buy1mButton);

        myll = new LinearLayout(this);
        myllParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        myll.setLayoutParams(myllParams);
        myll.setOrientation(LinearLayout.HORIZONTAL);
        myll.setGravity(Gravity.CENTER_HORIZONTAL);

        curFreeCoinsLayout.addView(myll);

        buy10mButton = new Button(new ContextThemeWrapper(this, buttonThemeRes));
        layoutPrms8 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        layoutPrms8.setMargins(10, 10, 10, 10);
        buy10mButton.setLayoutParams(layoutPrms8);
        if (coins10mPrice.equals(""))
            buy10mButton.setText(getString(R.string.buy10m).replace("xxx", getString(R.string.satinal)));
        else
            buy10mButton.setText(getString(R.string.buy10m).replace("xxx", coins10mPrice));
        buy10mButton.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.TOP);
        buy10mButton.setCompoundDrawablesWithIntrinsicBounds(null, cipImgVW, null, null);
        buy10mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rewardDialog != null && rewardDialog.isShowing())
                    rewardDialog.dismiss();
                pendingSku = "coins10m";
                purchaseSku();
            }
        });
        myll.addView(buy10mButton);

        buy500mButton = new Button(new ContextThemeWrapper(this, buttonThemeRes));
        LinearLayout.LayoutParams layoutPrms9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        layoutPrms9.setMargins(10, 10, 10, 10);
        buy500mButton.setLayoutParams(layoutPrms9);
        if (coins500mPrice.equals(""))
            buy500mButton.setText(getString(R.string.buy500m).replace("xxx", getString(R.string.satinal)));
        else
            buy500mButton.setText(getString(R.string.buy500m).replace("xxx", coins500mPrice));
        buy500mButton.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.TOP);
        buy500mButton.setCompoundDrawablesWithIntrinsicBounds(null, cipImgVW, null, null);
        buy500mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rewardDialog != null && rewardDialog.isShowing())
                    rewardDialog.dismiss();
                pendingSku = "coins500m";
                purchaseSku();
            }
        });
        myll.addView(buy500mButton);

        return curFreeCoinsLayout;
    }

    /**
     * Does nothing until the product's details have arrived. Otherwise it marks adActive and
     * launches the Play purchase screen; the purchase result itself arrives later in
     * purchasesUpdatedListener. The click is logged to analytics whatever the launch result.
     */
    public void purchaseSku()
    {
        if (!skuDetailsMap.containsKey(pendingSku))
            return;

        SkuDetails skuDetails = skuDetailsMap.get(pendingSku);
        adActive = 1;

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        // Item already owned: ask the server to consume it
        int responseCode = billingClient.launchBillingFlow(GameRooms.this, billingFlowParams).getResponseCode();
        // With this response code the product is handed to consumePurchase, which asks the server
        // for the stored purchase token and consumes it so the product can be bought again.
        if (responseCode == 7) {
            consumePurchase(skuDetails.getSku());
        }

        Bundle params = new Bundle();
        String value = "Clicked-" + pendingSku;
        params.putString("action", value);
        params.putString("label", "Clicked");
        params.putLong("value", 1L);
        analytic.logEvent("InAppPurchase", params);
    }

    /**
     * A blocking network call, so it must run off the main thread. It returns true only when a
     * response arrives whose body contains "sonuc"; no stream counts as failure.
     */
    public boolean verifyPurchase(String ssn)
    {
        InputStream is = ServerApi.postJson(networkClient.getBaseUrl() + "purchase.php", ssn);
        String msg = "";
        if (is != null) {
            msg = ServerApi.readStream(is);
            if (msg.contains("sonuc"))
                return true;
            else
                return false;
        }
        else
            return false;
    }

    /**
     * Runs on every scroll change. A row counts as selected when getLocalVisibleRect reports it
     * visible and the visible part is at least as wide as the row; that room gets full size and
     * the other four two thirds. On a 1080 px screen that is 810×864 against 540×576 px. Rows are
     * tested in order, so if two qualified, the later one would win.
     */
    public void onRoomScrolled(int scrollX) {
        int bronzeRowWidth = ekrangenisligi * 3 / 4;
        int recommendedHeight = (bronzeRowWidth) * 384 / 360;

        LinearLayout.LayoutParams bronzeRoomPrms = new LinearLayout.LayoutParams(bronzeRowWidth, recommendedHeight);
        LinearLayout.LayoutParams bronzeRoomPrms2 = new LinearLayout.LayoutParams(bronzeRowWidth*2/3, recommendedHeight*2/3);

        // Enlarge the room that is fully visible and shrink the others
        Rect scrollBounds = new Rect();
        roomScrollView.getHitRect(scrollBounds);
        if (bronzeRow.getLocalVisibleRect(scrollBounds) && scrollBounds.width() >= bronzeRow.getWidth()) {
            // The sound plays only when the selected room changes, not on every scroll event.
            if (currentRoom != 1) {
                playSound(R.raw.okeymessage, false);
                currentRoom = 1;
            }
            bronzeRoomImage.setLayoutParams(bronzeRoomPrms);
            silverRoomImage.setLayoutParams(bronzeRoomPrms2);
            goldRoomImage.setLayoutParams(bronzeRoomPrms2);
            platinumRoomImage.setLayoutParams(bronzeRoomPrms2);
            blackRoomImage.setLayoutParams(bronzeRoomPrms2);
        }

        if (silverRow.getLocalVisibleRect(scrollBounds) && scrollBounds.width() >= silverRow.getWidth()) {
            if (currentRoom != 2) {
                playSound(R.raw.okeymessage, false);
                currentRoom = 2;
            }
            bronzeRoomImage.setLayoutParams(bronzeRoomPrms2);
            silverRoomImage.setLayoutParams(bronzeRoomPrms);
            goldRoomImage.setLayoutParams(bronzeRoomPrms2);
            platinumRoomImage.setLayoutParams(bronzeRoomPrms2);
            blackRoomImage.setLayoutParams(bronzeRoomPrms2);
        }

        if (goldRow.getLocalVisibleRect(scrollBounds) && scrollBounds.width() >= goldRow.getWidth()) {
            if (currentRoom != 3) {
                playSound(R.raw.okeymessage, false);
                currentRoom = 3;
            }
            bronzeRoomImage.setLayoutParams(bronzeRoomPrms2);
            silverRoomImage.setLayoutParams(bronzeRoomPrms2);
            goldRoomImage.setLayoutParams(bronzeRoomPrms);
            platinumRoomImage.setLayoutParams(bronzeRoomPrms2);
            blackRoomImage.setLayoutParams(bronzeRoomPrms2);
        }

        if (platinumRow.getLocalVisibleRect(scrollBounds) && scrollBounds.width() >= platinumRow.getWidth()) {
            if (currentRoom != 4) {
                playSound(R.raw.okeymessage, false);
                currentRoom = 4;
            }
            bronzeRoomImage.setLayoutParams(bronzeRoomPrms2);
            silverRoomImage.setLayoutParams(bronzeRoomPrms2);
            goldRoomImage.setLayoutParams(bronzeRoomPrms2);
            platinumRoomImage.setLayoutParams(bronzeRoomPrms);
            blackRoomImage.setLayoutParams(bronzeRoomPrms2);
        }

        if (blackRow.getLocalVisibleRect(scrollBounds) && scrollBounds.width() >= blackRow.getWidth()) {
            if (currentRoom != 5) {
                playSound(R.raw.okeymessage, false);
                currentRoom = 5;
            }
            bronzeRoomImage.setLayoutParams(bronzeRoomPrms2);
            silverRoomImage.setLayoutParams(bronzeRoomPrms2);
            goldRoomImage.setLayoutParams(bronzeRoomPrms2);
            platinumRoomImage.setLayoutParams(bronzeRoomPrms2);
            blackRoomImage.setLayoutParams(bronzeRoomPrms);
        }
    }

    /**
     * Stops and releases any earlier player before creating a new one, so only one MediaPlayer is
     * alive and quick room changes don't stack sounds.
     */
    public void playSound(int sid, boolean looping)
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.setLooping(false);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(GameRooms.this, sid);
        mediaPlayer.setLooping(looping);
        mediaPlayer.start();
    }

    /**
     * Acts only when the stored "Seviyem" differs from Seviye. It stores the new level first, then
     * shows the level description with the player's own card; dismissing restarts the lobby with
     * IlkGiris 0, so onCreate reapplies the theme from the level just saved.
     */
    public void showLevelDialog()
    {
        SharedPreferences prefs = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
        String lv = prefs.getString("Seviyem", "1");
        if(Integer.parseInt(lv)!=Seviye) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Seviyem", ""+Seviye);
            editor.apply();

            levelDialog = new AlertDialog.Builder(this, R.style.CardDialogTheme).create();
            levelDialog.getWindow().getAttributes().gravity = Gravity.TOP;
            if (Seviye == 1)
                levelDialog.setTitle(getString(R.string.seviye1aciklama));
            if (Seviye == 2)
                levelDialog.setTitle(getString(R.string.seviye2aciklama));
            if (Seviye == 3)
                levelDialog.setTitle(getString(R.string.seviye3aciklama));
            if (Seviye == 4)
                levelDialog.setTitle(getString(R.string.seviye4aciklama));
            if (Seviye == 5)
                levelDialog.setTitle(getString(R.string.seviye5aciklama));

            // "-1" makes createPlayerCard use the player's own photo, so it never returns null on
            // this path.
            RelativeLayout myrl = createPlayerCard("-1", 1, Adim, ""+Hazinem, "1", ""+Kazanmam, ""+Kaybetmem);
            levelDialog.setView(myrl);
            levelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent myintent = new Intent(GameRooms.this, GameRooms.class);
                    myintent.putExtra("IlkGiris", 0);
                    startActivity(myintent);
                    finish();
                }
            });
            // The empty listener still closes the dialog, as AlertDialog buttons do by default,
            // which triggers the restart above.
            levelDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.kartimial), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            levelDialog.setCancelable(true);
            levelDialog.show();
        }
    }

    /**
     * Starts nothing while a fetch is in progress, after dataloaded is set, or while the strip is
     * being touched. Otherwise it runs a RoomListFetcher on a new thread with this activity and
     * the code: 1 from onCreate and after sign-up, 0 from the timer and the rewarded ad.
     */
    public void startDataRefresh(int code) {
        if (progress != 1 && dataloaded != 1 && dokunuldu != 1) {
            progress = 1;
            if (yuvarlakcikicak < 1000) {
                yuvarlakcikicak++;
            }
            RoomListFetcher fetcher = new RoomListFetcher(this, code);
            Thread fetchThread = new Thread(fetcher);
            fetchThread.setPriority(Thread.NORM_PRIORITY);
            fetchThread.start(); // Start the task
        }
    }

    /**
     * Dims the video button and requests one rewarded interstitial. On load it tags the ad with
     * MyUserId for server-side verification; that ID is fixed at load time, so a later sign-up
     * does not change it.
     */
    public void loadRewardedAd() {
        if (watchVideoButton != null)
            watchVideoButton.setAlpha(0.2f);
        RewardedInterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        rewardedAd = ad;
                        ServerSideVerificationOptions verificationOptions = new ServerSideVerificationOptions.Builder().setUserId(MyUserId).build();
                        rewardedAd.setServerSideVerificationOptions(verificationOptions);
                        // Dismissal and show failure both clear the ad, dim the button, reset
                        // adActive and load the next ad at once; impression and show set adActive
                        // so the timer doesn't count the time spent on the ad.
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                rewardedAd = null;
                                if (watchVideoButton != null)
                                    watchVideoButton.setAlpha(0.2f);
                                adActive = 0;
                                loadRewardedAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                rewardedAd = null;
                                if (watchVideoButton != null)
                                    watchVideoButton.setAlpha(0.2f);
                                adActive = 0;
                                loadRewardedAd();
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                adActive = 1;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                adActive = 1;
                            }
                        });
                        if (watchVideoButton != null)
                            watchVideoButton.setAlpha(1.0f);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load retries after ten seconds on the main looper, skipping the
                        // retry once the activity is destroyed so no load starts for a dead
                        // activity.
                        rewardedAd = null;
                        if (watchVideoButton != null)
                            watchVideoButton.setAlpha(0.2f);
                        // Retry after ten seconds
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed())
                                    loadRewardedAd();
                            }
                        }, 10000);
                    }
                });
    }

    /**
     * Maps a stake to a tier with the same bounds as createPlayerCard and resolves the drawable
     * named "card" plus the tier; "150000" gives card3. A non-numeric string throws
     * NumberFormatException, and a missing drawable yields 0.
     */
    public Integer getRoomImageRes(String betStr) {
        int betValue = Integer.parseInt(betStr);
        int roomLevel = betValue < 10000 ? 1 : betValue < 100000 ? 2 : betValue < 1000000 ? 3 : betValue < 10000000 ? 4 : 5;
        return getResources().getIdentifier("card" + roomLevel, "drawable", getPackageName());
    }

    /**
     * Despite its name, sizeDp is used as a pixel size. It draws the source scaled into a square,
     * clipped to a circle; for 96 the centre is 47.5 and the radius 48. A non-square source is
     * stretched, and the input bitmap is recycled, so callers must not use it afterwards.
     */
    public Bitmap circleCrop(Bitmap image, int sizeDp) {
        Bitmap output = Bitmap.createBitmap(sizeDp, sizeDp, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        Path left = new Path();
        left.addCircle(((float) sizeDp - 1) / 2, ((float) sizeDp - 1) / 2, Math.min(((float) sizeDp), ((float) sizeDp)) / 2, Path.Direction.CCW);

        canvas.clipPath(left);
        canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new Rect(0, 0, sizeDp, sizeDp), null);
        recycleBitmap(image);
        return output;
    }

    public void setAnimation(RelativeLayout row) {
    }

    /**
     * Grows the row from 70% to full size around its centre over 300 ms; fillAfter keeps the final
     * scale.
     */
    public void popInRow(RelativeLayout row) {
        Animation scaleAnim = new ScaleAnimation(0.7f, 1f, 0.7f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(300);
        scaleAnim.setFillAfter(true);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationEnd(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
        });
        row.startAnimation(scaleAnim);
    }

    public void removeRow(RelativeLayout satir, RelativeLayout space) {
        slideOutRow(satir, space);
    }

    /**
     * First strips click listeners and disables every button inside the row's direct LinearLayout
     * children and the row itself, so nothing can be tapped during the 500 ms slide. The row then
     * slides right by one screen width, and only when the animation ends are the row and its
     * spacer removed from roomsContainer.
     */
    public void slideOutRow(final RelativeLayout satir, final RelativeLayout space) {
        for (int j = 0; j < satir.getChildCount(); j++) {
            View c = satir.getChildAt(j);
            if (c instanceof LinearLayout) {
                LinearLayout ll = (LinearLayout) c;
                for (int k = 0; k < ll.getChildCount(); k++) {
                    View cl = ll.getChildAt(k);
                    if (cl instanceof Button) {
                        Button btn = (Button) cl;
                        btn.setOnClickListener(null);
                        btn.setEnabled(false);
                    }
                }
            }
        }

        satir.setOnClickListener(null);
        satir.setEnabled(false);

        Animation slideOutAnim = new TranslateAnimation(0, ekrangenisligi, 0, 0);
        slideOutAnim.setDuration(500);
        slideOutAnim.setFillAfter(true);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                roomsContainer.removeView(satir);
                roomsContainer.removeView(space);
            }
        });
        satir.startAnimation(slideOutAnim);
    }

    /**
     * Skips null and already-recycled bitmaps and swallows any exception, so callers can pass
     * whatever they decoded.
     */
    public void recycleBitmap(Bitmap resultImg) {
        try {
            if (resultImg != null && !resultImg.isRecycled())
                resultImg.recycle();
        } catch (Exception e) {
        }
    }

    /**
     * Proceeds only when the display name or the email is present and not the literal text "null".
     * It then posts the URL-encoded profile to signup.php on its own thread. A reply with a
     * non-empty "pid" stores the user and refreshes the lobby; a reply without the success
     * markers, an empty pid, an encoding error or no usable input leads to signOutGoogle, which
     * clears the session and finishes. A JSON parse error or no response does nothing.
     */
    public void signUpUser(final String Id, final String DisplayName, final String GivenName, final String FamilyName, final String Email_t, final String PhotoURL)
    {
        if ((DisplayName != null && !DisplayName.equals("null") && !DisplayName.equals("")) || (!Email_t.equals("null") && !Email_t.equals(""))) {
            Runnable uirunnable = new Runnable() {
                public void run() {
                    try {
                        String POST_IDEn = "";
                        // Each null field is sent as an empty string rather than being encoded.
                        if (Id != null)
                            POST_IDEn = URLEncoder.encode(Id, "UTF-8");
                        String POST_DISPLAY_NAMEEn = "";
                        if (DisplayName != null)
                            POST_DISPLAY_NAMEEn = URLEncoder.encode(DisplayName, "UTF-8");
                        String POST_GIVEN_NAMEEn = "";
                        if (GivenName != null)
                            POST_GIVEN_NAMEEn = URLEncoder.encode(GivenName, "UTF-8");
                        String POST_FAMILY_NAMEEn = "";
                        if (FamilyName != null)
                            POST_FAMILY_NAMEEn = URLEncoder.encode(FamilyName, "UTF-8");
                        String POST_EMAILEn = "";
                        if (Email_t != null)
                            POST_EMAILEn = URLEncoder.encode(Email_t, "UTF-8");
                        String POST_PHOTOEn = URLEncoder.encode(PhotoURL.toString(), "UTF-8");

                        JSONObject jo1 = new JSONObject();
                        String postParams = "";
                        try {
                            jo1.put("ufs", MyUserId);
                            jo1.put("d", androidId);
                            jo1.put("fbetoken", fbetoken);
                            jo1.put("pid", POST_IDEn);
                            jo1.put("pn", POST_DISPLAY_NAMEEn);
                            jo1.put("pgn", POST_GIVEN_NAMEEn);
                            jo1.put("pfn", POST_FAMILY_NAMEEn);
                            jo1.put("pe", POST_EMAILEn);
                            jo1.put("pp", POST_PHOTOEn);
                            jo1.put("ou", MyUserId);
                            long systime = System.currentTimeMillis();
                            if (systime == 0)
                                systime = Calendar.getInstance().getTime().getTime();
                            jo1.put("systime", systime);

                            postParams = jo1.toString();
                        } catch (JSONException e) {
                            postParams = "";
                        }

                        if (postParams.equals(""))
                            return;

                        InputStream is = ServerApi.postJson(networkClient.getBaseUrl() + "signup.php", postParams);
                        if (is != null) {
                            String msg = ServerApi.readStream(is);
                            // Both substrings must appear; a reply containing only "sonuc" still
                            // leads to sign-out.
                            if (msg.contains("sonuc") && msg.contains("success")) {
                                try {
                                    JSONObject jObject = new JSONObject(msg);
                                    String pid = jObject.getString("pid").toString();
                                    // The value is discarded, but getString throws if "p" is
                                    // missing, so the reply must contain it to reach the save
                                    // below.
                                    jObject.getString("p").toString();
                                    String pn = jObject.getString("pn").toString();
                                    String pph = jObject.getString("pht").toString();

                                    if (!pid.equals("")) {
                                        SharedPreferences.Editor editor = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE).edit();
                                        editor.putString("Username", pid);
                                        editor.putString("Adim", pn);
                                        editor.putString("Photo", pph);
                                        editor.apply();
                                        MyUserId = pid;
                                        Adim = pn;

                                        // Views may only be touched on the main thread, and the
                                        // update is skipped once the activity is finishing.
                                        if (!isFinishing())
                                            GameRooms.this.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // Names longer than 9 characters are cut to 9 plus
                                                    // "..."; "ABCDEFGHIJ" shows as "ABCDEFGHI...". An
                                                    // empty name falls back to the user ID under the
                                                    // same rule.
                                                    if (Adim.equals("")) {
                                                        if (MyUserId.length() <= 9) {
                                                            nameText.setText("" + MyUserId);
                                                        } else
                                                            nameText.setText("" + MyUserId.substring(0, 9) + "...");
                                                    } else if (Adim.length() <= 9) {
                                                        nameText.setText("" + Adim);
                                                    } else
                                                        nameText.setText("" + Adim.substring(0, 9) + "...");
                                                    startDataRefresh(1);
                                                }
                                            });
                                        return;
                                    }
                                    signOutGoogle();
                                    return;
                                } catch (JSONException e) {
                                    return;
                                }
                            }
                            signOutGoogle();
                        }
                    } catch (UnsupportedEncodingException e) {
                        signOutGoogle();
                    }
                }
            };

            Thread thread = new Thread(uirunnable);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        } else
            signOutGoogle();
    }

    /**
     * Removes every listed row whose ID is absent from OdalarKapansin and whose view still exists,
     * then drops that row's keys from hm. With SatirIDleri ",3,7," and OdalarKapansin ",7,", row 3
     * slides out and row 7 stays. IDs pass through parseInt, so "07" and "7" build the same keys.
     */
    public void removeClosedRows()
    {
        String[] crdlr = SatirIDleri.split(",");
        for (int i=0; i< crdlr.length; i++) {
            if (!crdlr[i].equals("") && crdlr[i] != null && !OdalarKapansin.contains(","+crdlr[i]+",")
                    && findViewById(hm.get("Satir" + Integer.parseInt(crdlr[i]))) != null) {
                // The row and spacer views are looked up before their hm keys are removed below;
                // the views themselves leave the container only when the slide animation ends.
                removeRow((RelativeLayout) findViewById(hm.get("Satir" + Integer.parseInt(crdlr[i]))), (RelativeLayout) findViewById(hm.get("Bosluk" + Integer.parseInt(crdlr[i]))));
                hm.remove("Satir" + Integer.parseInt(crdlr[i]));

                hm.remove("oyuncubeyazlayout" + Integer.parseInt(crdlr[i]));
                hm.remove("oyuncusiyahlayout" + Integer.parseInt(crdlr[i]));
                hm.remove("oyuncubeyaznamelayout" + Integer.parseInt(crdlr[i]));
                hm.remove("oyuncusiyahnamelayout" + Integer.parseInt(crdlr[i]));
                hm.remove("oyunbilgilerilayout" + Integer.parseInt(crdlr[i]));
                hm.remove("UserPhotoWhite" + Integer.parseInt(crdlr[i]));
                hm.remove("UserNameWhite" + Integer.parseInt(crdlr[i]));
                hm.remove("UserPointWhite" + Integer.parseInt(crdlr[i]));
                hm.remove("BlackInvite" + Integer.parseInt(crdlr[i]));
                hm.remove("OyunSuresi" + Integer.parseInt(crdlr[i]));
                hm.remove("Bosluk" + Integer.parseInt(crdlr[i]));
            }
        }
    }

    /**
     * Handles each purchase on its own thread: it sends the first product ID, order ID, token and
     * payload to the server, and only after the server accepts does it set "DisAds" in preferences
     * and consume the purchase so it can be bought again. The billing result code isn't checked; a
     * null list only resets adActive. A purchase the server never accepts stays unconsumed, and
     * buying it again then takes the already-owned path in purchaseSku.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases)
        {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase == null)
                        continue;

                    Runnable uirunnable = new Runnable() {
                        public void run() {
                            JSONObject jo1 = new JSONObject();
                            String postParams = "";
                            try {
                                jo1.put("ufs", MyUserId);
                                jo1.put("d", androidId);
                                jo1.put("fbetoken", fbetoken);
                                // Only the first product ID of a purchase is sent.
                                jo1.put("p", purchase.getSkus().get(0));
                                jo1.put("o", purchase.getOrderId());
                                jo1.put("t", purchase.getPurchaseToken());
                                jo1.put("dp", purchase.getDeveloperPayload());
                                long systime = System.currentTimeMillis();
                                if (systime == 0)
                                    systime = Calendar.getInstance().getTime().getTime();
                                jo1.put("systime", systime);

                                postParams = jo1.toString();
                            } catch (JSONException e) {
                                postParams = "";
                            }
                            if (postParams.equals(""))
                                return;

                            // Try up to five times until the server accepts the purchase
                            boolean verified = verifyPurchase(postParams) || verifyPurchase(postParams) || verifyPurchase(postParams) || verifyPurchase(postParams) || verifyPurchase(postParams);
                            if (!verified)
                                return;

                            SharedPreferences.Editor editor = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE).edit();
                            editor.putInt("DisAds", 1);
                            editor.apply();

                            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                            ConsumeResponseListener listener = new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                    int responseCode = billingResult.getResponseCode();
                                }
                            };

                            // The consume result is read but not acted on.
                            billingClient.consumeAsync(consumeParams, listener);
                        }
                    };

                    Thread thread = new Thread(uirunnable);
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                }
            } else
                adActive = 0;
        }
    };

    /**
     * Requests details for six in-app products. On success each price fills its field, the map
     * purchaseSku reads and its "…bedel" preference, saved in a single apply. New prices appear
     * the next time the free-coins layout is built or the campaign dialog opens. Runs after
     * billing setup succeeds.
     */
    public void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("insurance7");
        skuList.add("coins500m");
        skuList.add("coins100k");
        skuList.add("coins1m");
        skuList.add("coins10m");
        skuList.add("campcoins500m");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            SharedPreferences.Editor editor = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE).edit();
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                skuDetailsMap.put(sku, skuDetails);
                                if ("insurance7".equals(sku)) {
                                    InsuranceFiyat7Gun = skuDetails.getPrice();
                                    editor.putString("insurance7bedel", InsuranceFiyat7Gun);
                                }
                                if ("coins500m".equals(sku)) {
                                    coins500mPrice = skuDetails.getPrice();
                                    editor.putString("coins500mbedel", coins500mPrice);
                                }
                                if ("coins100k".equals(sku)) {
                                    coins100kPrice = skuDetails.getPrice();
                                    editor.putString("coins100kbedel", coins100kPrice);
                                }
                                if ("coins1m".equals(sku)) {
                                    coins1mPrice = skuDetails.getPrice();
                                    editor.putString("coins1mbedel", coins1mPrice);
                                }
                                if ("coins10m".equals(sku)) {
                                    coins10mPrice = skuDetails.getPrice();
                                    editor.putString("coins10mbedel", coins10mPrice);
                                }
                                if ("campcoins500m".equals(sku)) {
                                    pbefCampaign = skuDetails.getPrice();
                                    editor.putString("campcoins500mbedel", pbefCampaign);
                                }
                            }
                            editor.apply();
                        }
                    }
                });
    }

    public void createInviteLink() {
        // Needs a user ID because the link carries MyUserId after "=", which onCreate later reads
        // back as the inviter's ID. A failed request leaves shortlink empty, so the next call
        // tries again.
        if (shortlink.equals("") && !MyUserId.equals("")) {
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse("https://links.example/invite/?superpisti=" + MyUserId))
                    .setDomainUriPrefix("https://links.example")
                    .setAndroidParameters(
                            new DynamicLink.AndroidParameters.Builder("com.talravan.superpisti")
                                    .build())
                    .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                    .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                Uri shortLink = task.getResult().getShortLink();
                                if (shortLink != null) {
                                    shortlink = shortLink.toString();
                                    getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE).edit()
                                            .putString("ShortLink", shortLink.toString())
                                            .apply();
                                    GameRooms.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The invite button was added hidden in onCreate; it
                                            // becomes visible once a link exists.
                                            inviteFriendsButton.setVisibility(shortlink.length() == 0 ? View.GONE : View.VISIBLE);
                                        }
                                    });
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Runs on every onStart. Valid cached credentials give a result at once and it is handled
     * synchronously; otherwise handleSignInResult runs from the callback.
     */
    public void trySilentSignIn() {
        if (!googlePlayAvailable)
            return;
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // Otherwise wait for the silent sign-in attempt to finish.
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    public SignInButton getSignInButton() {
        return loginButtonsView.findViewById(R.id.sign_in_button);
    }

    /**
     * Removes the identity, coin, wheel and token keys, but keeps level, prices, short link and
     * other preferences. It stops the timer and finishes the activity, so every sign-out also
     * closes the lobby.
     */
    public void clearSession() {
        SharedPreferences.Editor editor = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE).edit();
        editor.remove("Username");
        editor.remove("Adim");
        editor.remove("Hazine");
        editor.remove("Photo");
        editor.remove("CarkifelekSonGun");
        editor.remove("FBEToken");
        editor.apply();
        fbetoken = "";
        if (handler != null)
            handler.removeCallbacks(runnable);
        finish();
    }

    /**
     * Fire-and-forget on a low-priority thread: reports the inviter's ID from the opened link
     * together with this device and the bonus amount, and the reply is read and ignored.
     */
    public void sendInviteAccepted(final String invid)
    {
        Runnable uirunnable = new Runnable() {
            public void run() {
                JSONObject jo1 = new JSONObject();
                String postParams = "";
                try {
                    jo1.put("ufs", MyUserId);
                    jo1.put("u", MyUserId);
                    jo1.put("d", androidId);
                    jo1.put("fbetoken", fbetoken);
                    jo1.put("invid", invid);
                    jo1.put("andid", androidId);
                    jo1.put("odl", inviteBonus);
                    long systime = System.currentTimeMillis();
                    if (systime == 0)
                        systime = Calendar.getInstance().getTime().getTime();
                    jo1.put("systime", systime);
                    postParams = jo1.toString();
                } catch (JSONException e) {
                    postParams = "";
                }

                if (postParams.equals(""))
                    return;

                InputStream is = ServerApi.postJson(networkClient.getBaseUrl() + "invitationaccepted.php", postParams);
                if (is != null)
                    ServerApi.readStream(is);
            }
        };

        Thread thread = new Thread(uirunnable);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Same fire-and-forget pattern as sendInviteAccepted without the bonus, posting to the
     * invitation-sent endpoint.
     */
    public void sendInviteSent(final String invid)
    {
        Runnable uirunnable = new Runnable() {
            public void run() {
                JSONObject jo1 = new JSONObject();
                String postParams = "";
                try {
                    jo1.put("ufs", MyUserId);
                    jo1.put("u", MyUserId);
                    jo1.put("d", androidId);
                    jo1.put("fbetoken", fbetoken);
                    jo1.put("invid", invid);
                    long systime = System.currentTimeMillis();
                    if (systime == 0)
                        systime = Calendar.getInstance().getTime().getTime();
                    jo1.put("systime", systime);
                    postParams = jo1.toString();
                } catch (JSONException e) {
                    postParams = "";
                }

                if (postParams.equals(""))
                    return;

                InputStream is = ServerApi.postJson(networkClient.getBaseUrl() + "invitationsent.php", postParams);
                if (is != null)
                    ServerApi.readStream(is);
            }
        };

        Thread thread = new Thread(uirunnable);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Opens only when the campaign price is known, no other dialog is showing, campaignPending is
     * 1 and campaignBlocked is 0. The image, the text and the button all start the campaign
     * purchase and log the click. It can't be cancelled by back or an outside tap; the negative
     * button is the only plain way out.
     */
    public void showCampaignDialog()
    {
        if (pbefCampaign.equals(""))
            return;

        if (joinDialog.isShowing()
                || levelDialog.isShowing()
                || loginDialog.isShowing()
                || rewardDialog.isShowing()
                || infoDialog.isShowing()
                || messageDialog.isShowing()
                || noticeDialog.isShowing()
                || campaignDialog.isShowing()
                || ratingDialog.isShowing()
                || spareDialog.isShowing())
            return;

        if (campaignPending != 1 || campaignBlocked != 0)
            return;
        LinearLayout campaignLayout = new LinearLayout(this);
        LinearLayout.LayoutParams linearPrms3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        linearPrms3.setMargins(0, 0, 0, 0);
        campaignLayout.setLayoutParams(linearPrms3);
        campaignLayout.setOrientation(LinearLayout.VERTICAL);
        campaignLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView imgM = new ImageView(this);
        LinearLayout.LayoutParams layoutParamsM = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imgM.setLayoutParams(layoutParamsM);
        Locale.getDefault().getLanguage();
        imgM.setImageResource(R.drawable.sandik2);

        imgM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (campaignDialog != null && campaignDialog.isShowing())
                    campaignDialog.dismiss();
                pendingSku = "campcoins500m";
                purchaseSku();

                Bundle params = new Bundle();
                String value = "CampaignClicked";
                params.putString("action", value);
                params.putString("label", value);
                params.putLong("value", 1L);
                analytic.logEvent("Campaign", params);
            }
        });
        campaignLayout.addView(imgM);

        TextView curText = new TextView(this);
        LinearLayout.LayoutParams layoutParamsT = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        curText.setLayoutParams(layoutParamsT);
        // "xxx" becomes the regular 500m price and "yyy" the campaign price, so both appear side
        // by side.
        curText.setText(getString(R.string.campmetin).replace("xxx", coins500mPrice).replace("yyy", pbefCampaign));
        curText.setPadding(zoombirim/3,zoombirim/3,zoombirim/3,zoombirim/3);
        curText.setTextColor(Color.parseColor("#F9DB59"));
        curText.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim*2/5);
        curText.setGravity(Gravity.CENTER_HORIZONTAL);
        curText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (campaignDialog != null && campaignDialog.isShowing())
                    campaignDialog.dismiss();
                pendingSku = "campcoins500m";
                purchaseSku();

                Bundle params = new Bundle();
                String value = "CampaignClicked";
                params.putString("action", value);
                params.putString("label", value);
                params.putLong("value", 1L);
                analytic.logEvent("Campaign", params);
            }
        });

        campaignLayout.addView(curText);

        TextView info = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        info.setLayoutParams(layoutParams);
        info.setText(getString(R.string.campmetinnot));
        info.setPadding(zoombirim/8,zoombirim/8,zoombirim/8,zoombirim/8);
        info.setTextColor(Color.LTGRAY);
        info.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim/4);
        info.setGravity(Gravity.CENTER_HORIZONTAL);
        campaignLayout.addView(info);

        Button btn = new Button(new ContextThemeWrapper(this, buttonThemeRes));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim/2);
        btn.setSingleLine();
        RelativeLayout.LayoutParams layoutPrms = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btn.setLayoutParams(layoutPrms);
        btn.setText(getString(R.string.hemenal));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (campaignDialog != null && campaignDialog.isShowing())
                    campaignDialog.dismiss();
                pendingSku = "campcoins500m";
                purchaseSku();

                Bundle params = new Bundle();
                String value = "CampaignClicked";
                params.putString("action", value);
                params.putString("label", value);
                params.putLong("value", 1L);
                analytic.logEvent("Campaign", params);
            }
        });
        campaignLayout.addView(btn);

        // Cleared before showing, so one pending flag produces at most one dialog.
        campaignPending = 0;
        campaignDialog = new AlertDialog.Builder(this, dialogThemeRes).create();
        campaignDialog.setView(campaignLayout);
        campaignDialog.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);
        campaignDialog.setCancelable(false);
        campaignDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        campaignDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.campmetinnotbut), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        campaignDialog.show();

        Bundle params = new Bundle();
        String value = "CampaignShowed";
        params.putString("action", value);
        params.putString("label", value);
        params.putLong("value", 1L);
        analytic.logEvent("Campaign", params);
    }

    /**
     * Runs on its own thread: posts the product ID to consume.php, reads the purchase token from
     * the reply's "tkn" field and consumes it through billing. Any failure, including a missing
     * field or a non-JSON reply, is swallowed.
     */
    public void consumePurchase(final String p)
    {
        Runnable uirunnable = new Runnable() {
            public void run() {
                JSONObject jo1 = new JSONObject();
                String postParams = "";
                try {
                    jo1.put("ufs", MyUserId);
                    jo1.put("u", MyUserId);
                    jo1.put("d", androidId);
                    jo1.put("fbetoken", fbetoken);
                    jo1.put("prd", p);
                    long systime = System.currentTimeMillis();
                    if (systime == 0)
                        systime = Calendar.getInstance().getTime().getTime();
                    jo1.put("systime", systime);
                    postParams = jo1.toString();
                } catch (JSONException e) {
                    postParams = "";
                }

                if (postParams.equals(""))
                    return;

                String POST_URL = networkClient.getBaseUrl() + "consume.php";
                InputStream is = ServerApi.postJson(POST_URL, postParams);
                String msg = "";
                if (is != null) {
                    msg = ServerApi.readStream(is);
                    try {
                        JSONObject jObject = new JSONObject(msg);
                        String token = jObject.getString("tkn").toString();
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();

                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                int i = billingResult.getResponseCode();
                            }
                        };

                        billingClient.consumeAsync(consumeParams, listener);
                    } catch (Exception e) {
                    }
                }
            }
        };

        Thread thread = new Thread(uirunnable);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Does nothing while another dialog is up. Otherwise it fills the reused login dialog: signed
     * out, the sign-in button is shown with the benefits text; signed in, the button is hidden and
     * sign-out and cancel buttons are added. Those buttons stay on the reused dialog for later
     * openings. Without Play services the sign-in button is always hidden.
     */
    public void OturumButonlariTiklandi(View v)
    {
        if (joinDialog.isShowing()
                || levelDialog.isShowing()
                || loginDialog.isShowing()
                || rewardDialog.isShowing()
                || infoDialog.isShowing()
                || messageDialog.isShowing()
                || noticeDialog.isShowing()
                || campaignDialog.isShowing()
                || ratingDialog.isShowing()
                || spareDialog.isShowing())
            return;
        loginDialog.setTitle(getString(R.string.oturumac2));

        // When signed in, "%s" in the message is replaced by the stored name.
        if (signedIn == 0)
            loginDialog.setMessage(getString(R.string.oturumacmafaydasi));
        else
            loginDialog.setMessage(getString(R.string.signed_in_fmt).replace("%s", Adim));
        if (!googlePlayAvailable)
            getSignInButton().setVisibility(View.GONE);
        else
        if (signedIn != 0) {
            if (signedIn == 1) {
                getSignInButton().setVisibility(View.GONE);
                loginDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.oturumukapat), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        signOutGoogle();
                    }
                });
                loginDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ipt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
            }
            else if (signedIn == 0)
                getSignInButton().setVisibility(View.GONE);
            else
                getSignInButton().setVisibility(View.VISIBLE);
        }
        else
            getSignInButton().setVisibility(View.VISIBLE);

        loginDialog.setView(loginButtonsView);

        loginDialog.setCancelable(true);
        loginDialog.show();
    }

    /**
     * The sign-in result is read only when Play services exist, since googleApiClient is null
     * otherwise; both the sign-in and the share request codes reset adActive so the timer counts
     * normally again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (googlePlayAvailable) {
            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
                adActive = 0;
            }
        }
        if (requestCode == 1453) {
            adActive = 0;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Level is read before setContentView because the theme overlay must be applied before any
        // view is inflated; onCreate reads it again later together with the other preferences.
        Seviye = Integer.parseInt(getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE).getString("Seviyem", "1"));
        getTheme().applyStyle(R.style.OverlayBronze, true);
        if (Seviye == 2)
            getTheme().applyStyle(R.style.OverlaySilver, true);
        else if (Seviye == 3)
            getTheme().applyStyle(R.style.OverlayGold, true);
        else if (Seviye == 4)
            getTheme().applyStyle(R.style.OverlayPlatinum, true);
        else if (Seviye == 5)
            getTheme().applyStyle(R.style.OverlayBlack, true);

        int appLevel = android.os.Build.VERSION.SDK_INT;
        if (appLevel >= android.os.Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[] {android.Manifest.permission.POST_NOTIFICATIONS};
        }

        setContentView(R.layout.activity_gamerooms);

        androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        defaultZoomAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin);
        bronzeZoomAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin);
        silverZoomAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin);
        goldZoomAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin);
        platinumZoomAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin);
        blackZoomAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin);

        Intent intent = getIntent();
        arkadasdavetetmiksayisi = intent.getIntExtra("arkadasdavetet", 0);
        // showLevelDialog's restart passes 0 here; a normal launch defaults to 1.
        firstlogin = intent.getIntExtra("IlkGiris", 1);

        myinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loginButtonsView = myinflater.inflate(R.layout.login_buttons, null);
        progressBar = new ProgressBar(GameRooms.this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        analytic = FirebaseAnalytics.getInstance(this);

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // Any other result leaves googlePlayAvailable false and logs the Android version to
        // analytics, which disables sign-in and the invite button.
        if (resultCode == ConnectionResult.SUCCESS) {
            googlePlayAvailable = true;
        } else {
            Bundle params = new Bundle();
            params.putString("action", "GoogleApiNotAvailable");
            params.putString("label", "" + appLevel);
            params.putLong("value", 1L);
            analytic.logEvent("Problems", params);
        }

        Calendar calendar = Calendar.getInstance();
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        dayText = String.valueOf(dayOfMonth);
        hourText = String.valueOf(hour);

        prefs = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);

        MyUserId = prefs.getString("Username", "");
        fbetoken = prefs.getString("FBEToken", "");
        shortlink = prefs.getString("ShortLink", "");
        // Stored as a string, so a non-numeric value would throw NumberFormatException here, as it
        // would for "Hazine" and the other parsed keys below.
        showRewardVideo = Integer.parseInt(prefs.getString("showrewvid", "0"));
        Adim = prefs.getString("Adim", "");
        sonbahisim = prefs.getInt("SonBahisim", 0);
        carkifelekSonGun = prefs.getInt("CarkifelekSonGun", 0);
        pbefCount = prefs.getInt("pbef", 0);
        Hazinem = Integer.parseInt(prefs.getString("Hazine", "0"));
        Kazanmam = Integer.parseInt(prefs.getString("Kazanmam", "0"));
        Kaybetmem = Integer.parseInt(prefs.getString("Kaybetmem", "0"));
        Seviye = Integer.parseInt(prefs.getString("Seviyem", "1"));
        photoUrl = prefs.getString("Photo", "");
        OyVerdimmi = prefs.getInt("OyIstendiYY", 0);
        coins500mPrice = prefs.getString("coins500mbedel", "");
        coins100kPrice = prefs.getString("coins100kbedel", "");
        coins1mPrice = prefs.getString("coins1mbedel", "");
        coins10mPrice = prefs.getString("coins10mbedel", "");
        pbefCampaign = prefs.getString("campcoins500mbedel", "");
        InsuranceFiyat7Gun = prefs.getString("insurance7bedel", "");
        SadeceIzinliOdalar = prefs.getInt("SadeceIzinliOdalar", 0);
        bilgilendirmeSonGosterim = prefs.getString("bilgilendirmesongosterim", "");
        // Count guest logins
        if (!MyUserId.equals("")) {
            // Each launch with an ID beginning "g_" increments the MisafirGirisiSayisi count.
            if ((MyUserId.substring(0, 2)).equals("g_")) {
                int MisafirGirisiSayisik = prefs.getInt("MisafirGirisiSayisi", 0) + 1;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("MisafirGirisiSayisi", MisafirGirisiSayisik);
                editor.apply();
            }
        }

        // Clears the separate "SuperPistiMessages" preferences every time the lobby is created.
        getSharedPreferences("SuperPistiMessages", MODE_PRIVATE).edit().clear().apply();
        if (!googlePlayAvailable && !MyUserId.equals(""))
            MyUserId.contains("g_");

        baseLayout = (LinearLayout) findViewById(R.id.Ekran);

        ImageView loginImg = (ImageView) findViewById(R.id.login_buttons);

        buttonThemeRes = R.style.ThemeOverlay_MyBronzeButton;
        dialogThemeRes = R.style.MyBronzeDialogTheme;
        loginImg.setImageResource(R.drawable.loginbuttons1);
        if (Seviye == 2) {
            buttonThemeRes = R.style.ThemeOverlay_MySilverButton;
            dialogThemeRes = R.style.MySilverDialogTheme;
            loginImg.setImageResource(R.drawable.loginbuttons2);
        }
        else if (Seviye == 3)
        {
            buttonThemeRes = R.style.ThemeOverlay_MyGoldButton;
            dialogThemeRes = R.style.MyGoldDialogTheme;
            loginImg.setImageResource(R.drawable.loginbuttons3);
        }
        else if (Seviye == 4)
        {
            buttonThemeRes = R.style.ThemeOverlay_MyPlatinumButton;
            dialogThemeRes = R.style.MyPlatinumDialogTheme;
            loginImg.setImageResource(R.drawable.loginbuttons4);
        }
        else if (Seviye == 5)
        {
            buttonThemeRes = R.style.ThemeOverlay_MyBlackButton;
            dialogThemeRes = R.style.MyBlackDialogTheme;
            loginImg.setImageResource(R.drawable.loginbuttons5);
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ekrangenisligi = displaymetrics.widthPixels;
        ekranyuksekligi = displaymetrics.heightPixels;
        int whiteEkranyuksekligi;
        if (ekrangenisligi > ekranyuksekligi) {
            whiteEkrangenislik = ekranyuksekligi;
            whiteEkranyuksekligi = (ekrangenisligi - ekranyuksekligi) / 2;
        } else {
            whiteEkrangenislik = ekrangenisligi;
            whiteEkranyuksekligi = (ekranyuksekligi - ekrangenisligi) / 2;
        }
        zoombirim = whiteEkranyuksekligi / 4;

        // This width-based value is the one everything below uses; on a 1080 px wide screen it is
        // 120 px.
        zoombirim = ekrangenisligi / 9;

        Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.cip);
        Drawable dimg = new BitmapDrawable(getResources(),  Bitmap.createScaledBitmap(img, zoombirim/3, zoombirim/3, true));
        recycleBitmap(img);
        coinDrawable = dimg;
        img = BitmapFactory.decodeResource(getResources(), R.drawable.cips);
        dimg = new BitmapDrawable(getResources(),  Bitmap.createScaledBitmap(img, zoombirim/3, zoombirim/3, true));
        recycleBitmap(img);
        coinsDrawable = dimg;
        img = BitmapFactory.decodeResource(getResources(), R.drawable.edit);
        dimg = new BitmapDrawable(getResources(),  Bitmap.createScaledBitmap(img, zoombirim * 2/5, zoombirim * 2/5, true));
        recycleBitmap(img);
        editDrawable = dimg;

        kagitlaricon = (LinearLayout)findViewById(R.id.kagitlaricon);
        // The header takes a third of the width less the 10 px margins on each side: (1080−20)/3 =
        // 353 px wide and 120 px tall.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams((ekrangenisligi - 20) / 3, zoombirim);
        kagitlaricon.setLayoutParams(lparams);

        // Horizontal padding is a fifteenth of the header width, 353/15 = 23 px with integer
        // division.
        int dx = Math.round(((ekrangenisligi - 20) / 3) / 15);

        LinearLayout linearM = new LinearLayout(this);
        LinearLayout.LayoutParams linearPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearM.setLayoutParams(linearPrms);
        linearM.setPadding(dx, 10, dx, 0);
        linearM.setOrientation(LinearLayout.HORIZONTAL);
        kagitlaricon.addView(linearM);

        nameText = new TextView(this);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim * 2 / 7);
        if (Adim.equals(""))
        {
            if (MyUserId.length() <= 9) {
                nameText.setText("" + MyUserId);
            } else
                nameText.setText("" + MyUserId.substring(0, 9) + "...");
        }
        else if (Adim.length() <= 9) {
            nameText.setText("" + Adim);
        }
        else
            nameText.setText("" + Adim.substring(0, 9) + "...");
        nameText.setTextColor(Color.WHITE);
        nameText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutPrms2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f);
        nameText.setLayoutParams(layoutPrms2);
        linearM.addView(nameText);

        coinsText = new TextView(this);
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim/4);
        coinsText.setText(networkClient.formatNumber(""+Hazinem));
        coinsText.setTextColor(Color.parseColor("#F9DB59"));
        coinsText.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f);
        coinsText.setLayoutParams(layoutPrms);
        coinsText.setCompoundDrawablesWithIntrinsicBounds(null, null, coinsDrawable, null);
        linearM.addView(coinsText);

        lparams = new LinearLayout.LayoutParams((ekrangenisligi - 20) / 3, zoombirim);
        // The spacer fills what the header and the login image leave. The login image is 80×168 px
        // (80 × 84/40), so on a 1080 px screen the spacer is 1060−168−353 = 539 px wide and 80 px
        // tall.
        LinearLayout.LayoutParams layoutPrmsk = new LinearLayout.LayoutParams((ekrangenisligi - 20) - zoombirim * 2 / 3 * 84 / 40 - (ekrangenisligi - 20) / 3, zoombirim * 2 / 3);
        LinearLayout.LayoutParams layoutPrms5 = new LinearLayout.LayoutParams(zoombirim * 2 / 3 * 84 / 40, zoombirim * 2 / 3);
        findViewById(R.id.kagitlaricon).setLayoutParams(lparams);
        findViewById(R.id.bosvw).setLayoutParams(layoutPrmsk);
        findViewById(R.id.login_buttons).setLayoutParams(layoutPrms5);

        // enableAutoManage ties the client to this activity's lifecycle, so it connects on start
        // and disconnects on stop; startGoogleSignIn therefore still checks isConnected.
        if (googlePlayAvailable) {
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                    .build();

            // One button both starts sign-in and signs out, depending on signedIn; adActive is set
            // first so the sign-in screen doesn't count as idle time.
            getSignInButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (signedIn == 0)
                    {
                        adActive = 1;
                        startGoogleSignIn();
                    }
                    else
                        signOutGoogle();
                }
            });

            // Check if the visibility of the SignInButton changes
            getSignInButton().setTag(getSignInButton().getVisibility());
            getSignInButton().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int newVisibility = getSignInButton().getVisibility();
                    int oldVisibility = (int) getSignInButton().getTag();
                    if (oldVisibility != newVisibility) {
                        // back up the new visibility for the next comparison
                        getSignInButton().setTag(getSignInButton().getVisibility());
                    }
                }
            });
        }

        // Reads an invite link that opened the app and reports it. The ID is the text after the
        // first "=", so "…?superpisti=abc" gives "abc", which for links made by createInviteLink
        // is the inviter's MyUserId.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri link = pendingDynamicLinkData.getLink();
                            String invid = (""+link).split("=", -1)[1];
                            GameRooms.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendInviteAccepted(invid);
                                    Bundle params = new Bundle();
                                    String value = "Returned";
                                    params.putString("action", "InviteReturned");
                                    params.putString("label", value);
                                    params.putLong("value", 1L);
                                    analytic.logEvent("Invites", params);
                                }
                            });
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });

        // These dialogs must exist before any isShowing guard can run; rewardDialog and
        // ratingDialog are created further down, still before any click handler can fire.
        hm = new HashMap<String, Integer>();
        joinDialog = new AlertDialog.Builder(this, dialogThemeRes).create();
        loginDialog = new AlertDialog.Builder(this, dialogThemeRes).create();
        spareDialog = new AlertDialog.Builder(this, dialogThemeRes).create();
        infoDialog = new AlertDialog.Builder(this, dialogThemeRes).create();
        messageDialog = new AlertDialog.Builder(this, dialogThemeRes).create();
        noticeDialog = new AlertDialog.Builder(this, dialogThemeRes).create();
        campaignDialog = new AlertDialog.Builder(this, dialogThemeRes).create();
        levelDialog = new AlertDialog.Builder(this, R.style.CardDialogTheme).create();

        LinearLayout btnLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams btnLayoutPrms;

        // The button bar is two size units tall in landscape and two and a half in portrait; at
        // 120 px that is 240 or 300 px.
        if (ekrangenisligi > ekranyuksekligi)
            btnLayoutPrms = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    zoombirim*2);
        else
            btnLayoutPrms = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    zoombirim*5/2);
        btnLayoutPrms.setMargins(10, 10, 10, 10);
        btnLayout.setLayoutParams(btnLayoutPrms);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        baseLayout.addView(btnLayout);

        howToPlayButton = new Button(new ContextThemeWrapper(this, buttonThemeRes));

        LinearLayout.LayoutParams btnPrms;
        btnPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 0.33f);
        btnPrms.setMargins(0, 0, 5, 0);
        howToPlayButton.setLayoutParams(btnPrms);
        howToPlayButton.setText(getString(R.string.nasiloynanir));
        howToPlayButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim/4);
        img = BitmapFactory.decodeResource(getResources(), R.drawable.howto);
        dimg = new BitmapDrawable(getResources(),  Bitmap.createScaledBitmap(img, zoombirim, zoombirim, true));
        recycleBitmap(img);
        howToPlayButton.setCompoundDrawablesWithIntrinsicBounds(null, dimg, null, null);
        // Each navigation button finishes the lobby, so returning to it goes through onCreate
        // again.
        howToPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myintent = new Intent(GameRooms.this, HowToPlay.class);
                startActivity(myintent);
                finish();
            }
        });

        btnLayout.addView(howToPlayButton);

        topUsersButton = new Button(new ContextThemeWrapper(this, buttonThemeRes));

        btnPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 0.33f);
        btnPrms.setMargins(0, 0, 5, 0);
        topUsersButton.setLayoutParams(btnPrms);
        topUsersButton.setText(getString(R.string.topusers));
        topUsersButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim / 4);
        Bitmap img1 = BitmapFactory.decodeResource(getResources(), R.drawable.tops);
        Drawable dimg1 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(img1, zoombirim, zoombirim, true));
        recycleBitmap(img1);
        topUsersButton.setCompoundDrawablesWithIntrinsicBounds(null, dimg1, null, null);

        topUsersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myintent = new Intent(GameRooms.this, TopActivity.class);
                startActivity(myintent);
                finish();
            }
        });
        btnLayout.addView(topUsersButton);

        rewardDialog = new AlertDialog.Builder(this, dialogThemeRes).create();

        watchVideoButton = new Button(new ContextThemeWrapper(this, buttonThemeRes));
        freeCoinsButton = new Button(new ContextThemeWrapper(this, buttonThemeRes));
        btnPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 0.33f);
        btnPrms.setMargins(0, 0, 5, 0);
        freeCoinsButton.setLayoutParams(btnPrms);
        freeCoinsButton.setText(getString(R.string.bedavapuankazan));
        freeCoinsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim / 4);
        img1 = BitmapFactory.decodeResource(getResources(), R.drawable.cips);
        dimg1 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(img1, zoombirim, zoombirim, true));
        recycleBitmap(img1);
        freeCoinsButton.setCompoundDrawablesWithIntrinsicBounds(null, dimg1, null, null);

        freeCoinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes an open reward dialog first so the guard below can pass and a fresh
                // dialog with fresh buttons and prices is built.
                if (rewardDialog != null && rewardDialog.isShowing())
                    rewardDialog.dismiss();

                if (joinDialog.isShowing()
                        || levelDialog.isShowing()
                        || loginDialog.isShowing()
                        || rewardDialog.isShowing()
                        || infoDialog.isShowing()
                        || messageDialog.isShowing()
                        || noticeDialog.isShowing()
                        || campaignDialog.isShowing()
                        || ratingDialog.isShowing()
                        || spareDialog.isShowing())
                    return;
                rewardDialog = new AlertDialog.Builder(GameRooms.this, dialogThemeRes).create();
                rewardDialog.getWindow().getAttributes().gravity = Gravity.TOP;
                rewardDialog.setTitle(getString(R.string.bedavapuankazan));
                rewardDialog.setView(createFreeCoinsLayout());

                rewardDialog.setCancelable(true);
                rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                rewardDialog.show();
            }
        });
        btnLayout.addView(freeCoinsButton);

        inviteFriendsButton = new Button(new ContextThemeWrapper(this, buttonThemeRes));
        btnPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 0.34f);
        inviteFriendsButton.setLayoutParams(btnPrms);
        inviteFriendsButton.setText(getString(R.string.arkadasimidavetet));
        inviteFriendsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim / 4);
        img1 = BitmapFactory.decodeResource(getResources(), R.drawable.plus);
        dimg1 = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(img1, zoombirim, zoombirim, true));
        recycleBitmap(img1);
        inviteFriendsButton.setCompoundDrawablesWithIntrinsicBounds(null, dimg1, null, null);
        inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareInvite(1, 1);
            }
        });
        // Stays hidden until createInviteLink reports a link, and is added to the bar only when
        // Play services are available.
        inviteFriendsButton.setVisibility(View.GONE);

        if (googlePlayAvailable)
            btnLayout.addView(inviteFriendsButton);

        TextView tv = new TextView(GameRooms.this);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoombirim / 2);
        tv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        tv.setPadding(20, 0, 0, 20);
        tv.setText("\n"+getString(R.string.odasec));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextColor(Color.WHITE);
        baseLayout.addView(tv);

        roomScrollView = new HorizontalScrollView(this);
        LinearLayout.LayoutParams roomScrollPrms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        roomScrollPrms.setMargins(10, 0, 10, 0);
        roomScrollView.setLayoutParams(roomScrollPrms);
        roomScrollView.setScrollbarFadingEnabled(false);
        roomScrollView.setVerticalScrollBarEnabled(false);
        roomScrollView.setHorizontalScrollBarEnabled(false);
        roomScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the scroll view still handles the touch itself; the flag only
                // pauses data fetches during the gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dokunuldu = 0;
                } else {
                    dokunuldu = 1;
                }
                return false;
            }
        });
        roomScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                onRoomScrolled(roomScrollView.getScrollX());
            }
        });
        baseLayout.addView(roomScrollView);

        roomsContainer = new LinearLayout(this);
        RelativeLayout.LayoutParams roomsContainerPrms = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        roomsContainer.setLayoutParams(roomsContainerPrms);
        // Side padding of an eighth of the width (less a 256th) lets the first and last rooms
        // reach the middle: on 1080 px it is 135−4 = 131 px, close to the 135 px needed to centre
        // an 810 px row.
        roomsContainer.setPadding(ekrangenisligi/8- ekrangenisligi/256,0,ekrangenisligi/8- ekrangenisligi/256,0);
        roomsContainer.setOrientation(LinearLayout.HORIZONTAL);
        roomsContainer.setGravity(Gravity.CENTER);
        roomScrollView.addView(roomsContainer);

        ratingDialog = new AlertDialog.Builder(this, dialogThemeRes).create();
        // Asked only of a known user who hasn't rated yet and holds more than 1000 coins. Below
        // four stars the rating is recorded and the dialog closes; four or more opens the store
        // page, falling back to the web page when no market handler exists. "Later" closes without
        // recording, so the prompt returns on the next launch.
        if (!MyUserId.equals("") && OyVerdimmi == 0 && Hazinem > 1000)
        {
            ratingDialog.setTitle(getString(R.string.app_name));
            ratingDialog.setMessage(getString(R.string.oyver));
            ratingDialog.setCancelable(false);

            LinearLayout linearL = new LinearLayout(this);
            linearL.setOrientation(LinearLayout.HORIZONTAL);
            linearL.setGravity(Gravity.CENTER);

            final RatingBar ratingbar = new RatingBar(this, null, android.R.attr.ratingBarStyle);
            ratingbar.setStepSize(1.0f);
            ratingbar.setMax(5);
            ratingbar.setRating(0f);
            ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (rating < 4) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("OyIstendiYY", 1);
                        editor.apply();
                        OyVerdimmi = 1;
                        ratingDialog.dismiss();
                    } else {
                        adActive = 1;
                        GameRooms.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final String appPackageName = GameRooms.this.getPackageName();
                                    try {
                                        GameRooms.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException e) {
                                        GameRooms.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                } catch (ActivityNotFoundException e) {
                                }
                            }
                        });
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("OyIstendiYY", 1);
                        editor.apply();
                        OyVerdimmi = 1;
                        ratingDialog.dismiss();
                        networkClient.showToast(GameRooms.this, getString(R.string.dusunceler), Toast.LENGTH_LONG);
                    }
                    Bundle params = new Bundle();
                    String value = "Rated-"+rating;
                    params.putString("action", value);
                    params.putString("label", "Rated");
                    params.putLong("value", 1L);
                    analytic.logEvent("Rating", params);
                }
            });
            linearL.addView(ratingbar);

            ratingDialog.setView(linearL);
            ratingDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dahasonra), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });

            if (!joinDialog.isShowing()
                    && !levelDialog.isShowing()
                    && !loginDialog.isShowing()
                    && !rewardDialog.isShowing()
                    && !infoDialog.isShowing()
                    && !messageDialog.isShowing()
                    && !noticeDialog.isShowing()
                    && !campaignDialog.isShowing()
                    && !ratingDialog.isShowing()
                    && !spareDialog.isShowing()) {
                ratingDialog.show();

                Bundle params = new Bundle();
                String value = "Opened";
                params.putString("action", value);
                params.putString("label", value);
                params.putLong("value", 1L);
                analytic.logEvent("Rating", params);
            }
        }

        // Needs roomsContainer and zoombirim, both set above.
        buildRoomViews();

        handler = new Handler();
        // Each tick tries a refresh. While paused with no external screen open, it adds the
        // interval to pasif and finishes once more than 15000 ms have accumulated; any tick while
        // resumed resets the count.
        runnable = new Runnable() {
            public void run() {
                startDataRefresh(0);

                // Close the lobby after it has stayed in the background for 15 seconds
                if (paused == 0)
                    pasif = 0;
                else if (adActive == 0) {
                    pasif += timerInterval;
                    if (pasif > 15000)
                        finish();
                }

                handler.postAtTime(runnable, System.currentTimeMillis() + timerInterval);
                handler.postDelayed(runnable, timerInterval);
            }
        };

        // The first fetch uses code 1, the same code signUpUser uses after a successful sign-up.
        startDataRefresh(1);

        handler.postAtTime(runnable, System.currentTimeMillis() + timerInterval);
        handler.postDelayed(runnable, timerInterval);

        // Nothing is requested on Android versions where the array is still empty.
        if (!hasPermissions(GameRooms.this, permissions))
            ActivityCompat.requestPermissions(this, permissions, 1111);

        // Purchases go to purchasesUpdatedListener. Product details are requested only after setup
        // succeeds, and a disconnect is not followed by a new connection attempt.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                }
            }
        });

        // Both run last, after every view they touch has been built.
        createInviteLink();
        requestConsent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no fetch or finish is scheduled for a destroyed activity.
        if (handler != null)
            handler.removeCallbacks(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from any external screen clears adActive, so background time counts again from
        // the next pause.
        paused = 0;
        adActive = 0;
        if (coinsText != null)
            coinsText.startAnimation(defaultZoomAnim);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a sign-in made or lost while away is picked up on return.
        trySilentSignIn();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        // The reward amount isn't read here; the call only asks for a refresh, which
        // startDataRefresh may still skip under its own guards.
        startDataRefresh(0);
    }

    /**
     * Downloads the photo whose URL is stored in an ImageView's tag, on a background thread, then
     * circle-crops it to 256 px on the main thread and sets it as that view's background. A failed
     * download leaves the view and spinner as they were.
     */
    public class ImageLoadTask extends AsyncTask<ImageView, Void, Bitmap> {

        /**
         * Set in doInBackground and read in onPostExecute, so each task instance serves exactly
         * one view.
         */
        ImageView ivRef = null;

        /**
         * Returns null on any I/O failure instead of throwing, which onPostExecute treats as "no
         * photo".
         */
        private Bitmap downloadBitmap(String url) {
            Bitmap photo = null;
            try {
                URL pictureurl = new URL(url);
                URLConnection ucon = pictureurl.openConnection();
                ucon.connect();
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                photo = BitmapFactory.decodeStream(bis);
                bis.close();
                is.close();
            } catch (IOException e) {
            }
            return photo;
        }

        @Override
        protected Bitmap doInBackground(ImageView... img) {
            ivRef = img[0];
            String imgURL = null;
            if (ivRef.getTag() != null) {
                imgURL = (String) ivRef.getTag();
                // Asks for a 256 px picture: for one host, the 44 px width and height parameters
                // are rewritten to 256; every other URL gets "?sz=256" appended, so
                // ".../photo.jpg" becomes ".../photo.jpg?sz=256".
                if (!imgURL.equals("")) {
                    // Ask for a 256 px picture
                    if (imgURL.contains("facebook.com"))
                        imgURL = imgURL.replace("width=44", "width=256").replace("height=44", "height=256");
                    else
                        imgURL = imgURL + "?sz=256";
                }
            }
            return downloadBitmap(imgURL);
        }

        @Override
        protected void onPostExecute(Bitmap resultImg) {
            if (resultImg != null) {
                BitmapDrawable dimg = new BitmapDrawable(getResources(), circleCrop(resultImg, 256));
                ivRef.setBackgroundDrawable(dimg);
                // Hides the current shared progressBar, which belongs to the card created most
                // recently, not necessarily to the one this image fills.
                progressBar.setVisibility(View.GONE);
                ivRef.setVisibility(View.VISIBLE);
            }
        }
    }
}
