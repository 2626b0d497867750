/*
 * Loads an image address into an ImageView with Picasso, which fetches the image in the background
 * and sets it when it is ready.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Image loading.
 */
public final class ImageLoader {

    public static void load(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url).into(imageView);
    }
}
