/*
 * Shows a paper's detail page. onCreate requests the paper by the "paperId" extra and the
 * logged-in user id, wires the recharge and download buttons to open web pages whose URLs come
 * from stored config with fallbacks, and shows a stored balance. onStatusResult takes a response
 * map and copies the price, the status and eight text fields into views. When the status is not
 * "1", it turns the download button into a disabled, grey sold-out label. It relies on
 * downloadLayout, which initListeners assigns.
 */
package com.calnelio.xai.one.xpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelio.xai.R;
import com.calnelio.xai.webview.WebActivity;

import app.ui.BaseActivity;

import java.util.Map;

import app.util.HttpUtils;
import app.util.RequestManager;
import app.util.UrlConstants;
import org.apache.commons.lang3.StringUtils;

import app.request.JsonGetRequest;

import com.android.volley.Request;

/**
 * 成稿-详情页
 * */
public class XPaperDetailActivity extends BaseActivity {

    public TextView rechargeView;
    public LinearLayout downloadLayout;
    public TextView balanceView;

    /**
     * Shows the balance stored in preferences, with "-" when none is stored; no request is made
     * here.
     */
    public void showBalance(){
        balanceView = findViewById(R.id.balance);
        balanceView.setText( getStringPrefOrDefault( "balance", "-") );

    }

    public void initListeners(){
        //下载按钮
        downloadLayout = findViewById( R.id.download );
        //充值按钮
        rechargeView = findViewById( R.id.recharge );
        // Each button passes WebActivity a URL, a log key and a title through intent extras.
        rechargeView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), WebActivity.class);
                //设置url
                String url = getStringPrefOrDefault("conf_xpaper_recharge_page", "http://www.paper-service.example/promotion/recharge.html");
                intent.putExtra(UrlConstants.contentUrlKey, url);
                intent.putExtra(UrlConstants.logInfoKey, "pv_ps_立即去充值_活动详情页(wv)");
                intent.putExtra("title", "充值优惠活动");
                startActivity(intent);

            }
        } );

        downloadLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), WebActivity.class);
                //设置url
                String url = getStringPrefOrDefault("conf_xpaper_balance_page", "http://www.paper-service.example/mall/paper/balanceNotEnough.html");
                intent.putExtra(UrlConstants.contentUrlKey, url);
                intent.putExtra(UrlConstants.logInfoKey, "pv_ps_成稿_积分余额不足提示页(wv)");
                intent.putExtra("title", "积分余额不足");

                startActivity(intent);

            }
        } );


    }

    /**
     * Requires the launching intent to carry extras with "paperId", because getExtras is
     * dereferenced directly.
     */
    public void loadPaperDetail(){
        Bundle bundle = getIntent().getExtras();
        String paperId = bundle.getString("paperId");

        ResponseCallback responseCallback = new ResponseCallback();

        //请求创建Request，写入URL
        String url = UrlConstants.baseUrl+"v4/xpaper/view/"+paperId+ "?userId=" + getLoginUserId();
        JsonGetRequest req = new JsonGetRequest(getContext(),responseCallback, responseCallback, null, url, Request.Method.GET);

        RequestManager.getInstance(getContext()).add(req);


    }
    @Override
    public String getAppId() {
        return XPaperDetailActivity.class.getName();
    }

    @Override
    public void onStatusResult( Map<String, Object> response ) {

        Map<String,Object> res = HttpUtils.getData(response);
        // Returns before touching any view when the response has no data, so every field keeps its
        // layout text.
        if(res == null){
            logDebug("网络返回数据异常，res is null");
            return;
        }
        //数据
        TextView wordNumView = findViewById( R.id.word_num );
        TextView repetitionView = findViewById( R.id.repetition );
        TextView majorNameView = findViewById(R.id.major_name);

        TextView titleView =  findViewById(R.id.title);
        TextView paperAbstractView =  findViewById(R.id.paper_abstract);
        TextView paperOutlineView =  findViewById(R.id.paper_outline);
        TextView paperMoreTipsView =  findViewById(R.id.paper_more_tips);
        TextView paperInstructionView =  findViewById(R.id.paper_instruction);

        TextView priceView =  findViewById(R.id.price);
        if(res.get( "price" ) != null){
            // For example, a price of 30 shows as "(需30" followed by the cost_score string and
            // ")".
            priceView.setText("(需"+res.get( "price" ).toString() + getString( R.string.cost_score )+")");
        }

        if(res.get( "status" ) != null){
            String status = res.get( "status" ).toString();
            // Any status other than "1" disables the download button, greys it, relabels it as
            // sold and hides the price.
            if(!status.equals( "1" )){
                downloadLayout.setEnabled( false );
                downloadLayout.setBackgroundColor( getResources().getColor( android.R.color.darker_gray) );

                TextView textView = findViewById( R.id.download_tile );
                textView.setText( "已售出(不支持下载)" );
                priceView.setVisibility( View.GONE );

            }
        }


        // Parallel to allKeys, so index i pairs a view with its key; for example, i=3 fills
        // repetitionView from "repetition".
        TextView[] allViews = {wordNumView,
                majorNameView,
                titleView,
                repetitionView,
                paperOutlineView,
                paperAbstractView,
                paperMoreTipsView,
                paperInstructionView

        };

        String[] allKeys = {"wordNum",
                "majorName",
                "title",
                "repetition",
                "paperOutline",
                "paperAbstract",
                "paperMoreTips",
                "paperInstruction"

        } ;

        for(int i = 0; i < allKeys.length; i++){
            Object value = res.get( allKeys[i] );

            if(value != null){
                String item = value.toString();
                // An empty string leaves the view unchanged, just like a missing key, but only a
                // missing key is logged.
                if(StringUtils.isNotEmpty( item )) allViews[i].setText( item );
            }else{
                logDebug("key[i] is null i=" + i);
            }
        }




    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before loading and wiring, since both steps call findViewById.
        setContentView(R.layout.activity_xpaper_detail);
        //加载数据
        loadPaperDetail();
        //加载事件
        initListeners();
        showBalance();


    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_成稿_详情页");
    }
}
