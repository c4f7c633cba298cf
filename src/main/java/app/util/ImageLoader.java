/*
 * Loads remote images into ImageViews through Glide. Every load uses the same placeholder and
 * error drawables and differs only in whether the result cross-fades in. preload fetches an image
 * ahead of time without a target view.
 */
package app.util;

import android.content.Context;
import android.widget.ImageView;

import com.calnelio.xai.R;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {


    public static void load(Context context, String url, ImageView iv) {
        loadWithCrossFade(context, url, iv, true);
    }

    public static void loadWithCrossFade(Context context, String url, ImageView iv, boolean crossFade) {
        // dontTransition makes the image appear at once: load uses the cross-fade, while
        // loadNoDefaultIcon does not.
        DrawableTransitionOptions transition = crossFade ? DrawableTransitionOptions.withCrossFade() : new DrawableTransitionOptions().dontTransition();
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.bg_default_corner2)
                .error(R.drawable.bg_default_corner);
        Glide.with(context).load(url).apply(options).transition(transition).into(iv);
    }
    public static void preload(Context context, String url) {
        // Starts the fetch without a view, so the image is already cached when a later load asks
        // for the same URL.
        Glide.with(context).load(url).preload();
    }


    public static void loadNoDefaultIcon(Context context, String url, ImageView iv) {
        loadWithCrossFade(context, url, iv, false);
    }
}
