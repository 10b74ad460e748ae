package com.bumptech.glide;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Part of the Glide stand-in: puts the loaded Bitmap into its target.
 */
public class RequestBuilder {

    private final Bitmap bitmap;

    RequestBuilder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The bitmap is set at once with no main-thread check, unlike Glide's into, which throws when
     * called off the main thread.
     */
    public void into(ImageView view) {
        view.setImageBitmap(bitmap);
    }
}
