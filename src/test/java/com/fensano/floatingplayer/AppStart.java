package com.fensano.floatingplayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone would, from its launcher activity, with Robolectric as its host and
 * the stand-in server as its servers (not a test; the README's start command runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Rule
    public final Host host = new Host();

    @Test
    public void start() throws Exception {
        host.launch();
        // Fifty 100 ms rounds of the looper, so the splash and the start-up requests are handed
        // on.
        host.run(5000);
    }
}
