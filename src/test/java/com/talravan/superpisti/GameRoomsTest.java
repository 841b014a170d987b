/*
 * Exercises the GameRooms lobby against GameServer: gamerooms.php refreshes on a three-second
 * timer, win and loss handling when the reported coins differ from the stored Hazine, room locks
 * by coins and level, the free-coins dialog, invites, sign-up, purchases, the daily wheel, the
 * rating prompt, level-up and the background timeout. Each test edits the live server JSON (me,
 * table11) or the preferences before building the lobby, then waits through Host for requests,
 * toasts, dialogs or the next started activity. Time moves only when the main looper is idled,
 * which is what fires the lobby's timers. setUp snapshots the server state and tearDown restores
 * it.
 */
package com.talravan.superpisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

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

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameRoomsTest {
    Context context;
    SharedPreferences prefs;
    JSONObject me;
    /**
     * Server snapshot from Host.saveState, restored in tearDown so coin and table edits do not
     * reach other tests.
     */
    String saved;
    /**
     * First entry of the server's tables array; seatedAtFullTableOpensMasa seats the player there.
     */
    JSONObject table11;
    /**
     * Day of the month read when the test instance is created; CarkifelekSonGun set to it marks
     * today's wheel as already seen.
     */
    int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    @Before
    public void setUp() throws Exception {
        Host.start();
        context = RuntimeEnvironment.getApplication();
        // Notifications were allowed on an earlier start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        saved = Host.saveState();
        // The live server player object: changing it alters what the next gamerooms.php reply
        // reports, with no request needed.
        me = GameServer.state().getJSONArray("players").getJSONObject(0);
        table11 = GameServer.state().getJSONArray("tables").getJSONObject(0);
        // Matches Hazine below, so the first refresh sees no change in coins and opens neither
        // YouWin nor a loss toast.
        me.put("coins", 5000);
        // The signed-in player as Start/Room leave him; no rating prompt, today's wheel already seen
        prefs = context.getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE);
        // Without OyIstendiYY 1 and today's CarkifelekSonGun, the rating dialog or the wheel would
        // become the latest dialog or the next started activity and break tests about other
        // things.
        prefs.edit().putString("Username", "p1001").putString("FBEToken", "tok1001").putString("Adim", "Deniz")
                .putString("Hazine", "5000").putString("Seviyem", "1").putInt("OyIstendiYY", 1)
                .putInt("CarkifelekSonGun", today).commit();
    }

    @After
    public void tearDown() throws Exception {
        Host.restoreState(saved);
    }

    /** GameRooms as Room's Back opens it. */
    ActivityController<GameRooms> lobby() {
        // IlkGiris 0 is the extra Room's Back passes.
        Intent intent = new Intent(context, GameRooms.class).putExtra("IlkGiris", 0);
        // setup takes the activity through create, start and resume, which starts the first
        // refresh.
        return Robolectric.buildActivity(GameRooms.class, intent).setup();
    }

    /** Waits until a gamerooms.php reply has been shown and the next refresh may start. */
    static void awaitRefresh(GameRooms rooms) {
        // A non-empty bronze label shows a reply has been applied; progress 0 shows no request is
        // in flight, so advancing the looper can start the next one.
        Host.await(() -> rooms.bronzeLabel.length() > 0 && rooms.progress == 0);
    }

    static int gameroomsRequests() {
        // Counts every gamerooms.php request in the server log, including earlier ones, so tests
        // compare counts before and after.
        return (int) GameServer.requests().stream().filter("gamerooms.php"::equals).count();
    }

    /**
     * Depth-first search through the view tree that ignores leading and trailing spaces on both
     * texts; it returns the first match or null.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().trim().equals(text.trim()))
            return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    static View find(AlertDialog dialog, Class<?> type) {
        // The decor view holds the whole dialog, including custom content such as a RatingBar.
        return find(dialog.getWindow().getDecorView(), type);
    }

    static View find(View view, Class<?> type) {
        if (type.isInstance(view))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    static int imageRes(ImageView image) {
        // The resource id the drawable was created from tells a locked room image from an open
        // one.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Expected label text: the room's base online count from rooms[room - 1] (rooms are numbered
     * from 1) plus each player whose room equals it; optInt gives 0 when a player has no room, so
     * those never count. For example, a base of 4 with one player in room 2 gives 5, which
     * replaces xxx.
     */
    String online(int room) throws Exception {
        JSONArray rooms = GameServer.state().getJSONArray("rooms");
        JSONArray players = GameServer.state().getJSONArray("players");
        int count = rooms.getJSONObject(room - 1).getInt("online");
        for (int i = 0; i < players.length(); i++)
            if (players.getJSONObject(i).optInt("room") == room)
                count++;
        return context.getString(R.string.oyuncucevrimici).replace("xxx", "" + count);
    }

    @Test
    public void refreshesAtStartAndEveryThreeSecondsShowingWinsAndLosses() throws Exception {
        int before = gameroomsRequests();
        GameRooms rooms = lobby().get();
        awaitRefresh(rooms);
        // The lobby must have sent at least one request on start.
        assertTrue(gameroomsRequests() > before);
        assertEquals("tok1001", GameServer.lastRequest("gamerooms.php").getString("fbetoken"));
        assertEquals("p1001", GameServer.lastRequest("gamerooms.php").getString("u"));
        assertEquals(online(1), rooms.bronzeLabel.getText().toString());
        // With 5000 coins bronze is open, while silver and black add the watch-only text after a
        // blank line.
        String onlyWatch = "\n\n" + context.getString(R.string.sadecegorme);
        assertEquals(online(2) + onlyWatch, rooms.silverLabel.getText().toString());
        assertEquals(online(5) + onlyWatch, rooms.blackLabel.getText().toString());

        // The timer asks again; more coins than stored open the win screen
        me.put("coins", 6000);
        // Three seconds is one refresh period; idling the looper fires the timer.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent win = Host.awaitNext(rooms);
        assertEquals(YouWin.class.getName(), win.getComponent().getClassName());
        // award is 6000 minus the stored 5000 = 1000; oldpoints is the stored 5000.
        assertEquals(1000, win.getIntExtra("award", 0));
        assertEquals(5000, win.getIntExtra("oldpoints", 0));
        assertTrue(gameroomsRequests() >= before + 2);
        // Coins are shown in thousands with one decimal: 6000 becomes 6.0K.
        assertEquals("6.0K", rooms.coinsText.getText().toString());
        assertEquals("6000", prefs.getString("Hazine", ""));

        // Fewer coins show the loss message
        Host.await(() -> rooms.progress == 0);
        me.put("coins", 5500);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The loss message is kazandiniz2 with its 0 replaced by the new total 5500.
        String loss = context.getString(R.string.kazandiniz2).replace("0", "5500");
        Host.await(() -> loss.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5500", prefs.getString("Hazine", ""));
        // A loss starts no YouWin.
        assertNull(shadowOf(rooms).getNextStartedActivity());
    }

    @Test
    public void failedFirstRefreshShowsErrorAndTimerTriesAgain() throws Exception {
        // Only the next gamerooms.php request fails, with HTTP 500.
        GameServer.failNext("gamerooms.php", "http500");
        GameRooms rooms = lobby().get();
        Host.await(() -> context.getString(R.string.hataolustu).equals(ShadowToast.getTextOfLatestToast()));
        Host.await(() -> rooms.progress == 0);
        // Nothing from the failed reply reached the labels.
        assertEquals("", rooms.bronzeLabel.getText().toString());
        // The next timer tick retries, and that reply fills the label.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Host.await(() -> rooms.bronzeLabel.length() > 0);
        assertEquals(online(1), rooms.bronzeLabel.getText().toString());
    }

    @Test
    public void roomsLockedAndOpenByCoinsAndLevel() throws Exception {
        // Server and Hazine agree on 10 coins, so the refresh shows no win or loss, and even
        // bronze is locked.
        me.put("coins", 10);
        prefs.edit().putString("Hazine", "10").commit();
        GameRooms poor = lobby().get();
        awaitRefresh(poor);
        assertEquals(R.drawable.seviye1locked, imageRes(poor.bronzeRoomImage));
        // Locked rooms are drawn at half alpha; open ones at full alpha.
        assertEquals(0.5f, poor.bronzeRoomImage.getAlpha(), 0);
        assertTrue(poor.bronzeLabel.getText().toString().endsWith(context.getString(R.string.sadecegorme)));

        me.put("coins", 250000);
        // 250000 coins at level 3 opens bronze through gold while platinum stays locked.
        prefs.edit().putString("Hazine", "250000").putString("Seviyem", "3").commit();
        GameRooms gold = lobby().get();
        awaitRefresh(gold);
        assertEquals(R.drawable.seviye1, imageRes(gold.bronzeRoomImage));
        assertEquals(R.drawable.seviye2, imageRes(gold.silverRoomImage));
        assertEquals(R.drawable.seviye3, imageRes(gold.goldRoomImage));
        assertEquals(1f, gold.goldRoomImage.getAlpha(), 0);
        assertEquals(R.drawable.seviye4locked, imageRes(gold.platinumRoomImage));
        assertEquals(0.5f, gold.platinumRoomImage.getAlpha(), 0);
        // An open room's label has no watch-only suffix.
        assertEquals(online(3), gold.goldLabel.getText().toString());
        assertTrue(gold.platinumLabel.getText().toString().endsWith(context.getString(R.string.sadecegorme)));
    }

    @Test
    public void enteringRoomWithAndWithoutEnoughCoins() {
        GameRooms rooms = lobby().get();
        // Bronze is open with 5000 coins, so the click starts Room directly and the lobby
        // finishes.
        rooms.bronzeRoomImage.performClick();
        Intent room = Host.awaitNext(rooms);
        assertEquals(Room.class.getName(), room.getComponent().getClassName());
        assertEquals(1, room.getIntExtra("roomid", 0));
        assertEquals(context.getString(R.string.bronzeroom), room.getStringExtra("roomname"));
        assertTrue(rooms.isFinishing());

        // 10,000 coins for silver: the prompt, whose "free coins" opens the free-coins dialog
        rooms = lobby().get();
        // Silver needs 10,000 coins, more than the 5000 held, so a prompt appears instead of the
        // room.
        rooms.silverRoomImage.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The expected text fills yyy with the formatted price 10.0K and xxx with the room name.
        assertEquals(context.getString(R.string.odayakatilhata).replace("yyy", "10.0K").replace("xxx", context.getString(R.string.silverroom)),
                shadowOf(prompt).getMessage().toString());
        button(prompt.getWindow().getDecorView(), context.getString(R.string.bedavapuankazan)).performClick();
        // A different latest dialog means the free-coins dialog has replaced the prompt.
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        assertEquals(context.getString(R.string.bedavapuankazan), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(rooms).getNextStartedActivity());

        // "just look" still opens the room
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Each click on a locked room builds a fresh prompt.
        rooms.silverRoomImage.performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        button(again.getWindow().getDecorView(), context.getString(R.string.sadecebak)).performClick();
        room = Host.awaitNext(rooms);
        assertEquals(Room.class.getName(), room.getComponent().getClassName());
        assertEquals(2, room.getIntExtra("roomid", 0));
        assertEquals(context.getString(R.string.silverroom), room.getStringExtra("roomname"));
        assertTrue(rooms.isFinishing());
    }

    @Test
    public void freeCoinsDialogOpensWheelAndVideoGrantsReward() {
        GameRooms rooms = lobby().get();
        awaitRefresh(rooms);
        rooms.freeCoinsButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.bedavapuankazan), shadowOf(dialog).getTitle().toString());
        // The wheel choice starts Wheel and dismisses the dialog.
        button(dialog.getWindow().getDecorView(), context.getString(R.string.carkifelek)).performClick();
        assertEquals(Wheel.class.getName(), Host.awaitNext(rooms).getComponent().getClassName());
        assertFalse(dialog.isShowing());

        // The server lets this player watch videos (srv 1); the ad has loaded
        rooms.freeCoinsButton.performClick();
        Button video = button(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                context.getString(R.string.bedavapuankazanvideo));
        // Visible and at full alpha is how the video button looks when it can be used.
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(1f, video.getAlpha(), 0);
        // Count before the click, so the reward's refresh can be told apart from earlier requests.
        int before = gameroomsRequests();
        video.performClick();
        // The stand-in ad grants the reward at once; the clock stands still, so no timer asks
        Host.await(() -> gameroomsRequests() > before);
    }

    @Test
    public void inviteSharesStoredShortLink() {
        String link = "https://links.example/Ab12";
        // A stored short link is shared as it is.
        prefs.edit().putString("ShortLink", link).commit();
        GameRooms rooms = lobby().get();
        awaitRefresh(rooms);
        rooms.freeCoinsButton.performClick();
        // The invite button's label fills xxx with the 10000-coin invite reward.
        String label = context.getString(R.string.bedavapuankazaninvite).replace("xxx", "10000");
        button(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), label).performClick();
        Intent send = Host.awaitNext(rooms);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The share text is teklif, a blank line, then the stored link.
        assertEquals(context.getString(R.string.teklif) + "\n\n" + link, send.getStringExtra(Intent.EXTRA_TEXT));
        // After sharing, a toast repeats the same 10000 reward.
        Host.await(() -> context.getString(R.string.puankzncksin).replace("xxx", "10000").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openedInviteLinkIsReportedAccepted() throws Exception {
        // a link made before the inviter had an id carries an empty one
        for (String inviter : new String[] {"p1002", ""}) {
            Intent intent = new Intent(context, GameRooms.class).putExtra("IlkGiris", 0);
            String link = "https://links.example/invite/?superpisti=" + inviter;
            // Packs the link into the intent the way the dynamic links library delivers it, under
            // that library's extra key.
            SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(link, link, 0, 0L, null, null),
                    intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
            // Counted per pass, so each pass waits for its own invitationaccepted.php request.
            int before = Collections.frequency(GameServer.requests(), "invitationaccepted.php");
            Robolectric.buildActivity(GameRooms.class, intent).setup();
            Host.await(() -> Collections.frequency(GameServer.requests(), "invitationaccepted.php") > before);
            // invid carries the superpisti query value unchanged, even when it is empty.
            assertEquals(inviter, GameServer.lastRequest("invitationaccepted.php").getString("invid"));
        }
    }

    @Test
    public void signUpWithoutReplyKeepsTheSessionUntilItSucceeds() throws Exception {
        GameRooms rooms = lobby().get();
        awaitRefresh(rooms);
        int before = Collections.frequency(GameServer.requests(), "signup.php");
        // Only the first sign-up request fails.
        GameServer.failNext("signup.php", "http500");
        // the Google account of p1002
        rooms.signUpUser("g-1002", "Ayse", "Ayse", "", "ayse@example.com", "");
        // Waits until the failing request has been sent before trying again.
        Host.await(() -> Collections.frequency(GameServer.requests(), "signup.php") > before);
        rooms.signUpUser("g-1002", "Ayse", "Ayse", "", "ayse@example.com", "");
        // The shown name and progress 0 mean the successful reply has been applied.
        Host.await(() -> rooms.nameText.getText().toString().equals("Ayse") && rooms.progress == 0);
        assertFalse(rooms.isFinishing());
        // The session switches to the account's p1002.
        assertEquals("p1002", prefs.getString("Username", ""));
        // ou sends the username the session had before sign-up, p1001.
        assertEquals("p1001", GameServer.lastRequest("signup.php").getString("ou"));
    }

    @Test
    public void verifyPurchaseAddsCoinsOnlyWhenServerAccepts() throws Exception {
        GameRooms rooms = lobby().get();
        awaitRefresh(rooms);
        JSONObject purchase = new JSONObject().put("ufs", "p1001").put("d", "").put("fbetoken", "tok1001")
                .put("p", "coins100k").put("o", "GPA.1").put("t", "tkn-1");
        // true means the server accepted the purchase and credited the coins.
        assertTrue(rooms.verifyPurchase(purchase.toString()));
        assertEquals("coins100k", GameServer.lastRequest("purchase.php").getString("p"));
        // The lobby's next refresh shows the bought coins
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent win = Host.awaitNext(rooms);
        // award is the new 105000 minus the stored 5000 = 100000.
        assertEquals(100000, win.getIntExtra("award", 0));

        // The stand-in refuses an unknown product: nothing added
        assertFalse(rooms.verifyPurchase(purchase.put("p", "coins999").toString()));
        // Still 5000 plus 100000 = 105000; the refused purchase changed nothing.
        assertEquals(105000, me.getInt("coins"));
    }

    @Test
    public void dailyWheelOpensOncePerDay() {
        // With no day stored, the wheel opens as soon as the lobby starts.
        prefs.edit().remove("CarkifelekSonGun").commit();
        GameRooms first = lobby().get();
        Intent wheel = Host.awaitNext(first);
        assertEquals(Wheel.class.getName(), wheel.getComponent().getClassName());
        assertEquals(1, wheel.getIntExtra("dailyaward", 0));
        // Storing today's day is what keeps the second lobby below from opening the wheel.
        assertEquals(today, prefs.getInt("CarkifelekSonGun", 0));

        GameRooms second = lobby().get();
        awaitRefresh(second);
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void ratingDialogForAccountsOver1000Coins() {
        // OyIstendiYY 0 asks for a rating; with 5000 coins the dialog shows on start.
        prefs.edit().putInt("OyIstendiYY", 0).commit();
        GameRooms rooms = lobby().get();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());
        assertEquals(context.getString(R.string.oyver), shadowOf(rating).getMessage().toString());
        ((RatingBar) find(rating, RatingBar.class)).setRating(5);
        Intent store = Host.awaitNext(rooms);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.talravan.superpisti", store.getDataString());
        assertFalse(rating.isShowing());
        assertEquals(1, prefs.getInt("OyIstendiYY", 0));

        // Exactly 1000 coins is not over 1000, so no dialog should show.
        prefs.edit().putInt("OyIstendiYY", 0).putString("Hazine", "1000").commit();
        // Clears the record of earlier dialogs, so null proves no new one was shown.
        ShadowAlertDialog.reset();
        lobby();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void howToPlayAndTopUsersLeaveTheLobby() {
        GameRooms rooms = lobby().get();
        rooms.howToPlayButton.performClick();
        assertEquals(HowToPlay.class.getName(), Host.awaitNext(rooms).getComponent().getClassName());
        assertTrue(rooms.isFinishing());

        rooms = lobby().get();
        // isShown is true only when the button and all its ancestors are visible.
        assertTrue(rooms.topUsersButton.isShown());
        rooms.topUsersButton.performClick();
        assertEquals(TopActivity.class.getName(), Host.awaitNext(rooms).getComponent().getClassName());
        assertTrue(rooms.isFinishing());
    }

    @Test
    public void loginImageOpensLoginDialog() {
        GameRooms rooms = lobby().get();
        rooms.findViewById(R.id.login_buttons).performClick();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(login.isShowing());
        assertEquals(context.getString(R.string.oturumac2), shadowOf(login).getTitle().toString());
        assertEquals(context.getString(R.string.oturumacmafaydasi), shadowOf(login).getMessage().toString());
    }

    @Test
    public void closesAfterFifteenSecondsInBackground() {
        // The controller is kept so the lifecycle can be driven afterwards.
        ActivityController<GameRooms> controller = lobby();
        awaitRefresh(controller.get());
        // pause and stop put the lobby in the background, which starts its close timer.
        controller.pause().stop();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // Still open after 15 seconds; it finishes somewhere within the next 3.
        assertFalse(controller.get().isFinishing());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void seatedAtFullTableOpensMasa() throws Exception {
        // p1001 sits with Ayse at the first bronze table
        table11.put("black", "p1001");
        GameRooms rooms = lobby().get();
        // At a full table the lobby goes straight to Masa, with roomid and altlimit passed as
        // strings and the table number as an int.
        Intent masa = Host.awaitNext(rooms);
        assertEquals(Masa.class.getName(), masa.getComponent().getClassName());
        assertEquals("1", masa.getStringExtra("roomid"));
        assertEquals("Bronze", masa.getStringExtra("roomname"));
        assertEquals("20", masa.getStringExtra("altlimit"));
        assertEquals(1, masa.getIntExtra("masanumarasi", 0));
        assertTrue(rooms.isFinishing());
    }

    @Test
    public void levelUpDialogNamesNewLevelOnce() throws Exception {
        // 20000 coins with Seviyem 1 reach level 2: the dialog names it, Seviyem becomes 2 and the
        // coin gain also starts YouWin.
        me.put("coins", 20000);
        GameRooms rooms = lobby().get();
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog level = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(level.isShowing());
        assertEquals(context.getString(R.string.seviye2aciklama), shadowOf(level).getTitle().toString());
        assertEquals("2", prefs.getString("Seviyem", ""));
        assertEquals(YouWin.class.getName(), Host.awaitNext(rooms).getComponent().getClassName());
        // "Get my card" closes it and the lobby opens afresh
        level.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent again = Host.awaitNext(rooms);
        assertEquals(GameRooms.class.getName(), again.getComponent().getClassName());
        assertEquals(0, again.getIntExtra("IlkGiris", -1));
        assertTrue(rooms.isFinishing());

        // The same level next time: no dialog
        ShadowAlertDialog.reset();
        // Seviyem is now 2, so a refresh at the same level shows no dialog.
        awaitRefresh(lobby().get());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pendingCampaignWaitsForBillingPrice() throws Exception {
        // campaign 0 on the player is what leaves campaignPending at 1 after the refresh.
        me.put("campaign", 0);
        GameRooms rooms = lobby().get();
        awaitRefresh(rooms);
        assertEquals(1, rooms.campaignPending);
        // The campaign price comes only from Play billing, absent here: no dialog yet
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
