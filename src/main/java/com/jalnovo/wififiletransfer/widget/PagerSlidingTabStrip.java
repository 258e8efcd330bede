/*
 * Builds one equal-width TextView tab per page of a ViewPager's adapter, wires each tap to its
 * page, and keeps the shown page's tab highlighted through a page change listener. setViewPager
 * needs the pager's adapter already set, and setTextColor only colours tabs that exist, so it
 * comes after setViewPager.
 */
package com.jalnovo.wififiletransfer.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * One tab for each page of a ViewPager, titled by its adapter's getPageTitle. A tap on a tab shows
 * that page, and the tab of the page shown is marked with a lighter background.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(final ViewPager pager) {
        // Clearing first keeps a second call from leaving the old tabs beside the new ones.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // A final copy of i for the click listener to capture.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 shares the strip's width equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        // Marks the starting page at once, since onPageSelected fires only on later changes.
        markTab(pager.getCurrentItem());
    }

    void markTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // 0x40FFFFFF is white with alpha 0x40 out of 0xFF, about a quarter opaque.
            getChildAt(i).setBackgroundColor(i == position ? 0x40FFFFFF : Color.TRANSPARENT);
        }
    }

    public void setTextColor(int color) {
        // The cast holds because setViewPager adds only TextViews.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }
}
