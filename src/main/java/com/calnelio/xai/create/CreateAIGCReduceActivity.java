/*
 * Shows a quick-order page for AIGC reduction. onCreate loads the layout and lets an optional
 * "title" extra override the title. It hides the contact button when company WeChat is disabled,
 * and otherwise binds it to a contact URL chosen by the "source" extra. It then fills the
 * description from a stored preference. onResume logs a page view before the base resume runs.
 */
package com.calnelio.xai.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnelio.xai.R;

import contact.ContactButton;
import org.apache.commons.lang3.StringUtils;
import app.ui.BaseActivity;
import app.util.AppUtils;
import app.util.UrlConstants;

/**
 * AIGC降重快捷下单页
 */
public class CreateAIGCReduceActivity extends BaseActivity {

	@Override
	public String getAppId() {
		return CreateAIGCReduceActivity.class.getName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_aigc_reduce);

		final Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// The title extra replaces the layout title only when it is not empty.
		if (StringUtils.isNotEmpty(title)) {
			setTitle(title);
		}

		Button button = findViewById(R.id.button_copy_wx_service);
		if (!AppUtils.isCompanyWechatEnabled(getContext())) {
			button.setVisibility(View.GONE);
		} else {
			// A missing or unrecognised source keeps workUrl8, and the "home" branch sets that
			// same value, so only "report" switches to workUrl9.
			String source = intent.getStringExtra("source");
			String contactUrl = UrlConstants.workUrl8;
			if (StringUtils.isNotEmpty(source)
					&& source.equals("report")) {
				contactUrl = UrlConstants.workUrl9;
			} else if (StringUtils.isNotEmpty(source)
					&& source.equals("home")) {
				contactUrl = UrlConstants.workUrl8;
			}
			ContactButton.bind(R.id.button_copy_wx_service, R.drawable.wxkf, this, contactUrl);
		}

		// 显示描述
		this.showDescribe();

	}

	/**
	 * 显示描述
	 */
	public void showDescribe() {
		// confNames and viewIds are parallel arrays, so the preference at index i fills the view
		// at index i. Both must keep the same length.
		String[] confNames = new String[] { "AIGCReduceDescribe" };
		// This single default stands in for every entry in confNames whenever that preference is
		// unset.
		String defaultValue = "1、降到多少：30%、20%、10%多档位\n2、处理方式：智能降AI or 人工降AI\n3、费用标准：全文字数 | 低至28元\n4、支持加急：最快当天完成 | 可加急";

		int[] viewIds = new int[] { R.id.textViewDescrible };

		for (int i = 0; i < confNames.length; i++) {
			String value = getStringPrefOrDefault(confNames[i], defaultValue);
			TextView textView;
			// An empty stored value leaves the layout's own text in place.
			if (StringUtils.isNotEmpty(value)) {
				textView = findViewById(viewIds[i]);
				if (textView != null) {
					textView.setText(value);
					// Highlighting runs on the same string that was just set, after setText.
					AppUtils.highlightDaysPercent(textView, value);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// The page-view log is sent before super.onResume, whereas the check activity logs after
		// it.
		sendOperateLog("pv_ps_AIGC降重快捷下单页");

		super.onResume();
	}

	@Override
	public Context getContext() {
		return this;
	}

}
