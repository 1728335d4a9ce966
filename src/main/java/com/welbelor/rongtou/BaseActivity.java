/*
 * Base screen for the app. On creation it adds itself to the shared activity list in
 * WSDApplication and creates a NetworkClient. On each resume it looks up the three title-bar
 * views, lets a subclass fill them through initTitleBar, and then shows or hides the back button
 * according to mIsNeedBack. Clicks are routed through onClick: the back button finishes the
 * screen, the right view goes to onEventTitleBarRightClick, and every other view goes to
 * onEventClick. Stopping disconnects the client, and destruction removes the screen from the list.
 */
package com.welbelor.rongtou;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.welbelor.rongtou.util.NetworkClient;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * This flag is read only in onResume, so a change made through isNeedBack takes effect at the
	 * next resume.
	 */
	boolean mIsNeedBack = true;

	/**
	 * These views are looked up again on every resume. Each is null when the layout lacks the id,
	 * so every setter checks for null first.
	 */
	View mTitleBarLeftBack;
	TextView mTitleBarCenterText;
	TextView mTitleBarRightText;

	protected Context mContext;
	public NetworkClient mNetworkClient;
	/**
	 * Holds the simple name of the runtime subclass, not the name BaseActivity.
	 */
	protected String tag = this.getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mNetworkClient = new NetworkClient(this);

		collectActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The lookup happens here rather than in onCreate, so a layout that a subclass sets after
		// calling super.onCreate is already in place.
		mTitleBarLeftBack = findViewById(R.id.title_bar_left_back);
		mTitleBarCenterText = (TextView) findViewById(R.id.title_bar_center_text);
		mTitleBarRightText = (TextView) findViewById(R.id.title_bar_right_view);

		// This runs after the lookup so the setters find the views. It runs before the back-button
		// step so that calling isNeedBack inside initTitleBar still applies to this resume.
		initTitleBar();

		if (mIsNeedBack) {
			if (mTitleBarLeftBack != null) {
				mTitleBarLeftBack.setVisibility(View.VISIBLE);
				mTitleBarLeftBack.setOnClickListener(this);
			}
		} else if (mTitleBarLeftBack != null) {
			mTitleBarLeftBack.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mNetworkClient != null) {
			mNetworkClient.disconnect();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing an activity that is already gone, for example after destroyActivity, changes
		// nothing.
		WSDApplication.activityList.remove(this);
	}

	protected void initTitleBar() {
	}

	protected final void setTitleBarRightText(String text) {
		if (mTitleBarRightText != null) {
			mTitleBarRightText.setVisibility(View.VISIBLE);
			// Clears any icon left by setTitleBarRightIcon, so only the text shows.
			mTitleBarRightText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mTitleBarRightText.setText(text);
			mTitleBarRightText.setOnClickListener(this);
		}
	}

	protected final void setTitleBarRightIcon(Integer resId) {
		if (mTitleBarRightText != null) {
			// A null resId hides the view and clears both its text and its icon. Otherwise the
			// drawable is shown on the left with no text.
			if (resId == null) {
				mTitleBarRightText.setVisibility(View.GONE);
				mTitleBarRightText.setText(null);
				mTitleBarRightText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

			} else {
				mTitleBarRightText.setVisibility(View.VISIBLE);
				mTitleBarRightText.setText(null);
				mTitleBarRightText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId), null, null, null);
				mTitleBarRightText.setOnClickListener(this);
			}
		}
	}

	protected final void setTitleBarCenterText(String text) {
		if (mTitleBarCenterText != null) {
			mTitleBarCenterText.setText(text);
		}
	}

	protected final void isNeedBack(boolean isNeedBack) {
		mIsNeedBack = isNeedBack;
	}

	/**
	 * 点击事件回调
	 * 
	 * @param view
	 */
	protected void onEventTitleBarRightClick(View view) {
	}

	protected void onEventClick(View view) {

	}

	/**
	 * Views other than the title-bar ones reach this method only if a subclass registered this
	 * activity as their listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_back:
			finish();
			break;
		case R.id.title_bar_right_view:
			onEventTitleBarRightClick(v);
			break;
		default:
			onEventClick(v);
			break;
		}
	}

	/**
	 * list中收集所有的acitivity 方便最后退出的时候调用
	 */
	private void collectActivity(android.app.Activity activity) {
		// Every BaseActivity is added in onCreate; onDestroy and destroyActivity remove it again.
		WSDApplication.activityList.add(activity);
	}

	/**
	 * 销毁当前Activity
	 */
	protected void destroyActivity() {
		// The contains check makes a second call a no-op, so finish runs only while the activity
		// is still listed.
		if (WSDApplication.activityList.contains(this)) {
			WSDApplication.activityList.remove(this);
			this.finish();
		}
	}

	/**
	 * 销毁所有Activity
	 */
	protected void destroyActivityStack() {
		// Finishes each listed activity; each leaves the list in its onDestroy.
		for (Activity activity : WSDApplication.activityList) {
			if (activity != null) {
				activity.finish();
			}
		}
	}

}
