/*
 * Drives the app by hand: it boots Host with the chosen state file and builds Start through its
 * full lifecycle. It then waits up to five seconds for the current activity to start another,
 * dumps the visible text of its window, and builds the next activity from that intent. The view
 * tree is walked depth first, so text prints in layout order.
 */
package com.talravan.superpisti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The README's start command, not a test: starts the stand-ins with stubs/state.json (or the file
 * in -Dstate), launches Start as Android would and prints the screen in front after each activity
 * change. It asserts nothing and is left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        Host.start(System.getProperty("state", Host.STATE));
        Activity activity = Robolectric.buildActivity(Start.class).setup().get();
        // Ten screens at most, so an app that keeps starting activities still lets the run end.
        for (int screens = 0; activity != null && screens < 10; screens++) {
            Intent next = null;
            // Each wait gives up after five seconds of wall time; a screen that starts nothing in
            // that window is printed and ends the run.
            for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
                // the app's clock runs as the wall clock does, so its timers fire
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // The real sleep matches the 50 ms the looper advanced, so the looper's clock and
                // wall time move forward together.
                Thread.sleep(50);
                next = shadowOf(activity).getNextStartedActivity();
            }
            StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
            print(activity.getWindow().getDecorView(), screen);
            System.out.println(screen);
            // An intent with no component names no class to build, so the walk stops there.
            if (next == null || next.getComponent() == null) {
                break;
            }
            // The next activity is built from the started intent itself, so it receives every
            // extra the app put on it.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /**
     * Returns at once for hidden or gone views, skipping their whole subtree; each non-empty
     * TextView becomes one indented line with newlines shown as " | ".
     */
    static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText().toString().replace("\n", " | ")).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
