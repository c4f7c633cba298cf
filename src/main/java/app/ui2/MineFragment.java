/*
 * Drives the profile tab. onCreateView inflates the layout into rootView, hides the action bar,
 * fills membership texts through loadMemberInfo and wires the service, report and feedback rows,
 * showing the report row only under the level-one flag. onViewReady then reads the stored user
 * name and id to fill the avatar, name and invite code. It routes the settings, info and
 * membership rows through one shared listener and hides the membership row when that product is
 * off. onResume logs a page view, and onPause cancels requests queued under the page name.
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

import org.apache.commons.lang3.StringUtils;
import app.ui.SimpleFragment;
import app.util.AppUtils;
import app.util.RequestManager;
import com.calnelio.xai.R;
import com.calnelio.xai.home.HPersonInfoActivity;
import com.calnelio.xai.navigation.FeedbackActivity;
import com.calnelio.xai.one.ServiceActivity;
import com.calnelio.xai.one.ToolSettingActivity;
import com.calnelio.xai.pay.CombinationActivity;
import com.calnelio.xai.promotion.FreeOfficaActivity;
import com.calnelio.xai.reduce.CoreOrderRecordsActivity;

public class MineFragment extends SimpleFragment {

	View rootView;
	/**
	 * Holds the settings, info and membership rows that share clickListener.
	 */
	LinearLayout[] tabLayouts;

	LinearLayout infoLayout;
	LinearLayout vipLayout;
	LinearLayout freeOfficeLayout;

	TextView userIdView;
	TextView userNameView;
	TextView inviteCodeView;

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		sendOperateLog("pv_ps_我的tab");
	}

	@Override
	public String getPageName() {
		return MineFragment.class.getName();
	}
	@Override
	public void onViewReady() {
		LinearLayout settingView = getView().findViewById(R.id.settingLayout);
		infoLayout = getView().findViewById(R.id.infoLayout);
		vipLayout = getView().findViewById(R.id.vipLayout);

		// Has its own listener and is not part of tabLayouts.
		freeOfficeLayout = rootView.findViewById(R.id.freeOfficeLayout);
		freeOfficeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), FreeOfficaActivity.class);
				startActivity(intent);
			}
		});

		userIdView = getView().findViewById(R.id.userIdView);
		userNameView = getView().findViewById(R.id.userNameView);
		inviteCodeView = getView().findViewById(R.id.inviteCodeView);

		tabLayouts = new LinearLayout[] {settingView, infoLayout, vipLayout};

		String nickName = getPrefs().getString("userName", "");
		// The stored id must be a decimal integer string. When it is absent the default "0" gives
		// 0, and any other text makes Integer.valueOf throw NumberFormatException.
		int userIdNumber = Integer.valueOf(getPrefs().getString("id", "0"));
		AppUtils.setAvatarText(userIdNumber, userIdView, nickName);
		userNameView.setText(nickName);
		// The invite code is the literal prefix joined to the user id as text, so an id of 42
		// shows 109042.
		inviteCodeView.setText("1090" + getUserId());

		for (int i=0; i<tabLayouts.length; i++){
			tabLayouts[i].setOnClickListener(clickListener);
		}
		// The row keeps its listener but is GONE, so it cannot be tapped.
		if(!AppUtils.isMemberProductEnabled(getContext())){
			vipLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Depends on rootView, so it runs only after onCreateView assigns it. The introduce text gets
	 * a built-in default. The level text is shown as stored. Any level other than the plain-user
	 * value gains a prefix and a renew label on the membership button, and it also shows the
	 * expiry date if one is stored. An empty level leaves the member, membership-button and expiry
	 * views with their layout text.
	 */
	public void loadMemberInfo() {

		// conf_member_introduce_mine_xai
		TextView introduceView = rootView.findViewById(R.id.introduceValue);
		String pinfo = "低至：5.99元/篇\n仅15.98元即可购买AI检测早鸟包！";
		pinfo = getStringPrefOrDefault("conf_member_introduce_mine_xai", pinfo);
		if(StringUtils.isNotEmpty(pinfo)) {
			introduceView.setText(pinfo);
		}
		// 用户会员信息
		TextView memberView = rootView.findViewById(R.id.memberValue);
		String memberLevelValue = getStringPref("memberLevelValue");
		TextView vipView = rootView.findViewById(R.id.vipValue);
		if(StringUtils.isNotEmpty(memberLevelValue)){
			memberView.setText(memberLevelValue);
			if(!memberLevelValue.equals("普通用户")){
				memberView.setText("会员类型：" + memberLevelValue);
				vipView.setText("立即续费");
				TextView expiryDateView = rootView.findViewById(R.id.expiryDateView);
				String expiryDate = getStringPref("expiryDate");
				if(StringUtils.isNotEmpty(expiryDate)){
					expiryDateView.setText("有效期至：" + expiryDate);
				}
			}
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_profile, container, false);

		((AppCompatActivity)getActivity()).getSupportActionBar().hide();
		loadMemberInfo();

		LinearLayout serviceLayout = rootView.findViewById(R.id.serviceLayout);
		LinearLayout reportLayout = rootView.findViewById(R.id.reportLayout);
		LinearLayout feedbackLayout = rootView.findViewById(R.id.feedbackLayout);

		// Both branches set visibility, so the row's state does not depend on the layout default.
		if(AppUtils.isLevelOneEnabled(getContext())){
			reportLayout.setVisibility(View.VISIBLE);
		}else{
			reportLayout.setVisibility(View.GONE);
		}

		reportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), CoreOrderRecordsActivity.class);
				startActivity(intent);
			}
		});

		serviceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), ServiceActivity.class);
				startActivity(intent);
			}
		});

		feedbackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), FeedbackActivity.class);
				startActivity(intent);
			}
		});
		return rootView;
	}

	/**
	 * Unmatched ids fall through without opening anything; the report, service, feedback and
	 * free-office rows use their own listeners.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
				case R.id.infoLayout:
					intent = new Intent(getActivity(), HPersonInfoActivity.class);
					startActivity(intent);
					break;
				case R.id.vipLayout:
					intent = new Intent(getActivity(), CombinationActivity.class);
					startActivity(intent);
					break;
				case R.id.settingLayout:
					intent = new Intent(getActivity(), ToolSettingActivity.class);
					startActivity(intent);
					break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Cancels queued requests tagged with the page name each time the tab is paused.
		RequestManager.getInstance(getActivity()).cancelAll(getPageName());
	}
}
