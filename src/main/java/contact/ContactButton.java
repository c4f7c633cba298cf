package contact;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.util.AppUtils;

/**
 * A customer-service button: shows its icon and opens the contact link. Without an app to open
 * the link, the link is copied so the user can paste it in WeChat.
 */
public class ContactButton {

    public static void bind(int buttonId, int drawableId, final Activity activity, final String url) {
        View button = activity.findViewById(buttonId);
        if (button == null) {
            return;
        }
        if (button instanceof TextView) {
            ((TextView) button).setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        } else {
            button.setBackgroundResource(drawableId);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    AppUtils.copyToClipboard(activity, url);
                }
            }
        });
    }
}
