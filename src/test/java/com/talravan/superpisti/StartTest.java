/*
 * Runs Start against GameServer under Robolectric and checks how each launch ends. A saved session
 * that passes the version check opens Room, and an unsupported version raises a dialog that cannot
 * be dismissed. A device with earlier accounts lists them, and a failed check offers a retry that
 * relaunches Start. registerUser either signs up and opens Room or clears the session. setUp
 * records the parts of the shared server state that tests change, and tearDown puts them back.
 */
package com.talravan.superpisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Context context;
    /**
     * Values captured before any test edits them: the version array, p1012's device and the player
     * count, all restored in tearDown.
     */
    JSONArray versions;
    String nazDevice;
    int players;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // A fixed locale keeps locale-dependent formatting, such as the compact coin counts,
        // matching the expected strings.
        Locale.setDefault(Locale.US);
        context = RuntimeEnvironment.getApplication();
        // The array object itself is kept; tests swap in a new array with put rather than editing
        // this one, so it still holds the original entries.
        versions = GameServer.state().getJSONArray("versions");
        // optString yields "" when p1012 has no device, and tearDown then writes "" back instead
        // of removing the key.
        nazDevice = player("p1012").optString("device");
        players = GameServer.state().getJSONArray("players").length();
    }

    @After
    public void tearDown() throws Exception {
        GameServer.state().put("versions", versions);
        player("p1012").put("device", nazDevice);
        // accounts made here (guests, signups on "olddevice") would show up as old accounts later
        JSONArray all = GameServer.state().getJSONArray("players");
        // Players added during a test come after the original count, so trimming from the end back
        // to that count removes exactly them, provided tests only append.
        while (all.length() > players)
            all.remove(players);
    }

    /**
     * Linear search by id over the live players array. It returns the object held in state, so put
     * on it changes the server's data, and it returns null when no player has that id.
     */
    static JSONObject player(String id) throws Exception {
        JSONArray players = GameServer.state().getJSONArray("players");
        for (int i = 0; i < players.length(); i++)
            if (players.getJSONObject(i).getString("id").equals(id))
                return players.getJSONObject(i);
        return null;
    }

    /**
     * The same preferences file the app reads, where tests write session keys to look like an
     * earlier sign-in.
     */
    SharedPreferences prefs() {
        return context.getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE);
    }

    void signedIn() {
        // commit writes synchronously, so the keys are in place before the activity is built.
        prefs().edit().putString("Username", "p1001").putString("FBEToken", "tok1001").commit();
    }

    /**
     * With p1001's saved id and token, Start sends both to versionnew2.php, opens Room, toasts the
     * profile's name and stores that name under Adim.
     */
    @Test
    public void savedSessionOpensRoom() {
        signedIn();
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        Intent next = Host.awaitNext(start);
        assertEquals(Room.class.getName(), next.getComponent().getClassName());
        JSONObject sent = GameServer.lastRequest("versionnew2.php");
        assertEquals("p1001", sent.optString("pid"));
        assertEquals("tok1001", sent.optString("fbetoken"));
        // The toast is awaited on its own rather than assumed to have appeared already when Room
        // was started.
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Signed in as Deniz", ShadowToast.getTextOfLatestToast());
        assertEquals("Deniz", prefs().getString("Adim", ""));
    }

    @Test
    public void unsupportedVersionAsksForUpdate() throws Exception {
        // A version list that marks this build unsupported: the update dialog appears, cannot be
        // cancelled and no activity starts, though the sign-in toast still shows.
        GameServer.state().put("versions", new JSONArray("[213, 214, 216]"));
        signedIn();
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.yeniver), shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Signed in as Deniz", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void oldAccountsListedAndNewAccountOpensLogin() throws Exception {
        // Puts p1012 on the same device id the phone reports, so Start lists it among the accounts
        // tied to this device.
        player("p1012").put("device", "olddevice");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "olddevice");
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        LinearLayout list = start.findViewById(R.id.oldusers);
        Host.await(() -> list.getChildCount() > 0);
        // title row, "new account" row, then Zeynep (320000) and Naz (3300)
        assertEquals(4, list.getChildCount());
        // Each account row holds the profile drawable and then the name with a compact coin count;
        // the richer account, with 320000 coins, comes first, and 3300 shows as 3.3K.
        String[][] rows = {{"Zeynep\nCoins: 320.0K", "profile3"}, {"Naz\nCoins: 3.3K", "profile1"}};
        for (int i = 0; i < rows.length; i++) {
            LinearLayout row = (LinearLayout) list.getChildAt(2 + i);
            assertEquals(rows[i][0], ((TextView) row.getChildAt(1)).getText().toString());
            // Compares the drawable's source resource id, looked up by name, so a wrong profile
            // picture fails even when some image is shown.
            assertEquals(context.getResources().getIdentifier(rows[i][1], "drawable", context.getPackageName()),
                    shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId());
        }
        TextView newAccount = (TextView) ((LinearLayout) list.getChildAt(1)).getChildAt(0);
        assertEquals("New account", newAccount.getText().toString());
        // Tapping the row opens the sign-in dialog in place and starts no activity.
        newAccount.performClick();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(login.isShowing());
        assertEquals("Sign in", shadowOf(login).getTitle().toString());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void failedCheckShowsRetryThatRestartsStart() {
        signedIn();
        for (String failure : new String[] {"empty", "http500", "badjson"}) {
            // The failure is armed again on every pass, and each new Start sends its own check.
            GameServer.failNext("versionnew2.php", failure);
            Start start = Robolectric.buildActivity(Start.class).setup().get();
            TextView status = start.findViewById(R.id.status);
            Host.await(() -> status.getText().toString().equals(context.getString(R.string.tekrar2)));
            assertNull(failure, shadowOf(start).getNextStartedActivity());
            status.performClick();
            assertTrue(failure, start.isFinishing());
            assertEquals(failure, Start.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void registerUserPostsSignupAndOpensRoom() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "olddevice");
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        LinearLayout list = start.findViewById(R.id.oldusers);
        Host.await(() -> list.getChildCount() > 0);
        // Counts signup.php calls so far, so the wait below returns only once the failed attempt
        // has reached the server, before the second try.
        int signups = Collections.frequency(GameServer.requests(), "signup.php");
        GameServer.failNext("signup.php", "http500");
        start.registerUser("g-5001", "Ann Lee", "Ann", "Lee", "ann@example.com", "");
        Host.await(() -> Collections.frequency(GameServer.requests(), "signup.php") > signups);
        // no reply keeps the session, and the next try goes through
        start.registerUser("g-5001", "Ann Lee", "Ann", "Lee", "ann@example.com", "");
        Intent next = Host.awaitNext(start);
        assertEquals(Room.class.getName(), next.getComponent().getClassName());
        // Fields reach the server form-encoded: the space in the name becomes "+" and "@" becomes
        // "%40".
        JSONObject sent = GameServer.lastRequest("signup.php");
        assertEquals("g-5001", sent.optString("pid"));
        assertEquals("Ann+Lee", sent.optString("pn"));
        assertEquals("ann%40example.com", sent.optString("pe"));
        JSONObject created = null;
        JSONArray players = GameServer.state().getJSONArray("players");
        for (int i = 0; i < players.length(); i++)
            if (players.getJSONObject(i).optString("google").equals("g-5001"))
                created = players.getJSONObject(i);
        // The saved id and token are the ones the server made for the new account, not the Google
        // id passed to registerUser.
        assertEquals(created.getString("id"), prefs().getString("Username", ""));
        assertEquals("Ann Lee", prefs().getString("Adim", ""));
        assertEquals(created.getString("fbetoken"), prefs().getString("FBEToken", ""));
    }

    @Test
    public void emptyProfileSignsOutClearingSession() {
        signedIn();
        prefs().edit().putString("Adim", "Deniz").putString("Photo", "x").putString("Hazine", "5000")
                .putString("CarkifelekSonGun", "12").putString("FirebaseToken", "fcm1").commit();
        // A failed check keeps Start from opening Room, so the only activity started afterwards
        // comes from registerUser.
        GameServer.failNext("versionnew2.php", "empty");
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        TextView status = start.findViewById(R.id.status);
        Host.await(() -> status.getText().toString().equals(context.getString(R.string.tekrar2)));
        int signups = Collections.frequency(GameServer.requests(), "signup.php");
        start.registerUser("g-5002", "", null, null, "", "");
        assertTrue(start.isFinishing());
        assertEquals(Start.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        for (String key : new String[] {"Username", "Adim", "Hazine", "Photo", "CarkifelekSonGun", "FBEToken"})
            assertFalse(key, prefs().contains(key));
        assertEquals("fcm1", prefs().getString("FirebaseToken", ""));
        assertEquals(signups, Collections.frequency(GameServer.requests(), "signup.php"));
    }
}
