/*
 * Drives the app under Robolectric through Host against the test server. It checks the splash
 * screen, the browser's buttons, search suggestions, how watch links start the floating player,
 * the checks made at start, the overlay permission dialog, the battery cover, exiting with a
 * double back press, and the player pausing and resuming with the main screen. Every test gets a
 * new Host rule, which starts its own server. The helpers read saved preferences, count server
 * requests by URL fragment, and read the WebView's last loaded URL.
 */
package com.fensano.floatingplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.support.v4.widget.CursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants.PlayerState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The splash, the browser, its search, its watch links, the vendor's switches and its controls. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * This is the page MainActivity loads at start; tests compare the last loaded URL to it to
     * show that a click loaded nothing new.
     */
    static final String HOME = "https://m.youtube.com/";
    @Rule
    public final Host host = new Host();

    String pref(String name) {
        return PrefsHelper.getPref(host.app, name);
    }

    /**
     * Matches part anywhere in each request URL, so a short fragment such as device.php also
     * counts the full address.
     */
    long asked(String part) {
        return host.server.requests().stream().filter(url -> url.contains(part)).count();
    }

    /**
     * This is the URL last passed to the WebView's load call, so a click that loads nothing leaves
     * it unchanged.
     */
    static String url(MainActivity main) {
        return shadowOf(main.webView).getLastLoadedUrl();
    }

    @Test
    public void splashSendsTheModelOnceReadsTheAdTypeAndOpensMain() throws Exception {
        // Without the permission, the splash screen takes the dialog path tested further down.
        ShadowSettings.setCanDrawOverlays(true);
        Activity splash = host.launch();
        assertEquals("Floating Player", Host.find(splash.getWindow().getDecorView(), TextView.class).getText());
        // Two seconds, then one more, brackets the splash delay: the splash is still open at two
        // seconds and finishing by three.
        host.run(2000);
        assertFalse(splash.isFinishing());
        host.run(1000);
        assertTrue(splash.isFinishing());
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(1, asked("appvendor.example/yeniuygulama03052019/device.php?model=robolectric"));
        assertEquals(1, asked("appvendor.example/yeniuygulama03052019/startapp.php"));
        assertEquals("1", pref("model"));
        assertEquals("admob", pref("reklam_turu"));

        // A changed startapp answer shows that the ad type is read again on each launch and stored
        // under reklam_turu.
        host.server.set("startapp", "1");
        host.launch();
        host.run(3000);
        // The device report stays at one request after the second launch, so it is skipped once
        // the model preference is saved.
        assertEquals(1, asked("device.php"));
        assertEquals("startapp", pref("reklam_turu"));
    }

    @Test
    public void navigationButtonsLoadTheirPagesAndHistoryOpens() throws Exception {
        MainActivity main = host.startMain();
        assertEquals(HOME, url(main));
        main.findViewById(R.id.trend).performClick();
        assertEquals("https://m.youtube.com/feed/trending", url(main));
        main.findViewById(R.id.anasayfa_button).performClick();
        assertEquals(HOME, url(main));
        // the popup is on: subscriptions and account load nothing
        main.findViewById(R.id.abonelikler_button).performClick();
        main.findViewById(R.id.account_button).performClick();
        assertEquals(HOME, url(main));
        // The history button only starts an intent; handOn is what opens Fav_List here.
        main.findViewById(R.id.gecmis_button).performClick();
        host.handOn();
        assertTrue(host.top() instanceof Fav_List);
    }

    @Test
    public void popupOffLetsSubscriptionsAndAccountLoad() throws Exception {
        // With popupkontrol answering 0, the two buttons that loaded nothing in the test above now
        // load their feeds.
        host.server.set("popupkontrol", "0");
        MainActivity main = host.startMain();
        main.findViewById(R.id.abonelikler_button).performClick();
        assertEquals("https://m.youtube.com/feed/subscriptions", url(main));
        main.findViewById(R.id.account_button).performClick();
        assertEquals("https://m.youtube.com/feed/account", url(main));
    }

    @Test
    public void typingListsSuggestionsAndTappingOneSearches() throws Exception {
        MainActivity main = host.startMain();
        // Passing false only sets the text without searching; suggestions arrive asynchronously,
        // hence the wait for an adapter.
        main.searchView.setQuery("mus", false);
        host.until(() -> main.searchView.getSuggestionsAdapter() != null);
        CursorAdapter adapter = (CursorAdapter) main.searchView.getSuggestionsAdapter();
        // For mus the server's answer gives ten rows, and row 1 reads music 2024.
        assertEquals(10, adapter.getCount());
        View row = adapter.getView(1, null, new FrameLayout(main));
        TextView text = row.findViewById(R.id.onerme);
        assertEquals("music 2024", text.getText().toString());

        // The fill button copies the suggestion into the box without searching, so the URL stays
        // HOME; tapping the text itself searches, with the space encoded as %20.
        row.findViewById(R.id.arama_kutusuna_koy).performClick();
        assertEquals("music 2024", main.searchView.getQuery().toString());
        assertEquals(HOME, url(main));
        text.performClick();
        assertEquals("https://m.youtube.com/results?q=music%202024", url(main));
    }

    @Test
    public void emptySearchTextAsksNothing() throws Exception {
        MainActivity main = host.startMain();
        // A one-letter query first makes sure an adapter exists; clearing the text must then send
        // no new suggest request.
        main.searchView.setQuery("n", false);
        host.until(() -> main.searchView.getSuggestionsAdapter() != null);
        long before = asked("suggestqueries");
        main.searchView.setQuery("", false);
        host.run(500);
        assertEquals(before, asked("suggestqueries"));
        assertEquals(3, main.searchView.getSuggestionsAdapter().getCount());
    }

    @Test
    public void watchLinkReturnsToTheListingAndStartsThePlayer() throws Exception {
        MainActivity main = host.startMain();
        host.watch(main, "https://m.youtube.com/watch?v=aaaaaaaaaaa&pbj=1");
        assertEquals("http://m.youtube.com", url(main));
        assertEquals("aaaaaaaaaaa", host.service.get().videoId);
        assertNull(main.playlistId);
    }

    @Test
    public void videoIdAndPlaylistAreTakenFromWatchLinks() throws Exception {
        MainActivity main = host.startMain();
        // Starting from trending, the last loaded URL stays the trending feed after a watch link,
        // unlike the home-page case above.
        main.findViewById(R.id.trend).performClick();
        // Parameters after v, such as t=42s, do not become part of the id.
        host.watch(main, "https://m.youtube.com/watch?v=bbbbbbbbbbb&t=42s&pbj=1");
        assertEquals("bbbbbbbbbbb", main.videoId);
        assertNull(main.playlistId);
        assertEquals("https://m.youtube.com/feed/trending", url(main));
        // The list value is taken up to the next ampersand, underscore and dash included; the
        // player still gets the video id.
        host.watch(main, "https://m.youtube.com/watch?v=ccccccccccc&list=PLabc_1-2&index=2&pbj=1");
        assertEquals("ccccccccccc", main.videoId);
        assertEquals("PLabc_1-2", main.playlistId);
        assertEquals("ccccccccccc", host.service.get().videoId);
        // A link without pbj=1 still starts the player, and v is found even when it is not the
        // first parameter.
        host.watch(main, "https://m.youtube.com/watch?v=aaaaaaaaaaa");
        assertEquals("aaaaaaaaaaa", host.service.get().videoId);
        host.watch(main, "https://m.youtube.com/watch?feature=share&v=bbbbbbbbbbb");
        assertEquals("bbbbbbbbbbb", host.service.get().videoId);
    }

    @Test
    public void vendorChecksAtStartLeaveTheAppAsItIs() throws Exception {
        MainActivity main = host.startMain();
        // Each of the five checks is requested exactly once at start from the backend host, all
        // but the first with v=20.
        for (String check : new String[] { "ilk_defa_yukleyen.php", "uygulamakontrol.php?v=20",
                "reklamkontrol.php?v=20", "uygulama_ip.php?v=20", "popupkontrol.php?v=20" }) {
            assertEquals(check, 1, asked("player-backend.example/yeniuygulama03052019/" + check));
        }
        // With the server's default answers, main stays on top, first install is marked done, no
        // background-play choice is saved, and both static switches read 1.
        assertEquals(main, host.top());
        assertEquals("1", pref("ilk_defa_yukleme"));
        assertNull(pref("ekran_kapali_shared_1"));
        assertEquals(1, MainActivity.backgroundPlayEnabled);
        assertEquals(1, MainActivity.popupEnabled);
    }

    @Test
    public void firstInstallOrUpdateAnswerOneOpensTheNewAppPage() throws Exception {
        // An answer of 1 to the first-install check finishes main and opens YeniUygulama before
        // the done flag is saved.
        host.server.set("ilk_defa_yukleyen", "1");
        MainActivity main = host.startMain();
        assertTrue(main.isFinishing());
        assertTrue(host.top() instanceof YeniUygulama);
        assertNull(pref("ilk_defa_yukleme"));

        // With first install answered 0, the flag is saved; the update check answering 1 then
        // opens the same page, which loads the new-app URL.
        host.server.set("ilk_defa_yukleyen", "0");
        host.server.set("uygulamakontrol", "1");
        main = host.startMain();
        assertTrue(main.isFinishing());
        Activity page = host.top();
        assertTrue(page instanceof YeniUygulama);
        assertEquals("1", pref("ilk_defa_yukleme"));
        assertEquals("http://www.appvendor.example/yeniuygulama03052019/yeniuygulama.php",
                shadowOf(page.<WebView>findViewById(R.id.web_view_yeni_uygulama)).getLastLoadedUrl());
    }

    @Test
    public void backgroundPlayOffIsSavedAndLaterStartsSkipBothChecks() throws Exception {
        // An answer of 0 is saved as ekran_kapali_shared_1. On the next start, neither uygulama_ip
        // nor popupkontrol is requested again, and popupEnabled reads 0.
        host.server.set("uygulama_ip", "0");
        host.startMain();
        assertEquals("0", pref("ekran_kapali_shared_1"));
        assertEquals(0, MainActivity.backgroundPlayEnabled);

        host.startMain();
        assertEquals(1, asked("uygulama_ip.php"));
        assertEquals(1, asked("popupkontrol.php"));
        assertEquals(0, MainActivity.popupEnabled);
    }

    @Test
    public void withoutOverlayPermissionTheDialogAsksAndSettingsOpen() throws Exception {
        // Without the permission, the app starts the overlay settings action, which Host only
        // records because the intent has no component, and it shows the permission dialog.
        ShadowSettings.setCanDrawOverlays(false);
        host.launch();
        host.run(3000);
        assertTrue(host.asked.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith("You need to grant the permission."));
    }

    @Test
    public void batteryItemTogglesTheCoverThatSwallowsTouches() throws Exception {
        MainActivity main = host.startMain();
        // The battery item shows or hides both covers together; the shown cover consumes a touch,
        // so dispatchTouchEvent returns true.
        shadowOf(main).clickMenuItem(R.id.battery);
        View cover = main.findViewById(R.id.black_relative_layout);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.black_relative_layout_video).getVisibility());
        assertTrue(cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        shadowOf(main).clickMenuItem(R.id.battery);
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.black_relative_layout_video).getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = host.startMain();
        // The first press only shows a toast; a second press 1.5 seconds later falls inside the
        // two-second window and finishes main.
        main.onBackPressed();
        assertEquals("Please press again to exit", ShadowToast.getTextOfLatestToast());
        host.run(1500);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnceAgainAfterTwoSecondsOnlyWarns() throws Exception {
        MainActivity main = host.startMain();
        main.onBackPressed();
        // After 2.1 seconds the window has passed, so the second press only warns again.
        host.run(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void leavingMainHidesThePlayerAndReturningShowsIt() throws Exception {
        MainActivity main = host.startMain();
        host.watch(main, "https://m.youtube.com/watch?v=aaaaaaaaaaa&pbj=1");
        // States are collected only from here on. Pausing main hides the floating window and
        // pauses the player; resuming shows it and plays again.
        List<PlayerState> states = Host.states();
        host.controller(main).pause();
        assertEquals(View.GONE, FloatServis.instance.frameLayout.getVisibility());
        assertEquals("[PAUSED]", states.toString());
        host.controller(main).resume();
        assertEquals(View.VISIBLE, FloatServis.instance.frameLayout.getVisibility());
        assertEquals("[PAUSED, PLAYING]", states.toString());
    }
}
