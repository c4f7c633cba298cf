/*
 * Shows the about screen: onCreate inflates the layout, loads a service QR image whose address
 * comes from a preference or a built-in fallback, wires two buttons to the privacy and statement
 * screens, and fills in the installed version name and code. onResume records a page-view log
 * entry each time the screen comes to the front.
 */
package com.calnelio.xai.navigation;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelio.xai.R;
import com.calnelio.xai.login.PrivacyActivity;
import com.calnelio.xai.login.StatementActivity;

import app.ui.PublishActivity;
import app.util.ImageLoader;

public class AboutActivity extends PublishActivity {

  Button statementButton;
  Button privacyButton;
  TextView buildCodeView;
  TextView versionNameView;

  ImageView qrImage;

  /**
   * Asks PackageManager about this app's own package with no extra flags; a NameNotFoundException
   * from the lookup is passed on to the caller.
   */
  private String getVersionName() throws Exception {
    // 获取packagemanager的实例
    PackageManager packageManager = getPackageManager();
    PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
    return packInfo.versionName;
  }


  @Override
  public String getAppId() {
    return AboutActivity.class.getName();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about_activity);
    statementButton = findViewById(R.id.statement_button);
    buildCodeView = findViewById(R.id.build_code);
    versionNameView = findViewById(R.id.version_name);
    privacyButton = findViewById(R.id.private_policy_button);
    qrImage = findViewById(R.id.service_qr);

    String defaultQrImage = "http://www.images.example/base/wechat2.jpg";
    // The address is read through this preference key, with the fallback above passed as the
    // default.
    String imageToLoad = getStringPrefOrDefault("conf_image_for_center_service", defaultQrImage);
    ImageLoader.load(getContext(), imageToLoad, qrImage);


    privacyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(AboutActivity.this, PrivacyActivity.class);
        startActivity(intent);
      }
    });

    statementButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(AboutActivity.this, StatementActivity.class);
        startActivity(intent);
      }
    });


    // The version name is set first; if its lookup throws, the build code line is skipped too, and
    // both views keep whatever the layout shows.
    try {

      versionNameView.setText(getVersionName());

      buildCodeView.setText(String.valueOf(getVersionCode()));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    sendOperateLog("pv_ps_关于");
  }
}
