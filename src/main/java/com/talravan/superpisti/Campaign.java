/*
 * Shows a campaign screen that sells an in-app product through the Play Billing library and
 * reports each purchase to the game server before moving the player to the Room activity. onCreate
 * restores cached prices and the user's identity from shared preferences. It builds the views in
 * code, sizing them from the screen width, then creates and connects the BillingClient. A
 * successful connection runs loadSkuDetails, which fills skuDetailsMap; startPurchase depends on
 * that map, so purchases can only start after it is loaded. Completed purchases are checked by
 * verifyPurchase on a worker thread while their token is consumed, and consumePurchase handles
 * items Play reports as already owned.
 */
package com.talravan.superpisti;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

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
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Campaign extends AppCompatActivity {

    Animation animation;
    MediaPlayer mediaPlayer;
    RelativeLayout screenLayout;
    /**
     * Screen size in pixels, read once in onCreate; halfWidth is the base unit for view and text
     * sizes.
     */
    int screenWidth;
    int screenHeight;
    int halfWidth;
    int spareCounter;
    BillingClient billingClient;
    /**
     * Taken from the launching intent (default 1) and passed on unchanged to Room.
     */
    int roomId = 1;
    /**
     * Product id for the next startPurchase call; it must be a key of skuDetailsMap, or the
     * purchase is skipped.
     */
    String selectedSku = "insurance7";
    /**
     * Formatted price strings. onCreate seeds them from preferences, so the last stored values
     * exist before the billing query returns.
     */
    String insurancePrice = "";
    String coins500mPrice = "";
    String coins100kPrice = "";
    String coins1mPrice = "";
    String coins10mPrice = "";
    String campCoins500mPrice = "";
    String username;
    String fbeToken;
    ServerApi serverConnector = new ServerApi();
    /**
     * Device id sent as "d" in every server request.
     */
    String androidId = "";
    int level = 1;
    FirebaseAnalytics analytics;

    /**
     * Filled only by the loadSkuDetails callback; it stays empty until billing setup and the
     * product query both succeed.
     */
    HashMap<String,SkuDetails> skuDetailsMap = new HashMap<String,SkuDetails>();

    /**
     * Asks Play asynchronously for details of six INAPP products. The callback does nothing unless
     * the result is OK and the list is non-null. Each returned product is stored in skuDetailsMap,
     * and its price is saved under the key "<sku>bedel". Products that are not returned keep their
     * earlier price and map entry.
     */
    public void loadSkuDetails()
    {
        List<String> skuList = new ArrayList<> ();
        skuList.add("insurance7");
        skuList.add("coins500m");
        skuList.add("coins100k");
        skuList.add("coins1m");
        skuList.add("coins10m");
        skuList.add("campcoins500m");
        SkuDetailsParams.Builder p = SkuDetailsParams.newBuilder();
        p.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(p.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                     @Nullable List<SkuDetails> skuDetailsList) {
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            // This is the same preferences file that onCreate reads the "...bedel"
                            // prices from, so the cached prices survive restarts.
                            SharedPreferences settings = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            for(SkuDetails details : skuDetailsList)
                            {
                                String sku = details.getSku();
                                skuDetailsMap.put(sku, details);
                                // These ids are distinct, so a detail matches at most one branch;
                                // an id outside the list is still put in the map but not priced.
                                if(sku.equals("insurance7"))
                                {
                                    insurancePrice = details.getPrice();
                                    editor.putString("insurance7bedel", insurancePrice);
                                }
                                if(sku.equals("coins500m"))
                                {
                                    coins500mPrice = details.getPrice();
                                    editor.putString("coins500mbedel", coins500mPrice);
                                }
                                if(sku.equals("coins100k"))
                                {
                                    coins100kPrice = details.getPrice();
                                    editor.putString("coins100kbedel", coins100kPrice);
                                }
                                if(sku.equals("coins1m"))
                                {
                                    coins1mPrice = details.getPrice();
                                    editor.putString("coins1mbedel", coins1mPrice);
                                }
                                if(sku.equals("coins10m"))
                                {
                                    coins10mPrice = details.getPrice();
                                    editor.putString("coins10mbedel", coins10mPrice);
                                }
                                if(sku.equals("campcoins500m"))
                                {
                                    campCoins500mPrice = details.getPrice();
                                    editor.putString("campcoins500mbedel", campCoins500mPrice);
                                }
                            }
                            // A single apply after the loop writes all prices together, in the
                            // background.
                            editor.apply();
                        }
                    }
                });
    }
    /**
     * Gets a purchase token for productId from the server and consumes it. The work runs on a new
     * thread because it includes a blocking network call. The consume result is read by the
     * listener but not acted on.
     */
    public void consumePurchase(final String productId)
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                JSONObject json = new JSONObject();
                String jsonStr = "";
                try {
                    json.put("ufs", username);
                    json.put("u", username);
                    json.put("d", androidId);
                    json.put("fbetoken", fbeToken);
                    json.put("prd", productId);
                    long currentTime = System.currentTimeMillis();
                    // The timestamp is normally the current milliseconds; only when that reads 0
                    // is it taken from Calendar instead.
                    if(currentTime == 0) {
                        Calendar c = Calendar.getInstance();
                        Date dt = c.getTime();
                        json.put("systime", dt.getTime());
                    }
                    else
                        json.put("systime", currentTime);
                    jsonStr = json.toString();
                }
                catch(JSONException e)
                {
                }
                // An empty string means building the JSON threw, so no request is sent.
                if (jsonStr.equals("")) return;

                String url = serverConnector.getBaseUrl() + "consume.php";
                is = ServerApi.postJson(url,jsonStr);
                // A null stream means no response was read, and the method ends without consuming
                // anything.
                if(is != null) {
                    String jsonStr2 = ServerApi.readStream(is);
                    try {
                        JSONObject json2 = new JSONObject(jsonStr2);
                        // getString throws if the reply has no "tkn" field; the catch below then
                        // swallows it, so nothing is consumed.
                        String tkn = json2.getString("tkn").toString();
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(tkn)
                                        .build();

                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                BillingResult cevap = billingResult;
                                int cevapCode = cevap.getResponseCode();
                            }
                        };
                        billingClient.consumeAsync(consumeParams, listener);
                    }
                    catch(Exception ex) {
                    }
                }

            }
        };
        Thread t = new Thread(runnable);
        // Maximum priority only affects scheduling of this worker against other threads; it is
        // still off the UI thread.
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }
    /**
     * Starts the Play purchase flow for selectedSku. It returns silently if details are not loaded
     * yet. The final purchase outcome arrives later in the PurchasesUpdatedListener set up in
     * onCreate, not here.
     */
    public void startPurchase()
    {
        if(!skuDetailsMap.containsKey(selectedSku)) return;
        SkuDetails details = skuDetailsMap.get(selectedSku);
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build();
        BillingResult billingResult = billingClient.launchBillingFlow(this,billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        // When Play reports the item is already owned, the server is asked for its token so it can
        // be consumed (see consumePurchase).
        if(responseCode== BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
        {
            consumePurchase(details.getSku());
        }
        // Runs for every launched flow, whatever its response code. For example, selectedSku
        // "insurance7" logs action "Clicked-insurance7" with value 1.
        Bundle params = new Bundle();
        params.putString("action", "Clicked-"+selectedSku);
        params.putString("label", "Clicked");
        params.putLong("value", 1);
        analytics.logEvent("InAppPurchase", params);
    }
    /**
     * Posts the purchase JSON to purchase.php and blocks until it gets a reply, so it must run off
     * the UI thread. It returns true only when the reply text contains "sonuc". A missing stream
     * or any other reply returns false. On success it also stores DisAds=1 and schedules the
     * switch to Room.
     */
    public boolean verifyPurchase(final String jsonStr)
    {
        String url = serverConnector.getBaseUrl() + "purchase.php";

        InputStream is = null;

        is = ServerApi.postJson(url,jsonStr);
        if(is != null) {
            String jsonStr2 = ServerApi.readStream(is);
            if(jsonStr2.contains("sonuc"))
            {
                // Mode 0 is MODE_PRIVATE, the same file opened elsewhere in this class.
                SharedPreferences settings = getSharedPreferences("SuperPistiNewDB", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("DisAds",1);
                editor.apply();

                // The caller is a worker thread, so the toast and activity start are posted to the
                // main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        serverConnector.showToast(Campaign.this,getString(R.string.paidmsg),1);
                        Intent i = new Intent(Campaign.this, Room.class);
                        // Same extras as the skip link in onCreate, so Room opens the same way
                        // whether or not a purchase happened.
                        i.putExtra("roomid", roomId);
                        i.putExtra("IlkGiris", 0);
                        startActivity(i);
                        finish();
                    }
                });

                return true;
            }
        }
        return false;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

    }
    /**
     * Order matters here. Preferences and screen size are read before any view is built, and the
     * BillingClient is created before startConnection is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign);

        roomId = this.getIntent().getIntExtra("roomid",1);
        analytics = FirebaseAnalytics.getInstance(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        halfWidth = screenWidth/2;
        SharedPreferences settings = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
        // "Seviyem" is stored as a string, so a non-numeric value would make parseInt throw here.
        level = Integer.parseInt(settings.getString("Seviyem", "1"));
        username = settings.getString("Username","");
        fbeToken = settings.getString("FBEToken","");
        insurancePrice = settings.getString("insurance7bedel","");
        coins500mPrice = settings.getString("coins500mbedel","");
        coins100kPrice = settings.getString("coins100kbedel","");
        coins1mPrice = settings.getString("coins1mbedel","");
        coins10mPrice = settings.getString("coins10mbedel","");
        campCoins500mPrice = settings.getString("campcoins500mbedel","");
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        screenLayout = (RelativeLayout) findViewById(R.id.Ekran);

        ImageView buttonImage = new ImageView(this);

        buttonImage.setImageResource(R.drawable.insurance);

        // The image is a square of halfWidth. On a 1080 px wide screen it is 540×540, with a top
        // margin of 1080/14 = 77 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(halfWidth, halfWidth);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, screenWidth / 14, 0, 0);
        buttonImage.setLayoutParams(layoutParams);

        screenLayout.addView(buttonImage);

        TextView txt = new TextView(this);
        // Text size in pixels scales with the screen: 540/10 = 54 px on a 1080 px screen.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,halfWidth/10);
        txt.setText(getString(R.string.insurance));
        txt.setTextColor(Color.BLACK);
        txt.setGravity(Gravity.CENTER);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The top margin is halfWidth + screenWidth/5. On 1080 px that is 540 + 216 = 756, which
        // is below the image bottom at 77 + 540 = 617.
        layoutParams.setMargins(screenWidth / 14, halfWidth+screenWidth/5, screenWidth / 14, 0);
        txt.setLayoutParams(layoutParams);

        screenLayout.addView(txt);

        // The theme wrapper applies the button style overlay to this one button only.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.ThemeOverlay_MyOrangeButton);
        Button buttonOdeme = new Button(wrapper);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, 0, screenWidth / 14, screenWidth / 14);
        buttonOdeme.setLayoutParams(layoutParams);
        buttonOdeme.setText(getString(R.string.makeinsurance));
        buttonOdeme.setGravity(Gravity.CENTER);
        // 540/12 = 45 px text on a 1080 px wide screen.
        buttonOdeme.setTextSize(TypedValue.COMPLEX_UNIT_PX,halfWidth/12);
        buttonOdeme.setTextColor(Color.WHITE);
        // Always buys "insurance7", resetting selectedSku before the purchase starts.
        buttonOdeme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSku = "insurance7";
                startPurchase();
            }
        });

        screenLayout.addView(buttonOdeme);

        // A text link that leaves for Room without any purchase.
        TextView txt2 = new TextView(this);
        txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX,halfWidth/12);
        txt2.setText(getString(R.string.campmetinnotbut));
        txt2.setTextColor(Color.BLACK);
        txt2.setGravity(Gravity.CENTER);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The bottom margin uses /13 instead of /14, so this text sits a little higher than the
        // button's bottom margin.
        layoutParams.setMargins(screenWidth / 14, 0, 0, screenWidth / 13);
        txt2.setLayoutParams(layoutParams);
        // Opens Room with the current roomId and finishes, so this screen is not left on the back
        // stack.
        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Campaign.this, Room.class);
                i.putExtra("roomid", roomId);
                i.putExtra("IlkGiris", 0);
                startActivity(i);
                finish();
            }
        });
        screenLayout.addView(txt2);

        // The listener gets the results of launchBillingFlow. Purchases that are cancelled or fail
        // come with a non-OK code or a null list and are skipped.
        billingClient = BillingClient.newBuilder(this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        if(purchases != null)
                        {
                            for(final Purchase  purchase : purchases) {
                                // Only purchases that are fully PURCHASED under an OK result are
                                // handled; pending ones fall through untouched.
                                if (purchase != null
                                        && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    // Builds the verification payload (user, device, first sku,
                                    // order id, token, developer payload, time) and sends it on a
                                    // worker thread.
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            InputStream is = null;
                                            JSONObject json = new JSONObject();
                                            String jsonStr = "";
                                            try {
                                                json.put("ufs", username);
                                                json.put("d", androidId);
                                                json.put("fbetoken", fbeToken);
                                                // Only the first sku of the purchase is reported.
                                                json.put("p", purchase.getSkus().get(0));
                                                json.put("o", purchase.getOrderId());
                                                json.put("t", purchase.getPurchaseToken());
                                                json.put("dp", purchase.getDeveloperPayload());
                                                long currentTime = System.currentTimeMillis();
                                                if(currentTime == 0) {
                                                    Calendar c = Calendar.getInstance();
                                                    Date dt = c.getTime();
                                                    json.put("systime", dt.getTime());
                                                }
                                                else
                                                    json.put("systime", currentTime);
                                                jsonStr = json.toString();
                                            }
                                            catch(JSONException e)
                                            {

                                            }
                                            // Without a payload there is nothing to verify, so the
                                            // thread ends.
                                            if (jsonStr.equals("")) return;

                                            // Try the server verification up to five times
                                            boolean sonuc = verifyPurchase(jsonStr);
                                            // Each retry runs only after a false result, so
                                            // success stops the chain; after five failures the
                                            // purchase is left unreported.
                                            if(!sonuc) sonuc = verifyPurchase(jsonStr);
                                            if(!sonuc) sonuc = verifyPurchase(jsonStr);
                                            if(!sonuc) sonuc = verifyPurchase(jsonStr);
                                            if(!sonuc) sonuc = verifyPurchase(jsonStr);
                                        }
                                    };
                                    Thread t = new Thread(runnable);
                                    t.setPriority(Thread.MAX_PRIORITY);
                                    t.start();
                                    // Consumption is requested at once on this callback, without
                                    // waiting for the verification thread above.
                                    ConsumeParams consumeParams =
                                            ConsumeParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();

                                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                            BillingResult cevap = billingResult;
                                            int cevapCode = cevap.getResponseCode();
                                        }
                                    };
                                    billingClient.consumeAsync(consumeParams, listener);
                                }
                            }
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
        // Connecting is asynchronous. Product details are loaded only after an OK setup. On
        // failure the code is read and dropped, and a disconnect changes nothing, so skuDetailsMap
        // keeps whatever it already held.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    loadSkuDetails();
                }
                else
                {
                    BillingResult cevap = billingResult;
                    int cevapCode = cevap.getResponseCode();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared main menu; item taps reach onOptionsItemSelected below.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is ignored on this screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return false;

        }
        // All other keys get the default activity handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Returning false leaves every menu item unhandled by this screen.
        return false;
    }
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
