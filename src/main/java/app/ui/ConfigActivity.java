/*
 * Reads two image URLs, the group chat QR and the payment image, from the shared "bang"
 * preferences, falling back to a built-in URL when a key is absent.
 */
package app.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class ConfigActivity extends AppCompatActivity {

    public String getGroupChatUrl() {
        return this.getSharedPreferences("bang", Context.MODE_MULTI_PROCESS).getString("groupChatUrl", "http://www.appserver.example/icon/group.jpg");
    }

    public String getPayUrl() {
        return this.getSharedPreferences("bang", Context.MODE_MULTI_PROCESS).getString("payUrl", "http://www.appserver.example/base/alipay.jpg");
    }


}
