package com.bumptech.glide;

import android.graphics.Bitmap;

/**
 * Part of the Glide stand-in: starts a load.
 */
public class RequestManager {

    public RequestBuilder load(Bitmap bitmap) {
        return new RequestBuilder(bitmap);
    }
}
