/*
 * Dialog fragment shown full width and centred over a dimmed backdrop. Its layout id and its
 * button, background and list fields survive recreation through the saved-state bundle. Runnables
 * queued in pendingActions run on the next resume, and dismiss listeners are called after the
 * framework's own dismiss handling.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.solsaza.magic.font.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint({"ValidFragment"})
public class FontDialogFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    // Created by the first addDismissListener and null until then, so onDismiss checks it for
    // null.
    public List<DialogInterface.OnDismissListener> dismissListeners;
    public int layoutResId;
    public boolean showCloseButton = false;
    // Runnables waiting for onResume; each is removed as it runs, so each runs once.
    public LinkedList<Runnable> pendingActions = new LinkedList();
    public int leftButtonId = 0;
    public int rightButtonId = 0;
    public int backgroundId = 0;
    public int buttonId = 0;
    public ArrayList<String> listItems;
    public ArrayList<Integer> intList;
    public ArrayList<Integer> idList;

    // A resource of 0 leaves layoutResId at 0; the fragment is cancelable and themed with the
    // FontDialog style.
    public FontDialogFragment(int resource) {
        if (resource != 0) {
            this.layoutResId = resource;
        } else {
            this.layoutResId =0;
        }
        setCancelable(true);
        setStyle(STYLE_NORMAL, R.style.FontDialog);
    }

    public void addDismissListener(DialogInterface.OnDismissListener listener) {
        if (dismissListeners == null) {
            dismissListeners = new ArrayList<>();
        }
        dismissListeners.add(listener);
    }

    // Adds the fragment with its class name as tag and uses commitAllowingStateLoss, so the commit
    // does not throw if the activity has already saved its state.
    public void addSafe(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(this, getClass().getName()).commitAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment gets a bundle; a fresh one keeps the values set by its
        // creator.
        if (savedInstanceState != null) {
            int resId = savedInstanceState.getInt("resid");
            // A stored id of 0 keeps the id set by the constructor.
            if (resId != 0) {
                this.layoutResId = resId;
            }
            this.showCloseButton = savedInstanceState.getBoolean("closebtn");
            this.leftButtonId = savedInstanceState.getInt("leftbtnid");
            this.rightButtonId = savedInstanceState.getInt("rightbtnid");
            this.backgroundId = savedInstanceState.getInt("bgid");
            this.buttonId = savedInstanceState.getInt("btnid");
            this.listItems = savedInstanceState.getStringArrayList("list");
            this.intList = savedInstanceState.getIntegerArrayList("hehe");
            this.idList = savedInstanceState.getIntegerArrayList("ids");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        super.onDismiss(arg0);
        // Listeners run in the order they were added.
        if (dismissListeners != null) {
            for (DialogInterface.OnDismissListener onDismissListener : dismissListeners) {
                onDismissListener.onDismiss(arg0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drains the queue in FIFO order; actions queued during the drain also run before this
        // returns.
        while (true) {
            Runnable action = pendingActions.poll();
            if (action == null) {
                return;
            }
            action.run();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must match the ones read in onCreate.
        savedInstanceState.putInt("resid", this.layoutResId);
        savedInstanceState.putBoolean("closebtn", this.showCloseButton);
        savedInstanceState.putInt("leftbtnid", this.leftButtonId);
        savedInstanceState.putInt("rightbtnid", this.rightButtonId);
        savedInstanceState.putInt("bgid", this.backgroundId);
        savedInstanceState.putInt("btnid", this.buttonId);
        savedInstanceState.putStringArrayList("list", this.listItems);
        savedInstanceState.putIntegerArrayList("hehe", this.intList);
        savedInstanceState.putIntegerArrayList("ids", this.idList);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Window attributes are applied before super.onStart, which shows the dialog.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            // Dims the content behind to 80 percent black.
            lp.dimAmount = 0.8f;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.FontDialogAnim);
        }
        super.onStart();
    }
}
