package unnamed;

import com.pb36509.app.MainActivity;

public final class OfferRunnable implements Runnable {

    public final MainActivity activity;
    public final String title;
    public final String imageUrl;
    public final int id;

    public OfferRunnable(MainActivity activity, String title, String imageUrl, int id) {
        this.activity = activity;
        this.title = title;
        this.imageUrl = imageUrl;
        this.id = id;
    }

    @Override
    public final void run() {
        switch (id) {
            case 3:
                MainActivity.showOfferDialog(activity, title, imageUrl);
                break;
        }
    }
}
