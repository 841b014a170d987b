/*
 * Drives the insurance offer screen, Campaign, under Robolectric against the GameServer test
 * server. Each test reaches Campaign the way a player does, through Room's campaign button. It
 * then checks where each choice leads: back to room 2 with IlkGiris 0, and whether DisAds gets
 * written. setUp starts Host, snapshots the server state and signs the player in through shared
 * preferences, and restore puts the server state back so coin and purchase changes stay within one
 * test.
 */
package com.talravan.superpisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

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
public class CampaignTest {
    /**
     * Server state captured right after Host.start and handed back to Host.restoreState after each
     * test.
     */
    private String saved;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.start();
        saved = Host.saveState();
        // enough coins for the silver room (10,000), so Room shows no dialog of its own
        GameServer.state().getJSONArray("players").getJSONObject(0).put("coins", 20000);
        // The same preferences file the app reads; Hazine mirrors the 20000 coins just set on the
        // server.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are in place before any activity is built.
        prefs.edit().putString("Username", "p1001").putString("FBEToken", "tok1001").putString("Hazine", "20000").commit();
    }

    @After
    public void restore() throws JSONException {
        Host.restoreState(saved);
    }

    /** The offer as Room's insurance button opens it, from room 2. */
    private static Campaign openFromRoom() {
        // Room id 2 is the silver room, and assertBackToRoom expects that id to come back.
        Intent toRoom = new Intent(RuntimeEnvironment.getApplication(), Room.class).putExtra("roomid", 2).putExtra("roomname", "Silver");
        Room room = Robolectric.buildActivity(Room.class, toRoom).setup().get();
        // Waits until Room has finished its asynchronous setup and shows the button, so the click
        // happens in the state a player sees.
        Host.await(() -> room.campaignButton.getVisibility() == View.VISIBLE);
        room.campaignButton.performClick();
        // The intent Room started is reused to build Campaign, so the offer receives exactly the
        // extras Room chose.
        Intent next = Host.awaitNext(room);
        assertEquals(Campaign.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Campaign.class, next).setup().get();
    }

    /**
     * Only direct children of screenLayout are searched; a matching text nested deeper is not
     * found and the AssertionError names the missing text.
     */
    private static View viewWithText(Campaign campaign, String text) {
        for (int i = 0; i < campaign.screenLayout.getChildCount(); i++) {
            View child = campaign.screenLayout.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text))
                return child;
        }
        throw new AssertionError("no view with " + text);
    }

    private static void assertBackToRoom(Intent back) {
        assertEquals(Room.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("roomid", 0));
        // The default of -1 tells a missing IlkGiris extra apart from an explicit 0.
        assertEquals(0, back.getIntExtra("IlkGiris", -1));
    }

    @Test
    public void buyingNeedsBillingAndNotNowReturnsToRoom() {
        Campaign campaign = openFromRoom();
        // Request count before the click, so only requests sent afterwards are searched for
        // purchase.php.
        int sent = GameServer.requests().size();
        // Billing is unavailable here: the buy button starts nothing and nothing is bought
        viewWithText(campaign, "Get insured").performClick();
        // Runs three seconds of posted main-thread work so anything the click scheduled has
        // happened before the checks.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(campaign).getNextStartedActivity());
        assertFalse(GameServer.requests().subList(sent, GameServer.requests().size()).contains("purchase.php"));
        assertFalse(prefs.contains("DisAds"));
        // The offer stays open after a buy that could not start.
        assertFalse(campaign.isFinishing());

        viewWithText(campaign, "Not now").performClick();
        assertBackToRoom(Host.awaitNext(campaign));
        assertTrue(campaign.isFinishing());
    }

    @Test
    public void verifiedPurchaseStoresDisAdsAndReturnsToRoom() throws Exception {
        Campaign campaign = openFromRoom();
        // What the purchase listener posts for a purchase Play billing reports
        JSONObject purchase = new JSONObject().put("ufs", "p1001").put("d", "").put("fbetoken", "tok1001")
                .put("o", "GPA.1234").put("t", "purchasetoken1").put("dp", "").put("systime", System.currentTimeMillis());

        // A purchase the server does not confirm stores nothing and stays on the offer
        assertFalse(campaign.verifyPurchase(purchase.put("p", "insurance0").toString()));
        // The refused purchase still reached purchase.php carrying its product id.
        assertEquals("insurance0", GameServer.lastRequest("purchase.php").getString("p"));
        assertFalse(prefs.contains("DisAds"));
        assertNull(shadowOf(campaign).getNextStartedActivity());

        // put changes the same JSONObject, so this second call sends the same order and token with
        // product insurance7, which the server confirms.
        assertTrue(campaign.verifyPurchase(purchase.put("p", "insurance7").toString()));
        assertEquals("purchasetoken1", GameServer.lastRequest("purchase.php").getString("t"));
        assertBackToRoom(Host.awaitNext(campaign));
        // DisAds is stored as the int 1, not as a string.
        assertEquals(1, prefs.getInt("DisAds", 0));
        assertEquals("Payment received. Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(campaign.isFinishing());
    }
}
