/*
 * Starts GameServer and StreamServer once per JVM, then redoes the per-test Android setup on every
 * start call: media info for ShadowMediaPlayer and a fresh FirebaseApp through its content
 * provider. saveState and restoreState copy the shared JSON state out and back under the
 * GameServer class lock; start must run before either, as state() is null until the servers are
 * up. await and awaitNext poll on the test thread, running the main looper between checks so that
 * replies posted by the app's background threads get applied.
 */
package com.talravan.superpisti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Iterator;
import java.util.function.BooleanSupplier;

import stubs.GameServer;
import stubs.StreamServer;

/**
 * The host's part that Android does and Robolectric leaves out: the stand-in servers (once per
 * JVM, with stubs/state.json), the content provider that starts FirebaseApp, and running the main
 * looper while the app's own threads talk to the stand-ins.
 */
final class Host {
    static final String STATE = "stubs/state.json";

    static void start() throws Exception {
        start(STATE);
    }

    static void start(String stateFile) throws Exception {
        // A null state means the servers are not up yet; later calls in the same JVM skip straight
        // to the setup below.
        if (GameServer.state() == null) {
            GameServer.start(stateFile);
            StreamServer.start();
        }
        // MediaPlayer.create gives null under Robolectric unless it knows the media; a long sound,
        // since a short looping one (YouWin's counting) stalls ShadowMediaPlayer's event queue
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Drops FirebaseApp instances left from an earlier test so the provider can initialize one
        // for this test's application.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.talravan.superpisti.firebaseinitprovider");
    }

    /** A copy of the stand-in's state, for restoreState after a test that changes it. */
    static String saveState() {
        synchronized (GameServer.class) {
            return GameServer.state().toString();
        }
    }

    /** Puts back every top-level key of the stand-in's state as saveState found it. */
    static void restoreState(String saved) throws JSONException {
        JSONObject s = new JSONObject(saved);
        synchronized (GameServer.class) {
            // Only keys present in the copy are written back, so a top-level key added after
            // saveState stays in place.
            for (Iterator<String> keys = s.keys(); keys.hasNext(); ) {
                String key = keys.next();
                GameServer.state().put(key, s.get(key));
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any looper work, so one that already holds returns at
        // once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause gives the app's threads time to answer; with 20 ms steps, the 10 s
                // limit allows about 500 rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    static Intent awaitNext(Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the shadow's queue, so the intent is kept
        // from the very call that tested it.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }
}
