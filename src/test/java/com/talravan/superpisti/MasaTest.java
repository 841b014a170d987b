package com.talravan.superpisti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocket;

import stubs.GameServer;
import stubs.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class MasaTest {
    private Application app;
    private Room room;
    private String saved;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs().edit().putString("Username", "p1001").putString("FBEToken", "tok1001").putString("Hazine", "5000").commit();
        synchronized (GameServer.class) {
            saved = Host.saveState();
            table().put("black", "p1001"); // Deniz sits with Ayse at Bronze's table 1
        }
    }

    @After
    public void tearDown() throws Exception {
        if (room != null)
            Host.await(() -> room.busy == 0);
        ((MainApplication) app).stopProxy(null);
        Host.restoreState(saved);
    }

    @Test
    public void masaFromTablesRedirectRunsTheProxy() throws Exception {
        room = Robolectric.buildActivity(Room.class, new Intent(app, Room.class)).setup().get();
        Intent sent = Host.awaitNext(room);
        ActivityController<Masa> controller = Robolectric.buildActivity(Masa.class, sent).setup();
        Masa masa = controller.get();
        assertEquals("Bronze|1|20|", texts(masa.findViewById(android.R.id.content)));

        String server = prefs().getString("RTMPSERVER", "");
        assertTrue(server, server.matches("rtmp://127\\.0\\.0\\.1:\\d+"));
        assertEquals("1", prefs().getString("RTMPSERVERREADY", ""));
        byte[] publish = "\u0002connect p1001 releaseStream live".getBytes(StandardCharsets.UTF_8);
        try (Socket client = new Socket("127.0.0.1", proxyPort())) {
            client.setSoTimeout(10000);
            client.getOutputStream().write(publish);
            byte[] echoed = new byte[publish.length];
            new DataInputStream(client.getInputStream()).readFully(echoed);
            assertArrayEquals(publish, echoed);
            Host.await(() -> "1".equals(prefs().getString("BABYFREESERVERREADYS", "")));
        }
        // only where RTMPSERVER points: another address of this machine is refused
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.2", proxyPort()).close());

        masa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(masa).getNextStartedActivity();
        assertEquals(Room.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("roomid", 0));
        assertEquals("Bronze", back.getStringExtra("roomname"));
        assertTrue(masa.isFinishing());
        controller.pause().stop();
        assertEquals("", prefs().getString("RTMPSERVER", null));
        assertEquals("0", prefs().getString("RTMPSERVERREADY", ""));
    }

    @Test
    public void proxyClosesTheLocalConnectionWhenTheStreamServerFailsOrCloses() throws Exception {
        StreamServer.stop();
        try (ServerSocket remote = GameServer.tls().getServerSocketFactory().createServerSocket(19350, 50, InetAddress.getByName("stream.example"))) {
            Robolectric.buildActivity(Masa.class, new Intent(app, Masa.class).putExtra("roomid", "1")
                    .putExtra("roomname", "Bronze").putExtra("altlimit", "20").putExtra("masanumarasi", 1)).setup();
            new Thread(() -> {
                try {
                    remote.accept().close(); // the handshake fails
                    SSLSocket closing = (SSLSocket) remote.accept(); // connected, then closed
                    closing.startHandshake();
                    closing.close();
                } catch (IOException ignored) {
                }
            }).start();
            for (int i = 0; i < 2; i++) {
                try (Socket client = new Socket("127.0.0.1", proxyPort())) {
                    client.setSoTimeout(10000);
                    assertEquals(-1, client.getInputStream().read());
                }
            }
        } finally {
            StreamServer.start();
        }
    }

    private int proxyPort() {
        String server = prefs().getString("RTMPSERVER", "");
        return Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE);
    }

    private static JSONObject table() throws Exception {
        return GameServer.state().getJSONArray("tables").getJSONObject(0);
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.append(texts(((ViewGroup) v).getChildAt(i)));
        } else if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        }
        return out.toString();
    }
}
