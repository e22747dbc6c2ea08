/*
 * Once the player is prepared, installs an info listener that makes the video view's background
 * transparent when the first video frame starts rendering, so the video shows through.
 */
package app.ui;

import android.graphics.Color;
import android.media.MediaPlayer;

import com.solsaza.magic.font.GuideSetupActivity;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final GuideSetupActivity activity;

    public VideoPreparedListener(GuideSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setOnInfoListener(
                new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what,
                                          int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // video started; hide the placeholder.
                            activity.videoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        // Returns true for every info event, marking each one as handled, not only
                        // the rendering-start event.
                        return true;
                    }
                });
    }
}
