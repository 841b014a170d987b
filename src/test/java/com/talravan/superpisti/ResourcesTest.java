/*
 * Checks the app's resources under Robolectric: each screen's layout inflates with the view its
 * screen looks up, and the binding classes hold the very views their layouts define. HowToPlay
 * must load the rules page for the default locale, keep it across a configuration change, and send
 * the back key to Room. All inflation goes through inflater, which applies AppTheme.
 */
package com.talravan.superpisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import binding.TodaysWinnersBinding;
import binding.TopBinding;
import binding.WheelBinding;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    LayoutInflater inflater() {
        // Wrapping the application in AppTheme lets the theme attributes used by the layouts
        // resolve during inflation.
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        return LayoutInflater.from(themed);
    }

    @Test
    public void everyScreenLayoutInflates() {
        // each layout with a view its screen looks up
        int[][] layouts = {
                {R.layout.activity_start, R.id.oldusers}, {R.layout.login_buttons, R.id.sign_in_button},
                {R.layout.activity_gamerooms, R.id.kagitlaricon}, {R.layout.activity_howtoplay, R.id.webView1},
                {R.layout.activity_todayswinners, R.id.userdiamond10}, {R.layout.activity_top, R.id.ustkisimlayout},
                {R.layout.activity_wheel, R.id.Ekran}, {R.layout.activity_youwin, R.id.Ekran},
                {R.layout.activity_campaign, R.id.Ekran}};
        for (int[] layout : layouts) {
            // Each layout is inflated with no parent; the failure message is the layout's entry
            // name, so a failing pair names its layout.
            View root = inflater().inflate(layout[0], null);
            assertNotNull(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(layout[0]),
                    root.findViewById(layout[1]));
        }
    }

    @Test
    public void bindingsBindTheirLayouts() {
        TopBinding top = TopBinding.inflate(inflater());
        // assertSame, not equals: each binding field must be the view with that id in the same
        // inflated tree.
        assertSame(top.getRoot().findViewById(R.id.ustkisimlayout), top.upperSectionLayout);
        assertSame(top.getRoot().findViewById(R.id.username10), top.userName10);
        assertSame(top.getRoot().findViewById(R.id.userphoto1), top.userPhoto1);
        TodaysWinnersBinding winners = TodaysWinnersBinding.inflate(inflater());
        assertSame(winners.getRoot().findViewById(R.id.baslik), winners.title);
        assertSame(winners.getRoot().findViewById(R.id.userdiamond10), winners.userDiamond10);
        assertSame(winners.getRoot().findViewById(R.id.scrollView1), winners.scrollView);
        WheelBinding wheel = WheelBinding.inflate(inflater());
        // The root view of the wheel binding itself carries the Ekran id.
        assertEquals(R.id.Ekran, wheel.getRoot().getId());
    }

    @Test
    public void howToPlayShowsRulesByLocaleAndBackGoesToRoom() {
        // The default locale is changed per case and put back in finally, so later tests see the
        // original one.
        Locale before = Locale.getDefault();
        try {
            String[][] cases = {{"en", "oyunkurallari_en.html"}, {"tr", "oyunkurallari_tr.html"}};
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], ""));
                HowToPlay howToPlay = Robolectric.buildActivity(HowToPlay.class).setup().get();
                WebView web = howToPlay.findViewById(R.id.webView1);
                // The language is the failure message, so a failure names its case; the URL must
                // point at the asset file for that language.
                assertEquals(c[0], "file:///android_asset/" + c[1], shadowOf(web).getLastLoadedUrl());
                // a rotation that the screen handles itself rebuilds the layout with the page in it
                howToPlay.onConfigurationChanged(howToPlay.getResources().getConfiguration());
                // The view is looked up again because the layout is rebuilt, so the earlier
                // WebView reference may no longer be on screen.
                web = howToPlay.findViewById(R.id.webView1);
                assertEquals(c[0], "file:///android_asset/" + c[1], shadowOf(web).getLastLoadedUrl());
            }
        } finally {
            Locale.setDefault(before);
        }
        // This activity is built after the locale is restored, so only the back key is under test
        // here.
        HowToPlay howToPlay = Robolectric.buildActivity(HowToPlay.class).setup().get();
        howToPlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(howToPlay).getNextStartedActivity();
        assertEquals(Room.class.getName(), next.getComponent().getClassName());
        // The default of -1 tells an absent IlkGiris extra apart from the expected 0.
        assertEquals(0, next.getIntExtra("IlkGiris", -1));
        assertTrue(howToPlay.isFinishing());
    }
}
