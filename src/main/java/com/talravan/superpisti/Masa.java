package com.talravan.superpisti;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The table a player is sent to. It shows the room name, the table number and the lower limit
 * from its extras, and runs the streaming proxy while it is started.
 */
public class Masa extends AppCompatActivity {

	int level = 1;
	String roomId;
	String roomName;
	String lowerLimit;
	int tableNumber;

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

		// Every caller sends roomid, roomname and altlimit as strings and masanumarasi as an int.
		Intent startingIntent = getIntent();
		roomId = startingIntent.getStringExtra("roomid");
		roomName = startingIntent.getStringExtra("roomname");
		lowerLimit = startingIntent.getStringExtra("altlimit");
		tableNumber = startingIntent.getIntExtra("masanumarasi", 0);

		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		TextView roomNameView = new TextView(this);
		roomNameView.setText(roomName);
		TextView tableNumberView = new TextView(this);
		tableNumberView.setText(String.valueOf(tableNumber));
		TextView lowerLimitView = new TextView(this);
		lowerLimitView.setText(lowerLimit);
		screen.addView(roomNameView);
		screen.addView(tableNumberView);
		screen.addView(lowerLimitView);
		setContentView(screen);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Room takes the room id as an int, as GameRooms sends it.
				Intent returnActivity = new Intent(Masa.this, Room.class);
				returnActivity.putExtra("roomid", Integer.parseInt(roomId));
				returnActivity.putExtra("roomname", roomName);
				startActivity(returnActivity);
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
		((MainApplication) getApplication()).startProxy(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		((MainApplication) getApplication()).stopProxy(this);
	}
}
