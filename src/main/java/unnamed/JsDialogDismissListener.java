/*
 * Dismiss listener for the JavaScript alert, confirm and prompt dialogs; the id picks which
 * MainActivity handler receives the pending result when the dialog closes, whatever closed it.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.pb36509.app.MainActivity;

public final class JsDialogDismissListener implements DialogInterface.OnDismissListener {

    public final JsResult result;
    public final int id;

    public JsDialogDismissListener(JsResult result, int id) {
        this.result = result;
        this.id = id;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (id) {
            case 0:
                MainActivity.onAlertDismissed(result, dialog);
                break;
            case 1:
                MainActivity.onConfirmDismissed(result, dialog);
                break;
            case 2:
                // Id 2 needs a JsPromptResult passed in, or this cast throws.
                MainActivity.onPromptDismissed((JsPromptResult) result, dialog);
                break;
        }
    }
}
