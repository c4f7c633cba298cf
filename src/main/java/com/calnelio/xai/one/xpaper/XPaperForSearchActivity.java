/*
 * Hosts a keyword search over XPaperListFragment. onCreate shows the list for an empty keyword,
 * and each search click with non-blank input replaces the fragment in fragment_container with a
 * new one for the trimmed keyword.
 */
package com.calnelio.xai.one.xpaper;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calnelio.xai.R;

import app.ui.BaseActivity;

import app.util.RequestManager;

public class XPaperForSearchActivity extends BaseActivity {

    EditText searchInput;

    Button searchButton;

    private void onSearchClick(View v){
        // The keyword is trimmed, so input of only spaces counts as empty and shows the toast
        // instead.
        String keyword = searchInput.getText().toString().trim();
        if(!keyword.isEmpty()){
            showSearchResult(keyword);
        }else{
            Toast.makeText(this, "请输入关键词", Toast.LENGTH_SHORT).show();
        }

    }


    private void showSearchResult(String keyword){
        XPaperListFragment fragment = XPaperListFragment.newInstance(keyword);

        // replace, rather than add, keeps only one list fragment in the container after each
        // search.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    @Override
    public String getAppId() {
        return this.getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xpaper_search);
        initViews();
        //显示列表页
        showSearchResult("");
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void initViews(){
        // 输入框
        searchInput = findViewById( R.id.searchInput );
        // 按钮
        searchButton = findViewById( R.id.searchButton );
        searchButton.setOnClickListener( this::onSearchClick );

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only requests tagged with the class name, which is what getAppId returns.
        RequestManager.getInstance(this).cancelAll(getAppId());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_成稿_搜索");
    }
}
