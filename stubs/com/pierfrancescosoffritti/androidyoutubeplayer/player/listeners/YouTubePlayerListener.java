// Stand-in for the YouTube player library (a renderer, not served by any registry here).
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;

public interface YouTubePlayerListener {
    void onReady();

    void onStateChange(PlayerConstants.PlayerState state);

    void onCurrentSecond(float second);
}
