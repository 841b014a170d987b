/*
 * Opens the YouWin screen with the award, worked out as the new points minus the room's balance,
 * and the old balance, after setting adShowing to 1. The award is right only if this runs before
 * RoomTablesResponse stores the new balance.
 */
package com.talravan.superpisti;

import android.content.Intent;

class RoomYouWinAward implements Runnable {
    final RoomTablesResponse tablesResponse;
    final int newPoints;

    RoomYouWinAward(RoomTablesResponse tablesResponse, int newPoints) {
        this.tablesResponse = tablesResponse;
        this.newPoints = newPoints;
    }

    public void run() {
        tablesResponse.loader.room.adShowing = 1;
        Intent intent = new Intent(tablesResponse.loader.room, YouWin.class);
        intent.putExtra("award", newPoints - tablesResponse.loader.room.balance);
        intent.putExtra("oldpoints", tablesResponse.loader.room.balance);
        tablesResponse.loader.room.startActivity(intent);
    }
}
