/*
 * Fills a shape with an animated solid color. The constructor turns the fill model's color into a
 * keyframe animation, registers it on the layer and listens to it. draw then copies that
 * animation's current integer value into the inherited paint before the base class draws. A COLOR
 * value callback replaces the color animation's values. A COLOR_FILTER callback gets its own
 * callback-driven animation, which is swapped in and out of the layer and also reports its updates
 * to this object.
 */
package anim.content;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ColorKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ValueCallbackKeyframeAnimation;
import com.airbnb.lottie.model.layer.BaseLayer;
import anim.model.ColorFill;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.value.LottieValueCallback;

import com.airbnb.lottie.LottieDrawable;

public class ColorFillContent extends BaseFillContent {
    private final BaseLayer layer;

    private final String name;
    private final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
    private BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

    private final boolean hidden;



    @Override
    public <T> void addValueCallback(T property, LottieValueCallback<T> callback) {
        super.addValueCallback(property, callback);
        // Color and color filter are special snowflakes.
        if (property == LottieProperty.COLOR) {
            // The cast is unchecked, so the callback must produce Integer colors, because draw
            // reads them back through ColorKeyframeAnimation.
            colorAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
        } else if (property == LottieProperty.COLOR_FILTER) {
            // The previous filter animation is detached from the layer before it is replaced, so
            // repeated calls never leave an old one advancing next to the new one; a null callback
            // just removes it.
            if (colorFilterAnimation != null) {
                layer.removeAnimation(colorFilterAnimation);
            }

            if (callback == null) {
                colorFilterAnimation = null;
            } else {
                colorFilterAnimation =
                        new ValueCallbackKeyframeAnimation<>((LottieValueCallback<ColorFilter>) callback);
                colorFilterAnimation.addUpdateListener(this);
                layer.addAnimation(colorFilterAnimation);
            }
        }
    }





    public ColorFillContent(LottieDrawable lottieDrawable, BaseLayer layer, ColorFill fill) {
        super(lottieDrawable, layer, fill.getOpacity().createAnimation(), fill.getBlur().createAnimation(), fill.getBlendMode(),
                fill.getTransform(), fill.getCap(), fill.getJoin(), fill.getMiterLimit());
        this.layer = layer;
        name = fill.getName();
        hidden = fill.isHidden();
        colorAnimation = fill.getColor().createAnimation();
        colorAnimation.addUpdateListener(this);
        layer.addAnimation(colorAnimation);

    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden) {
            return;
        }
        // The cast assumes the fill model's color creates a ColorKeyframeAnimation; getIntValue
        // gives the packed ARGB color for the current frame.
        paint.setColor(((ColorKeyframeAnimation) colorAnimation).getIntValue());
        // With no filter callback installed the paint's color filter is not touched here.
        if (colorFilterAnimation != null) {
            paint.setColorFilter(colorFilterAnimation.getValue());
        }
        super.draw(canvas, parentMatrix, parentAlpha);
    }

    @Override
    public String getName() {
        return name;
    }



}
