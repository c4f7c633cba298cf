/*
 * Article list fragment that differs from BaseListFragment only by reporting list type 2.
 */
package com.calnelio.xai.home;

import article.BaseListFragment;

/**
 * 主要
 *
 */

public class HPrimaryListFragment extends BaseListFragment {
    @Override
    public int getListType(){
        return 2;
    }
}
