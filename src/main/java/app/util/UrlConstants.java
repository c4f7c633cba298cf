/*
 * Holds the app's URLs and fixed texts in public static fields. These are backend endpoints
 * derived from a configurable base URL, help and demo pages, contact links, notice texts and two
 * key strings. The derived endpoints are built once, when the class initializes.
 */
package app.util;

public class UrlConstants {

    /**
     * The non-final fields are plain public statics, so any code can reassign them at run time.
     */
    public static String workUrl1 = "https://work.weixin.qq.com/ca/CONTACT_WAY_ID_1";
    public static String workUrl2 = "https://work.weixin.qq.com/ca/CONTACT_WAY_ID_2";
    public static String aigcReportDemoUrl = "https://www.service.example/xai/demo/aigcReportDemo.html";
    public static String reportDemoUrl = "https://www.service.example/xai/demo/reportDemo.html";
    /**
     * Relative endpoints passed to HttpUtils.post are appended to this. It must keep the trailing
     * slash. The system property "xai.baseUrl" (a setting read here, before the derived URLs
     * below) points it elsewhere, e.g. at a backend on this machine.
     */
    public static String baseUrl = System.getProperty("xai.baseUrl", "https://www.service.example/bangbang/");
    /**
     * Computed once at class initialization; assigning baseUrl later at run time changes neither
     * this nor the other final derived URLs.
     */
    public static final String recommendUrl = baseUrl + "v4/xpaper/recommend?";
    public static String predictTip = "预估30分钟-1小时内出报告，订单高峰可能会延迟(最慢24小时内)。";
    public static String reportTip = "您可在「报告」页获取查重报告，预估30分钟-1小时内出报告，订单高峰可能会延迟。";
    /**
     * Ends in ? like recommendUrl, so a query string can be appended directly.
     */
    public static final String dailyRecommendUrl = baseUrl + "v3/daily/recommend?";
    /**
     * Ends in a slash rather than ?, unlike the two endpoints above.
     */
    public static final String dailyViewUrl = baseUrl + "v3/daily/view/";
    public static String workUrl3 = "https://work.weixin.qq.com/ca/CONTACT_WAY_ID_3";
    public static String workUrl4 = "https://work.weixin.qq.com/ca/CONTACT_WAY_ID_4";
    public static String workUrl5 = "https://work.weixin.qq.com/ca/CONTACT_WAY_ID_5";
    public static String workUrl6 = "https://work.weixin.qq.com/ca/CONTACT_WAY_ID_6";
    public static String workUrl7 = "https://work.weixin.qq.com/ca/CONTACT_WAY_ID_7";
    public static String workUrl8 = "https://work.weixin.qq.com/ca/CONTACT_WAY_ID_8";
    public static String workUrl9 = "https://work.weixin.qq.com/ca/CONTACT_WAY_ID_9";
    public static String workUrl10 = "https://work.weixin.qq.com/ca/CONTACT_WAY_ID_10";
    public static String workUrl11 = "https://work.weixin.qq.com/ca/CONTACT_WAY_ID_11";
    /**
     * logInfoKey and contentUrlKey hold key names, not addresses.
     */
    public static String logInfoKey = "logInfo";
    public static String helpUrl = "https://www.service.example/one/help.html";
    public static String freeCheckUrl = "https://www.service.example/one/faq/freecheck.html";
    public static String payCheckUrl = "https://www.service.example/one/faq/paycheck.html";
    public static String contentUrlKey = "contentUrl";
    public static String noticeUrl="https://www.service.example/notice.html";


}
