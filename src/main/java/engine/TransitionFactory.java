package engine;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * The transitions ImageLoader offers, as Glide's own transition options.
 */
public enum TransitionFactory {
    CROSS_FADE(DrawableTransitionOptions.withCrossFade()),
    NO_TRANSITION(new DrawableTransitionOptions().dontTransition());

    public final DrawableTransitionOptions options;

    TransitionFactory(DrawableTransitionOptions options) {
        this.options = options;
    }
}
