/*
 * Shows a prize wheel: it sizes a wheel, arrow, spin button and result text from the screen
 * dimensions, then a background thread posts the user's identity to wheel.php to learn the prize
 * points and whether the spin is free. The button does nothing while it shows the loading text;
 * once the reply relabels it, a tap hides it and rotates the wheel so the slice matching points
 * stops under the arrow. When the rotation ends the prize is shown, a reward request goes to
 * rewards.php on another thread, and exitTask closes the screen, or reopens a fresh wheel when the
 * stored "Hazine" value allows. points, isFree and canContinue are written on the network thread
 * and read later on the UI thread.
 */
package com.talravan.superpisti;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Wheel extends AppCompatActivity {
    ServerApi helper = new ServerApi();
    SharedPreferences prefs;
    FirebaseAnalytics analytics;
    RelativeLayout rootLayout;
    CircleTextView spinButton;
    TextView resultText;
    Animation zoomInAnimation;
    private Handler handler;
    private Runnable exitTask;
    private ImageView wheelImage;
    MediaPlayer mediaPlayer;
    /**
     * points starts at 20, the first entry of the wheel table; a success or nofree reply
     * overwrites it before the button can be tapped.
     */
    int points = 20, screenWidth, screenHeight, wheelSize, arrowSize;
    String username, fbeToken, deviceId = "";
    /**
     * isFree turns false only on a nofree reply and picks the analytics label; canContinue is
     * cleared by a nobudget reply or inside exitTask, and decides whether exitTask reopens the
     * screen.
     */
    boolean isFree = true, canContinue = true;
    /**
     * Read from the "dailyaward" intent extra; 1 replaces the hidden prize text with a visible
     * daily-wheel message at start.
     */
    int dailyAwardFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel);

        // Portrait is requested on every API level except 26 (Android O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        analytics = FirebaseAnalytics.getInstance(this);

        dailyAwardFlag = getIntent().getIntExtra("dailyaward", 0);

        prefs = getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE);
        username = prefs.getString("Username", "");
        fbeToken = prefs.getString("FBEToken", "");
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // The wheel takes 80% of the shorter screen side, e.g. 1080x1920 gives 864 px, and
        // arrowSize is then 864/20 = 43 px by integer division.
        if(screenWidth > screenHeight) {
            wheelSize = screenHeight*8/10;
        } else {
            wheelSize = screenWidth*8/10;
        }

        arrowSize = wheelSize/20;

        zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin);



        rootLayout = (RelativeLayout)findViewById(R.id.Ekran);

        handler = new Handler();
        exitTask = new Runnable() {
            @Override
            public void run() {
                // A missing Hazine value counts as "0", so it also stops the relaunch; anything
                // below 50000 makes exitTask only finish.
                if(Integer.parseInt(prefs.getString("Hazine", "0")) < 50000) canContinue = false;
                if(canContinue) {
                    // Starting a new Wheel before finish() makes the fresh instance replace this
                    // one and ask the server again.
                    Intent intent = new Intent(Wheel.this, Wheel.class);
                    startActivity(intent);
                }
                finish();
            }
        };

        wheelImage = new ImageView(this);
        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(wheelSize, wheelSize);
        // In portrait the wheel is 80% of the width, so a left margin of width/10 centres it: 108
        // + 864 leaves 108 px on the right for a 1080 px screen.
        parameters.setMargins(screenWidth/10, screenWidth/10, 0, 0);
        wheelImage.setLayoutParams(parameters);
        wheelImage.setImageResource(R.drawable.wheel);
        rootLayout.addView(wheelImage);

        ImageView arrowImage = new ImageView(this);
        // The height keeps a 24:64 width-to-height ratio, e.g. 43*64/24 = 114 px.
        parameters = new RelativeLayout.LayoutParams(arrowSize, arrowSize*64/24);
        // The left margin centres the arrow; with a top of width/20 (54 px) and height 114 px it
        // reaches 168 px, overlapping the wheel's top edge at 108 px.
        parameters.setMargins((screenWidth-arrowSize)/2, screenWidth/20, 0, 0);
        arrowImage.setLayoutParams(parameters);
        arrowImage.setImageResource(R.drawable.wheelarrow);
        arrowImage.bringToFront();
        // Added after the wheel, so it is drawn above it.
        rootLayout.addView(arrowImage);

        spinButton = new CircleTextView(this);
        RelativeLayout.LayoutParams parameters2 = new RelativeLayout.LayoutParams(wheelSize/4, wheelSize/4);
        parameters2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parameters2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parameters2.setMargins(0, 0, 0, screenWidth/20);
        spinButton.setLayoutParams(parameters2);
        spinButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, wheelSize/24);
        spinButton.setTextColor(Color.WHITE);
        spinButton.setGravity(Gravity.CENTER);
        // This loading label is the lock checked by the click handler, and only the network thread
        // replaces it.
        spinButton.setText(getString(R.string.loading));
        spinButton.setStrokeWidth(wheelSize/200);
        spinButton.setStrokeColor("#FF9900");
        spinButton.setSolidColor("#FF0000");
        spinButton.bringToFront();
        spinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until the server reply relabels the button; hiding it right away
                // prevents a second spin on the same screen.
                if(!spinButton.getText().toString().equals(getString(R.string.loading))) {
                    spinButton.setVisibility(View.GONE);

                    WheelSpin();

                    if(isFree) {
                        Bundle params = new Bundle();
                        params.putString("action", "TurnedFree");
                        params.putString("label", "TurnedFree");
                        params.putLong("value", 1);
                        analytics.logEvent("WheelFortune", params);
                    } else {
                        Bundle params = new Bundle();
                        params.putString("action", "TurnedPaid");
                        params.putString("label", "TurnedPaid");
                        params.putLong("value", 1);
                        analytics.logEvent("WheelFortune", params);
                    }
                }

            }
        });
        rootLayout.addView(spinButton);

        resultText = new TextView(this);
        parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is the wheel's top plus its size, placing the text directly below the
        // wheel.
        parameters.setMargins(0, screenWidth/10+wheelSize, 0, 0);
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, wheelSize/16);
        resultText.setTextColor(Color.WHITE);
        resultText.setGravity(Gravity.CENTER);
        resultText.setLayoutParams(parameters);
        // Every "0" character in the resource text is replaced by the formatted points.
        resultText.setText(getString(R.string.odulkazandiniz).replace("0", helper.formatNumber(points + "")));
        resultText.setVisibility(View.GONE);
        if(dailyAwardFlag==1) {
            resultText.setText(getString(R.string.gunlukcarkifelek));
            resultText.setVisibility(View.VISIBLE);
        }
        rootLayout.addView(resultText);

        // Asks the server for the prize and whether a free spin is available; closes on error
        Runnable prizeRequest = new Runnable() {
            @Override
            public void run() {
                JSONObject WheelJson = new JSONObject();
                String WheelString = "";
                try {
                    WheelJson.put("ufs", username);
                    WheelJson.put("d", deviceId);
                    WheelJson.put("fbetoken", fbeToken);
                    // Uses the current epoch milliseconds, falling back to Calendar time only when
                    // currentTimeMillis returns 0.
                    WheelJson.put("systime", (System.currentTimeMillis()==0)?Calendar.getInstance().getTime().getTime():System.currentTimeMillis());

                    WheelString = WheelJson.toString();
                } catch (JSONException ignored) {
                }
                // The body is empty only if building the JSON threw; the thread then ends with no
                // toast and the button keeps its loading label.
                if(WheelString.equals("")) {
                    return;
                } else {
                    String url = helper.getBaseUrl() + "wheel.php";
                    InputStream response = ServerApi.postJson(url, WheelString);
                    if(response != null) {
                        // Spaces and line breaks are removed from the whole reply before parsing,
                        // including any inside values.
                        String responseString = ServerApi.readStream(response).replace(" ", "").replace("\n", "").replace("\r", "");
                        if(responseString.equals("")) {
                            helper.showToast(Wheel.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT);
                            try {
                                Thread.sleep(2000);
                            } catch (Exception ignored) {
                                return;
                            }
                        } else {
                            try{
                                JSONObject resultJson = new JSONObject(responseString);
                                // "success" means a free spin: points are stored and the button
                                // shows its free-spin label; the isFinishing check skips UI
                                // updates once the screen is closing.
                                if(resultJson.getString("sonuc").toString().equals("success")) {
                                    points = Integer.parseInt(resultJson.getString("points").toString());
                                    if(isFinishing()) return;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            spinButton.setText(getString(R.string.ucretsizcevir));
                                        }
                                    });
                                    return;
                                } else if(resultJson.getString("sonuc").toString().equals("nofree")) {
                                    isFree = false;
                                    points = Integer.parseInt(resultJson.getString("points").toString());
                                    if(isFinishing()) return;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            spinButton.setText(getString(R.string.cevir));
                                            resultText.setText(getString(R.string.ucretsizyok));
                                            resultText.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    return;
                                } else if(resultJson.getString("sonuc").toString().equals("nobudget")) {
                                    canContinue = false;
                                    if(isFinishing()) return;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            spinButton.setVisibility(View.GONE);
                                            resultText.setText(getString(R.string.benimlimituyari2));
                                            resultText.setVisibility(View.VISIBLE);
                                            handler.postAtTime(exitTask, System.currentTimeMillis() + 3000);
                                            handler.postDelayed(exitTask, 3000);
                                        }
                                    });
                                    return;
                                } else {
                                    // Any other sonuc value shows an error toast and falls through
                                    // to finish() after a 2 s pause; an interrupted sleep returns
                                    // without finishing.
                                    helper.showToast(Wheel.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT);
                                    try {
                                        Thread.sleep(2000);
                                    } catch (Exception ignored) {
                                        return;
                                    }
                                }
                            } catch (JSONException ex) {
                                // A reply that is not JSON or lacks sonuc or points lands here,
                                // since getString throws JSONException for a missing key.
                                helper.showToast(Wheel.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT);
                                try {
                                    Thread.sleep(2000);
                                } catch (Exception e) {
                                    return;
                                }
                            }
                        }
                    } else {
                        // A null stream from postJson takes the same toast, pause and finish path.
                        helper.showToast(Wheel.this, getString(R.string.hataolustu), Toast.LENGTH_SHORT);
                        try {
                            Thread.sleep(2000);
                        } catch (Exception ignored) {
                            return;
                        }
                    }
                    // Reached only by the error branches; every handled sonuc value returns
                    // earlier.
                    try {
                        finish();
                    } catch (Exception ignored) {

                    }
                }
            }
        };

        // The request runs off the UI thread and answers back through runOnUiThread.
        Thread prizeThread = new Thread(prizeRequest);
        prizeThread.setPriority(Thread.MAX_PRIORITY);
        prizeThread.start();
    }

    /**
     * Sends the won points to rewards.php on a new thread; the returned stream is never read, so a
     * failed request goes unnoticed here.
     */
    public void sendRewards() {
        Runnable rewardRequest = new Runnable() {
            @Override
            public void run() {
                JSONObject WheelJsonObj = new JSONObject();
                String wheelString = "";
                try {
                    WheelJsonObj.put("ufs", username);
                    WheelJsonObj.put("t", 5);
                    WheelJsonObj.put("k", username);
                    WheelJsonObj.put("d", deviceId);
                    WheelJsonObj.put("fbetoken", fbeToken);
                    WheelJsonObj.put("p", points);
                    WheelJsonObj.put("systime", (System.currentTimeMillis()==0)?Calendar.getInstance().getTime().getTime():System.currentTimeMillis());

                    wheelString = WheelJsonObj.toString();
                } catch (JSONException ignored) {
                }
                // Empty only when building the JSON threw, in which case nothing is sent.
                if(wheelString.equals("")) return;
                String url = helper.getBaseUrl() + "rewards.php";
                ServerApi.postJson(url, wheelString);
            }
        };
        Thread thread = new Thread(rewardRequest);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Maps points to a slice index, then animates the wheel so that slice ends under the arrow.
     */
    public void WheelSpin() {
        int points_d[] = new int[] {20, 1000, 250, 10000, 500, 100, 250000, 50000, 50, 5000, 750, 100000};
        int index = 0;
        // A points value not in the table leaves index 0, the slice of 20.
        for(int i=0;i<points_d.length;i++) if(points_d[i]==points) {
            index = i;
            break;
        }
        // Slice i sits at i*30 degrees; for points 250 the index is 2, so the rotation is
        // 360-60+2160 = 2460 degrees, which ends 300 degrees (that is, 60 degrees back) from the
        // start.
        float[] degrees = new float[]{0f, 30f, 60f, 90f, 120f, 150f, 180f, 210f, 240f, 270f, 300f, 330f};
        // Six full turns, then stop with the won slice under the arrow
        float rotationdegree = 360f-degrees[index]+(360f*6f);

        // The pivot is the centre of the wheel image in its own coordinates, so it turns in place.
        RotateAnimation rotate = new RotateAnimation(0, rotationdegree, wheelSize/2f, wheelSize/2f);
        rotate.setDuration(6000);
        // Keeps the wheel at its final angle after the animation ends instead of snapping back.
        rotate.setFillAfter(true);
        // The interpolator starts fast and slows to a stop over the 6 s.
        rotate.setInterpolator(this, android.R.interpolator.fast_out_slow_in);
        wheelImage.startAnimation(rotate);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                resultText.setVisibility(View.GONE);
                playSound(R.raw.wheel);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The final prize message uses the same "0" replacement as the initial text.
                resultText.setText(getString(R.string.odulkazandiniz).replace("0", helper.formatNumber(points + "")));
                resultText.setVisibility(View.VISIBLE);
                resultText.startAnimation(zoomInAnimation);
                playSound(R.raw.coinssound);
                // The reward is sent only after the animation ends, once per spin, since the
                // button stays hidden.
                sendRewards();
                // exitTask runs about 3 s later, closing the screen or reopening it.
                handler.postAtTime(exitTask, System.currentTimeMillis()+3000);
                handler.postDelayed(exitTask, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Only one player is held at a time: the previous one is released before a new one is created,
     * so the coin sound cuts off the wheel sound.
     */
    public void playSound(int sound) {
        if(mediaPlayer!=null)
            mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, sound);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) { }
        });
        mediaPlayer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending exitTask runs so a destroyed screen does not start a new Wheel later.
        handler.removeCallbacks(exitTask);
        // Only the latest player is still unreleased here, since playSound releases earlier ones.
        if(mediaPlayer!=null) {
            mediaPlayer.setLooping(false);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }
}
