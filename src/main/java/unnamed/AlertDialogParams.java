/*
 * Plain mutable fields with no checks; text fields start null and iconId starts 0 until set.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * What an AlertDialogBuilderWrapper puts in its dialog.
 */
public final class AlertDialogParams {

    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public int iconId;
}
