/*
 * Drives Room against GameServer's shared JSON state; tests change that state under the GameServer
 * class lock because the server's threads read it too. setUp starts the servers, saves the state
 * and stores the player p1001 in the app's preferences. open builds a Room and waits for its first
 * tables.php reply; refresh advances the main looper's clock 3 seconds to fire the room's refresh
 * timer and waits for that reply. tearDown settles and stops every Room opened, then restores the
 * state, and rows and seats are found through Room.viewIds.
 */
package com.talravan.superpisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    private Application app;
    private String saved;
    /**
     * Holds every Room opened in the test, so tearDown can stop each one's timer even when the
     * test fails midway.
     */
    private final List<Room> rooms = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Host.start comes first because GameServer.state() is null until the servers run.
        saved = Host.saveState();
        app = RuntimeEnvironment.getApplication();
        // With the notification permission granted, Room carries on; tablesRedirectOpensMasa
        // denies the permission to see the request instead.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Hazine 5000 matches the balance the server holds, so only
        // balanceOpensYouWinOrClosesTheRoom sees a difference.
        prefs().edit().putString("Username", "p1001").putString("FBEToken", "tok1001").putString("Hazine", "5000").commit();
    }

    @After
    public void tearDown() throws Exception {
        // Let every refresh in flight land, stop the timers, then give the shared state back
        for (Room room : rooms)
            stop(room);
        Host.restoreState(saved);
    }

    @Test
    public void startOpensRoomOneWithTheServersTables() throws Exception {
        // Start opens Room after sign-in with no extras
        Room room = open(new Intent(app, Room.class));
        // With no roomid extra, the request asks for room 1.
        assertEquals(1, GameServer.lastRequest("tables.php").getInt("r"));
        assertEquals("Ayse|2.5K|0|+|", row(room, 1));
        assertEquals("Mehmet|48.0K|24|Elif\n15.5K|", row(room, 2));
        assertEquals("Can|900|0|+|", row(room, 3));
        // Room 1 has three tables in the saved state, so there is no fourth row.
        assertNull(row(room, 4));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void gameRoomsOpensThePickedRoom() throws Exception {
        Room room = open(new Intent(app, Room.class).putExtra("roomid", 2).putExtra("roomname", "Silver"));
        assertEquals(2, GameServer.lastRequest("tables.php").getInt("r"));
        // The title comes from the roomname extra.
        assertEquals("Silver", room.getTitle().toString());
        assertEquals("Burak|75.0K|0|+|", row(room, 1));
        assertNull(row(room, 2));
    }

    @Test
    public void rowsFollowTheServersList() throws Exception {
        Room room = open(new Intent(app, Room.class));
        synchronized (GameServer.class) {
            // remove shifts the later entries: after the refresh, the old third row becomes row 2
            // and row 3 is gone.
            tables().remove(1); // Mehmet and Elif's table
        }
        refresh(room);
        assertEquals("Ayse|2.5K|0|+|", row(room, 1));
        assertEquals("Can|900|0|+|", row(room, 2));
        assertNull(row(room, 3));
        // The whole screen is checked, not just the rows, so no view of the removed table may stay
        // visible.
        String screen = texts(room.findViewById(android.R.id.content));
        assertFalse(screen, screen.contains("Mehmet") || screen.contains("Elif"));
    }

    @Test
    public void emptyBlackSeatWaitsOrOpensMasa() throws Exception {
        Room room = sitAtNewEmptyTable();
        // The invite toast has its xxx placeholder filled with nothing, as no one sits at the
        // table yet.
        assertEquals(getString(R.string.davetgonderildioyun).replace("xxx", ""), ShadowToast.getTextOfLatestToast());
        // m is the row position, 4, not the table's no field of 14.
        assertEquals(4, GameServer.lastRequest("invite.php").getInt("m"));
        // Next to Ayse: the table is full, so Masa opens
        seat(room, 1).performClick();
        Intent masa = Host.awaitNext(room);
        JSONObject sent = GameServer.lastRequest("invite.php");
        assertEquals(1, sent.getInt("m"));
        // w is the player already at table 1, and b is that table's bet of 20.
        assertEquals("p1002", sent.getString("w"));
        assertEquals(20, sent.getInt("b"));
        assertMasa(masa, "1", "Bronze", "20", 1);
        assertTrue(room.isFinishing());
    }

    @Test
    public void aloneAtATableWaitsThenShowsTheOpponent() throws Exception {
        Room room = sitAtNewEmptyTable();
        refresh(room);
        // While the table stays empty, each refresh keeps the waiting dialog up.
        assertTrue(room.waitingDialog.isShowing());
        // Closed by the player: not reopened by the refresh, only by taking a seat again
        room.waitingDialog.cancel();
        refresh(room);
        assertFalse(room.waitingDialog.isShowing());
        seat(room, 4).performClick();
        refresh(room);
        assertTrue(room.waitingDialog.isShowing());

        synchronized (GameServer.class) {
            // The table that sitAtNewEmptyTable appended, at index 4 of the list, now gets an
            // opponent.
            tables().getJSONObject(4).put("black", "p1010");
        }
        refresh(room);
        assertEquals("Derya", room.opponentNameView.getText().toString());
        // Masa does not start on the refresh itself; advancing the clock 1 second runs the delayed
        // start.
        assertNull(shadowOf(room).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertMasa(shadowOf(room).getNextStartedActivity(), "1", "Bronze", "20", 4);
        assertTrue(room.isFinishing());
        // queued once: no copy of the redirect is left for later, holding the room
        assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() < SystemClock.uptimeMillis() + 60000);
    }

    @Test
    public void tablesRedirectOpensMasa() throws Exception {
        synchronized (GameServer.class) {
            // Putting p1001 in table 1's black seat makes the server report the player as seated,
            // and Room follows that to Masa.
            tables().getJSONObject(0).put("black", "p1001"); // sits with Ayse at table 1
        }
        // Without the notification permission it is asked for instead
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Room asking = open(new Intent(app, Room.class));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        // The first started activity is the permission request and nothing follows it, so Masa is
        // not opened while the permission is missing.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(asking).getNextStartedActivity().getAction());
        assertNull(shadowOf(asking).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Room room = open(new Intent(app, Room.class));
        assertMasa(Host.awaitNext(room), "1", "Bronze", "20", 1);
        assertTrue(room.isFinishing());
    }

    @Test
    public void balanceOpensYouWinOrClosesTheRoom() throws Exception {
        // The server holds 5000: more than the stored 4000, less than Silver's 10000
        prefs().edit().putString("Hazine", "4000").commit();
        Room room = open(new Intent(app, Room.class).putExtra("roomid", 2).putExtra("roomname", "Silver"));
        Intent win = Host.awaitNext(room);
        assertEquals(YouWin.class.getName(), win.getComponent().getClassName());
        // The award is the server's 5000 less the stored 4000; afterwards 5000 is stored and shown
        // as 5.0K.
        assertEquals(1000, win.getIntExtra("award", 0));
        assertEquals(4000, win.getIntExtra("oldpoints", 0));
        assertEquals("5000", prefs().getString("Hazine", ""));
        assertEquals("5.0K", room.coinsText.getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The balance is under Silver's 10000, so Room shows the bronzemasayagit2 message; its
        // positive button finishes the room once the looper runs.
        assertEquals(getString(R.string.bronzemasayagit2), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.isFinishing());

        // A lower balance from the server is only told and stored
        prefs().edit().putString("Hazine", "6000").commit();
        Room lower = open(new Intent(app, Room.class));
        assertNull(shadowOf(lower).getNextStartedActivity());
        // The toast is kazandiniz2 with its 0 replaced by the server's 5000, and no YouWin starts.
        assertEquals(getString(R.string.kazandiniz2).replace("0", "5000"), ShadowToast.getTextOfLatestToast());
        assertEquals("5000", prefs().getString("Hazine", ""));
    }

    @Test
    public void inviteCardDeclinedOrAccepted() throws Exception {
        synchronized (GameServer.class) {
            player("p1001").put("invitedby", "p1002"); // Ayse, at table 1
        }
        String card = getString(R.string.davetkarti).replace("xxx", "Ayse");
        Room room = open(new Intent(app, Room.class));
        // Invite cards are added only after the first load, so one refresh is needed before the
        // card shows.
        refresh(room); // cards wait until the first load is done
        assertTrue(texts(room.inviteCardPanel).startsWith(card));
        button(room.inviteCardPanel, getString(R.string.ipt)).performClick();
        refresh(room);
        // After the decline and a refresh, the card's text appears nowhere on the screen.
        assertFalse(texts(room.findViewById(android.R.id.content)).contains(card));
        // The first room is stopped so its timer does not run alongside the second room's.
        stop(room);

        Room other = open(new Intent(app, Room.class));
        refresh(other);
        // A second Room shows the card again; accepting it sends the invite for table 1 and opens
        // Masa.
        button(other.inviteCardPanel, getString(R.string.tmm)).performClick();
        Intent masa = Host.awaitNext(other);
        JSONObject sent = GameServer.lastRequest("invite.php");
        assertEquals(1, sent.getInt("m"));
        assertEquals("p1002", sent.getString("w"));
        assertMasa(masa, "1", "Bronze", "20", 1);
    }

    @Test
    public void failuresAreToldAndTheRoomRecovers() throws Exception {
        GameServer.failNext("tables.php", "http500");
        Room room = open(new Intent(app, Room.class));
        // A failed first load shows hataolustu and leaves no rows; the next refresh fills them.
        assertEquals(getString(R.string.hataolustu), ShadowToast.getTextOfLatestToast());
        assertNull(row(room, 1));
        refresh(room);
        assertEquals("Ayse|2.5K|0|+|", row(room, 1));
        // Later refreshes fail quietly and keep the rows
        GameServer.failNext("tables.php", "badjson");
        refresh(room);
        // A later failure adds no toast and keeps the rows from the last good reply.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Can|900|0|+|", row(room, 3));
        // Can left before the list was refreshed
        synchronized (GameServer.class) {
            tables().remove(2);
        }
        // The row still shows the removed table; the click reaches the server, and the reply is
        // told by the terketmis toast with the row's player name.
        seat(room, 3).performClick();
        Host.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(getString(R.string.terketmis).replace("xxx", "Can"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigation() throws Exception {
        Room room = open(new Intent(app, Room.class).putExtra("roomid", 2).putExtra("roomname", "Silver"));
        // Both buttons are visible in Silver, and each screen they start gets the roomid as an
        // int.
        assertEquals(View.VISIBLE, room.winnersButton.getVisibility());
        room.winnersButton.performClick();
        Intent winners = shadowOf(room).getNextStartedActivity();
        assertEquals(TodaysWinners.class.getName(), winners.getComponent().getClassName());
        assertEquals(2, winners.getIntExtra("roomid", 0));
        assertEquals("Silver", winners.getStringExtra("roomname"));

        assertEquals(View.VISIBLE, room.campaignButton.getVisibility());
        room.campaignButton.performClick();
        Intent campaign = shadowOf(room).getNextStartedActivity();
        assertEquals(Campaign.class.getName(), campaign.getComponent().getClassName());
        assertEquals(2, campaign.getIntExtra("roomid", 0));

        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent lobby = shadowOf(room).getNextStartedActivity();
        assertEquals(GameRooms.class.getName(), lobby.getComponent().getClassName());
        // Back goes to GameRooms with IlkGiris 0 and finishes Room.
        assertEquals(0, lobby.getIntExtra("IlkGiris", -1));
        assertTrue(room.isFinishing());
    }

    /** Opens the Room that Start opens with an empty table 4 added, and takes its seat: nobody there yet, the seat waits. */
    private Room sitAtNewEmptyTable() throws Exception {
        synchronized (GameServer.class) {
            // An empty table: white and black are empty strings, with bet 20 in room 1.
            tables().put(new JSONObject("{\"no\":14,\"room\":1,\"white\":\"\",\"black\":\"\",\"bet\":20,\"game\":1,\"cards\":0}"));
        }
        Room room = open(new Intent(app, Room.class));
        Button empty = seat(room, 4);
        empty.performClick();
        // The seat's text turns to the bekleniyor string once the invite reply is applied, and the
        // test waits for that.
        Host.await(() -> getString(R.string.bekleniyor).equals(empty.getText().toString()));
        return room;
    }

    private Room open(Intent intent) {
        ActivityController<Room> controller = Robolectric.buildActivity(Room.class, intent).setup();
        // The room is recorded before settle, so tearDown still stops it if settle times out.
        rooms.add(controller.get());
        settle(controller.get());
        return controller.get();
    }

    /** Waits for the running tables.php refresh and applies its reply. */
    private static void settle(Room room) {
        // busy counts the requests still running; idling afterwards runs what the reply posted to
        // the main thread.
        Host.await(() -> room.busy == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the refresh in flight land and stops the timer. */
    private static void stop(Room room) {
        settle(room);
        // Removing refreshTask ends the 3-second cycle, so no later refresh touches the state.
        room.refreshHandler.removeCallbacks(room.refreshTask);
    }

    /** The 3-second timer's next refresh. */
    private static void refresh(Room room) {
        // Advancing the clock 3 seconds fires the pending refreshTask, which starts a tables.php
        // request.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        settle(room);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE);
    }

    private String getString(int id) {
        return app.getString(id);
    }

    private static JSONArray tables() throws Exception {
        return GameServer.state().getJSONArray("tables");
    }

    private static JSONObject player(String id) throws Exception {
        JSONArray players = GameServer.state().getJSONArray("players");
        for (int i = 0; i < players.length(); i++)
            if (players.getJSONObject(i).getString("id").equals(id))
                return players.getJSONObject(i);
        return null;
    }

    /** The texts of table row n as the player sees them, or null when there is no such row. */
    private static String row(Room room, int n) {
        // viewIds maps names such as Satir3 to view ids; a row that was never created has no
        // entry.
        Integer id = room.viewIds.get("Satir" + n);
        return id == null ? null : texts(room.findViewById(id));
    }

    private static Button seat(Room room, int n) {
        // Unlike row, a missing seat throws, because the null Integer is unboxed for findViewById.
        return room.findViewById(room.viewIds.get("BlackInvite" + n));
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.append(texts(((ViewGroup) v).getChildAt(i)));
        } else if (v instanceof TextView && v.isShown()) {
            out.append(((TextView) v).getText()).append('|');
        }
        return out.toString();
    }

    /**
     * Searches depth-first and returns the first Button with exactly this text, or null when none
     * matches.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text))
            return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null)
                    return b;
            }
        return null;
    }

    private static void assertMasa(Intent masa, String roomId, String roomName, String limit, int table) {
        assertEquals(Masa.class.getName(), masa.getComponent().getClassName());
        // Masa's roomid and altlimit travel as strings, though Room itself receives roomid as an
        // int.
        assertEquals(roomId, masa.getStringExtra("roomid"));
        assertEquals(roomName, masa.getStringExtra("roomname"));
        assertEquals(limit, masa.getStringExtra("altlimit"));
        assertEquals(table, masa.getIntExtra("masanumarasi", 0));
    }
}
