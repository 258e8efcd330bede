/*
 * Shows a tab for each kind of item to pick (images, videos, audio and documents) and moves on to
 * ProcessActivity once anything is picked. The select button checks Constant's four static
 * selection lists, which ProcessActivity later reads and clears. The Documents tab appears only on
 * devices above SDK 10.
 */
package com.jalnovo.wififiletransfer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnovo.wififiletransfer.R;
import com.jalnovo.wififiletransfer.fragment.SelectAudioFragment;
import com.jalnovo.wififiletransfer.fragment.SelectDocumentsFragment;
import com.jalnovo.wififiletransfer.fragment.SelectImageFragment;
import com.jalnovo.wififiletransfer.fragment.SelectVideoFragment;
import com.jalnovo.wififiletransfer.utils.Constant;
import com.jalnovo.wififiletransfer.widget.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SelectItemsActivity extends FragmentActivity {
	ViewPager pager;

	PagerSlidingTabStrip tabs;

	Button selectButton;
	AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_items_activity);

		pager = findViewById(R.id.viewPager);
		// There are at most four pages, so a limit of 3 keeps every page's fragment alive while
		// swiping instead of rebuilding it.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

		tabs = findViewById(R.id.tabs);
		tabs.setViewPager(pager);
		tabs.setTextColor(Color.WHITE);

		selectButton = findViewById(R.id.selectBtn);

		selectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks the same four lists that ProcessActivity reads; one non-empty list is
				// enough to continue.
				if (0 == Constant.selectedImages.size() && 0 == Constant.selectedVideos.size() && 0 == Constant.selectedAll.size() && 0 == Constant.selectedAudios.size()) {
					Toast.makeText(getApplicationContext(), "Please select at least one Item", Toast.LENGTH_LONG).show();
				} else {
					// Finishing first removes this screen from the back stack before
					// ProcessActivity opens.
					finish();
					Intent intent = new Intent(SelectItemsActivity.this, ProcessActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			}
		});

		try {
			loadBanner();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void loadBanner() {

		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	@Override
	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}

	}

	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);

	}

	/**
	 * @return whether the device runs an SDK version above 10
	 */
	public boolean check_version() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			return true;

		} else {

			return false;
		}
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {
		MyPagerAdapter(FragmentManager fragmentManager) {
			// With this behaviour only the visible page's fragment is resumed, while the others
			// stay started.
			super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public Fragment getItem(int position) {

			// Position 3 is reached only when getCount returns 4; the default case falls back to
			// the image page.
			switch (position) {
			case 0:
				return SelectImageFragment.newInstance(SelectItemsActivity.this);
			case 1:
				return SelectVideoFragment.newInstance(SelectItemsActivity.this);
			case 2:
				return SelectAudioFragment.newInstance(SelectItemsActivity.this);
			case 3:
				return SelectDocumentsFragment.newInstance(SelectItemsActivity.this);
			default:
				return SelectImageFragment.newInstance(SelectItemsActivity.this);
			}
		}

		@Override
		public int getCount() {
			// On SDK 10 and below the pager has three pages, so the Documents tab is not shown.
			if (check_version()) {
				return 4;
			}
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles follow the same order as getItem, and an unknown position gets an empty
			// title.
			if (position == 0)
				return "Images";
			else if (position == 1)
				return "Videos";
			else if (position == 2)
				return "Audios";
			else if (position == 3) {
				return "Documents";
			}

			else
				return "";
		}
	}
}
