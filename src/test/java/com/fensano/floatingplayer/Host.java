/*
 * Starts a test server before each test and stops it after, and plays the system's part for the
 * app. It builds each activity and the FloatServis service from the intents the app starts, and it
 * advances the main looper in steps. The run, until, watch and startMain helpers all go through
 * handOn, which empties Robolectric's queues of started activities and services and tears down
 * finished ones. The activities list keeps every controller in opening order for top and
 * controller to search, while service and startId track the single FloatServis.
 */
package com.fensano.floatingplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Does the host's part for the app under Robolectric, as a phone would: it opens each activity
 * and starts the service that the app asks for, with their intents, while running the main
 * looper, and it prints each screen it reaches. The app's servers are the stand-in server.
 */
class Host extends ExternalResource {

    /**
     * Set in before, so it is null until the rule has started.
     */
    StandInServer server;
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Entries are never removed; destroyed activities stay in the list, which is why top checks
     * isFinishing.
     */
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Holds the actions of started intents that had no component, such as the overlay settings
     * request.
     */
    final List<String> asked = new ArrayList<>();
    ServiceController<FloatServis> service;
    /**
     * Counts every startCommand in the test and is not reset when the service is destroyed, so ids
     * keep rising.
     */
    int startId;

    @Override
    protected void before() throws Exception {
        server = StandInServer.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    Activity launch() throws Exception {
        // Uses the package's launcher intent, so the manifest decides which activity opens first.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    Activity open(Intent intent) throws Exception {
        // Only intents with a component come here; the named class must be an Activity, or
        // asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, so it is fully shown
        // on return.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        // Looks for a WebView only to print the URL it is loading.
        WebView webView = find(controller.get().getWindow().getDecorView(), WebView.class);
        System.out.println("screen: " + type.getSimpleName()
                + (webView != null ? " loading " + shadowOf(webView).getLastLoadedUrl() : ""));
        return controller.get();
    }

    /** The activity on top, the last one opened that is not finishing. */
    Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) {
                return activities.get(i).get();
            }
        }
        return null;
    }

    /** Runs the main looper for the given time, handing on what the app asks for. */
    void run(long millis) throws Exception {
        // Each step advances the looper clock by 100 ms, so run(3000) is 30 steps. The 50 ms real
        // sleep lets background threads finish before the next step. Any time from 1 to 100 runs
        // one step, and zero runs none.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            handOn();
        }
    }

    void handOn() throws Exception {
        for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; ) {
            // An intent without a component has no screen here, so only its action is recorded.
            if (intent.getComponent() == null) {
                asked.add(intent.getAction());
                System.out.println("asked for: " + intent.getAction() + " " + intent.getData()
                        + " (no screen for it here)");
            } else {
                open(intent);
            }
        }
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            // The first service intent builds and creates FloatServis and marks it running; every
            // intent, the first included, is then delivered through startCommand with a new id.
            if (service == null) {
                service = Robolectric.buildService(FloatServis.class, intent).create();
                setRunning(new ComponentName(app, FloatServis.class));
                System.out.println("service: FloatServis");
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Either a stopService call or stopSelf ends the service; it is destroyed and cleared, so
        // the next start builds a new instance.
        if (service != null && (shadowApp.getNextStoppedService() != null
                || shadowOf(service.get()).isStoppedBySelf())) {
            service.destroy();
            service = null;
            setRunning(null);
            System.out.println("service stopped: FloatServis");
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            // Finished activities go through pause, stop and destroy once; the isDestroyed check
            // stops a second teardown.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Returns the controller that built the activity, or null if Host did not open it.
     */
    ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    /** Launches the app with the overlay permission granted; the MainActivity it reaches. */
    MainActivity startMain() throws Exception {
        // With the permission granted, the splash goes on to main instead of the dialog.
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        // Three seconds covers the splash delay. The code then waits for the popupkontrol request
        // as the sign that the start checks were made, plus half a second for its answer.
        run(3000);
        until(() -> server.requests().stream().anyMatch(url -> url.contains("popupkontrol")));
        run(500);
        MainActivity main = null;
        // The last MainActivity opened is returned, or null if none was reached.
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() instanceof MainActivity) {
                main = (MainActivity) controller.get();
            }
        }
        return main;
    }

    void until(BooleanSupplier condition) throws Exception {
        // At most 100 rounds of run(100), about ten seconds of looper time. It returns quietly if
        // the condition never holds, leaving the test's asserts to fail.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            run(100);
        }
    }

    /** Feeds a watch link to MainActivity and waits for the player's notification of it. */
    void watch(MainActivity main, String url) throws Exception {
        // The comparison is by reference: a new Notification object is the sign that the player
        // took the link.
        final Notification before = FloatServis.notification;
        request(main, url);
        until(() -> FloatServis.notification != before);
        run(200);
    }

    /** Feeds a watch link to MainActivity's WebView client off the main thread, as the WebView does. */
    void request(MainActivity main, String url) throws Exception {
        // shouldInterceptRequest runs on its own thread, which is joined before the looper runs,
        // so anything it posts to the main thread runs in the run(200) that follows.
        final WebViewClient client = shadowOf(main.webView).getWebViewClient();
        // This is a minimal GET request for a sub-frame with no headers.
        final WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        Thread thread = new Thread(() -> client.shouldInterceptRequest(main.webView, request));
        thread.start();
        thread.join();
        run(200);
    }

    /** The states that the player reports from now on. */
    static List<PlayerConstants.PlayerState> states() {
        final List<PlayerConstants.PlayerState> states = new ArrayList<>();
        // The listener is added to the static player when states is called, so states reported
        // earlier are not in the list.
        FloatServis.youTubePlayer.addListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onStateChange(PlayerConstants.PlayerState state) {
                states.add(state);
            }
        });
        return states;
    }

    /**
     * Mirrors the service's life in ActivityManager's running-services list, with one entry or
     * none, so a query for running services finds FloatServis while Host keeps it.
     */
    private void setRunning(ComponentName component) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        if (component != null) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = component;
            services.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    /**
     * Searches depth-first, the root included, and returns the first view of the type, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
