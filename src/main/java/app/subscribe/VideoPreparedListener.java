/*
 * Once the player is prepared, installs an info listener that clears the video view's background
 * when the first frame renders. Until then, the view's background shows in place of the video.
 */
package app.subscribe;

import android.graphics.Color;
import android.media.MediaPlayer;

import com.solsaza.magic.font.s.SubscribeUI;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final SubscribeUI subscribeUi;

    public VideoPreparedListener(SubscribeUI subscribeUi) {
        this.subscribeUi = subscribeUi;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Other info codes are ignored, though true is still returned for them.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                    subscribeUi.videoView.setBackgroundColor(Color.TRANSPARENT);
                return true;
            }
        });
    }
}
