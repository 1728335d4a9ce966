/*
 * Caches the host activity as a BaseActivity once in onCreate, so subclasses can call
 * BaseActivity-typed methods through mBaseActivity.
 */
package com.welbelor.rongtou.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welbelor.rongtou.BaseActivity;

public class BaseFragment extends Fragment {
    protected BaseActivity mBaseActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mBaseActivity == null)
            mBaseActivity = (BaseActivity)getActivity();
    }
}
