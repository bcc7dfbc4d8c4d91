// Stand-in for the YouTube Android Player API, which no registry serves here: controls a video
// player shown in a YouTubePlayerSupportFragment.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /**
     * Loads the video's thumbnail and waits for the user to play it.
     */
    void cueVideo(String videoId);

    void setPlaybackEventListener(PlaybackEventListener listener);

    /**
     * What a player can be initialised from.
     */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }
}
