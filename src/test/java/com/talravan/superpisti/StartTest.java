package com.talravan.superpisti;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void savedSessionOpensRoom() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("SuperPistiNewDB", Context.MODE_PRIVATE).edit()
                .putString("Username", "p1001").putString("FBEToken", "tok1001").commit();
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        Intent next = Host.awaitNext(start);
        assertEquals(Room.class.getName(), next.getComponent().getClassName());
    }
}
