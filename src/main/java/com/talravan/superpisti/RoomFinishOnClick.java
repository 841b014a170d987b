/*
 * Dialog button listener that closes the room screen by finishing the activity reached through the
 * given tables response's loader.
 */
package com.talravan.superpisti;

import android.content.DialogInterface;

class RoomFinishOnClick implements DialogInterface.OnClickListener {
    final RoomTablesResponse tablesResponse;

    RoomFinishOnClick(RoomTablesResponse tablesResponse) {
        this.tablesResponse = tablesResponse;
    }

    public void onClick(DialogInterface dialog, int which) {
        tablesResponse.loader.room.finish();
    }
}
