/*
 * Restarts SubscribeUI's video each time playback completes, so the clip repeats indefinitely.
 */
package app.subscribe;

import android.media.MediaPlayer;

import com.solsaza.magic.font.s.SubscribeUI;

public class VideoLoopListener implements MediaPlayer.OnCompletionListener {
    public final SubscribeUI subscribeUi;

    public VideoLoopListener(SubscribeUI subscribeUi) {
        this.subscribeUi = subscribeUi;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Loop unconditionally
        subscribeUi.videoView.start();
    }
}
