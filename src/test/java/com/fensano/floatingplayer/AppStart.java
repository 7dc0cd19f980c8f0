package com.fensano.floatingplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone would, from its launcher activity, with Robolectric as its host and
 * the stand-in server as its servers (not a test; the README's start command runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.launch();
        host.run(5000);
        host.server.stop();
    }
}
