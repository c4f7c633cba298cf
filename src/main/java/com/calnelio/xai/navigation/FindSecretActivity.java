/*
 * Shows a single image loaded from an address kept under a preference key, with a built-in
 * fallback, and logs a simple page view on every resume.
 */
package com.calnelio.xai.navigation;

import android.os.Bundle;
import android.widget.ImageView;

import com.calnelio.xai.R;
import com.calnelio.xai.one.ServiceActivity;

import app.ui.PublishActivity;
import app.util.ImageLoader;

public class FindSecretActivity extends PublishActivity {

  ImageView secretImage;


  @Override
  public String getAppId() {
    return ServiceActivity.class.getName();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.find_secret_activity);
    secretImage = findViewById(R.id.service_qr);
    String defaultQrImage = "http://www.images.example/base/wechat2.jpg";
    // Uses the same preference key as the about screen, so both show the same image.
    String imageToLoad = getStringPrefOrDefault("conf_image_for_center_service", defaultQrImage);
    ImageLoader.load(getContext(), imageToLoad, secretImage);
  }



  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Logs through sendSimpleOperateLog rather than the sendOperateLog used by the other screens.
    sendSimpleOperateLog("pv_ps_找回密码");
  }
}
