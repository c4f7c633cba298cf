/*
 * Article detail screen built on BaseArticleActivity: it reports its class name from getAppId,
 * returns itself as the Context, and sends a page-view tag through sendOperateLog on each resume.
 */
package com.calnelio.xai.home;

import android.content.Context;

import article.BaseArticleActivity;

/**
 * 文章
 */
public class ArticleDetailActivity extends BaseArticleActivity {
    @Override
    public String getAppId() {
        return ArticleDetailActivity.class.getName();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_\u6587\u7ae0\u8be6\u60c5\u9875");
    }

    @Override
    public Context getContext() {
        return this;
    }
}
