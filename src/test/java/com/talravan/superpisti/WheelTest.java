/*
 * Exercises the wheel screen against wheel.php and rewards.php. It covers a free spin started by
 * the daily-award extra, the paid offer once free spins are used up, the closed notice for a
 * player with too few coins, and the error path for each bad reply. Time is pushed forward by
 * idling the main looper, so the spin and the three-second close timer run without real waiting.
 * Each test snapshots and restores server state because player() and the wheel prize edit it in
 * place.
 */
package com.talravan.superpisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class WheelTest {
    private String saved;

    @Before
    public void setUp() throws Exception {
        Host.start();
        saved = Host.saveState();
    }

    @After
    public void restore() throws JSONException {
        Host.restoreState(saved);
    }

    /**
     * Sets coins and free spins on the first player after checking that it is p1001, the account
     * the tests sign in as; returns the live object.
     */
    private static JSONObject player(int coins, int freespin) throws JSONException {
        JSONObject p = GameServer.state().getJSONArray("players").getJSONObject(0);
        assertEquals("p1001", p.getString("id"));
        return p.put("coins", coins).put("freespin", freespin);
    }

    /**
     * Writes the session for user before building, and Hazine is always 60000, so behaviour
     * follows the server's coins rather than this value.
     */
    private static Wheel open(String user, Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE).edit()
                .putString("Username", user).putString("FBEToken", "tok1001").putString("Hazine", "60000").commit();
        return Robolectric.buildActivity(Wheel.class, intent).setup().get();
    }

    @Test
    public void freeSpinStopsOnPrizeTellsRewardsAndReopens() throws Exception {
        player(60000, 1);
        GameServer.state().getJSONObject("wheel").put("next", 3); // the server's prize: 10000
        // As RoomListResponseHandler opens the daily wheel
        Intent daily = new Intent(RuntimeEnvironment.getApplication(), Wheel.class).putExtra("dailyaward", 1);
        Wheel wheel = open("p1001", daily);
        assertEquals("Daily wheel of fortune", wheel.resultText.getText().toString());
        // Waits for the label set by wheel.php's reply; until then it shows the loading text, as
        // the error cases check.
        Host.await(() -> wheel.spinButton.getText().toString().equals("Free spin"));

        // Request count before the click, so the wait below accepts only a rewards.php call made
        // by this spin.
        int sent = GameServer.requests().size();
        wheel.spinButton.performClick();
        // Advances 6.5 s so the spin finishes and shows its result; the null check below shows the
        // reopen has not yet happened.
        ShadowLooper.idleMainLooper(6500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, wheel.resultText.getVisibility());
        assertEquals("You won 10.0K coins!", wheel.resultText.getText().toString());
        Host.await(() -> GameServer.requests().lastIndexOf("rewards.php") >= sent);
        JSONObject told = GameServer.lastRequest("rewards.php");
        assertEquals("p1001", told.getString("k"));
        assertEquals(5, told.getInt("t"));
        // The reported prize matches the text shown: 10000 appears as 10.0K.
        assertEquals(10000, told.getInt("p"));

        // 3 s later the wheel opens again for a player who can pay for a spin
        assertNull(shadowOf(wheel).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(wheel.isFinishing());
        assertEquals(Wheel.class.getName(), shadowOf(wheel).getNextStartedActivity().getComponent().getClassName());
        // A second read is null, so only one wheel is started.
        assertNull(shadowOf(wheel).getNextStartedActivity());
    }

    @Test
    public void paidSpinNoBudgetAndErrorReplies() throws Exception {
        // No free spin left but coins enough: a paid spin is offered
        player(60000, 0);
        Intent fromFreeCoins = new Intent(RuntimeEnvironment.getApplication(), Wheel.class);
        Wheel paid = open("p1001", fromFreeCoins);
        Host.await(() -> paid.spinButton.getText().toString().equals("Spin"));
        assertEquals("Your free spin is used up for today.", paid.resultText.getText().toString());
        assertEquals(View.VISIBLE, paid.resultText.getVisibility());
        assertEquals(View.VISIBLE, paid.spinButton.getVisibility());

        // Too few coins: no spin, the notice, and closing after 3 s without reopening (whatever Hazine says)
        player(1000, 0);
        Wheel poor = open("p1001", fromFreeCoins);
        Host.await(() -> poor.resultText.getVisibility() == View.VISIBLE);
        assertEquals("The wheel is closed for today. Please come back tomorrow.", poor.resultText.getText().toString());
        assertEquals(View.GONE, poor.spinButton.getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(poor.isFinishing());
        // Unlike the free-spin case, nothing opens after this close.
        assertNull(shadowOf(poor).getNextStartedActivity());

        // An error reply, a failed request or bad JSON: the error toast, then the wheel closes
        for (String failure : new String[] {"http500", "badjson", "empty", null}) {
            // Clears the previous round's toast, so each case is judged by its own toast.
            ShadowToast.reset();
            if (failure != null)
                GameServer.failNext("wheel.php", failure);
            // without a failure: an unknown player, whom wheel.php answers with sonuc "error"
            Wheel failed = open(failure == null ? "nobody" : "p1001", fromFreeCoins);
            // The wheel finishes on its own after an error, so the wait ends there and the toast
            // is checked next.
            Host.await(failed::isFinishing);
            assertEquals(failure, "An error occurred. Please try again.", ShadowToast.getTextOfLatestToast());
            // The label keeps its loading text, so no spin was offered.
            assertEquals("Loading…", failed.spinButton.getText().toString());
        }
    }
}
