/*
 * Runnable that carries the offer text and image URL to MainActivity.showOfferDialog; only id 3
 * does anything, and other ids leave run empty.
 */
package unnamed;

import com.pb36509.app.MainActivity;

public final class OfferRunnable implements Runnable {

    public final MainActivity activity;
    /**
     * Both strings are passed through untouched; any null handling is left to showOfferDialog.
     */
    public final String offerText;
    public final String imageUrl;
    public final int id;

    public OfferRunnable(MainActivity activity, String offerText, String imageUrl, int id) {
        this.activity = activity;
        this.offerText = offerText;
        this.imageUrl = imageUrl;
        this.id = id;
    }

    @Override
    public final void run() {
        switch (id) {
            case 3:
                MainActivity.showOfferDialog(activity, offerText, imageUrl);
                break;
        }
    }
}
