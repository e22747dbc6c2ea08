/*
 * Base activity adding status-bar helpers and an intent that is never null. On creation it asks
 * for dark status-bar icons. setTransparentStatusBar lets content draw behind a transparent bar on
 * API 21 and later, and uses the translucent flag on older versions. Click handling, pause and
 * resume are empty hooks for subclasses.
 */
package app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BaseActivity extends androidx.fragment.app.FragmentActivity implements View.OnClickListener {

    public BaseActivity() {
    }

    @Override
    public Intent getIntent() {
        // Returning an empty Intent when the activity has none lets callers read extras without a
        // null check.
        Intent intent = super.getIntent();
        return intent == null ? new Intent() : intent;
    }

    public void setLightStatusBar(boolean light) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        View decorView = getWindow().getDecorView();
        // Reads the current flags and flips only the light-status-bar bit, so other system UI
        // flags are kept.
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public void setTransparentStatusBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status would override an explicit colour. It is cleared, and bar
            // background drawing is enabled, before the transparent colour is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // LAYOUT_STABLE plus LAYOUT_FULLSCREEN lets the layout extend under the status bar
            // while the bar stays visible.
            final int flags = window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flags);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing true asks for dark icons, suited to a light bar background.
        setLightStatusBar(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
