/*
 * Routes the WebView's alert, confirm and prompt calls to MainActivity's own dialogs and opens the
 * system picker for file inputs. Each JavaScript handler returns true, which tells WebView that
 * the app answers the JsResult itself.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pb36509.app.MainActivity;

/**
 * Shows the page's JavaScript dialogs as the app's own, and picks files for upload fields.
 */
public final class AppWebChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public AppWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        activity.showCustomAlert(message, result);
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        activity.showCustomConfirm(message, result);
        return true;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        activity.showCustomPrompt(message, defaultValue, result);
        return true;
    }

    /**
     * MainActivity.onActivityResult hands the picked files to the callback.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // The callback is stored before the picker starts, since the picked files arrive later in
        // a separate call.
        activity.fileUploadCallback = filePathCallback;
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), MainActivity.FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            activity.fileUploadCallback = null;
            return false;
        }
        return true;
    }
}
