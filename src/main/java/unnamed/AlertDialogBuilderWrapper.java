/*
 * Collects dialog settings in a mutable AlertDialogParams and turns them into a platform
 * AlertDialog on demand.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

public final class AlertDialogBuilderWrapper {

    public final Context context;
    public final AlertDialogParams params = new AlertDialogParams();

    public AlertDialogBuilderWrapper(Context context) {
        this.context = context;
    }

    /**
     * Builds the AlertDialog from params; the negative button only closes it.
     */
    public final AlertDialog create() {
        // Reads params at call time, so changes made after one create only affect the next; an
        // unset iconId of 0 shows no icon.
        return new AlertDialog.Builder(context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setIcon(params.iconId)
                .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
                .setNegativeButton(params.negativeButtonText, null)
                .create();
    }
}
