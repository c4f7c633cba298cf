/*
 * Collects a title, author and content for a duplicate-check order and POSTs them to the
 * checkOrder/create endpoint through the shared request queue. The publish button's click handler
 * runs validateInputs, builds the parameter map and calls submitCheck. SubmitCallback then handles
 * the reply: on status "1" it closes the activity, and otherwise it shows the server's message in
 * a dialog. Input problems surface in warningView, while network errors appear as a toast. Each
 * request is tagged with getAppId so it can be cancelled by that tag.
 */
package com.calnelio.xai.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelio.xai.R;
import com.calnelio.xai.webview.WebActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonGetRequest;
import app.ui.PublishActivity;
import app.util.AppUtils;
import app.util.RequestManager;
import app.util.UrlConstants;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 新建文档查重
 */
public class CreateCheckActivity extends PublishActivity {

	TextView titleView, contentView, authorView;
	TextView warningView;
	/**
	 * The order is title, author, content, matching errorMessages index by index.
	 */
	TextView[] inputViews;
	Button helpButton;

	@Override
	public String getAppId() {
		return CreateCheckActivity.class.getName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_check);

		initViews();
	}

	public void initViews() {
		warningView = findViewById(R.id.textview_warning);
		// publishButton is inherited, and the callbacks below read it to restore its state.
		publishButton = findViewById(R.id.button_publish);
		helpButton = findViewById(R.id.help_button);

		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CreateCheckActivity.this, WebActivity.class);
				// A stored preference overrides the built-in help page address.
				intent.putExtra(UrlConstants.contentUrlKey, getStringPrefOrDefault("conf_one_more_click_url",
						"http://www.service.example/one/more.html"));
				startActivity(intent);
			}
		});

		titleView = findViewById(R.id.editText_title);
		contentView = findViewById(R.id.editTextPagesCount);
		authorView = findViewById(R.id.editText_author);

		inputViews = new TextView[] { titleView, authorView, contentView };

		setButtonLabel(getString(R.string.load_more_lable));
		publishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendOperateLog("pv_btn_开始查重");

				if (validateInputs()) {
					HashMap<String, String> params = new HashMap<>();
					params.put("title", titleView.getText().toString());
					params.put("content", contentView.getText().toString());
					params.put("author", authorView.getText().toString());
					// The user id falls back to "0" when no id is stored.
					params.put("userId", getPrefs().getString("id", "0"));
					submitCheck(params);
				}

			}
		});
	}

	/**
	 * These messages are indexed in step with inputViews, so reordering either array shows the
	 * wrong message.
	 */
	String[] errorMessages = new String[] { "请输入或粘贴您的论文题目!", "请输入或粘贴您的作者的名字!", "请输入或粘贴您的查重内容!" };

	/**
	 * 验证输入
	 */
	private boolean validateInputs() {
		for (int i = 0; i < inputViews.length; i++) {
			// Null or empty text fails, but whitespace-only text passes because isEmpty does not
			// trim. Only the first failing field is reported.
			if (inputViews[i].getText() == null
					|| StringUtils.isEmpty(inputViews[i].getText()
							.toString())) {
				warningView.setText(errorMessages[i]);
				warningView.setVisibility(View.VISIBLE);
				return false;
			}
		}

		// This counts characters in the content: 999 characters fail and 1000 pass.
		int length = contentView.getText().length();
		logDebug("查重文本长度 " + length);
		if (length < 1000) {
			warningView.setText("查重内容过短，不能小于1000");
			warningView.setVisibility(View.VISIBLE);
			return false;
		}

		return true;
	}

	/**
	 * 提交查重申请
	 */
	public void submitCheck(HashMap<String, String> params) {
		SubmitCallback callback = new SubmitCallback();
		String url = UrlConstants.baseUrl + "v5/one/checkOrder/create?";
		JsonGetRequest jsonRequest = new JsonGetRequest(this, callback, callback,
				params, url, Request.Method.POST);
		jsonRequest.setTag(getAppId());
		RequestManager.getInstance(this).add(jsonRequest);
		// The warning is cleared as soon as the request is queued, before any reply arrives.
		warningView.setText("");
		warningView.setVisibility(View.GONE);
	}

	public class SubmitCallback implements Response.ErrorListener,
			Response.Listener<Map<String, Object>> {

		/**
		 * This field holds whichever toast either callback method showed last.
		 */
		Toast toast;

		@Override
		public void onErrorResponse(VolleyError error) {
			// The error text is taken from index 1 of the base class's message array.
			toast = Toast.makeText(getBaseContext(), getMessages()[1],
					Toast.LENGTH_SHORT);
			toast.show();
			// 恢复
			publishButton.setEnabled(true);
			// 使用已定义的灰色
			publishButton.setBackgroundColor(getResources().getColor(R.color.my_gray_600));
			// The label is restored from getButtonLabel, which setButtonLabel set in initViews.
			publishButton.setText(getButtonLabel());
		}

		@Override
		public void onResponse(Map<String, Object> result) {
			Object status = result.get("status");
			// 状态为空则显示错误信息
			if (status == null) {
				toast = Toast.makeText(CreateCheckActivity.this,
						"[CODE 1002]服务异常，请稍后重试！", Toast.LENGTH_SHORT);
				toast.show();
				// 恢复
				publishButton.setEnabled(true);
				publishButton.setText(getButtonLabel());
				return;
			}

			// Comparing through toString accepts a numeric 1 as well as the string "1".
			if ("1".equals(status.toString())) {
				toast = Toast.makeText(CreateCheckActivity.this,
						getSuccessMessage(), Toast.LENGTH_SHORT);
				toast.show();
				// The activity closes only on success; every other outcome leaves the form filled
				// in.
				finish();
			} else {
				// Any other status shows the server's "data" text (the service error when it has
				// none) in a dialog while the activity stays open.
				AppUtils.showConfirmDialog(CreateCheckActivity.this,
						Objects.toString(result.get("data"), "[CODE 1002]服务异常，请稍后重试！"), "提交失败", "返回", false);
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
		super.onResume();
		// Unlike the AIGC page, the page-view log here follows super.onResume.
		sendOperateLog("pv_ps_新建文档查重");
	}

	@Override
	public String getSuccessMessage() {
		return "查重订单已提交，24小时";
	}
}
