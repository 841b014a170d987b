/*
 * Posts an invite for one table to the server's invite.php as JSON, built from the room's user,
 * device and token ids plus the table number and the white and black values. The reply text is
 * passed through runOnUiThread to RoomInviteResponse, which reads this object's side, buttons and
 * friend name back to update the screen.
 */
package com.talravan.superpisti;

import android.widget.Button;
import android.widget.Toast;

import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

class RoomInviteSender implements Runnable {
    final int tableNumber;
    final String whiteValue;
    final int blackValue;
    /**
     * Read by RoomInviteResponse, where "B" selects the black button and any other value the white
     * one.
     */
    final String side;
    final Button blackButton;
    final Button whiteButton;
    final String friendName;
    final Room room;

    RoomInviteSender(Room room, int tableNumber, String whiteValue, int blackValue, String side, Button blackButton, Button whiteButton, String friendName) {
        this.room = room;
        this.tableNumber = tableNumber;
        this.whiteValue = whiteValue;
        this.blackValue = blackValue;
        this.side = side;
        this.blackButton = blackButton;
        this.whiteButton = whiteButton;
        this.friendName = friendName;
    }

    public void run() {
        JSONObject jSONObject = new JSONObject();
        String str = "";
        try {
            // The user id goes into both "ufs" and "u".
            jSONObject.put("ufs", this.room.userId);
            jSONObject.put("m", this.tableNumber);
            jSONObject.put("u", this.room.userId);
            jSONObject.put("d", this.room.deviceId);
            jSONObject.put("fbetoken", this.room.fbeToken);
            jSONObject.put("w", this.whiteValue);
            jSONObject.put("b", this.blackValue);
            long currentTimeMillis = System.currentTimeMillis();
            // A clock reading of exactly 0 is replaced by the time from Calendar before systime is
            // sent.
            if (currentTimeMillis == 0) {
                currentTimeMillis = Calendar.getInstance().getTime().getTime();
            }
            jSONObject.put("systime", currentTimeMillis);
            str = jSONObject.toString();
        } catch (JSONException e) {
        }
        // str stays empty only when building the JSON threw, and then no request is sent at all.
        if (!str.equals("")) {
            String url = this.room.serverApi.getBaseUrl() + "invite.php";
            InputStream stream = ServerApi.postJson(url, str);
            if (stream != null) {
                String result = ServerApi.readStream(stream);
                // A reply that arrives after the room has started finishing is dropped.
                if (!this.room.isFinishing()) {
                    this.room.runOnUiThread(new RoomInviteResponse(this, result));
                }
            } else {
                // A null stream means the post failed, so only the generic problem toast is shown.
                this.room.serverApi.showToast(this.room, this.room.getString(R.string.sorunolustu), Toast.LENGTH_SHORT);
            }
        }
    }
}
