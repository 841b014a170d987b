/*
 * Checks the coin count-up on the win screen. Reached from Room when tables.php reports more coins
 * than the room holds, the screen starts at the old total, names the win type, climbs toward the
 * new total and settles exactly on it before finishing. A second test builds it straight from
 * Room's extras on a wide landscape screen and checks that the count still runs there. Server
 * state is snapshotted and restored around each test.
 */
package com.talravan.superpisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class YouWinTest {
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

    private static String points(YouWin youWin) {
        // Trimmed because the field may hold spaces; callers also drop the "." grouping before
        // parsing, so "5.000" reads as 5000.
        return youWin.pointsField.getText().toString().trim();
    }

    @Test
    public void countsUpToNewTotalShowsWinTypeAndFinishes() throws Exception {
        JSONObject p = GameServer.state().getJSONArray("players").getJSONObject(0);
        assertEquals("p1001", p.getString("id"));
        p.put("coins", 5000); // its wintype is 2
        // The room holds 4000 coins; tables.php reports 5000, so Room opens YouWin (RoomYouWinAward)
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE).edit()
                .putString("Username", "p1001").putString("FBEToken", "tok1001").putString("Hazine", "4000").commit();
        Intent toRoom = new Intent(context, Room.class).putExtra("roomid", 1).putExtra("roomname", "Bronze");
        ActivityController<Room> room = Robolectric.buildActivity(Room.class, toRoom).setup();
        Intent win = Host.awaitNext(room.get());
        // Room goes through pause, stop and destroy once its intent is taken, so it is no longer
        // running while YouWin is checked.
        room.pause().stop().destroy();
        assertEquals(YouWin.class.getName(), win.getComponent().getClassName());

        YouWin youWin = Robolectric.buildActivity(YouWin.class, win).setup().get();
        // The first value is the old total with no grouping, while the settled total shows as
        // "5.000".
        assertEquals("4000", points(youWin));
        Host.await(() -> youWin.winTextView.getText().toString().equals("Double pisti!"));
        // After 1.5 s the count must lie strictly between 4000 and 5000, so it advances in steps
        // rather than jumping.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        int halfway = Integer.parseInt(points(youWin).replace(".", ""));
        assertTrue("" + halfway, halfway > 4000 && halfway < 5000);
        // The count goes on every 100 ms until it settles on the exact total, then the screen closes
        String shown = "";
        // Advances 200 ms at a time until two reads agree, meaning the count has stopped; 40
        // rounds cap the wait at 8 s.
        for (int i = 0; i < 40 && !shown.equals(points(youWin)); i++) {
            shown = points(youWin);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertEquals("5.000", points(youWin));
        // One more second lets the screen finish; the total is checked again, so finishing must
        // not change the shown number.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(youWin.isFinishing());
        assertEquals("5.000", points(youWin));
    }

    /**
     * Builds YouWin directly on a 640 by 360 dp screen: an award of 1000 on 4000 makes a new total
     * of 5000.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp")
    public void countsUpOnAWideScreen() {
        // Room's extras for a win of 1000 on 4000; chips fall in the bottom fifth, lower than a chip is high
        Intent win = new Intent(RuntimeEnvironment.getApplication(), YouWin.class).putExtra("award", 1000).putExtra("oldpoints", 4000);
        YouWin youWin = Robolectric.buildActivity(YouWin.class, win).setup().get();
        // After 1.5 s the number must lie strictly between the old and new totals, as it does on
        // the default screen.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        int halfway = Integer.parseInt(points(youWin).replace(".", ""));
        assertTrue("" + halfway, halfway > 4000 && halfway < 5000);
    }
}
