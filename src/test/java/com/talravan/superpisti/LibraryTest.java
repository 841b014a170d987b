/*
 * Robolectric tests of the app's small helpers: the rings CircleTextView draws, DrawableCache
 * lookups, the protocols TlsSocketFactory enables, ServerApi's short count format and
 * CardDrawableMapper's card codes. Each test builds its object directly. Only the TLS test starts
 * the servers.
 */
package com.talravan.superpisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLSocket;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Test
    @Config(qualifiers = "xhdpi")
    public void circleTextViewRingIsStrokeWidthInPixels() {
        CircleTextView view = new CircleTextView(RuntimeEnvironment.getApplication());
        view.setStrokeWidth(3); // 3 dp at density 2
        // At xhdpi, 3 dp is 6 px; the outer radius of 40 is half the 80-pixel width, not half the
        // 50 height, and the inner radius is 40 − 6 = 34.
        view.layout(0, 0, 80, 50);
        Canvas canvas = new Canvas(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertEquals(40f, shadowOf(canvas).getDrawnCircle(0).radius, 0f);
        assertEquals(34f, shadowOf(canvas).getDrawnCircle(1).radius, 0f);
    }

    @Test
    public void drawableCacheStoresByKey() {
        DrawableCache cache = new DrawableCache();
        assertNull(cache.get("a"));
        // get answers null while the map field is unset, so the test assigns the map before any
        // put.
        cache.cache = new HashMap<>();
        Drawable first = new ColorDrawable(1), second = new ColorDrawable(2);
        cache.put("a", first);
        cache.put(null, second);
        assertSame(first, cache.get("a"));
        assertNull(cache.get("b"));
        // A null key is never given back: get(null) stays null even after put(null, second).
        assertNull(cache.get(null));
    }

    @Test
    public void tlsSocketsEnableOnlyTls11And12() throws Exception {
        Host.start();
        try (Socket socket = new TlsSocketFactory(null).createSocket("cardgames.example", 443)) {
            SSLSocket ssl = (SSLSocket) socket;
            // the platform's provider (Conscrypt here) drops what it does not support, such as TLSv1.1
            List<String> expected = new ArrayList<>(Arrays.asList("TLSv1.1", "TLSv1.2"));
            // retainAll keeps the expected order; if the provider supported only TLSv1.2 and
            // TLSv1.3, expected would be [TLSv1.2], and the enabled list would have to be exactly
            // that.
            expected.retainAll(Arrays.asList(ssl.getSupportedProtocols()));
            assertTrue(expected.contains("TLSv1.2"));
            assertEquals(expected, Arrays.asList(ssl.getEnabledProtocols()));
        }
    }

    @Test
    public void serverApiFormatsCounts() {
        // A US default keeps the decimal separator a dot, as in 1.5K.
        Locale.setDefault(Locale.US);
        ServerApi api = new ServerApi();
        // Below 1000 the digits pass through unchanged; 1500 becomes 1.5K and 2500000 becomes
        // 2.5M.
        assertEquals("999", api.formatNumber("999"));
        assertEquals("1.5K", api.formatNumber("1500"));
        assertEquals("2.5M", api.formatNumber("2500000"));
    }

    @Test
    public void cardCodesMapToTheirDrawables() {
        Context context = RuntimeEnvironment.getApplication();
        CardDrawableMapper mapper = new CardDrawableMapper();
        assertEquals(R.drawable.j0, mapper.getCardDrawable("j0"));
        // Four suits by 13 ranks, each plain and with the _z suffix, give 104 codes; each must map
        // to the drawable of the same name.
        for (String suit : new String[] {"h", "k", "m", "s"})
            for (int rank = 1; rank <= 13; rank++)
                for (String code : new String[] {suit + rank, suit + rank + "_z"})
                    assertEquals(code, context.getResources().getIdentifier(code, "drawable", context.getPackageName()),
                            mapper.getCardDrawable(code));
        assertEquals(R.drawable.bos, mapper.getCardDrawable("x9"));
        // Matching is case-sensitive: an unknown code and an upper-case suit both fall back to
        // bos.
        assertEquals(R.drawable.bos, mapper.getCardDrawable("H1"));
    }
}
