/*
 * Shows five welcome pages in a ViewPager and, on the start button, closes itself and opens
 * TransferOptionActivity. On Android 6 and later it also asks for write access to external storage
 * at creation when that is not yet granted. The pager's adapter builds each page's fragment from
 * its position.
 */
package com.jalnovo.wififiletransfer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnovo.wififiletransfer.R;
import com.jalnovo.wififiletransfer.fragment.WelcomeFiveFragment;
import com.jalnovo.wififiletransfer.fragment.WelcomeFourFragment;
import com.jalnovo.wififiletransfer.fragment.WelcomeOneFragment;
import com.jalnovo.wififiletransfer.fragment.WelcomeThreeFragment;
import com.jalnovo.wififiletransfer.fragment.WelcomeTwoFragment;

/**
 * The launcher screen: five welcome pages and a button on to TransferOptionActivity.
 */
public class WelcomeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);

        ViewPager pager = findViewById(R.id.welcomePager);
        // FragmentPagerAdapter takes the androidx FragmentManager, which FragmentActivity supplies
        // here.
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        findViewById(R.id.startBtn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing first drops the welcome pages from the back stack, so Back on
                // TransferOptionActivity does not return here.
                finish();
                Intent intent = new Intent(WelcomeActivity.this, TransferOptionActivity.class);
                startActivity(intent);
                // Called right after startActivity so the slide animations replace the default
                // transition.
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        // The app's folders under Downloads need the storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions returns at once; the answer arrives later, tagged with request
            // code 1.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        MyPagerAdapter(FragmentManager fragmentManager) {
            // With this behavior only the page on screen is moved to the resumed state; other
            // pages the adapter keeps stay at most started.
            super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 3 map to the first four pages; any other position, which with a count
            // of 5 can only be 4, gets the fifth.
            switch (position) {
            case 0:
                return WelcomeOneFragment.newInstance(WelcomeActivity.this);
            case 1:
                return WelcomeTwoFragment.newInstance(WelcomeActivity.this);
            case 2:
                return WelcomeThreeFragment.newInstance(WelcomeActivity.this);
            case 3:
                return WelcomeFourFragment.newInstance(WelcomeActivity.this);
            default:
                return WelcomeFiveFragment.newInstance(WelcomeActivity.this);
            }
        }

        @Override
        public int getCount() {
            // Must match the pages getItem can build, so positions run 0 to 4.
            return 5;
        }
    }
}
