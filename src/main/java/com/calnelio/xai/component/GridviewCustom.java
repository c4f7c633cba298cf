/*
 * A GridView that reports the full height of all its rows instead of a scrolling viewport, so
 * every cell shows at once.
 */
package com.calnelio.xai.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 自定义的GridView
 */
public class GridviewCustom extends GridView {

    public GridviewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置不滚动以便全部显示出来
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is bounded by MAX_VALUE >> 2 because a MeasureSpec keeps its mode in the top
        // two bits, so the size must fit in the remaining 30 bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


}
