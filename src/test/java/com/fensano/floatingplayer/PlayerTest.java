/*
 * Each test starts main, feeds one watch link for aaaaaaaaaaa and keeps the FloatServis it
 * started. The tests check the floating window, the notification, stored history, resizing,
 * dragging, seeking, repeat, full screen, stopping, screen off, unknown videos and the size of
 * history. They read FloatServis's static fields and its view fields directly, and they use Host
 * to pass on the intents the service starts.
 */
package com.fensano.floatingplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The floating player, from a watch link in the browser on. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public final Host host = new Host();
    MainActivity main;
    FloatServis service;

    @Before
    public void setUp() throws Exception {
        // Cleared first so that a player left in this static field by an earlier test cannot pass
        // for this test's player.
        FloatServis.youTubePlayer = null;
        main = host.startMain();
        host.watch(main, "https://m.youtube.com/watch?v=aaaaaaaaaaa&pbj=1");
        service = host.service.get();
    }

    /**
     * The floating window's layout params, whose x, y, width and height place it on screen.
     */
    WindowManager.LayoutParams window() {
        return (WindowManager.LayoutParams) service.frameLayout.getLayoutParams();
    }

    /**
     * The event carries zero times and meta state 0 and is dispatched straight to the view.
     */
    void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    List<Notification> notifications() {
        return shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void playerShowsTheNotificationAndStoresTheVideo() throws Exception {
        assertTrue(service.frameLayout.isAttachedToWindow());
        assertNotNull(FloatServis.youTubePlayer);
        // The notification's custom view is applied into a throwaway parent so that its text and
        // thumbnail can be read.
        View notification = notifications().get(0).contentView.apply(host.app, new FrameLayout(host.app));
        // The title and the author line are joined with a newline in one text.
        assertEquals("First Video\nAuthor: First Channel",
                ((TextView) notification.findViewById(R.id.author)).getText().toString());
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) notification.findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
        int pixel = thumbnail.getPixel(10, 10);
        // The pixel at (10, 10) is compared with red E5 and green 39 with a tolerance of 8 per
        // channel, not as an exact value.
        assertTrue(Math.abs(Color.red(pixel) - 0xE5) < 8 && Math.abs(Color.green(pixel) - 0x39) < 8);
        HashMap<String, String> stored = new VideoDatabase(host.app).getAllVideos().get(0);
        assertEquals("aaaaaaaaaaa", stored.get("video_id"));
        assertEquals("First Video", stored.get("title"));

        // The open-app icon in the window starts a new MainActivity rather than returning to the
        // existing one.
        service.appOpenIcon.performClick();
        host.handOn();
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(host.top() != main);
    }

    @Test
    public void aNewVideoIsFetchedWhileTheMainThreadGoesOn() throws Exception {
        final Notification before = FloatServis.notification;
        // While the server withholds its answers, one second of looper time passes with the
        // notification unchanged, so the fetch does not block the main thread; release lets it
        // complete.
        host.server.hold();
        host.request(main, "https://m.youtube.com/watch?v=bbbbbbbbbbb&pbj=1");
        host.run(1000);
        assertTrue(FloatServis.notification == before);
        host.server.release();
        host.until(() -> FloatServis.notification != before);
        assertEquals("Second Video", FloatServis.videoTitle);
    }

    @Test
    public void videoWithoutAThumbnailShowsNoneAndIsStoredWithItsTitle() throws Exception {
        host.watch(main, "https://m.youtube.com/watch?v=ddddddddddd&pbj=1");
        View notification = notifications().get(0).contentView.apply(host.app, new FrameLayout(host.app));
        assertEquals("Fourth Video\nAuthor: Fourth Channel",
                ((TextView) notification.findViewById(R.id.author)).getText().toString());
        assertNull(((BitmapDrawable) ((ImageView) notification.findViewById(R.id.thumbnail)).getDrawable()).getBitmap());
        main.findViewById(R.id.gecmis_button).performClick();
        host.handOn();
        ListView list = ((Fav_List) host.top()).listView;
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Fourth Video", ((TextView) row.findViewById(R.id.textView_)).getText().toString());
        assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView_gorunum)).getDrawable()).getBitmap());
    }

    @Test
    public void sizeButtonShrinksTheWindowAndATapOnTheSmallWindowRestoresIt() throws Exception {
        // The size button sets the window to 500 by 270, hides the control bar and shows
        // playerLayout. A tap on that layout, down then up at one point, restores the size
        // measured here and sets sizeState back to 0.
        int width = service.frameLayout.getWidth();
        int height = service.frameLayout.getHeight();
        service.frameLayout.findViewById(R.id.boyut_degis).performClick();
        assertEquals(500, window().width);
        assertEquals(270, window().height);
        assertEquals(View.GONE, service.controllerBar.getVisibility());
        assertEquals(View.VISIBLE, service.playerLayout.getVisibility());

        touch(service.playerLayout, MotionEvent.ACTION_DOWN, 40, 40);
        touch(service.playerLayout, MotionEvent.ACTION_UP, 40, 40);
        assertEquals(width, window().width);
        assertEquals(height, window().height);
        assertEquals(View.VISIBLE, service.controllerBar.getVisibility());
        assertEquals(View.GONE, service.playerLayout.getVisibility());
        assertEquals(0, service.sizeState);
    }

    @Test
    public void dragMovesTheWindowWithinTheScreen() throws Exception {
        // Moves are relative to the down point: from (100, 100) to (130, 150) puts the window at
        // (30, 50). Going far negative clamps it to (0, 0). Going far positive clamps it to the
        // screen width minus the player's width, and to the screen height minus the window's
        // height minus 20.
        touch(service.controllerBar, MotionEvent.ACTION_DOWN, 100, 100);
        touch(service.controllerBar, MotionEvent.ACTION_MOVE, 130, 150);
        assertEquals(30, window().x);
        assertEquals(50, window().y);
        touch(service.controllerBar, MotionEvent.ACTION_MOVE, -900, -900);
        assertEquals(0, window().x);
        assertEquals(0, window().y);
        touch(service.controllerBar, MotionEvent.ACTION_MOVE, 9000, 9000);
        int screenWidth = service.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = service.getResources().getDisplayMetrics().heightPixels;
        assertEquals(screenWidth - FloatServis.playerView.getWidth(), window().x);
        assertEquals(screenHeight - service.frameLayout.getHeight() - 20, window().y);
    }

    @Test
    public void seekButtonsMoveTenSecondsEachWay() throws Exception {
        // Each next press adds 10 seconds and each back press subtracts 10, starting from 0: 0 +
        // 10 + 10 = 20, then 20 - 10 = 10.
        service.nextLayout.performClick();
        service.nextLayout.performClick();
        assertEquals(20f, service.currentSecond, 0f);
        service.backLayout.performClick();
        assertEquals(10f, service.currentSecond, 0f);
    }

    @Test
    public void repeatReplaysTheVideoAtItsEndAndOtherwisePauses() throws Exception {
        // The app's listeners are copied before Host.states adds its own, so end sends ENDED only
        // to the app's listeners and states records just the player's answers.
        List<YouTubePlayerListener> appListeners = listeners();
        List<PlayerState> states = Host.states();
        // Without repeat, the end of the video leads to a pause. With repeat on, it plays again; a
        // second tap turns repeat off, and the end pauses once more.
        end(appListeners);
        assertEquals("[PAUSED]", states.toString());
        service.repeatButton.performClick();
        assertEquals("Repeat Active!", ShadowToast.getTextOfLatestToast());
        end(appListeners);
        assertEquals("[PAUSED, PLAYING]", states.toString());
        service.repeatButton.performClick();
        end(appListeners);
        assertEquals("[PAUSED, PLAYING, PAUSED]", states.toString());
    }

    /** The app's listeners on the player. */
    @SuppressWarnings("unchecked")
    List<YouTubePlayerListener> listeners() throws Exception {
        // Reads the player class's private listeners field by reflection, so a rename of that
        // field breaks this helper.
        Field field = FloatServis.youTubePlayer.getClass().getDeclaredField("listeners");
        field.setAccessible(true);
        return new ArrayList<>((List<YouTubePlayerListener>) field.get(FloatServis.youTubePlayer));
    }

    /** What the player reports to them when the video reaches its end. */
    void end(List<YouTubePlayerListener> listeners) {
        for (YouTubePlayerListener listener : listeners) {
            listener.onStateChange(PlayerState.ENDED);
        }
    }

    @Test
    public void fullScreenOpensItsScreenAndBackReturnsTheWindow() throws Exception {
        // Entering full screen makes the window as tall as the screen is wide and hides the
        // controls; within 600 ms FullScreenBackActivity opens.
        FloatServis.playerView.enterFullScreen();
        int screenWidth = service.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, window().height);
        assertEquals(View.GONE, service.controllerBar.getVisibility());
        host.run(600);
        Activity fullScreen = host.top();
        assertTrue(fullScreen instanceof FullScreenBackActivity);

        // Back in that screen finishes it, leaves full screen, and puts the window back at x 50
        // with the controls shown.
        fullScreen.onBackPressed();
        assertTrue(fullScreen.isFinishing());
        assertFalse(FloatServis.playerView.isFullScreen());
        assertEquals(50, window().x);
        assertEquals(View.VISIBLE, service.controllerBar.getVisibility());
    }

    @Test
    public void closeButtonStopsThePlayerAndItsNotification() throws Exception {
        // The close button stops the service from inside; handOn then destroys it, the
        // notification is cancelled and the window is removed.
        service.frameLayout.findViewById(R.id.close_button_expanded).performClick();
        host.handOn();
        assertNull(host.service);
        assertTrue(notifications().isEmpty());
        assertFalse(service.frameLayout.isAttachedToWindow());
    }

    @Test
    public void notificationStopControlStopsThePlayer() throws Exception {
        View notification = notifications().get(0).contentView.apply(host.app, new FrameLayout(host.app));
        // The stop control opens ServisDurdurma, which stops the service. The last controller is
        // checked because top would skip that activity if it is already finishing.
        notification.findViewById(R.id.servis_durdur).performClick();
        host.run(200);
        assertTrue(host.activities.get(host.activities.size() - 1).get() instanceof ServisDurdurma);
        assertNull(host.service);
    }

    @Test
    public void screenOffPausesThePlayer() throws Exception {
        List<PlayerState> states = Host.states();
        // The broadcast reaches ScreenStateReceiver, which clears its screenOn flag and pauses the
        // player.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.run(100);
        assertFalse(ScreenStateReceiver.screenOn);
        assertEquals("[PAUSED]", states.toString());
    }

    @Test
    public void unknownVideoKeepsPlayingWithoutBeingStored() throws Exception {
        // For an id the server does not know, the oembed request is still made and playback goes
        // on, but nothing is stored, so history keeps only the setup's video.
        host.watch(main, "https://m.youtube.com/watch?v=zzzzzzzzzzz&pbj=1");
        assertEquals("zzzzzzzzzzz", host.service.get().videoId);
        assertTrue(host.server.requests().contains(
                "https://www.youtube.com/oembed?url=http://www.youtu.be/watch?v=zzzzzzzzzzz&format=json"));
        List<HashMap<String, String>> stored = new VideoDatabase(host.app).getAllVideos();
        assertEquals(1, stored.size());
        assertEquals("aaaaaaaaaaa", stored.get(0).get("video_id"));
        assertTrue(service.frameLayout.isAttachedToWindow());
    }

    @Test
    public void historyIsKeptNearOneHundredVideos() throws Exception {
        VideoDatabase database = new VideoDatabase(host.app);
        // The setup's video is removed first, so the table holds exactly the 101 old rows before
        // the new one arrives.
        database.deleteByVideoId("aaaaaaaaaaa");
        for (int i = 0; i < 101; i++) {
            database.insertVideo("old" + i, "Old " + i, new byte[] { 1 });
        }
        // Storing the new video gives 102 rows, trimmed to 101, so old0 is dropped: bbbbbbbbbbb is
        // at index 0 and old1 at index 100.
        host.watch(main, "https://m.youtube.com/watch?v=bbbbbbbbbbb&pbj=1");
        List<HashMap<String, String>> stored = database.getAllVideos();
        assertEquals(101, stored.size());
        assertEquals("bbbbbbbbbbb", stored.get(0).get("video_id"));
        assertEquals("old1", stored.get(100).get("video_id"));
    }
}
