package app.pay;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay through WeChat's open SDK: the app registers at start, the pay screens send the
 * fields their server returned, and WXPayEntryActivity receives the result.
 */
public class WxPayHelper {

    /**
     * The app's id on WeChat's open platform.
     */
    public static final String APP_ID = "wxcalnelioxai0001";

    private static IWXAPI wxApi;

    public static void init(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        wxApi.registerApp(APP_ID);
    }

    public static IWXAPI getWxApi() {
        return wxApi;
    }

    public static void startPay(Activity activity, String partnerId, String prepayId, String nonceStr,
                                String timestamp, String sign, String packageValue) {
        if (wxApi == null) {
            init(activity);
        }
        PayReq request = new PayReq();
        request.appId = APP_ID;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timestamp;
        request.packageValue = packageValue;
        request.sign = sign;
        wxApi.sendReq(request);
    }
}
