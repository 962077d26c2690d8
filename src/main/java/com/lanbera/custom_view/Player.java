/*
 * Wraps VideoView's MediaPlayer. The internal prepared listener captures the player, applies the
 * stored mute state, then calls the caller's listener. setVideoURI and stopPlayback drop the
 * player, so mute and speed calls change only a prepared player.
 */
package com.lanbera.custom_view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that can mute its sound and change its playback speed. The listeners set on it
 * are kept; the prepared one runs after the player is taken.
 */
public class Player extends VideoView {
    /**
     * Non-null only between preparation and the next setVideoURI or stopPlayback.
     */
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    /**
     * Kept across videos and reapplied at every preparation.
     */
    private boolean muted = false;

    public Player(Context context) {
        this(context, null);
    }

    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered once, on the superclass, so the override below cannot replace it.
        super.setOnPreparedListener(mp -> {
            mediaPlayer = mp;
            applyVolume();
            if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        // Only stored. The internal listener calls it after the player is captured and the volume
        // set.
        onPreparedListener = listener;
    }

    @Override
    public void setVideoURI(Uri uri) {
        mediaPlayer = null;
        super.setVideoURI(uri);
    }

    @Override
    public void stopPlayback() {
        mediaPlayer = null;
        super.stopPlayback();
    }

    public void mute() {
        muted = true;
        applyVolume();
    }

    public void unmute() {
        muted = false;
        applyVolume();
    }

    public void setSpeed(float speed) {
        // Speed is not stored. It is ignored before preparation, after a new video, or below
        // Android M, which added setPlaybackParams.
        if (mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
        }
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            // Sets both channels to 0 or 1. Partial volumes are not used.
            mediaPlayer.setVolume(volume, volume);
        }
    }
}
