/*
 * Shows a customer-service image whose address is read under its own preference key, with a
 * built-in fallback, and logs a page view on each resume.
 */
package com.calnelio.xai.one;

import android.os.Bundle;
import android.widget.ImageView;

import com.calnelio.xai.R;

import app.ui.PublishActivity;
import app.util.ImageLoader;

public class ServiceActivity extends PublishActivity {


  ImageView serviceImage;


  @Override
  public String getAppId() {
    return ServiceActivity.class.getName();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.service_activity);
    serviceImage = findViewById(R.id.service_qr);

    String defaultQrImage = "http://www.images.example/base/wechat2.jpg";
    // This key differs from the one the about and find-secret screens read, so this image can be
    // configured apart from theirs.
    String imageToLoad = getStringPrefOrDefault("conf_image_for_check_status", defaultQrImage);
    ImageLoader.load(getContext(), imageToLoad, serviceImage);
  }



  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    sendOperateLog("pv_ps_我的_客服");
  }
}
