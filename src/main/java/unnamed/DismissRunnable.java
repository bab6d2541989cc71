/*
 * Runnable that dismisses its dialog through MainActivity.dismissDialog, but only when constructed
 * with id 8; every other id makes run a no-op.
 */
package unnamed;

import android.app.AlertDialog;

import com.pb36509.app.MainActivity;

public final class DismissRunnable implements Runnable {

    public final int id;
    public final AlertDialog dialog;

    public DismissRunnable(int id, AlertDialog dialog) {
        this.id = id;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (id) {
            case 8:
                MainActivity.dismissDialog(dialog);
                break;
        }
    }
}
