/*
 * Checks the ad page that opens over MainActivity when the reklamkontrol check answers 1, and that
 * the two intro fragments inflate a view when they are added to an activity.
 */
package com.fensano.floatingplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The vendor's pages and the intro pages. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void adPageShowsTheVendorsPageOverMainAndCloses() throws Exception {
        // With an answer of 1, the ad page opens on top while main stays unfinished, and the page
        // loads the ads URL.
        host.server.set("reklamkontrol", "1");
        MainActivity main = host.startMain();
        Activity page = host.top();
        assertTrue(page instanceof ReklamGosterimi);
        assertFalse(main.isFinishing());
        assertEquals("http://www.app-publisher.example/newapp/ads.php",
                shadowOf((WebView) page.findViewById(R.id.web_view_yeni_uygulama)).getLastLoadedUrl());
        // The close button finishes the page; handOn then destroys it, and main is on top again.
        page.findViewById(R.id.close_button).performClick();
        assertTrue(page.isFinishing());
        host.handOn();
        assertEquals(main, host.top());
    }

    @Test
    public void introPagesInflateTheirLayoutsWhenAdded() throws Exception {
        // Fav_List is opened only to have an activity with a support fragment manager to add the
        // fragments to.
        Fav_List activity = (Fav_List) host.open(new Intent(host.app, Fav_List.class));
        for (Fragment page : new Fragment[] { new IntroFragment2(), new IntroFragment3() }) {
            // commitNow runs the transaction at once, so getView is already set when checked.
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            assertTrue(page.getView().getParent() != null);
        }
    }
}
