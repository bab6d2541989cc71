/*
 * Builds the offer popup entirely in code: a vertical layout of title, image, message and close
 * button is wrapped in an AlertDialog and shown at once. When an image URL is given, the image is
 * downloaded on a background thread and set on the already visible dialog; otherwise the image
 * view is removed from the layout.
 */
package com.pb36509.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * The offer popup: a title, an image fetched from its URL, a message and a close button.
 */
public final class OfferDialog {

    public static void show(Activity activity, String title, String message, String imageUrl) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding and text sizes are raw numbers: setPadding takes pixels, setTextSize takes
        // scaled pixels.
        layout.setPadding(40, 40, 40, 40);
        layout.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTypeface(null, Typeface.BOLD);
        layout.addView(titleView);

        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        layout.addView(imageView);

        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setTextSize(16);
        messageView.setTextColor(Color.parseColor("#333333"));
        layout.addView(messageView);

        Button closeButton = new Button(activity);
        closeButton.setText("Close");
        layout.addView(closeButton);

        AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).create();
        // The listener is attached after create because it needs the dialog instance to dismiss.
        closeButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();

        // isEmpty is true for both null and an empty string, so either hides the image view, and
        // GONE also frees its space.
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        // The image is fetched off the main thread and shown when it arrives.
        new Thread(() -> {
            try (InputStream in = new URL(imageUrl).openStream()) {
                // decodeStream gives null for data it cannot decode, which leaves the image view
                // empty rather than throwing.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                activity.runOnUiThread(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception e) {
                // Download errors are only logged; the dialog stays open with its text and an
                // empty image.
                Log.e("OfferDialog", "Offer image failed: " + e.getMessage());
            }
        }).start();
    }
}
