// Stand-in for the YouTube player library (a renderer, not served by any registry here).
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

public class PlayerConstants {

    public enum PlayerState { UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED }
}
