/*
 * Delayed last step of the animated redirect in RoomTablesResponse. One second after the opponent
 * preview appears, it opens Masa for the given room and table and finishes the room, or asks for
 * permissions if they are missing.
 */
package com.talravan.superpisti;

import android.content.Intent;

class RoomMasaRedirect implements Runnable {
    final RoomTablesResponse tablesResponse;
    final String roomId;
    final String roomName;
    final String lowerLimit;
    final int tableNumber;

    RoomMasaRedirect(RoomTablesResponse tablesResponse, String roomId, String roomName, String lowerLimit, int tableNumber) {
        this.tablesResponse = tablesResponse;
        this.roomId = roomId;
        this.roomName = roomName;
        this.lowerLimit = lowerLimit;
        this.tableNumber = tableNumber;
    }

    public void run() {
        if (tablesResponse.loader.room.hasPermissions(tablesResponse.loader.room, tablesResponse.loader.room.permissions)) {
            Intent intent = new Intent(tablesResponse.loader.room, Masa.class);
            // The table number goes in as an int and the room id, name and lower limit as strings,
            // matching the immediate redirect path.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("roomid", roomId);
            intent.putExtra("roomname", roomName);
            intent.putExtra("altlimit", lowerLimit);
            intent.putExtra("masanumarasi", tableNumber);
            tablesResponse.loader.room.startActivity(intent);
            tablesResponse.loader.room.finish();
            return;
        }
        // The room then stays open with redirecting still 1, so later table replies keep being
        // ignored.
        tablesResponse.loader.room.showPermissionDialog();
    }
}
