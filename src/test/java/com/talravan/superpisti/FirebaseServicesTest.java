/*
 * Checks the Firebase Cloud Messaging wiring: exactly one service receives MESSAGING_EVENT,
 * incoming messages turn into notifications that open Start, and a new token is saved and later
 * sent by Start. The service is resolved through the package manager the way Android routes the
 * event, then built with Robolectric and called directly with RemoteMessage objects made from
 * bundles. Host.start prepares GameServer, which records the requests Start sends.
 */
package com.talravan.superpisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        Host.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** The one service that Android hands MESSAGING_EVENT (messages and new tokens) to. */
    FirebaseMessagingService messagingService() throws Exception {
        // Resolves the intent as the system would, limited to this app's package; one match means
        // messages and new tokens all reach a single handler.
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        assertEquals(1, found.size());
        assertEquals(MyFirebaseMessagingService.class.getName(), found.get(0).serviceInfo.name);
        // Builds the class the manifest resolved rather than naming it, so the test exercises what
        // Android would actually start.
        return Robolectric.buildService(Class.forName(found.get(0).serviceInfo.name)
                .asSubclass(FirebaseMessagingService.class)).create().get();
    }

    @Test
    public void messageBecomesNotificationOpeningStart() throws Exception {
        Bundle data = new Bundle();
        // The gcm.n. keys give RemoteMessage a notification part whose body is this text.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.body", "Your table is waiting");
        messagingService().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Your table is waiting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(context.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // on Android 8.0 and later a notification without an existing channel is dropped
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // contentIntent is a PendingIntent; the shadow exposes the Intent it wraps, which must
        // target Start with fromnotify 2.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Start.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("fromnotify", 0));

        // a message with a data payload only
        Bundle dataOnly = new Bundle();
        dataOnly.putString("room", "1");
        messagingService().onMessageReceived(new RemoteMessage(dataOnly));
        // A message with no gcm.n. keys still produces a notification, titled with the app name
        // and with no body text.
        notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void newTokenIsStoredAndSentByStart() throws Exception {
        // Called directly, as Firebase would when it issues a token.
        messagingService().onNewToken("fcm-token-7");
        assertEquals("fcm-token-7", context.getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE).getString("FirebaseToken", ""));
        // Signs the player in before Start is built, so Start takes its signed-in path.
        context.getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE).edit()
                .putString("Username", "p1001").putString("FBEToken", "tok1001").commit();
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // By the time Start moves on to its next activity, versionnew2.php has been sent.
        Host.awaitNext(start);
        // optString yields "" for a missing frtk, so a missing token fails the comparison instead
        // of throwing.
        assertEquals("fcm-token-7", GameServer.lastRequest("versionnew2.php").optString("frtk"));
    }
}
