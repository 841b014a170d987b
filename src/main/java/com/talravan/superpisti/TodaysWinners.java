/*
 * Shows a ranked list of up to ten players fetched from the game server, each with a circular
 * photo, a name and a formatted count. onCreate reads the level and profile values from the
 * SuperPistiNewDB preferences, applies a theme overlay, looks up the ten photo, name and count
 * views, adds a centered spinner to the root layout and then calls loadWinners. loadWinners posts
 * a JSON request on a background thread and fills the views on the UI thread from the reply. It
 * starts WinnerPhotoLoader tasks that download photos and shape them with circleCrop, and every
 * failure shows a dialog whose retry button calls loadWinners again.
 */
package com.talravan.superpisti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodaysWinners extends AppCompatActivity {

	RelativeLayout screen;
	/**
	 * Gives the base URL, the POST call, stream reading and number formatting used by loadWinners.
	 */
	ServerApi api = new ServerApi();
	/**
	 * Filled from Settings.Secure.ANDROID_ID in onCreate and sent as "d" in the request.
	 */
	String deviceId = "";
	ProgressBar progressBar;
	RelativeLayout.LayoutParams progressParams;
	LinearLayout progressContainer;
	ScrollView winnersScroll;
	ImageView photoView1;
	ImageView photoView2;
	ImageView photoView3;
	ImageView photoView4;
	ImageView photoView5;
	ImageView photoView6;
	ImageView photoView7;
	ImageView photoView8;
	ImageView photoView9;
	ImageView photoView10;
	/**
	 * Read twice in onCreate, first to pick the theme overlay and again with the other profile
	 * values.
	 */
	int level = 1;
	TextView usernameView1;
	TextView usernameView2;
	TextView usernameView3;
	TextView usernameView4;
	TextView usernameView5;
	TextView usernameView6;
	TextView usernameView7;
	TextView usernameView8;
	TextView usernameView9;
	TextView usernameView10;
	TextView diamondView1;
	TextView diamondView2;
	TextView diamondView3;
	TextView diamondView4;
	TextView diamondView5;
	TextView diamondView6;
	TextView diamondView7;
	TextView diamondView8;
	TextView diamondView9;
	TextView diamondView10;
	LinearLayout contentLayout;
	/**
	 * Stays null when no "Username" preference exists; the request then omits the keys built from
	 * it.
	 */
	String username;
	String fbeToken;
	String displayName;
	int balance;
	TextView statusView;
	/**
	 * Received from the starting intent and handed back to Room when the back key is pressed.
	 */
	int roomId;
	String roomName;
	FirebaseAnalytics analytics;
	
	/**
	 * Resets every photo slot to an empty tag and a placeholder, then does the network work on its
	 * own thread. The results are posted to the UI thread, so it can be called again from the
	 * retry buttons.
	 */
	public void loadWinners() {
		//Reset
		photoView1.setTag("");
		photoView2.setTag("");
		photoView3.setTag("");
		photoView4.setTag("");
		photoView5.setTag("");
		photoView6.setTag("");
		photoView7.setTag("");
		photoView8.setTag("");
		photoView9.setTag("");
		photoView10.setTag("");
		// The placeholder is decoded and cropped once, and the one drawable is shared by all ten
		// views.
		Bitmap seticon = BitmapFactory.decodeResource(this.getResources(),R.drawable.photo);
		seticon = circleCrop(seticon);
		BitmapDrawable drawable = new BitmapDrawable(this.getResources(), seticon);
		photoView1.setBackgroundDrawable(drawable);
		photoView2.setBackgroundDrawable(drawable);
		photoView3.setBackgroundDrawable(drawable);
		photoView4.setBackgroundDrawable(drawable);
		photoView5.setBackgroundDrawable(drawable);
		photoView6.setBackgroundDrawable(drawable);
		photoView7.setBackgroundDrawable(drawable);
		photoView8.setBackgroundDrawable(drawable);
		photoView9.setBackgroundDrawable(drawable);
		photoView10.setBackgroundDrawable(drawable);


		final Runnable r = new Runnable() {
			public void run() {
				// View changes must run on the UI thread, so the spinner is shown through
				// runOnUiThread while the rest of this runnable stays on the worker thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							progressContainer.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.VISIBLE);
							winnersScroll.setVisibility(View.INVISIBLE);
						} catch (Exception e) {

						}
					}
				});
				JSONObject json = new JSONObject();
				String JSON = "";
				try {
					//Put in the details
					json.put("ufs", username);
					json.put("k", username);
					json.put("d", deviceId);
					json.put("fbetoken", fbeToken);
					long currentTime = System.currentTimeMillis();
					long systemDate = 0;
					if (currentTime == 0) {
						Calendar calendar = Calendar.getInstance();
						Date datenow = calendar.getTime();
						systemDate = datenow.getTime();
					} else systemDate = currentTime;
					// systime is the device clock in milliseconds since the epoch.
					json.put("systime", systemDate);
					JSON = json.toString();
				} catch (JSONException e) {
					// JSON ERROR
				}
				InputStream is = null;
				// JSON stays empty only if building the request threw, and then the thread ends
				// without a request.
				if (!JSON.equals("")) {
					is = api.postJson(api.getBaseUrl() + "todaysallwinner.php", JSON);
					if (is != null) {
						String result = api.readStream(is);
						// This is only a substring test on the body. A reply that contains the
						// text but does not parse as expected is handled by the catch blocks
						// inside the posted runnable.
						if (result.contains("sonuc")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										try {
											JSONObject jObject = new JSONObject(result);
											//Show & Analyze the data
											JSONArray jArray = new JSONArray(jObject.getString("sonuc"));
											for(int i=0;i<jArray.length();i++) {
												// Each element is handled the same way, as an object
												// or as a string holding an object.
												JSONObject json = new JSONObject(jArray.getString(i));
												//Fill the UI
												if ((i+1) == 1) {
													photoView1.setTag(json.getString("p").toString());
													photoView1.setVisibility(View.VISIBLE);
												}
												if ((i+1) == 2) {
													photoView2.setTag(json.getString("p").toString());
													photoView2.setVisibility(View.VISIBLE);
												}
												if ((i+1) == 3) {
													photoView3.setTag(json.getString("p").toString());
													photoView3.setVisibility(View.VISIBLE);
												}
												if ((i+1) == 4) {
													photoView4.setTag(json.getString("p").toString());
													photoView4.setVisibility(View.VISIBLE);
												}
												if ((i+1) == 5) {
													photoView5.setTag(json.getString("p").toString());
													photoView5.setVisibility(View.VISIBLE);
												}
												if ((i+1) == 6) {
													photoView6.setTag(json.getString("p").toString());
													photoView6.setVisibility(View.VISIBLE);
												}
												if ((i+1) == 7) {
													photoView7.setTag(json.getString("p").toString());
													photoView7.setVisibility(View.VISIBLE);
												}
												if ((i+1) == 8) {
													photoView8.setTag(json.getString("p").toString());
													photoView8.setVisibility(View.VISIBLE);
												}
												if ((i+1) == 9) {
													photoView9.setTag(json.getString("p").toString());
													photoView9.setVisibility(View.VISIBLE);
												}
												if ((i+1) == 10) {
													photoView10.setTag(json.getString("p").toString());
													photoView10.setVisibility(View.VISIBLE);
												}
												// This runs inside the loop, so each entry starts a
												// new loader for all ten views. A view whose tag is
												// still empty gets no bitmap and keeps the
												// placeholder.
												new WinnerPhotoLoader().execute(photoView1);
												new WinnerPhotoLoader().execute(photoView2);
												new WinnerPhotoLoader().execute(photoView3);
												new WinnerPhotoLoader().execute(photoView4);
												new WinnerPhotoLoader().execute(photoView5);
												new WinnerPhotoLoader().execute(photoView6);
												new WinnerPhotoLoader().execute(photoView7);
												new WinnerPhotoLoader().execute(photoView8);
												new WinnerPhotoLoader().execute(photoView9);
												new WinnerPhotoLoader().execute(photoView10);
												// "u" is shown as given, and "c" goes through
												// api.formatNumber before display.
												if ((i+1) == 1) {
													usernameView1.setText(json.getString("u"));
													diamondView1.setText(api.formatNumber(json.getString("c")));
												}
												if ((i+1) == 2) {
													usernameView2.setText(json.getString("u"));
													diamondView2.setText(api.formatNumber(json.getString("c")));
												}
												if ((i+1) == 3) {
													usernameView3.setText(json.getString("u"));
													diamondView3.setText(api.formatNumber(json.getString("c")));
												}
												if ((i+1) == 4) {
													usernameView4.setText(json.getString("u"));
													diamondView4.setText(api.formatNumber(json.getString("c")));
												}
												if ((i+1) == 5) {
													usernameView5.setText(json.getString("u"));
													diamondView5.setText(api.formatNumber(json.getString("c")));
												}
												if ((i+1) == 6) {
													usernameView6.setText(json.getString("u"));
													diamondView6.setText(api.formatNumber(json.getString("c")));
												}
												if ((i+1) == 7) {
													usernameView7.setText(json.getString("u"));
													diamondView7.setText(api.formatNumber(json.getString("c")));
												}
												if ((i+1) == 8) {
													usernameView8.setText(json.getString("u"));
													diamondView8.setText(api.formatNumber(json.getString("c")));
												}
												if ((i+1) == 9) {
													usernameView9.setText(json.getString("u"));
													diamondView9.setText(api.formatNumber(json.getString("c")));
												}
												if ((i+1) == 10) {
													usernameView10.setText(json.getString("u"));
													diamondView10.setText(api.formatNumber(json.getString("c")));
												}

											}

											//Show
											winnersScroll.setVisibility(View.VISIBLE);
										} catch (JSONException e) {
											// A malformed reply hides the spinner and leaves the
											// list hidden.
											progressContainer.setVisibility(View.INVISIBLE);
											progressBar.setVisibility(View.INVISIBLE);
											// ALERT
											AlertDialog.Builder alert = new AlertDialog.Builder(TodaysWinners.this);
											alert.setTitle(R.string.app_name);
											alert.setMessage(R.string.sorunolustu);
											alert.setCancelable(false);
											// Retry starts the whole load again, including the
											// reset of tags and placeholders.
											alert.setPositiveButton(R.string.tekrar, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													loadWinners();
												}
											});
											// The dialog cannot be cancelled, so the user must
											// choose. Cancel only closes it and leaves the screen
											// without a list.
											alert.setNegativeButton(R.string.ipt, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													return;
												}
											});
											alert.show();
										}
										// Runs after a full fill and also after the JSON failure
										// branch, so the spinner is hidden in both cases.
										progressContainer.setVisibility(View.INVISIBLE);
										progressBar.setVisibility(View.INVISIBLE);
									} catch (Exception e) {
										// Catches any other exception thrown while the views are
										// being filled, and shows the same dialog as the JSON
										// failure.
										progressContainer.setVisibility(View.INVISIBLE);
										progressBar.setVisibility(View.INVISIBLE);
										// ALERT
										AlertDialog.Builder alert = new AlertDialog.Builder(TodaysWinners.this);
										alert.setTitle(R.string.app_name);
										alert.setMessage(R.string.sorunolustu);
										alert.setCancelable(false);
										alert.setPositiveButton(R.string.tekrar, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												loadWinners();
											}
										});
										alert.setNegativeButton(R.string.ipt, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												return;
											}
										});
										alert.show();
									}
								}
							});
						} else {
							// SERVER ERROR
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Reached when the body lacks "sonuc". The errors in the
									// dialog-building code are swallowed.
									try {
										progressContainer.setVisibility(View.INVISIBLE);
										progressBar.setVisibility(View.INVISIBLE);
										// ALERT
										AlertDialog.Builder alert = new AlertDialog.Builder(TodaysWinners.this);
										alert.setTitle(R.string.app_name);
										alert.setMessage(R.string.sorunolustu);
										alert.setCancelable(false);
										alert.setPositiveButton(R.string.tekrar, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												loadWinners();
											}
										});
										alert.setNegativeButton(R.string.ipt, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												return;
											}
										});
										alert.show();
									} catch (Exception e) {

									}
								}
							});
						}
					} else {
						// CONNECTION ERROR
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Reached when postJson returned no stream. It shows the same
								// retry dialog.
								try {
									progressContainer.setVisibility(View.INVISIBLE);
									progressBar.setVisibility(View.INVISIBLE);
									// ALERT
									AlertDialog.Builder alert = new AlertDialog.Builder(TodaysWinners.this);
									alert.setTitle(R.string.app_name);
									alert.setMessage(R.string.sorunolustu);
									alert.setCancelable(false);
									alert.setPositiveButton(R.string.tekrar, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											loadWinners();
										}
									});
									alert.setNegativeButton(R.string.ipt, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											return;
										}
									});
									alert.show();
								} catch (Exception e) {

								}
							}
						});
					}
				} else return;

			}
		};
		// Network calls are not allowed on Android's main thread, so the request runs on this
		// plain thread at the lowest priority.
		Thread thread = new Thread(r);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Downloads the photo named by a view's tag on a background thread and sets it,
	 * circle-cropped, as that view's background on the UI thread.
	 */
	private class WinnerPhotoLoader extends AsyncTask<ImageView, Void, Bitmap> {

		/**
		 * Keeps the view from doInBackground so that onPostExecute knows which view to update.
		 */
		ImageView imv = null;
		@Override
		protected Bitmap doInBackground(ImageView... imageViews) {
			// Only the first view passed to execute is used.
			this.imv = imageViews[0];
			String link = null;
			if (imv.getTag() != null) {
				link = (String) imv.getTag();
				if (!link.equals("")) {
					// Every non-empty link gets "?sz=44" appended, unless it contains
					// "facebook.com".
					if (!link.contains("facebook.com")) {
						link = link + "?sz=44";
					}
				}
			}
			// An empty tag reaches downloadBitmap as an empty link, and the download then fails to
			// null.
			return downloadBitmap(link);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result leaves the placeholder background in place.
			if (result != null) {
				result = circleCrop(result);
				BitmapDrawable drawable = new BitmapDrawable(getResources(), result);
				imv.setBackgroundDrawable(drawable);
			}
		}

		/**
		 * Returns null on any IOException, which includes the MalformedURLException thrown for an
		 * empty link. It also returns null when BitmapFactory cannot decode the bytes.
		 */
		private Bitmap downloadBitmap(String link) {
			Bitmap bitmap = null;
			try {
				URL url = new URL(link);
				URLConnection stream = url.openConnection();
				stream.connect();
				InputStream is = stream.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				bitmap = BitmapFactory.decodeStream(bis);
				// The buffered wrapper is closed first, then the underlying stream. Both are
				// skipped if decoding throws.
				bis.close();
				is.close();
			} catch (IOException e) {


			}
			return bitmap;
		}
	}

	/**
	 * Always returns a new 50x50 ARGB bitmap. The whole source is scaled into that square without
	 * keeping its aspect ratio, then clipped to a circle.
	 */
	public Bitmap circleCrop(Bitmap result) {
		int width = 50;
		int height = 50;
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);

		final Path path = new Path();
		// With 50x50 the center is (24.5, 24.5) and the radius is 25, so the circle touches all
		// four edges.
		path.addCircle(
				(float)(width - 1) / 2,
				(float)(height - 1) / 2,
				(float)(Math.min(width, height)) / 2,
				Path.Direction.CCW);
		canvas.clipPath(path);
		// The clip is set first, so only the pixels inside the circle are drawn. The corners stay
		// transparent.
		canvas.drawBitmap(
				result,
				new Rect(0, 0, result.getWidth(),
						result.getHeight()),
				new Rect(0, 0, width, height),
				null);
		return output;

	}

	/**
	 * Looks up all views and builds the spinner before calling loadWinners, because that method
	 * uses these fields at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Seviyeyi cek
		SharedPreferences pref = getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE);
		// The stored value must be a decimal integer string, otherwise parseInt throws.
		level = Integer.parseInt(pref.getString("Seviyem", "1"));
		//Set the level
		getTheme().applyStyle(R.style.OverlayBronze, true);
		if (level == 2) {
			getTheme().applyStyle(R.style.OverlaySilver, true);
		} else if (level == 3) {
			getTheme().applyStyle(R.style.OverlayGold, true);
		} else if (level == 4) {
			getTheme().applyStyle(R.style.OverlayPlatinum, true);
		} else if (level == 5) {
			getTheme().applyStyle(R.style.OverlayBlack, true);
		}
		// The overlays are applied before inflating, so the inflated views resolve their
		// attributes against them.
		setContentView(R.layout.activity_todayswinners);

		Intent startingIntent = getIntent();
		// Falls back to 1 when the intent carries no "roomid".
		this.roomId = startingIntent.getIntExtra("roomid", 1);
		this.roomName = startingIntent.getStringExtra("roomname");
		// A missing name becomes empty, so the back key never passes null to Room.
		if (roomName == null) roomName = "";

		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		//Launch Analytics
		analytics = FirebaseAnalytics.getInstance(this);

		// Makes the hardware volume keys adjust the music stream while this screen is shown.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//Get Preferences
		SharedPreferences profile = getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE);
		this.username = profile.getString("Username", null);
		this.fbeToken = profile.getString("FBEToken", "");
		this.displayName = profile.getString("Adim", "");
		// "Hazine" must also hold an integer string for parseInt to succeed.
		this.balance = Integer.parseInt(profile.getString("Hazine", "0"));
		this.level = Integer.parseInt(profile.getString("Seviyem", "1"));

		// The cast matters because the spinner container is added with RelativeLayout centering
		// rules.
		screen = (RelativeLayout) findViewById(R.id.Ekran);

		winnersScroll = (ScrollView) findViewById(R.id.scrollView1);
		// Stays hidden until loadWinners fills the views successfully.
		winnersScroll.setVisibility(View.INVISIBLE);

		photoView1 = (ImageView) findViewById(R.id.userphoto1);
		photoView2 = (ImageView) findViewById(R.id.userphoto2);
		photoView3 = (ImageView) findViewById(R.id.userphoto3);
		photoView4 = (ImageView) findViewById(R.id.userphoto4);
		photoView5 = (ImageView) findViewById(R.id.userphoto5);
		photoView6 = (ImageView) findViewById(R.id.userphoto6);
		photoView7 = (ImageView) findViewById(R.id.userphoto7);
		photoView8 = (ImageView) findViewById(R.id.userphoto8);
		photoView9 = (ImageView) findViewById(R.id.userphoto9);
		photoView10 = (ImageView) findViewById(R.id.userphoto10);

		// The slots start hidden, and loadWinners shows only the ones it fills.
		photoView1.setVisibility(View.INVISIBLE);
		photoView2.setVisibility(View.INVISIBLE);
		photoView3.setVisibility(View.INVISIBLE);
		photoView4.setVisibility(View.INVISIBLE);
		photoView5.setVisibility(View.INVISIBLE);
		photoView6.setVisibility(View.INVISIBLE);
		photoView7.setVisibility(View.INVISIBLE);
		photoView8.setVisibility(View.INVISIBLE);
		photoView9.setVisibility(View.INVISIBLE);
		photoView10.setVisibility(View.INVISIBLE);

		usernameView1 = (TextView) findViewById(R.id.username1);
		usernameView2 = (TextView) findViewById(R.id.username2);
		usernameView3 = (TextView) findViewById(R.id.username3);
		usernameView4 = (TextView) findViewById(R.id.username4);
		usernameView5 = (TextView) findViewById(R.id.username5);
		usernameView6 = (TextView) findViewById(R.id.username6);
		usernameView7 = (TextView) findViewById(R.id.username7);
		usernameView8 = (TextView) findViewById(R.id.username8);
		usernameView9 = (TextView) findViewById(R.id.username9);
		usernameView10 = (TextView) findViewById(R.id.username10);

		diamondView1 = (TextView) findViewById(R.id.userdiamond1);
		diamondView2 = (TextView) findViewById(R.id.userdiamond2);
		diamondView3 = (TextView) findViewById(R.id.userdiamond3);
		diamondView4 = (TextView) findViewById(R.id.userdiamond4);
		diamondView5 = (TextView) findViewById(R.id.userdiamond5);
		diamondView6 = (TextView) findViewById(R.id.userdiamond6);
		diamondView7 = (TextView) findViewById(R.id.userdiamond7);
		diamondView8 = (TextView) findViewById(R.id.userdiamond8);
		diamondView9 = (TextView) findViewById(R.id.userdiamond9);
		diamondView10 = (TextView) findViewById(R.id.userdiamond10);

		// photoup is the foreground image. The placeholder and the downloaded photos are set as
		// backgrounds, so they draw beneath it.
		photoView1.setImageResource(R.drawable.photoup);
		photoView2.setImageResource(R.drawable.photoup);
		photoView3.setImageResource(R.drawable.photoup);
		photoView4.setImageResource(R.drawable.photoup);
		photoView5.setImageResource(R.drawable.photoup);
		photoView6.setImageResource(R.drawable.photoup);
		photoView7.setImageResource(R.drawable.photoup);
		photoView8.setImageResource(R.drawable.photoup);
		photoView9.setImageResource(R.drawable.photoup);
		photoView10.setImageResource(R.drawable.photoup);

		// The spinner is created in code and is not part of the layout file.
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);

		progressContainer = new LinearLayout(this);
		progressParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Together these two rules center the container in the root layout.
		progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
		progressParams.setMargins(0,0,0,0);

		progressContainer.setLayoutParams(progressParams);
		progressContainer.addView(progressBar);

		progressContainer.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);

		// Adding it last draws the spinner on top of the other children of the root layout.
		screen.addView(progressContainer);

		TextView title = (TextView) findViewById(R.id.baslik);
		title.setText(getString(R.string.gununzengini2));
		title.setTextColor(Color.BLACK);

		// Called last because it touches the photo views and the progress container right away.
		loadWinners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts Room with the same room id and name, then finishes this screen. The event
		// still falls through to the superclass afterwards.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				//Intent
				Intent returnActivity = new Intent(TodaysWinners.this, Room.class);
				returnActivity.putExtra("roomid", roomId);
				returnActivity.putExtra("roomname", roomName);
				//Launch return
				startActivity(returnActivity);
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false means no item is handled here, so Android's default processing goes on.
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
