/*
 * Applies, on the UI thread, the server's reply to an invite sent by RoomInviteSender, reading
 * that sender's room, side, buttons and friend name. A success reply with a positive redir value
 * sends the player straight to the Masa table screen when permissions are held. A success reply
 * without one dims the invited side's button as waiting and shows an invite-sent toast. Every
 * other result value, and any JSON error, only shows a toast.
 */
package com.talravan.superpisti;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

class RoomInviteResponse implements Runnable {
    final RoomInviteSender sender;
    final String response;

    RoomInviteResponse(RoomInviteSender sender, String response) {
        this.sender = sender;
        this.response = response;
    }

    public void run() {
        try {
            JSONObject jSONObject = new JSONObject(this.response);
            if (jSONObject.getString("sonuc").toString().equals("success")) {
                // A redir above 0 is the table number to join. Zero or less means the invite is
                // only pending.
                if (Integer.parseInt(jSONObject.getString("redir").toString()) > 0) {
                    if (this.sender.room.hasPermissions(this.sender.room, this.sender.room.permissions)) {
                        this.sender.room.busyBar.setVisibility(View.VISIBLE);
                        // redirecting set to 1 makes RoomTablesResponse ignore later table responses
                        // while leaving.
                        this.sender.room.redirecting = 1;
                        this.sender.room.refreshHandler.removeCallbacks(this.sender.room.refreshTask);
                        Intent intent = new Intent(this.sender.room, Masa.class);
                        // The table number from redir is passed as an int, and the room id, name
                        // and lower limit as strings.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("roomid", jSONObject.getString("rdrid").toString());
                        intent.putExtra("roomname", jSONObject.getString("rdrname").toString());
                        intent.putExtra("altlimit", jSONObject.getString("rdrlimit").toString());
                        intent.putExtra("masanumarasi", Integer.parseInt(jSONObject.getString("redir").toString()));
                        this.sender.room.startActivity(intent);
                        // The room closes after Masa is started, and the return skips the
                        // invite-sent toast below.
                        this.sender.room.finish();
                        return;
                    }
                    // Without permissions this only asks for them, then falls through to the
                    // invite-sent toast as well.
                    this.sender.room.showPermissionDialog();
                } else if (this.sender.side.equals("B")) {
                    this.sender.blackButton.setText(this.sender.room.getString(R.string.bekleniyor));
                    this.sender.blackButton.setAlpha(0.40f);
                } else {
                    this.sender.whiteButton.setText(this.sender.room.getString(R.string.bekleniyor));
                    this.sender.whiteButton.setAlpha(0.40f);
                }
                // Every "xxx" in the invite-sent text is replaced by the friend's name.
                this.sender.room.serverApi.showToast(this.sender.room, this.sender.room.getString(R.string.davetgonderildioyun).replace("xxx", this.sender.friendName), Toast.LENGTH_SHORT);
            } else if (jSONObject.getString("sonuc").toString().equals("notfound")) {
                this.sender.room.serverApi.showToast(this.sender.room, this.sender.room.getString(R.string.terketmis).replace("xxx", this.sender.friendName), Toast.LENGTH_SHORT);
            } else {
                this.sender.room.serverApi.showToast(this.sender.room, this.sender.room.getString(R.string.sorunolustu), Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON, or lacks a key read above, ends here with the
            // generic problem toast.
            this.sender.room.serverApi.showToast(this.sender.room, this.sender.room.getString(R.string.sorunolustu), Toast.LENGTH_SHORT);
        }
    }
}
