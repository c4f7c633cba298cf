/*
 * Measures how long the app stays in the foreground and reports each visit when its last started
 * activity stops. The lifecycle callbacks registered in onCreate share three fields: a
 * started-activity counter, a configuration-change flag and a start timestamp. The timer starts
 * when the count rises from zero and reports when it falls back to zero, but not across a
 * configuration change such as rotation. The installer runs in attachBaseContext, before onCreate.
 */
package com.calnelio.xai.application;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.boot.AppInstaller;
import app.boot.BaseApplication;
import app.pay.WxPayHelper;
import app.util.AppUtils;

public class MyApplication extends BaseApplication {

   private int startedActivityCount = 0;
   private boolean changingConfigurations = false;

   @Override
   protected void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      AppInstaller.install(this);
   }

   private long foregroundStartTime;

   /**
    * Reads the stored user id, or "0" when none is saved, and posts the duration in milliseconds
    * as a string.
    */
   public void reportStayDuration(long duration) {
      SharedPreferences sp = getSharedPreferences("bang", Context.MODE_MULTI_PROCESS);
      String userId = sp.getString("id", "0");
      AppUtils.postDurationLog("pv_tts", this,
            MyApplication.class.getName(), userId, String.valueOf(duration));
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // 统计应用在前台的停留时长，切到后台时上报
      this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
         @Override
         public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

         }

         @Override
         public void onActivityStarted(Activity activity) {
            if (startedActivityCount == 0) {
               if (!changingConfigurations) {
                  foregroundStartTime = System.currentTimeMillis();
               }
            }
            startedActivityCount++;
         }

         @Override
         public void onActivityResumed(Activity activity) {
         }

         @Override
         public void onActivityPaused(Activity activity) {

         }

         @Override
         public void onActivityStopped(Activity activity) {
            startedActivityCount--;
            // This is set on every stop, so a stop caused by rotation skips the report. The start
            // that follows then sees the flag and keeps the original foregroundStartTime.
            changingConfigurations = activity.isChangingConfigurations();
            if (startedActivityCount == 0) {
               if (!changingConfigurations) {
                  // For example, a start at 1000 ms and a final stop at 6000 ms reports 5000.
                  long duration = System.currentTimeMillis() - foregroundStartTime;
                  reportStayDuration(duration);
               }
            }
         }

         @Override
         public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

         }

         @Override
         public void onActivityDestroyed(Activity activity) {

         }
      });
      WxPayHelper.init(this);
   }

}
