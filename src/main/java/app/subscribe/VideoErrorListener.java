/*
 * Media error listener that returns false for every error, so the player's default error handling
 * still runs. The SubscribeUI argument is not kept.
 */
package app.subscribe;

import android.media.MediaPlayer;

import com.solsaza.magic.font.s.SubscribeUI;

public class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public VideoErrorListener(SubscribeUI subscribeUi) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
