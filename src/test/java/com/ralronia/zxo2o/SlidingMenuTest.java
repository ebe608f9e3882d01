/*
 * Runs SlidingMenu inside a Robolectric activity with three 10x10 panes and checks its horizontal
 * scroll offset after toggles and after finger releases. settle and release share the menu field,
 * so the test must assign it before calling either. The expected offsets are 0 for the left menu,
 * one screen width for the content and two widths for the right menu.
 */
package com.ralronia.zxo2o;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {
    SlidingMenu menu;

    /**
     * Idles the main looper for a second, then calls computeScroll once before reading the offset,
     * so a pending scroll has finished by then.
     */
    int settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.computeScroll();
        return menu.getScrollX();
    }

    int release(int x) {
        menu.scrollTo(x, 0);
        // Only an ACTION_UP at x is sent, with no preceding ACTION_DOWN.
        menu.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 0, 0));
        return settle();
    }

    @Test
    public void startsOnTheContentSnapsOnReleaseAndToggles() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        menu = new SlidingMenu(host);
        LinearLayout panes = new LinearLayout(host);
        for (int i = 0; i < 3; i++) {
            panes.addView(new LinearLayout(host), new LinearLayout.LayoutParams(10, 10));
        }
        menu.addView(panes);
        host.setContentView(menu);
        int width = host.getResources().getDisplayMetrics().widthPixels;
        assertEquals("content", width, settle());

        menu.toggle_left();
        assertEquals(0, settle());
        menu.toggle_left();
        assertEquals(width, settle());
        menu.toggle_right();
        assertEquals(2 * width, settle());
        menu.closeMenu();
        assertEquals(width, settle());

        // The pairs straddle a point one third of a width from the pane the menu rests on, one
        // pixel to each side. With width 480 and third 160, from the content a release at 321
        // returns to 480 and one at 319 opens the left menu at 0. From 0, a release at 161 closes
        // back to 480.
        int third = width / 3;
        assertEquals("back to the content", width, release(width - third + 1));
        assertEquals("left menu", 0, release(width - third - 1));
        assertEquals("closes from the left", width, release(third + 1));
        assertEquals("right menu", 2 * width, release(width + third + 1));
        assertEquals("stays right", 2 * width, release(2 * width - third + 1));
        assertEquals("closes from the right", width, release(2 * width - third - 1));
    }
}
