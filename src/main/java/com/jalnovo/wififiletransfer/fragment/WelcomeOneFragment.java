/*
 * Shows the first welcome page by inflating welcome_one_fragment, with no behaviour beyond the
 * layout.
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

public class WelcomeOneFragment extends Fragment {

    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.welcome_one_fragment, container,
                false);

    }


    /**
     * Also writes the given Context into the static Constant.context, overwriting any earlier
     * value; the image and video pickers later read it in onCreateView.
     */
    public static WelcomeOneFragment newInstance(Context context) {
        WelcomeOneFragment pageFragment = new WelcomeOneFragment();
        Constant.context = context;
        return pageFragment;
    }

}
