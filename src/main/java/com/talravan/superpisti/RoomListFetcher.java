package com.talravan.superpisti;

import android.widget.Toast;

import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the player's state to gamerooms.php and hands the reply to RoomListResponseHandler on the
 * UI thread.
 */
class RoomListFetcher implements Runnable {
	final GameRooms outer;
	final int errorFlag;
	RoomListFetcher(GameRooms rooms, int showErrorMessageOnFailure){
		outer=rooms;
		errorFlag=showErrorMessageOnFailure;
	}
	public void run()
	{
		JSONObject json = new JSONObject();
		String postData="";
		try {
			json.put("ufs", outer.MyUserId);
			json.put("u", outer.MyUserId);
			json.put("d", outer.androidId);
			json.put("fbetoken", outer.fbetoken);
            json.put("a", outer.messageText);
			json.put("i", outer.SadeceIzinliOdalar);
			long systemTime=System.currentTimeMillis();
			// Falls back to Calendar time when currentTimeMillis reports 0.
			json.put("systime", systemTime==0?Calendar.getInstance().getTime().getTime():systemTime);
			postData=json.toString();
		}
		catch (JSONException ignored) {}

		// postData is empty only if building the JSON failed; then nothing is sent and progress
		// is left unchanged.
		if (!postData.equals(""))
		{
			InputStream inputStream =outer.networkClient.postJson(outer.networkClient.getBaseUrl() + "gamerooms.php", postData);
			if (inputStream!=null)
			{
				String result= outer.networkClient.readStream(inputStream);
				// The reply is dropped while the activity is finishing or dokunuldu is
				// nonzero.
				if (!outer.isFinishing() && outer.dokunuldu==0)
					outer.runOnUiThread(new RoomListResponseHandler(this, result));
			}
			else
			{
				if (errorFlag==1)
					outer.networkClient.showToast(outer,outer.getString(R.string.hataolustu),
							Toast.LENGTH_SHORT);
			}
			// Cleared on both success and failure, possibly before the posted handler has run.
			outer.progress=0;
		}
	}
}
