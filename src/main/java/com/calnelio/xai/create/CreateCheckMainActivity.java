/*
 * Hosts two check tabs, text and document, in a ViewPager linked to a TabLayout. The adapter
 * creates CreateTextCheckFragment at position 0 and CreateFileCheckFragment at position 1, and the
 * tab labels come from getPageTitle. When the activity is destroyed, it cancels any queued
 * requests tagged with its own id.
 */
package com.calnelio.xai.create;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calnelio.xai.R;

import app.ui.PublishActivity;
import app.util.RequestManager;

/**
 * 查重主页
 */
public class CreateCheckMainActivity extends PublishActivity {

	@Override
	public String getAppId() {
		return CreateCheckMainActivity.class.getName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_check_main);

		TabLayout tabLayout = findViewById(R.id.tabs);
		ViewPager viewPager = findViewById(R.id.viewpager);
		// The child fragment manager is not used; the activity's support manager owns the page
		// fragments.
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		tabLayout.setupWithViewPager(viewPager);

	}

	private class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return new CreateTextCheckFragment();
				case 1:
					return new CreateFileCheckFragment();
			}
			// Positions outside 0–1 yield null, and getCount keeps the pager within those two.
			return null;
		}

		@Override
		public int getCount() {
			// This count must match the cases in getItem and getPageTitle, or the pager receives a
			// null fragment or title.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return "文本查重";
				case 1:
					return "文档查重";
			}
			return null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This cancels only requests tagged with this activity's class name, not those tagged by
		// other screens.
		RequestManager.getInstance(this).cancelAll(getAppId());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
