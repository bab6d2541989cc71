/*
 * Dialog button listener that forwards to MainActivity's retry-internet handler for id 0 or its
 * exit handler for id 1, passing the dialog and the clicked button along; any other id does
 * nothing.
 */
package unnamed;

import android.content.DialogInterface;

import com.pb36509.app.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final int id;

    public DialogClickListener(MainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (id) {
            case 0:
                MainActivity.onRetryInternetClicked(activity, dialog, which);
                break;
            case 1:
                MainActivity.onExitClicked(activity, dialog, which);
                break;
        }
    }
}
