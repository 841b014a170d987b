/*
 * Checks the top-users screen. Opened from the GameRooms lobby, it lists the ten richest players
 * in the server's order with formatted coin counts, and back returns to the lobby. A failed
 * request shows a retry dialog whose button asks again. setUp stores a signed-in session for
 * p1001, with CarkifelekSonGun set to today's day of the month.
 */
package com.talravan.superpisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        Host.start();
        context = RuntimeEnvironment.getApplication();
        // Notifications were allowed on an earlier start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SharedPreferences prefs = context.getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE);
        prefs.edit().putString("Username", "p1001").putString("FBEToken", "tok1001").putString("Hazine", "5000")
                .putString("Seviyem", "1").putInt("OyIstendiYY", 1).putInt("CarkifelekSonGun", java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH)).commit();
    }

    /**
     * Counts every topusers.php request logged so far; tests compare the count before and after a
     * step to see how many calls it made.
     */
    static int requests() {
        return (int) GameServer.requests().stream().filter("topusers.php"::equals).count();
    }

    /** The stand-in's players, richest first: what topusers.php answers. */
    static List<JSONObject> richest() throws Exception {
        JSONArray players = GameServer.state().getJSONArray("players");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < players.length(); i++)
            list.add(players.getJSONObject(i));
        // Sorted by coins, highest first, from the same state the server reads; ties keep state
        // order because List.sort is stable. subList throws if fewer than ten players exist.
        list.sort((a, b) -> Integer.compare(b.optInt("coins"), a.optInt("coins")));
        return list.subList(0, 10);
    }

    void assertRows(TopActivity top) throws Exception {
        List<JSONObject> expected = richest();
        for (int i = 0; i < 10; i++) {
            assertEquals(expected.get(i).getString("name"), top.usernameViews[i].getText().toString());
            // The expected text comes from ServerApi.formatNumber, so the screen must format
            // counts exactly as that method does.
            assertEquals(new ServerApi().formatNumber("" + expected.get(i).getInt("coins")), top.diamondViews[i].getText().toString());
        }
    }

    @Test
    public void lobbyOpensTopUsersInServersOrderAndBackReturns() throws Exception {
        GameRooms rooms = Robolectric.buildActivity(GameRooms.class, new Intent(context, GameRooms.class).putExtra("IlkGiris", 0)).setup().get();
        rooms.topUsersButton.performClick();
        Intent open = Host.awaitNext(rooms);
        assertEquals(TopActivity.class.getName(), open.getComponent().getClassName());
        TopActivity top = Robolectric.buildActivity(TopActivity.class, open).setup().get();
        assertEquals(context.getString(R.string.topusers), top.binding.title.getText().toString());
        // The tenth name becoming non-empty marks the whole list as filled.
        Host.await(() -> top.usernameViews[9].length() > 0);
        assertRows(top);
        // The request names the signed-in user under "k".
        assertEquals("p1001", GameServer.lastRequest("topusers.php").getString("k"));

        top.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Read at once without waiting, so onKeyDown must start the lobby synchronously.
        Intent back = shadowOf(top).getNextStartedActivity();
        assertEquals(GameRooms.class.getName(), back.getComponent().getClassName());
        // A default of 1 makes a missing extra fail, so the lobby must get back the 0 it was
        // opened with.
        assertEquals(0, back.getIntExtra("IlkGiris", 1));
        assertTrue(top.isFinishing());
    }

    @Test
    public void failedRequestShowsRetryThatAsksAgain() throws Exception {
        GameServer.failNext("topusers.php", "http500");
        int before = requests();
        TopActivity top = Robolectric.buildActivity(TopActivity.class, new Intent(context, TopActivity.class)).setup().get();
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.sorunolustu), shadowOf(retry).getMessage().toString());
        // Exactly one request before the dialog means the screen does not retry by itself; the
        // dialog's button sends the second.
        assertEquals(before + 1, requests());

        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await(() -> top.usernameViews[9].length() > 0);
        assertEquals(before + 2, requests());
        assertRows(top);
    }
}
