/*
 * Shows the win screen: it counts the displayed points up from the previous total to that total
 * plus the award, with a looping sound, a rain animation and chip images scattered near the
 * bottom, then zooms the final total and closes itself. Award and previous points arrive as intent
 * extras. The running count lives only in pointsField's text, which countTask reads, raises and
 * writes back each step on countHandler until the sum is reached, after which finishTask ends the
 * activity. A background thread meanwhile posts the user's identity to the server and fills
 * winTextView with a message chosen by the reply.
 */
package com.talravan.superpisti;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class YouWin extends AppCompatActivity {
ImageView rainView;
MediaPlayer player;
FirebaseAnalytics mFirebaseAnalytics;
TextView pointsField,winTextView;
Animation zoomAnimation;
AnimationDrawable rainAnimation;
RelativeLayout rootLayout;
int screenWidth=0;
int screenHeight=0;


/**
 * countTask and countHandler drive the counting loop; finishTask and finishHandler drive the close
 * that follows it.
 */
private Runnable countTask;
private Handler finishHandler;
private Runnable finishTask;
private Handler countHandler;

ServerApi req = new ServerApi();
String fbeToken,deviceId="";
/**
 * award and oldPointsBefore come from the intent; the count runs from oldPointsBefore up to their
 * sum.
 */
int award=0;
/**
 * delay is a tier chosen from award in onCreate; delay/100, from 20 to 100, is about the number of
 * count steps.
 */
int delay=2000;
int level=1;
String username;
int oldPointsBefore=0;
/**
 * Keeps one player at a time. Any previous one is stopped, reset and released before a new
 * looping one starts, so the counting sound never overlaps itself.
 */
public void myPlayer(int musicid)
    {
    if(player!=null) {
       player.setLooping(false);
        player.stop();
        player.reset();
        player.release();
}
                        // MediaPlayer.create returns an already prepared player, so start can
                        // follow at once; it returns null if the resource cannot be loaded.
                        player = MediaPlayer.create(YouWin.this,musicid );
                        player.setLooping(true);
                        player.start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState);
        // Portrait is locked on every API level except exactly 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_youwin);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Intent i = getIntent();
        // Both extras default to 0, which gives a count that ends on its first step.
        award=i.getIntExtra("award",0);
        oldPointsBefore=i.getIntExtra("oldpoints",0);

        SharedPreferences settings = getSharedPreferences("SuperPistiNewDB", MODE_PRIVATE);
        // The level is stored as a string and parsed; a non-numeric stored value throws
        // NumberFormatException here.
        level=Integer.parseInt(settings.getString("Seviyem", "1"));

        username = settings.getString("Username", "");
        fbeToken = settings.getString("FBEToken", "");
        // The device ID is sent later as the "d" field of the win-type request.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Larger awards get a longer count: 50 gives 2000, 5000 gives 3000, 50000 gives 6000 and
        // 500000 gives 10000.
        if(award <= 100)
        {
        delay=2000;
        }
        else if(award <= 10000)
        {
        delay=3000;
        }
        else if(award <= 100000)
        {
            delay=6000;
        }
        else
        {
            delay=10000;
        }

zoomAnimation= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin);

rootLayout = (RelativeLayout)findViewById(R.id.Ekran);

DisplayMetrics metrics=new DisplayMetrics();
getWindowManager().getDefaultDisplay().getMetrics(metrics);
screenWidth=metrics.widthPixels;
screenHeight=metrics.heightPixels;

rainView=new ImageView(this);
rainView.setBackgroundResource(R.drawable.rain);
// The rain covers the full width and 19/20 of the screen height, from the top.
RelativeLayout.LayoutParams rainParams=new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,screenHeight*19/20);
rainView.setLayoutParams(rainParams);
rainView.setOnTouchListener(null);
rootLayout.addView(rainView);
rainAnimation = (AnimationDrawable) rainView .getBackground();
rainAnimation.start();



winTextView=new TextView(this);
RelativeLayout.LayoutParams winTextParams=new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
winTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
winTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
// Top margin and text size both scale with width: at 1080 px each is 77 px.
winTextParams.setMargins(0,screenWidth/14,0,0);
winTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth/14);
winTextView.setTextColor(Color.WHITE);
winTextView.setGravity(Gravity.CENTER);
winTextView.setLayoutParams(winTextParams);
winTextView.setText("");
rootLayout.addView(winTextView);


pointsField=new TextView(this);
RelativeLayout.LayoutParams pointsParams=new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
pointsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
pointsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
pointsParams.setMargins(0,0,0,screenWidth/14);
pointsField.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth/10);
pointsField.setBackgroundColor(Color.BLACK);
pointsField.setTextColor(Color.WHITE);
pointsField.setAlpha(0.5f);
pointsField.setGravity(Gravity.CENTER);
pointsField.setLayoutParams(pointsParams);

// Starts unformatted, e.g. " 12345 "; the parse in countTask strips spaces and dots, so this form
// and the dotted one both read back.
pointsField.setText(" "+oldPointsBefore+" ");
rootLayout.addView(pointsField);

// The counting sound loops until countTask stops it at the total.
myPlayer(R.raw.counting);

rootLayout = (RelativeLayout)findViewById(R.id.Ekran);
finishHandler = new Handler();

        // Counts the points up step by step and scatters chips until the total is reached
        countTask = new Runnable() {
public void run() {
                // Once finishing, the task neither updates nor reposts itself, which ends the
                // loop.
                if(!isFinishing())
                {
int oldPoints=0;
                try {
        // Reads the running count back from the screen; any other text in the field makes the
        // parse fail, which calls finish().
        oldPoints= Integer.parseInt(pointsField.getText().toString().replace(".", "").replace(" ", ""));
        } catch (NumberFormatException pe) {
        finish();
        }

                // The step spreads the award over about delay/100 steps: award 5000 gives delay
                // 3000, 5000/30 = 166 points a step, so 31 steps reach the total; award 10 gives
                // 10/20 = 0, raised to 1.
                int pointsToAdd = award / (delay/100);
                if(pointsToAdd==0)pointsToAdd=1;
                int newPoints = oldPoints + pointsToAdd;
                // Groups thousands with dots: 1234567 becomes "1,234,567" in Locale.US and then
                // "1.234.567".
                String  newPointsString = String.format(Locale.US, "%,d", Long.parseLong(""+newPoints)).replace(",", ".");
                pointsField.setText(" "+newPointsString+" ");
                // The last step can overshoot, e.g. 31 × 166 = 5146 for an award of 5000, so the
                // exact sum is written over it.
                if (newPoints >= award+oldPointsBefore) {
                newPointsString = String.format(Locale.US, "%,d", Long.parseLong(""+ (award+oldPointsBefore))).replace(",", ".");
                pointsField.setText(" "+newPointsString+" ");

                // Chips added so far stay on screen; only the rain is stopped and hidden.
                rainAnimation.stop();
                rainView.setVisibility(View.GONE);
                pointsField.startAnimation(zoomAnimation);

                // finishTask ends the activity about one second after the final total is shown. The
                // rain and the music stop now.
                finishHandler.postAtTime(finishTask, System.currentTimeMillis()+1000);
                finishHandler.postDelayed(finishTask, 1000);
                // The player is stopped and reset here but not released; onDestroy releases it.
                if(player!=null) {
                player.setLooping(false);
                player.stop();
                player.reset();
                }
                } else
                {


                ImageView a = new ImageView(YouWin.this);

                Random rng = new Random();
                // Picks one of the five chip images, 1 to 5 inclusive.
                int me = rng.nextInt(5)+1;

                if(me==1)a.setImageResource(R.drawable.cip1);
                if(me==2)a.setImageResource(R.drawable.cip2);
                if(me==3)a.setImageResource(R.drawable.cip3);
                if(me==4)a.setImageResource(R.drawable.cip4);
                if(me==5)a.setImageResource(R.drawable.cip5);

                RelativeLayout.LayoutParams ImageParams = new RelativeLayout.LayoutParams(screenWidth / 6, screenWidth / 6);
                // The left margin keeps the chip inside the width: at 1080 px it is 45 plus 0 to
                // 854. The top margin puts it in the bottom fifth: at 1920 px it is 1536 plus 0 to
                // 203. Where width/6 reaches height/5, as in landscape, it stays at 8/10 of the height.
                ImageParams.setMargins(screenWidth / 24 + rng.nextInt(screenWidth - screenWidth / 6 - screenWidth / 24), screenHeight * 8 / 10 + rng.nextInt(Math.max(1, screenHeight - screenWidth / 6 - screenHeight * 8 / 10)), 0, 0);
                a.setLayoutParams(ImageParams);
                rootLayout.addView(a);


                // The second and third chips repeat the first with their own random image and
                // position, so each step adds three views to rootLayout.
                ImageView b = new ImageView(YouWin.this);

                rng = new Random();
                me = rng.nextInt(5)+1;

                if(me==1)b.setImageResource(R.drawable.cip1);
                if(me==2)b.setImageResource(R.drawable.cip2);
                if(me==3)b.setImageResource(R.drawable.cip3);
                if(me==4)b.setImageResource(R.drawable.cip4);
                if(me==5)b.setImageResource(R.drawable.cip5);

                ImageParams = new RelativeLayout.LayoutParams(screenWidth / 6, screenWidth / 6);
                ImageParams.setMargins(screenWidth / 24 + rng.nextInt(screenWidth - screenWidth / 6 - screenWidth / 24), screenHeight * 8 / 10 + rng.nextInt(Math.max(1, screenHeight - screenWidth / 6 - screenHeight * 8 / 10)), 0, 0);
                b.setLayoutParams(ImageParams);
                rootLayout.addView(b);


                ImageView c = new ImageView(YouWin.this);

                rng = new Random();
                me = rng.nextInt(5)+1;

                if(me==1)c.setImageResource(R.drawable.cip1);
                if(me==2)c.setImageResource(R.drawable.cip2);
                if(me==3)c.setImageResource(R.drawable.cip3);
                if(me==4)c.setImageResource(R.drawable.cip4);
                if(me==5)c.setImageResource(R.drawable.cip5);

                ImageParams = new RelativeLayout.LayoutParams(screenWidth / 6, screenWidth / 6);
                ImageParams.setMargins(screenWidth / 24 + rng.nextInt(screenWidth - screenWidth / 6 - screenWidth / 24), screenHeight * 8 / 10 + rng.nextInt(Math.max(1, screenHeight - screenWidth / 6 - screenHeight * 8 / 10)), 0, 0);
                c.setLayoutParams(ImageParams);
                rootLayout.addView(c);

                // Keeps the count above the chips, which were added after it and would otherwise
                // cover it.
                pointsField.bringToFront();


                // Reschedules the next step while the total is not yet reached.
                countHandler.postAtTime(countTask, System.currentTimeMillis()+100);
                countHandler.postDelayed(countTask, 100);
                                                    }
}
        }
        };

        // countHandler must be assigned before countTask is first posted below, because countTask
        // reads it when it reschedules itself.
        countHandler = new Handler();

        // Closes the activity; it is posted once the final total is shown.
        finishTask = new Runnable() {
public void run() {
                finish();
        }
        };


        // First step of the count, about 100 ms after setup.
        countHandler.postAtTime(countTask, System.currentTimeMillis()+100);
        countHandler.postDelayed(countTask, 100);

        // Runs on its own thread because it does network I/O; only the UI change is sent back to
        // the main thread.
        Runnable winTypeRequest = new Runnable()
        {
        public void run()
        {

                JSONObject obj = new JSONObject();
                String strJson = "";


        try {
        // The request body identifies the user by name, device ID and stored token, plus the
        // current time in milliseconds.
        obj.put("ufs", username);
        obj.put("d", deviceId);
        obj.put("fbetoken", fbeToken);
        long time = System.currentTimeMillis();
        // Falls back to Calendar only if the clock reads exactly 0.
        if (time == 0) {
        time = Calendar.getInstance().getTime().getTime();
        }

        obj.put("systime", time);
        strJson = obj.toString();
        } catch (JSONException e) {
        }

        // A JSONException while building leaves strJson empty, which skips the request.
        if (!strJson.equals("")) {
        String glink = req.getBaseUrl() + "checktype.php";
        InputStream cevap = req.postJson(glink, strJson);


        // On a null stream the message stays empty.
        if (cevap != null) {

        // All spaces and line breaks are removed before parsing, including any inside string
        // values.
        String s = req.readStream(cevap).replace(" ", "").replace("\n", "").replace("\r", "");

        if (!s.equals("")) {
        JSONObject jobj;
        try {
        jobj = new JSONObject(s);

        {
        String result = jobj.getString("sonuc").toString();
        // Only a "sonuc" of "success" with a non-empty "tip" changes the message.
        if (result.equals("success")) {

        if (jobj.getString("tip").toString().length() > 0) {
// Declared final so the UI Runnable below can capture it.
final        int typev = Integer.parseInt(jobj.getString("tip").toString());

        if(!isFinishing())
        {
        // Stuff that updates the UI

        runOnUiThread(new Runnable() {
        public void run() {
        // Each type from 0 to 10 selects its own string; any other number leaves the text empty.
        if (typev == 0) {
        winTextView.setText(getString(R.string.wintype0));
        }
        if (typev == 1) {
        winTextView.setText(getString(R.string.wintype1));
        }
        if (typev == 2) {
        winTextView.setText(getString(R.string.wintype2));
        }
        if (typev == 3) {
        winTextView.setText(getString(R.string.wintype3));
        }
        if (typev == 4) {
        winTextView.setText(getString(R.string.wintype4));
        }
        if (typev == 5) {
        winTextView.setText(getString(R.string.wintype5));
        }
        if (typev == 6) {
        winTextView.setText(getString(R.string.wintype6));
        }
        if (typev == 7) {
        winTextView.setText(getString(R.string.wintype7));
        }
        if (typev == 8) {
        winTextView.setText(getString(R.string.wintype8));
        }
        if (typev == 9) {
        winTextView.setText(getString(R.string.wintype9));
        }
        if (typev == 10) {
        winTextView.setText(getString(R.string.wintype10));
        }
        }
        });

                                        }
                                }
                        }

                        }
                } catch (JSONException e) {

                }

                        }

                        }
}
        }
        };
        Thread winTypeThread = new Thread(winTypeRequest);
        // The request runs in parallel with the count, so the message can appear at any point, or
        // not at all if the activity is already finishing.
        winTypeThread.setPriority(Thread.MAX_PRIORITY);
        winTypeThread.start();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }



    @Override
    public void onStart() {
        super.onStart();



    }



    @Override
    public void onStop() {
        super.onStop();

    }
@Override
protected void onDestroy() {
        super.onDestroy();
        // Pending callbacks are removed so countTask and finishTask never run after destruction.
        finishHandler.removeCallbacks(finishTask);
    countHandler.removeCallbacks(countTask);
 // Releases the player that countTask only stopped and reset, or the one still playing if the
 // activity closes before the total.
 if(player!=null) {
 player.setLooping(false);
         player.stop();
                player.reset();
                player.release();
                }


        }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // There is only a default branch, so every key goes to the normal handling.
        switch(keyCode)
        {
            // We're not interested in any other button
            default: return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        item.getItemId();

        // Always false, so menu selections are left to default handling.
        return false;
    }

}
