/*
 * Hands every WebView download request to MainActivity.downloadFile.
 */
package unnamed;

import android.webkit.DownloadListener;

import com.pb36509.app.MainActivity;

public final class AppDownloadListener implements DownloadListener {

    public final MainActivity activity;

    public AppDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        // contentLength is dropped; downloadFile gets only the URL, user agent, content
        // disposition and MIME type.
        activity.downloadFile(url, userAgent, contentDisposition, mimetype);
    }
}
