package com.talravan.superpisti;

import android.content.Intent;

/**
 * Shows the YouWin screen for a point gain reported by RoomListResponseHandler.
 */
class WinAwardRunnable implements Runnable {
    final RoomListResponseHandler respnseHandler;
    final int newPoints;
    WinAwardRunnable(RoomListResponseHandler responseHandler, int points){
        respnseHandler = responseHandler;
        newPoints = points;
    }
    public void run()
    {
        respnseHandler.fetcher.outer.adActive=1;
        Intent intent = new Intent(respnseHandler.fetcher.outer, YouWin.class);
        // Must run before coins is overwritten, e.g. 800 new minus 500 old gives award 300.
        intent.putExtra("award",newPoints-respnseHandler.fetcher.outer.Hazinem);
        intent.putExtra("oldpoints",respnseHandler.fetcher.outer.Hazinem);
        respnseHandler.fetcher.outer.startActivity(intent);
    }
}
