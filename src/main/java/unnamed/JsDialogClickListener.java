/*
 * View click listener for the JavaScript alert and confirm dialog buttons; the id picks the
 * MainActivity handler, which receives the pending JsResult, the dialog and the clicked view.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;

import com.pb36509.app.MainActivity;

public final class JsDialogClickListener implements View.OnClickListener {

    public final JsResult result;
    public final AlertDialog dialog;
    public final int id;

    public JsDialogClickListener(JsResult result, AlertDialog dialog, int id) {
        this.result = result;
        this.dialog = dialog;
        this.id = id;
    }

    @Override
    public final void onClick(View v) {
        // Ids 0 to 2 each map to one handler; other ids do nothing.
        switch (id) {
            case 0:
                MainActivity.onAlertConfirmClicked(result, dialog, v);
                break;
            case 1:
                MainActivity.onJsDialogConfirmOk(result, dialog, v);
                break;
            case 2:
                MainActivity.onConfirmCancelClicked(result, dialog, v);
                break;
        }
    }
}
