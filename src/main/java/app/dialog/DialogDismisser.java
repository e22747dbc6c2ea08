/*
 * Dismisses the dialog, allowing state loss, but only when it is neither detached nor being
 * removed and still has a fragment manager.
 */
package app.dialog;

public class DialogDismisser implements Runnable {
    public final FontDialogFragment dialog;

    public DialogDismisser(FontDialogFragment dialog){
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (!dialog.isDetached() && !dialog.isRemoving() && dialog.getFragmentManager() != null) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
