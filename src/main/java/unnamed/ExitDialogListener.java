/*
 * Dialog button listener that always calls MainActivity.onExitClicked, the same handler
 * DialogClickListener reaches with id 1.
 */
package unnamed;

import android.content.DialogInterface;

import com.pb36509.app.MainActivity;

public final class ExitDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.onExitClicked(activity, dialog, which);
    }
}
