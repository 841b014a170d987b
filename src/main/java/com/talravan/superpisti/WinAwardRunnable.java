/*
 * Opens the YouWin screen for a coin gain, passing the gain and the previous total, after setting
 * adActive to 1. RoomListResponseHandler runs it directly on the UI thread before replacing
 * Hazinem, and both extras depend on that order.
 */
package com.talravan.superpisti;

import android.content.Intent;

class WinAwardRunnable implements Runnable {
    final RoomListResponseHandler responseHandler;
    final int newPoints;
    WinAwardRunnable(RoomListResponseHandler responseHandler, int points){
        this.responseHandler = responseHandler;
        newPoints = points;
    }
    public void run()
    {
        responseHandler.fetcher.outer.adActive=1;
        Intent intent = new Intent(responseHandler.fetcher.outer, YouWin.class);
        // Must run before Hazinem is overwritten, e.g. 800 new minus 500 old gives award 300.
        intent.putExtra("award",newPoints-responseHandler.fetcher.outer.Hazinem);
        intent.putExtra("oldpoints",responseHandler.fetcher.outer.Hazinem);
        responseHandler.fetcher.outer.startActivity(intent);
    }
}
