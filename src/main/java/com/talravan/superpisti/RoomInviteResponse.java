package com.talravan.superpisti;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the invite.php reply on the UI thread for the button and friend captured by
 * RoomInviteSender.
 */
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
                // A positive redir is the table number to move to straight away.
                if (Integer.parseInt(jSONObject.getString("redir").toString()) > 0) {
                    if (this.sender.room.hasPermissions(this.sender.room, this.sender.room.permissions)) {
                        this.sender.room.busyBar.setVisibility(0);
                        // bidCount set to 1 makes RoomTablesResponse ignore later table responses
                        // while leaving.
                        this.sender.room.bidCount = 1;
                        this.sender.room.handler2.removeCallbacks(this.sender.room.handlerTask);
                        Intent intent = new Intent(this.sender.room, Masa.class);
                        // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP.
                        intent.addFlags(67108864);
                        intent.putExtra("roomid", jSONObject.getString("rdrid").toString());
                        intent.putExtra("roomname", jSONObject.getString("rdrname").toString());
                        intent.putExtra("altlimit", jSONObject.getString("rdrlimit").toString());
                        intent.putExtra("masanumarasi", Integer.parseInt(jSONObject.getString("redir").toString()));
                        this.sender.room.startActivity(intent);
                        this.sender.room.finish();
                        return;
                    }
                    // Without permission, the dialog is shown and execution still falls through to
                    // the "invite sent" toast.
                    this.sender.room.showPermissionDialog();
                } else if (this.sender.side.equals("B")) {
                    this.sender.blackButton.setText(this.sender.room.getString(R.string.bekleniyor));
                    this.sender.blackButton.setAlpha(0.40f);
                } else {
                    this.sender.whiteButton.setText(this.sender.room.getString(R.string.bekleniyor));
                    this.sender.whiteButton.setAlpha(0.40f);
                }
                ServerApi serverApi = this.sender.room.formatter;
                Room room = this.sender.room;
                serverApi.showToast(room, room.getString(R.string.davetgonderildioyun).replace("xxx", this.sender.friendName), 0);
            } else if (jSONObject.getString("sonuc").toString().equals("notfound")) {
                ServerApi serverApi2 = this.sender.room.formatter;
                Room room2 = this.sender.room;
                serverApi2.showToast(room2, room2.getString(R.string.terketmis).replace("xxx", this.sender.friendName), 0);
            } else {
                ServerApi serverApi2 = this.sender.room.formatter;
                Room room2 = this.sender.room;
                serverApi2.showToast(room2, room2.getString(R.string.sorunolustu), 0);
            }
        } catch (JSONException e) {
            ServerApi serverApi3 = this.sender.room.formatter;
            Room room3 = this.sender.room;
            serverApi3.showToast(room3, room3.getString(R.string.sorunolustu), 0);
        }
    }
}
