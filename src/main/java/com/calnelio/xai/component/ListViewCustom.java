/*
 * A ListView that ignores its parent's height limit and asks to be as tall as all its rows, so
 * every item shows without inner scrolling.
 */
package com.calnelio.xai.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 自定义的ListView, 设置不滚动以便全部显示出来
 */
public class ListViewCustom extends ListView {

    public ListViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height spec is replaced, with the largest size its 30 size bits can hold; the
        // width spec passes through unchanged.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
