/*
 * Drives the home tab. onCreateView inflates the layout into rootView, hides the action bar and
 * fills the promotional texts from stored strings; onViewReady then wires the entry rows. The
 * level-one flag decides whether the product, promotion and free rows are visible, and those rows
 * share one listener with the tool, image and history rows, which picks the activity to open by
 * view id. onResume logs a page view and reports the home screen to the stats helper, while
 * onPause cancels queued requests under the page name.
 */
package app.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.stats.HomeStatsHelper;
import org.apache.commons.lang3.StringUtils;
import app.ui.SimpleFragment;
import app.util.AppUtils;
import app.util.RequestManager;
import app.util.UrlConstants;
import com.calnelio.xai.R;
import com.calnelio.xai.commonorder.CreateAIGCOrderActivity;
import com.calnelio.xai.commonorder.OrderRecordsActivity;
import com.calnelio.xai.create.CreateAIGCReduceActivity;
import com.calnelio.xai.create.CreateFileCheckActivity;
import com.calnelio.xai.create.CreateReduceActivity;
import com.calnelio.xai.pay.PayCheckActivity;
import com.calnelio.xai.promotion.TodayPromotionActivity;

public class HomeFragment extends SimpleFragment {

	View rootView;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		sendOperateLog("pv_ps_首页tab");
		HomeStatsHelper.onHomeShown(getActivity());
	}

	@Override
	public String getPageName() {
		// The same string is the tag passed to cancelAll in onPause.
		return HomeFragment.class.getName();
	}
	@Override
	public void onViewReady() {
		LinearLayout toolLayout = getView().findViewById(R.id.toolLayout);
		LinearLayout imageLayout = getView().findViewById(R.id.imageLayout);
		LinearLayout productLayout = getView().findViewById(R.id.productLayout);
		LinearLayout promotionLayout = getView().findViewById(R.id.promotionLayout);
		LinearLayout freeLayout = getView().findViewById(R.id.freeLayout);
		LinearLayout historyLayout = getView().findViewById(R.id.historyLayout);

		LinearLayout todayLayout = getView().findViewById(R.id.todayLayout);
		todayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TodayPromotionActivity.class);
				startActivity(intent);
			}
		});

		// The level-one entries replace the order records entry when enabled
		if (AppUtils.isLevelOneEnabled(getContext())) {
			productLayout.setVisibility(View.VISIBLE);
			promotionLayout.setVisibility(View.VISIBLE);
			freeLayout.setVisibility(View.GONE);
		} else {
			productLayout.setVisibility(View.GONE);
			promotionLayout.setVisibility(View.GONE);
			freeLayout.setVisibility(View.VISIBLE);
		}

		// Hidden rows still get the listener but receive no taps while GONE; the today row is left
		// out because it has its own listener above.
		LinearLayout[] layouts = {toolLayout, imageLayout, productLayout, freeLayout, promotionLayout, historyLayout};
		for (LinearLayout layout : layouts) {
			layout.setOnClickListener(clickListener);
		}

	}

	/**
	 * Reads rootView, so it only works after onCreateView assigns it. Each text view keeps its
	 * layout text when the stored string is null or empty, since isNotEmpty rejects both.
	 */
	public void loadTips(){
		// conf_xai_aigcPriceHomeTips
		TextView toolView = rootView.findViewById(R.id.priceValue);
		String aigcPriceHomeTips = getStringPref("conf_xai_aigcPriceHomeTips");
		if(StringUtils.isNotEmpty(aigcPriceHomeTips)) {
			toolView.setText(aigcPriceHomeTips);
		}
		// conf_xai_todayPromotionHomeDescribe
		TextView promptView = rootView.findViewById(R.id.promptValue);
		// The built-in text is passed as the default for this key, and whatever comes back is
		// shown only if it is non-empty.
		String promptInfo = "AIGC检测仅2.98元，仅限前50位报名用户";
		promptInfo = getStringPrefOrDefault("conf_xai_todayPromotionHomeDescribe", promptInfo);
		if(StringUtils.isNotEmpty(promptInfo)) {
			promptView.setText(promptInfo);
		}
		// conf_xai_todayPromotionHomeTips
		TextView hotView = rootView.findViewById(R.id.hotValue);
		String hotInfo = getStringPref("conf_xai_todayPromotionHomeTips");
		if(StringUtils.isNotEmpty(hotInfo)) {
			hotView.setText(hotInfo);
		}
		// conf_xai_bannerIntroduce
		TextView proValue = rootView.findViewById(R.id.proValue);
		String proInfo = "1、有效识别：写作内容是否部分或全部由AI大模型生成\n2、检测范围：不限于DeepSeek豆包Kimi等12个大模型";
		proInfo = getStringPrefOrDefault("conf_xai_bannerIntroduce", proInfo);
		if(StringUtils.isNotEmpty(proInfo)) {
			proValue.setText(proInfo);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		((AppCompatActivity)getActivity()).getSupportActionBar().hide();
		// Runs here, so the texts are set before the view is returned.
		loadTips();
		return rootView;
	}

	/**
	 * Created with the fragment, so it exists before onViewReady attaches it; ids with no case,
	 * such as the today row, fall through and open nothing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = null;
			switch (view.getId()) {
				case R.id.toolLayout:
					intent = new Intent(getActivity(), CreateAIGCOrderActivity.class);
					startActivity(intent);
					break;
				case R.id.imageLayout:
					intent = new Intent(getActivity(), CreateFileCheckActivity.class);
					startActivity(intent);
					break;
				case R.id.historyLayout:
					intent = new Intent(getContext(), PayCheckActivity.class);
					// Tags the pay-check page with the log string naming its entry point.
					intent.putExtra(UrlConstants.logInfoKey, "pv_ps_付费查重介绍页(价格)from首页");
					startActivity(intent);
					break;
				case R.id.promotionLayout:
					intent = new Intent(getActivity(), CreateReduceActivity.class);
					startActivity(intent);
					break;
				case R.id.productLayout:
					intent = new Intent(getActivity(), CreateAIGCReduceActivity.class);
					intent.putExtra("source", "home");
					startActivity(intent);
					break;
				case R.id.freeLayout:
					intent = new Intent(getActivity(), OrderRecordsActivity.class);
					// The order type travels as a String extra, not an int.
					intent.putExtra("orderType", "5");
					startActivity(intent);
					break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Stops queued requests tagged with this page's name whenever the page leaves the
		// foreground.
		RequestManager.getInstance(getActivity()).cancelAll(getPageName());
	}
}
