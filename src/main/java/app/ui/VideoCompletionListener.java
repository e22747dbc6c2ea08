/*
 * Restarts the activity's video view each time playback completes, so the video loops for as long
 * as this listener stays attached.
 */
package app.ui;

import android.media.MediaPlayer;

import com.solsaza.magic.font.GuideSetupActivity;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final GuideSetupActivity activity;

    public VideoCompletionListener(GuideSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.videoView.start();
    }
}
