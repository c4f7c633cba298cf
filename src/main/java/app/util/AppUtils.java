/*
 * Static helpers shared across the app: dialogs and toasts, reads and writes of one multi-process
 * SharedPreferences file, feature switches, date strings, red text highlighting, and log calls to
 * the backend. The switches combine values that saveUserInfo or saveMap stored earlier with the
 * build's channel meta-data, and a missing switch value reads as the empty string. The logging
 * helpers build a parameter map and pass it to HttpUtils.post, which adds the app and version
 * fields and queues the request.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;

import com.calnelio.xai.R;
import app.callback.LogCallback;
import app.ui.ConfirmCallback;

import org.apache.commons.lang3.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * finishOnClick takes effect only when context is an Activity; otherwise the button just
     * dismisses the dialog.
     */
    public static void showConfirmDialog(Context context,String message,String title,String yesText,boolean finishOnClick){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(finishOnClick){
                    if(context instanceof Activity){
                        ((Activity)context).finish();
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * The button relies on AlertDialog's own dismissal after the click; with a null callback it
     * only closes the dialog.
     */
    public static void showDialogWithCallback(Context context, String message, String title, String yesText,boolean cancelable, ConfirmCallback callback){
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(callback!=null){
                            callback.onConfirm();
                        }
                    }
                })
                .show();
    }
    public static void showTips(String text, Context context){
        // Null or empty text shows no toast and is only logged.
        if(StringUtils.isEmpty(text)){
            logDebug(" showTips 参数为空");
            return;
        }
        Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
    }

    public static final void saveString(String key,String value,Context context){
        SharedPreferences.Editor editor=getPrefsEditor(context);
        editor.putString(key,value);
        // commit writes synchronously and blocks the calling thread until the preferences file is
        // saved.
        editor.commit();
    }


    /**
     * Each named key is stored as its value's toString. Names absent from the map are logged and
     * skipped, and null values are skipped too, so the saved entry for such a key keeps its
     * previous value.
     */
    public static void saveMap(String[] names, Map<String,Object> map, Context context){
        SharedPreferences.Editor editor=getPrefsEditor(context);
        for (int i=0;i<names.length;i++){
            if(!map.containsKey(names[i])){
                logDebug("Key "+names[i]+" is missing in data map");
                continue;
            }
            Object obj=map.get(names[i]);
            String value=obj!=null?obj.toString():null;
            logDebug("Key "+names[i]+" value: "+value);
            if(value!=null){
                editor.putString(names[i],value);
            }
        }
        editor.commit();
    }

    /**
     * Same as saveMap but silent: a name missing from the map reads as null and is skipped. For
     * example, an Integer 3 is stored as the string "3".
     */
    public static void saveMapValues(String[] names, Map<String,Object> map, Context context){
        SharedPreferences.Editor editor=getPrefsEditor(context);
        for (int i=0;i<names.length;i++){
            Object obj=map.get(names[i]);
            String value=obj!=null?obj.toString():null;
            if(value!=null){
                editor.putString(names[i],value);
            }
        }
        editor.commit();
    }

    public static final boolean isWechatPayEnabled(Context context){
        // Reads the same file and default as getPref. Only the exact string "1" enables the
        // switch; a missing key gives "" and therefore false.
        SharedPreferences preferences=context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        String switch_wxpay=preferences.getString("switch_wxpay","");
        return switch_wxpay.equals("1");
    }

    public static final boolean isCompanyWechatEnabled(Context context){
        String value=getPref("companyWechatSwitch",context);
        return value.equals("1");
    }

    public static void copyToClipboard(Context context,String text){
        ClipboardManager clipboard=((ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE));
        // The clip label stays the same whatever text is copied; when the clipboard service is
        // null, the failure toast is shown instead.
        ClipData data=ClipData.newPlainText("Order Number",text);
        if(clipboard!=null){
            clipboard.setPrimaryClip(data);
            Toast.makeText(context, "已复制:" + text, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "复制失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }
    public static final String getAndroidId(Context context) {
        logDebug(" getAndroidId method");
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns "" until the stored isAgree value equals "agree". After that the id is read from
     * settings once and cached under androidId, so later calls reuse the saved copy.
     */
    public static final String getSavedAndroidId(Context context){
        String isAgreed=getPref("isAgree",context);
        if(!"agree".equals(isAgreed)){
            return "";
        }
        String val=getPref("androidId",context);
        if(StringUtils.isEmpty(val)){
            val=Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            saveString("androidId",val,context);
        }
        return val;
    }

    /**
     * Reads the CHANNEL meta-data entry of the app's own manifest. Returns null when the package
     * manager, the application info or the meta-data bundle is missing, or when the key is absent.
     */
    public static String getChannelName(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo == null || appInfo.metaData == null) {
            return null;
        }
        return appInfo.metaData.getString("CHANNEL");
    }

    public static String getDateBefore(int days)
    {
        // Calendar.add with a negative amount moves back across month and year boundaries; for
        // example, days = 7 on the third of a month lands in the previous month.
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        // days = 0 gives today's date, and a negative value gives a future date, both as yyyy-MM-dd.
        now.add(Calendar.DATE, -days);
        Date date = now.getTime();
        // A fresh formatter on each call keeps the non-thread-safe SimpleDateFormat out of shared
        // state.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        return fmt.format(date);
    }

    /**
     * Name of the single preferences file behind every read and write in this class.
     */
    private static final  String prefName="bang";
    public static void logDebug(String msg){
        // Logs at info level, not debug, under the same tag that postDurationLog uses directly.
        Log.i("banglog",msg);
    }
    public static String prefixOrderId(String rawOrderId){
        // Plain concatenation with no checks: "123" becomes "8000123", and null becomes
        // "8000null".
        return "8000"+rawOrderId;
    }

    public static final SharedPreferences.Editor getPrefsEditor(Context context){
        return getPrefs(context).edit();
    }

    /**
     * Only builds whose channel is "oppo" consult the saved switch; every other channel, including
     * a missing one, returns true. For oppo, an empty or missing switch also means enabled, and
     * otherwise only "1" enables it.
     */
    public static final boolean isMemberProductEnabled(Context context){
        String channelName = getChannelName(context);
        if (!"oppo".equals(channelName)) {
            return true;
        }
        SharedPreferences preferences=context.getSharedPreferences(prefName,Context.MODE_MULTI_PROCESS);
        String switch_mPro=preferences.getString("memberProductSwitch","");
        if(StringUtils.isNotEmpty(switch_mPro)){
            return switch_mPro.equals("1");
        }
        return true;
    }

    public static final SharedPreferences getPrefs(Context context){
        // Every caller gets the same file in MODE_MULTI_PROCESS, which asks the platform to reload
        // it when another process has changed it.
        return context.getSharedPreferences(prefName,Context.MODE_MULTI_PROCESS);
    }
    /**
     * Gives the same string as getDateBefore(0).
     */
    public static String getToday()
    {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        Date date = now.getTime();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        return fmt.format(date);
    }

    public static String getUserId(Context context){
        // Defaults to "0" when no id has been saved; postDurationLog leaves out the device id for
        // that value.
        return getPrefs(context).getString("id","0");
    }

    public static void saveUserInfo(Map<String, Object> returnMap, Context activity){
        // Keys copied from the server reply into preferences; keys that are absent or null in the
        // map leave their existing entries untouched.
        String[] ks={"id","conf_one_notice_title","conf_one_notice_describe","conf_one_notice_click_url",
                "conf_one_notice_image_url","adSwitch_one","xaiSwitchLevel1","memberLevelValue","expiryDate",
                "memberProductSwitch","xaiSwitchLevel2","switch_wxpay","conf_xai_todayPromotionTitle",
                "conf_xai_todayPromotionDescribe","conf_xai_todayPromotionHomeDescribe","conf_xai_todayPromotionHomeTips",
                "conf_xai_aigcPriceHomeTips","conf_xai_bannerIntroduce","conf_xai_aigcPriceHomeTips","conf_xai_bannerIntroduce",
                "conf_xai_goodviewDemoUrl","userName","balance"};
        saveMapValues(ks,returnMap,activity);
        saveString("lastAction","no logout",activity);
    }

    /**
     * Only the first character of the nickname is shown; with a null or empty nickname the view
     * keeps its previous text over the new background.
     */
    public static void setAvatarText(int userIdNumber,TextView avatarView,String nickName){
        avatarView.setBackgroundResource(R.drawable.bg_xboy_view);
        if(StringUtils.isNotEmpty(nickName)){
            avatarView.setText(nickName.substring(0,1));
        }
    }

    public static void highlightText(TextView textView, String fullText, String targetString) {
        SpannableString spannableString = new SpannableString(fullText);
        // Only the first occurrence is colored.
        int startIndex = fullText.indexOf(targetString);
        if (startIndex != -1) {
            // An empty target matches at index 0 and gives a zero-length span, so nothing is
            // colored; a null target throws.
            int endIndex = startIndex + targetString.length();
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }
    public static void highlightPattern(TextView textView, String fullText, String patternPrice) {
        SpannableString spannableString = new SpannableString(fullText);
        // The pattern is compiled on every call, and each non-overlapping match gets its own red
        // span.
        Pattern pattern = Pattern.compile(patternPrice);
        Matcher matcher = pattern.matcher(fullText);

        while (matcher.find()) {
            int startIndex = matcher.start();
            int endIndex = matcher.end();
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }
    public static void highlightPrice(TextView textView, String fullText) {
        SpannableString spannableString = new SpannableString(fullText);
        // Matches digits, a dot, exactly two fraction digits and then the literal suffix; for
        // example, "12.50元/篇" is colored but "12.5元/篇" is not.
        String patternPrice = "\\d+\\.\\d{2}元/篇";
        Pattern pattern = Pattern.compile(patternPrice);
        Matcher matcher = pattern.matcher(fullText);

        while (matcher.find()) {
            int startIndex = matcher.start();
            int endIndex = matcher.end();
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }

    public static void highlightDaysPercent(TextView textView, String fullText) {
        SpannableString spannableString = new SpannableString(fullText);
        // Colors runs of digits directly followed by %, 天 or 元, such as "30%" or "7天"; a bare "30"
        // stays plain.
        String patternPercentDays = "\\d+%|\\d+天|\\d+元";
        Pattern pattern = Pattern.compile(patternPercentDays);
        Matcher matcher = pattern.matcher(fullText);
        while (matcher.find()) {
            int startIndex = matcher.start();
            int endIndex = matcher.end();
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }
    public static boolean isRestrictedChannel(Context context) {
        String channelName = getChannelName(context);
        // A null channel name, as when the meta-data entry is missing, matches none of these and
        // gives false.
        return  "lenovo".equals(channelName) || "wandoujia".equals(channelName) || "huawei".equals(channelName)
                || "honor".equals(channelName) || "vivo".equals(channelName) || "oppo".equals(channelName)
                || "xiaomi".equals(channelName);
    }
    public static final boolean isLevelOneEnabled(Context context){
        SharedPreferences preferences=context.getSharedPreferences(prefName,Context.MODE_MULTI_PROCESS);
        String switchLevel1=preferences.getString("xaiSwitchLevel1","");
        // vivo and huawei builds need both level switches set to "1"; other builds need only the
        // first. getChannelName may be called twice here.
        if("vivo".equals(getChannelName(context))||"huawei".equals(getChannelName(context))){
            String switchLevel2=preferences.getString("xaiSwitchLevel2","");
            return switchLevel1.equals("1")&&switchLevel2.equals("1");
        }
        return switchLevel1.equals("1");
    }

    public static void postLog(String type, Context requestContext,String tag){
        // HttpUtils.post adds versionName to these parameters and sets appName again.
        Map<String,String> params=new HashMap<>();
        params.put("userId",getUserId(requestContext));
        params.put("operateType",type);
        // Stays "" until the agreement flag has been saved, as getSavedAndroidId requires.
        params.put("androidId",getSavedAndroidId(requestContext));
        params.put("appName","xai");
        HttpUtils.post("v2/log/create",params,new LogCallback("",requestContext),tag,requestContext);
    }

    public static void postDurationLog(String origin,Context requestContext,String tag,String userId,String time){
        Map<String,String> params=new HashMap<>();
        params.put("userId",userId);
        params.put("operateType",origin);
        params.put("appName","xai");
        // The device id is attached only for a non-null id other than the default "0". It is read
        // fresh from settings, not from the saved copy, so it does not depend on the agreement
        // flag.
        if(userId!=null&&!userId.equals("0")){
            Log.i("banglog","ready  log for duration ");
            params.put("androidId",getAndroidId(requestContext));
        }
        params.put("duration",time);
        HttpUtils.post("v2/log/create",params,new LogCallback("",requestContext),tag,requestContext);
    }
    /**
     * Sends no user or device identifiers, only the type and the app name.
     */
    public static void postSimpleLog(String type, Context requestContext,String tag){
        Map<String,String> params=new HashMap<>();
        params.put("operateType",type);
        params.put("appName","xai");
        HttpUtils.post("v2/log/create",params,new LogCallback("",requestContext),tag,requestContext);
    }

    public static final String getPref(String key,Context context){
        // A missing key reads as the empty string.
        return getPrefs(context).getString(key,"");
    }


    /**
     * Either shows and plays the animation and hides the finished content, or the reverse;
     * cancelAnimation stops playback before the view is hidden.
     */
    public static void toggleLoading(LottieAnimationView loadingView, boolean show, LinearLayout loadFinish) {
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
            loadFinish.setVisibility(View.GONE);
            loadingView.playAnimation();
        } else {
            loadingView.cancelAnimation();
            loadingView.setVisibility(View.GONE);
            loadFinish.setVisibility(View.VISIBLE);
        }
    }





    /**
     * The whole content of a picked file, for an upload.
     */
    public static byte[] readBytes(Context context, Uri uri) throws IOException {
        // try-with-resources accepts a null stream and simply skips closing it, so the explicit
        // check below turns that case into an IOException.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            // Reads in 8 KB chunks until read returns -1 at end of stream; the whole file ends up
            // in memory as one array.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        }
    }

    /**
     * Returns "" when the package cannot be found.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
