/*
 * Shows the second welcome page by inflating welcome_two_fragment; the page has no state or logic
 * of its own.
 */
package com.jalnovo.wififiletransfer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnovo.wififiletransfer.R;
import com.jalnovo.wififiletransfer.utils.Constant;

public class WelcomeTwoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.welcome_two_fragment, container, false);
    }

    /**
     * Besides building the page, stores the given Context in the static Constant.context,
     * replacing any earlier value the picker fragments read.
     */
    public static WelcomeTwoFragment newInstance(Context context) {
        WelcomeTwoFragment pageFragment = new WelcomeTwoFragment();
        Constant.context = context;
        return pageFragment;
    }

}
