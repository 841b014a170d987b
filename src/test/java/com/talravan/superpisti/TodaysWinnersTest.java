/*
 * Reaches TodaysWinners the way a player does, through Room's winners button. It checks the ten
 * rows filled from todaysallwinner.php, the back key's return to the same room, and the retry
 * dialog shown for each kind of failed reply. setUp snapshots the whole server state and then
 * gives p1001 enough coins on the server and in preferences. restore puts the snapshot back after
 * every test.
 */
package com.talravan.superpisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class TodaysWinnersTest {
    private String saved;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // The snapshot is taken before the coin change, so restore undoes that change too.
        saved = Host.saveState();
        // enough coins for the silver room (10,000), so Room shows no dialog of its own
        GameServer.state().getJSONArray("players").getJSONObject(0).put("coins", 20000);
        RuntimeEnvironment.getApplication().getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE).edit()
                .putString("Username", "p1001").putString("FBEToken", "tok1001").putString("Hazine", "20000").commit();
    }

    @After
    public void restore() throws JSONException {
        Host.restoreState(saved);
    }

    /** The screen as Room's "richest players" button opens it, from room 2 "Silver". */
    private static TodaysWinners openFromRoom() {
        Intent toRoom = new Intent(RuntimeEnvironment.getApplication(), Room.class).putExtra("roomid", 2).putExtra("roomname", "Silver");
        Room room = Robolectric.buildActivity(Room.class, toRoom).setup().get();
        Host.await(() -> room.winnersButton.getVisibility() == View.VISIBLE);
        room.winnersButton.performClick();
        Intent next = Host.awaitNext(room);
        assertEquals(TodaysWinners.class.getName(), next.getComponent().getClassName());
        // Built from the intent Room started, so it carries whatever extras Room added, which the
        // back-key test checks for roomid and roomname.
        return Robolectric.buildActivity(TodaysWinners.class, next).setup().get();
    }

    /**
     * Joins each row as "name coins;" in order, so one string comparison checks all ten rows and
     * their sequence.
     */
    private static String rows(TodaysWinners w) {
        View[][] rows = {{w.usernameView1, w.diamondView1}, {w.usernameView2, w.diamondView2}, {w.usernameView3, w.diamondView3},
                {w.usernameView4, w.diamondView4}, {w.usernameView5, w.diamondView5}, {w.usernameView6, w.diamondView6},
                {w.usernameView7, w.diamondView7}, {w.usernameView8, w.diamondView8}, {w.usernameView9, w.diamondView9},
                {w.usernameView10, w.diamondView10}};
        StringBuilder text = new StringBuilder();
        for (View[] row : rows)
            text.append(((TextView) row[0]).getText()).append(' ').append(((TextView) row[1]).getText()).append(';');
        return text.toString();
    }

    /**
     * Rows in the server's order; amounts under a thousand stay plain, and larger ones take K or M
     * with one decimal.
     */
    private static final String TEN = "Emre 2.5M;Selin 140.0K;Zeynep 56.0K;Kerem 33.0K;Burak 21.0K;Mehmet 9.0K;Ayse 1.2K;Derya 700;Deniz 400;Elif 300;";

    @Test
    public void tenRowsInServerOrderAndBackToRoom() {
        TodaysWinners winners = openFromRoom();
        Host.await(() -> winners.winnersScroll.getVisibility() == View.VISIBLE);
        assertEquals(TEN, rows(winners));
        // The tenth photo being visible shows that the last row was filled with its picture as
        // well as its text.
        assertEquals(View.VISIBLE, winners.photoView10.getVisibility());

        // Calling onKeyDown directly acts as a back press; the screen must start Room with the
        // same room id and name, and finish.
        winners.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = Host.awaitNext(winners);
        assertEquals(Room.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("roomid", 0));
        assertEquals("Silver", back.getStringExtra("roomname"));
        assertTrue(winners.isFinishing());
    }

    @Test
    public void everyFailureShowsRetryDialogWhoseRetryAsksAgain() {
        // Requests logged before this test are skipped, so exactly four todaysallwinner.php calls
        // are counted: the first HTTP 500, then empty, bad JSON and the one good reply.
        int sent = GameServer.requests().size();
        GameServer.failNext("todaysallwinner.php", "http500");
        TodaysWinners winners = openFromRoom();
        // a failed request, an empty reply, bad JSON: each the same dialog, whose retry asks again
        for (String next : new String[] {"empty", "badjson", null}) {
            // A one-element array lets the lambda keep the dialog it found, since a lambda can
            // only capture effectively final locals.
            AlertDialog[] shown = new AlertDialog[1];
            Host.await(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && shown[0].isShowing());
            assertEquals("Something went wrong.", shadowOf(shown[0]).getMessage().toString());
            assertEquals(View.INVISIBLE, winners.winnersScroll.getVisibility());
            // The next failure is armed before the retry click, so the request that click sends
            // receives it; null leaves the server to answer normally.
            if (next != null)
                GameServer.failNext("todaysallwinner.php", next);
            // Clearing the latest dialog makes the next wait accept only a newly shown dialog, not
            // this one still in memory.
            ShadowAlertDialog.reset();
            shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Host.await(() -> winners.winnersScroll.getVisibility() == View.VISIBLE);
        assertEquals(TEN, rows(winners));
        List<String> requests = new ArrayList<>(GameServer.requests());
        assertEquals(4, Collections.frequency(requests.subList(sent, requests.size()), "todaysallwinner.php"));
    }
}
