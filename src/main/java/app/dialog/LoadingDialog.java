/*
 * Progress dialog with a fixed wait message, shown over the activity that ActivityStack reports as
 * topmost.
 */
package app.dialog;

import android.app.ProgressDialog;

import app.activity.ActivityStack;

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog() {
        super(ActivityStack.instance.getTopActivity());
        setMessage("Please wait ...");
    }
}
