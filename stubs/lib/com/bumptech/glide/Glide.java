package com.bumptech.glide;

import android.content.Context;

/**
 * Stand-in for the Glide image loader (not served), with only what the app calls: a Bitmap it
 * already holds is shown in an ImageView.
 */
public class Glide {

    /**
     * The context is ignored and a new RequestManager is made on every call, unlike Glide, which
     * takes its manager from the context's lifecycle.
     */
    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}
