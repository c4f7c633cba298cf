/*
 * Article list fragment that differs from BaseListFragment only by reporting list type 3.
 */
package com.calnelio.xai.home;

import article.BaseListFragment;

/**
 * 热点
 *
 */
public class HHotListFragment extends BaseListFragment {
    @Override
    public int getListType(){
        return 3;
    }
}
