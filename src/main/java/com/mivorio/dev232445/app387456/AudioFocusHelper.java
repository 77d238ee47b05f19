package com.mivorio.dev232445.app387456;

import android.content.Context;
import android.media.AudioManager;

/**
 * Provides helper methods for audio focus changes
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioFocusListener listener;
    AudioManager audioManager;

    /**
     * Initializes a new instance of the AudioFocusHelper class.
     *
     * @param context context used to get the audio manager
     * @param mListener receives the focus changes
     */
    public AudioFocusHelper(Context context, AudioFocusListener mListener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = mListener;
    }

    /**
     * Allow other audio to resume
     *
     * @return true if successful
     */
    public final boolean abandonFocus() {
        // 1 is AudioManager.AUDIOFOCUS_REQUEST_GRANTED.
        return 1 == this.audioManager.abandonAudioFocus(this);
    }

    /**
     * Request audio focus
     *
     * @param grantDuration duration to request audio focus for
     *
     * @return true if successful
     */
    public final boolean requestFocus(int grantDuration) {
        // Focus is requested for the music stream; the duration is one of the AudioManager
        // AUDIOFOCUS_GAIN values.
        return 1 == this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, grantDuration);
    }

    public final void onAudioFocusChange(int focusChange) {
        if (this.listener != null) {
            switch (focusChange) {
                // Permanent and transient losses are both reported as a loss where ducking is not
                // allowed.
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    this.listener.onFocusLost(false);
                    return;
                // Only this kind of loss allows playback to continue at a lower volume.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    this.listener.onFocusLost(true);
                    return;
                case AudioManager.AUDIOFOCUS_GAIN:
                    this.listener.onFocusGained();
                    return;
                // Other gain variants, such as a transient gain, are ignored.
                default:
                    return;
            }
        }
    }
}
