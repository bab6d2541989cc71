/*
 * Shared View click listener for two dialog buttons; the id picks the static MainActivity handler,
 * and the target supplies its first argument.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsPromptResult;

import com.pb36509.app.MainActivity;

public final class DialogButtonListener implements View.OnClickListener {

    /**
     * Typed Object to serve both constructors; id 0 needs the MainActivity one and id 1 the
     * JsPromptResult one, or onClick throws ClassCastException.
     */
    public final Object target;
    public final AlertDialog dialog;
    public final int id;

    public DialogButtonListener(JsPromptResult result, AlertDialog dialog, int id) {
        this.target = result;
        this.dialog = dialog;
        this.id = id;
    }

    public DialogButtonListener(MainActivity activity, AlertDialog dialog, int id) {
        this.target = activity;
        this.dialog = dialog;
        this.id = id;
    }

    @Override
    public final void onClick(View v) {
        switch (id) {
            case 0:
                MainActivity.onRefreshUrlClicked((MainActivity) target, dialog, v);
                break;
            case 1:
                MainActivity.onPromptCancelClicked((JsPromptResult) target, dialog, v);
                break;
        }
    }
}
