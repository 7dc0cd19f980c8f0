// Stand-in for the YouTube player library (a renderer, not served by any registry here): a plain
// player that plays nothing and has no clock; it reports to its listeners the state and the
// second that each call leads to.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {

    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private int volume = 100;

    public void addListener(YouTubePlayerListener listener) {
        listeners.add(listener);
    }

    void ready() {
        for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onReady();
        }
    }

    void release() {
        listeners.clear();
    }

    private void reportState(PlayerConstants.PlayerState state) {
        for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onStateChange(state);
        }
    }

    /**
     * Reports its states at once, with no buffering, unlike the real player, which reports them
     * later.
     */
    public void loadVideo(String videoId, float startSeconds) {
        reportState(PlayerConstants.PlayerState.VIDEO_CUED);
        reportState(PlayerConstants.PlayerState.PLAYING);
        seekTo(startSeconds);
    }

    public void play() {
        reportState(PlayerConstants.PlayerState.PLAYING);
    }

    public void pause() {
        reportState(PlayerConstants.PlayerState.PAUSED);
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void seekTo(float seconds) {
        for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onCurrentSecond(seconds);
        }
    }
}
