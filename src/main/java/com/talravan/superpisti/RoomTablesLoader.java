/*
 * Fetches the room's table list by posting JSON to tables.php and passes the reply text to
 * RoomTablesResponse through runOnUiThread. The request carries the room's ids, its current room
 * id, firstLoad and pendingPurchase. busy is reset to 0 at the end of every run, whether or not a
 * request was sent.
 */
package com.talravan.superpisti;

import android.widget.Toast;

import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

class RoomTablesLoader implements Runnable {
    final Room room;
    /**
     * Only the value 1 turns on error toasts, both for a failed post here and for JSON errors in
     * RoomTablesResponse.
     */
    final int showError;

    RoomTablesLoader(Room room, int showError) {
        this.room = room;
        this.showError = showError;
    }

    public void run() {
        JSONObject jSONObject = new JSONObject();
        String str = "";
        try {
            jSONObject.put("ufs", this.room.userId);
            jSONObject.put("u", this.room.userId);
            jSONObject.put("d", this.room.deviceId);
            jSONObject.put("fbetoken", this.room.fbeToken);
            jSONObject.put("r", this.room.currentRoomId);
            // firstLoad is sent as it stands; RoomTablesResponse sets it to 2 after the first
            // reply it handles.
            jSONObject.put("first", this.room.firstLoad);
            jSONObject.put("sr", this.room.pendingPurchase);
            long currentTimeMillis = System.currentTimeMillis();
            // A clock reading of exactly 0 is replaced by the time from Calendar.
            if (currentTimeMillis == 0) {
                currentTimeMillis = Calendar.getInstance().getTime().getTime();
            }
            jSONObject.put("systime", currentTimeMillis);
            str = jSONObject.toString();
        } catch (JSONException e) {
        }
        // An empty str means building the JSON threw, so nothing is posted.
        if (!str.equals("")) {
            String url = this.room.serverApi.getBaseUrl() + "tables.php";
            InputStream stream = ServerApi.postJson(url, str);
            if (stream != null) {
                str = ServerApi.readStream(stream);
                // A reply is dropped while the room is finishing or while guestId is nonzero.
                if (!(this.room.isFinishing() || this.room.guestId != 0)) {
                    this.room.runOnUiThread(new RoomTablesResponse(this, str));
                }
            } else if (this.showError == 1) {
                this.room.serverApi.showToast(this.room, this.room.getString(R.string.hataolustu), Toast.LENGTH_SHORT);
            }
        }
        // Cleared on every path, including a dropped or failed request.
        this.room.busy = 0;
    }
}
