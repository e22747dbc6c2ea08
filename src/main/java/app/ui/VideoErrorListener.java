/*
 * Ignores the activity and returns false, so MediaPlayer treats the error as unhandled and then
 * calls the completion listener.
 */
package app.ui;

import android.media.MediaPlayer;

import com.solsaza.magic.font.GuideSetupActivity;

public class VideoErrorListener implements MediaPlayer.OnErrorListener {

    public VideoErrorListener(GuideSetupActivity activity) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
