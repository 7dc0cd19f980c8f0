/*
 * Keeps the screen state in the static flag screenOn, which starts true. When the screen turns off
 * and MainActivity.backgroundPlayEnabled equals 1, it also pauses the player held in
 * FloatServis.youTubePlayer.
 */
package com.fensano.floatingplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenStateReceiver extends BroadcastReceiver {
    public static boolean screenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action leave the flag unchanged.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOn = false;
            Log.e("ekran", "kapal\u0131");

            if (MainActivity.backgroundPlayEnabled == 1)
                FloatServis.youTubePlayer.pause();

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOn = true;
            Log.e("ekran", "a\u00e7\u0131k");
        }



    }
}
