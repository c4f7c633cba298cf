/*
 * Supplies a shape's path, taken from an animated shape and cached until one of its inputs
 * changes. setContents must run before getPath. It collects simultaneous trim paths into a
 * PathTrimmer, subscribes to their changes, and hands the other preceding path contents to the
 * shape animation. A value change from the shape or from any such trim calls invalidate, which
 * clears the cache flag and asks the drawable to redraw. The next getPath then rebuilds the path
 * with even-odd fill and the trims applied.
 */
package anim.content;

import android.graphics.Path;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ShapeKeyframeAnimation;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.content.ShapeFill;
import com.airbnb.lottie.model.content.ShapeTrimPath;

import com.airbnb.lottie.LottieDrawable;

import java.util.ArrayList;
import java.util.List;

public class FillPathContent implements PathProvider, BaseKeyframeAnimation.AnimationListener {
    private final Path path = new Path();
    private final LottieDrawable lottieDrawable;

    private final boolean hidden;
    private final ShapeKeyframeAnimation  animation;
    private final PathTrimmer pathTrimmer = new PathTrimmer();

    // true while the cached path is still valid
    private boolean dirty;



    public FillPathContent(LottieDrawable lottieDrawable, BaseLayer layer, ShapeFill shapeFill) {
        shapeFill.getName();
        this.hidden = shapeFill.isHidden();
        this.lottieDrawable = lottieDrawable;
        animation = shapeFill.getShapePath().createAnimation();
        layer.addAnimation(animation);
        animation.addUpdateListener(this);
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        List<PathContent> pathContents = null;
        // Only contents before this one are scanned; a trim in any mode other than SIMULTANEOUSLY
        // matches neither branch and is ignored.
        for (int i = 0; i < contentsBefore.size(); i++) {
            Content content = contentsBefore.get(i);
            if (content instanceof TrimPathContent &&
                    ((TrimPathContent) content).getMode() == ShapeTrimPath.Type.SIMULTANEOUSLY) {
                TrimPathContent TrimPath = (TrimPathContent) content;
                pathTrimmer.addTrimPath(TrimPath);
                TrimPath.addListener(this);
            } else if (content instanceof PathContent) {
                if (pathContents == null) {
                    pathContents = new ArrayList<>();
                }
                pathContents.add((PathContent) content);
            }
        }

        // pathContents stays null when no earlier path content was found.
        animation.setPathContents(pathContents);
    }

    @Override
    public Path getPath() {
        if (dirty) {
            return path;
        }
        path.reset();

        // A hidden shape yields an empty path, still marked as cached, so it is not reset again
        // until the next invalidate.
        if (hidden) {
            dirty = true;
            return path;
        }
        Path value = animation.getValue();
        // When the animation has no value yet, the empty path is returned without setting the
        // flag, so the next call tries again.
        if(value==null){
            return path;
        }
        path.set(value);
        path.setFillType(Path.FillType.EVEN_ODD);
        pathTrimmer.apply(path);

        dirty = true;
        return path;
    }

    private void invalidate() {
        dirty = false;
        lottieDrawable.invalidateSelf();
    }


    @Override
    public void onValueChanged() {
        invalidate();
    }

}
