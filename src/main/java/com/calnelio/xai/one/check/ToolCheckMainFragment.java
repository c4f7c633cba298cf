/*
 * Builds the check home page: onCreateView inflates the layout and fills the free-check hint, pay
 * card, more-benefits rows and member banner from stored config strings, each with a built-in
 * default. It wires buttons that open the file check, text check, member, good-reviews, clock-in
 * and combination screens, then requests the user's used and available check counts.
 * ResponseHandler, an inner class, writes those counts into two text views or shows a toast. The
 * request is tagged with the page name so that onDestroy can cancel it.
 */
package com.calnelio.xai.one.check;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelio.xai.R;
import com.calnelio.xai.create.CreateFileCheckActivity;
import com.calnelio.xai.create.CreateGoodReviewsActivity;
import com.calnelio.xai.create.CreateTextCheckActivity;
import com.calnelio.xai.one.ClockInActivity;
import com.calnelio.xai.pay.CombinationActivity;
import com.calnelio.xai.promotion.MemberActActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import app.ui.BaseFragment;
import app.util.AppUtils;
import app.util.HttpUtils;
import app.util.ImageLoader;
import app.util.RequestManager;
import app.util.UrlConstants;
import org.apache.commons.lang3.StringUtils;

import app.request.JsonGetRequest;

public class ToolCheckMainFragment extends BaseFragment {

    /**
     * Assigned in loadBenefitInfo rather than in an init method, and written only by
     * ResponseHandler from the "availableTimes" key; usedTimesView pairs with it through
     * "usedTimes".
     */
    TextView availableTimesView;

    TextView usedTimesView;

    Button fileCheckButton;

    Button textCheckButton;

    TextView freeTipsView;

    TextView payDescribeView;

    ImageView payImageView;

    LinearLayout combinationLayout;


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the page-view log every time onResume runs, not only when the view is created.
        sendOperateLog("pv_ps_查重主页");
    }

    @Override
    public String getPageName() {
        // Used as the request tag in loadBenefitInfo and in cancelAll in onDestroy, so both must keep
        // returning the same value.
        return ToolCheckMainFragment.class.getName();
    }

    /**
     * Appends with "&", so the url must already carry a query string: ".../view?userId=7" becomes
     * ".../view?userId=7&appName=xai&versionName=" plus the installed versionName. Returns null
     * when the package lookup throws NameNotFoundException.
     */
    public String appendAppInfo(String url){
        String retUrl = null;
        try {
            PackageManager pm = getContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getContext().getPackageName(), 0);

            retUrl = url + "&appName=xai&versionName=" + packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return retUrl;
    }

    /**
     * Looks up both count views here because the handler writes to them when the response comes
     * back. The same handler object is passed as both the success listener and the error listener.
     */
    public void loadBenefitInfo(ResponseHandler handler){
        usedTimesView = rootView.findViewById(R.id.used_times);
        availableTimesView = rootView.findViewById(R.id.available_times);

        // The user id goes into the query first, so appendAppInfo can add its parameters after it
        // with "&".
        String url = UrlConstants.baseUrl + "v4/one/benefit/view?userId="+ getUserId();
        url = appendAppInfo(url);
        Request<Map<String,Object>> request = new JsonGetRequest(getContext(), handler,handler ,null , url, Request.Method.GET);
        // The tag lets onDestroy cancel this request by page name.
        request.setTag(getPageName());
        RequestManager.getInstance( getContext()).add(request);
    }

    public class ResponseHandler implements Response.ErrorListener, Response.Listener<Map<String, Object> > {

        /**
         * Shared by both callbacks, and each call replaces it with a new Toast.
         */
        Toast toast = null;
        @Override
        public void onErrorResponse(VolleyError error) {
            toast = Toast.makeText( getContext(), "[CODE 1001]网络请求失败，请稍后重试！", Toast.LENGTH_SHORT );
            toast.show();
        }

        @Override
        public void onResponse(Map<String, Object> response) {
            // Treats the call as successful only when "status" prints as "1". An Integer 1 and the
            // string "1" both match, while "0" or a missing status goes to the else branch.
            if(response.get( "status" ) != null && "1".equals(response.get( "status" ).toString())){
                //获取data数据
                Map<String, Object> data = HttpUtils.getData(response);
                // Each count is optional, and a missing key leaves the view's current text
                // unchanged.
                if(data.get( "availableTimes" ) != null){
                    String times = data.get( "availableTimes" ).toString();
                    availableTimesView.setText( times );
                }
                if(data.get( "usedTimes" ) != null){
                    String times = data.get( "usedTimes" ).toString();
                    usedTimesView.setText( times );
                }

            }else{
                // Shows the response's "data" field as the message, or the literal text "null"
                // when that field is absent.
                String errorInfo = "null";
                if(response.get( "data" ) != null) errorInfo = response.get( "data" ).toString();
                toast = Toast.makeText( getContext(), errorInfo, Toast.LENGTH_SHORT );
                toast.show();
            }

        }

    }

    public void initFreeCheckViews(){

        freeTipsView = rootView.findViewById( R.id.free_check_tips);
        // Reads the same preference a second time on the next line only to log it.
        freeTipsView.setText( getStringPrefOrDefault( "conf_one_free_tips", "每日赠送免费查重：1次/人！" ) );
        logDebug( "conf:" + getStringPrefOrDefault( "conf_one_free_tips", "每日赠送免费查重：1次/人！" ) );
        fileCheckButton = rootView.findViewById( R.id.file_check_today );
        fileCheckButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both free-check buttons log the same event name and differ only in the activity
                // they open.
                sendOperateLog( "pv_btn_立即免费查重" );
                Intent intent = new Intent( getActivity(), CreateFileCheckActivity.class );

                startActivity(intent);
            }
        } );
        textCheckButton = rootView.findViewById( R.id.text_check_today );
        textCheckButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOperateLog( "pv_btn_立即免费查重" );
                Intent intent = new Intent( getActivity(), CreateTextCheckActivity.class );

                startActivity(intent);
            }
        } );
    }


    public void initMemberBanner(){
        TextView mTitle = rootView.findViewById(R.id.tvMemberContent);
        // highlightPrice receives the title text, while the price line below gets its text plainly
        // through setText.
        AppUtils.highlightPrice( mTitle, getStringPrefOrDefault( "conf_member_title_home", "会员查重：低至0.08元/篇！" ) );
        TextView mPrice = rootView.findViewById(R.id.tvMemberPrice);
        mPrice.setText( getStringPrefOrDefault( "conf_member_describe_home", "低至19.9元开通会员，立享35次查重！ 立即去开通 >>") );

        LinearLayout memberLayout = rootView.findViewById( R.id.memberLayout );
        memberLayout.setOnClickListener(  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( getActivity(), MemberActActivity.class );
                sendOperateLog("pv_click_查重主页_开通会员");
                startActivity(intent);
            }
        } );
    }

    public void initMoreBenefits(){
        TextView title1View = rootView.findViewById( R.id.more_title_1 );
        TextView describe1View = rootView.findViewById( R.id.more_describe_1 );
        //好评福利
        LinearLayout more1Layout = rootView.findViewById( R.id.more_benefit_1 );
        more1Layout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( getContext(), CreateGoodReviewsActivity.class );
                // Only the good-reviews screen receives a log-info extra; the clock-in intent
                // below carries none.
                intent.putExtra( UrlConstants.logInfoKey, "pv_ps_查重主页_更多福利(好评截图)" );
                startActivity(intent);
            }
        } );
        //每日签到
        LinearLayout more2Layout = rootView.findViewById( R.id.more_benefit_2 );
        more2Layout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( getContext(), ClockInActivity.class );
                startActivity(intent);
            }
        } );
    }

    public void initPayCard(){
        payDescribeView = rootView.findViewById( R.id.pay_describe);
        payDescribeView.setText( getStringPrefOrDefault( "conf_one_pay_describe", "1、极速：3分钟快速出报告(支持批量)\n2、字数：字数不限，单篇支持10万字\n 点击立即体验 >>  " ) );

        payImageView = rootView.findViewById( R.id.pay_banner_image );
        // The banner loads only when the configured URL is non-empty; otherwise the image from the
        // layout stays.
        String imageUrl = getStringPref( "conf_one_pay_image_url" );
        if(StringUtils.isNotEmpty( imageUrl )){
            ImageLoader.load( getContext(), imageUrl, payImageView );
        }
        combinationLayout = rootView.findViewById( R.id.buy_combination );
        combinationLayout.setOnClickListener(
                new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent (getActivity(), CombinationActivity.class);
                        startActivity(intent);
                    }
                }
        );

    }

    /**
     * Assigned in onCreateView. Every init method and loadBenefitInfo read it, so none may run before the
     * inflate.
     */
    View rootView;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses attachToRoot false because the fragment returns this view itself.
        rootView = inflater.inflate( R.layout.fragment_one_face_benefit, container, false );

        sendOperateLog("pv_no_查重主页_oncreate");

        // The init calls run after the inflate, and loadBenefitInfo runs last, so all views exist
        // before any request is sent.
        initFreeCheckViews();
        //支付卡片
        initPayCard();
        // 更多福利
        initMoreBenefits();
        // 会员Banner
        initMemberBanner();

        loadBenefitInfo( new ResponseHandler() );

        return rootView;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same getPageName tag that loadBenefitInfo set, so the benefit request is
        // dropped if it is still pending.
        RequestManager.getInstance(getActivity()).cancelAll(getPageName());
    }

}
