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
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import binding.TopBinding;

/**
 * The top users: up to ten rows (photo, name, coins) from topusers.php, filled the way
 * TodaysWinners fills its rows from todaysallwinner.php.
 */
public class TopActivity extends AppCompatActivity {

	ServerApi api = new ServerApi();
	TopBinding binding;
	ProgressBar progressBar;
	ImageView[] photoViews;
	TextView[] usernameViews;
	TextView[] diamondViews;
	int level = 1;
	String deviceId = "";
	String username;
	String fbeToken;

	public void loadTopUsers() {
		// One circled placeholder is shared by all ten photos; downloaded photos replace it.
		BitmapDrawable drawable = new BitmapDrawable(getResources(), circleCrop(BitmapFactory.decodeResource(getResources(), R.drawable.photo)));
		for (ImageView photoView : photoViews) {
			photoView.setTag("");
			photoView.setBackgroundDrawable(drawable);
		}
		progressBar.setVisibility(View.VISIBLE);
		binding.scrollView.setVisibility(View.INVISIBLE);

		// The request runs on a worker thread; every view change goes through runOnUiThread.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String result = "";
				try {
					JSONObject json = new JSONObject();
					json.put("ufs", username);
					json.put("k", username);
					json.put("d", deviceId);
					json.put("fbetoken", fbeToken);
					json.put("systime", System.currentTimeMillis());
					InputStream is = api.postJson(api.getBaseUrl() + "topusers.php", json.toString());
					if (is != null) result = api.readStream(is);
				} catch (Exception e) {
				}
				final String finalResult = result;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.INVISIBLE);
						// Only a reply containing "sonuc" is parsed; anything else, a failed request
						// or a parse error shows the retry dialog.
						try {
							if (!finalResult.contains("sonuc")) throw new Exception("no sonuc");
							JSONArray jArray = new JSONArray(new JSONObject(finalResult).getString("sonuc"));
							// Row i fills slot i; rows after the tenth are ignored.
							for (int i = 0; i < jArray.length() && i < photoViews.length; i++) {
								JSONObject row = new JSONObject(jArray.getString(i));
								photoViews[i].setTag(row.getString("p"));
								photoViews[i].setVisibility(View.VISIBLE);
								new UserPhotoLoader().execute(photoViews[i]);
								usernameViews[i].setText(row.getString("u"));
								diamondViews[i].setText(api.formatNumber(row.getString("c")));
							}
							binding.scrollView.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							AlertDialog.Builder alert = new AlertDialog.Builder(TopActivity.this);
							alert.setTitle(R.string.app_name);
							alert.setMessage(R.string.sorunolustu);
							alert.setCancelable(false);
							alert.setPositiveButton(R.string.tekrar, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									loadTopUsers();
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
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	private class UserPhotoLoader extends AsyncTask<ImageView, Void, Bitmap> {

		ImageView imv = null;
		@Override
		protected Bitmap doInBackground(ImageView... imageViews) {
			this.imv = imageViews[0];
			String link = (String) imv.getTag();
			// Links other than facebook.com ones ask for the 44px size.
			if (!link.equals("") && !link.contains("facebook.com")) {
				link = link + "?sz=44";
			}
			try {
				URLConnection stream = new URL(link).openConnection();
				stream.connect();
				InputStream is = stream.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				Bitmap bitmap = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
				return bitmap;
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A failed download leaves the circled placeholder.
			if (result != null) {
				imv.setBackgroundDrawable(new BitmapDrawable(getResources(), circleCrop(result)));
			}
		}
	}

	/**
	 * Returns a new 50x50 bitmap holding the whole source scaled into a circle.
	 */
	public Bitmap circleCrop(Bitmap result) {
		int width = 50;
		int height = 50;
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Path path = new Path();
		path.addCircle((float) (width - 1) / 2, (float) (height - 1) / 2, (float) (Math.min(width, height)) / 2, Path.Direction.CCW);
		canvas.clipPath(path);
		canvas.drawBitmap(result, new Rect(0, 0, result.getWidth(), result.getHeight()), new Rect(0, 0, width, height), null);
		return output;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Seviyeyi cek
		SharedPreferences pref = getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE);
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
		binding = TopBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		username = pref.getString("Username", null);
		fbeToken = pref.getString("FBEToken", "");

		photoViews = new ImageView[] {binding.userPhoto1, binding.userPhoto2, binding.userPhoto3, binding.userPhoto4, binding.userPhoto5,
				binding.userPhoto6, binding.userPhoto7, binding.userPhoto8, binding.userPhoto9, binding.userPhoto10};
		usernameViews = new TextView[] {binding.userName1, binding.userName2, binding.userName3, binding.userName4, binding.userName5,
				binding.userName6, binding.userName7, binding.userName8, binding.userName9, binding.userName10};
		diamondViews = new TextView[] {binding.userDiamond1, binding.userDiamond2, binding.userDiamond3, binding.userDiamond4, binding.userDiamond5,
				binding.userDiamond6, binding.userDiamond7, binding.userDiamond8, binding.userDiamond9, binding.userDiamond10};
		// Photos stay hidden until their row is filled; photoup is drawn over the photo background.
		for (ImageView photoView : photoViews) {
			photoView.setVisibility(View.INVISIBLE);
			photoView.setImageResource(R.drawable.photoup);
		}

		// The spinner sits in the middle of the page and shows only while loading.
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		binding.rootLayout.addView(progressBar, progressParams);

		binding.title.setText(getString(R.string.topusers));
		binding.title.setTextColor(Color.BLACK);

		loadTopUsers();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// GameRooms finished itself when it opened this screen, so Back opens it again.
				Intent returnActivity = new Intent(TopActivity.this, GameRooms.class);
				returnActivity.putExtra("IlkGiris", 0);
				startActivity(returnActivity);
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
