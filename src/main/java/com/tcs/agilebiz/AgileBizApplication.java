/*
 * Keeps process-wide state that every screen shares. On creation it sets up the network helper and
 * the preference store. It answers screen-type and login questions from resources and stored
 * preferences. It also holds a selected year and month, a clear-date flag and a related-posts
 * count, which activities and fragments read and write through plain accessors.
 */
package com.tcs.agilebiz;

import android.app.Application;

import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.network.VolleyHelper;

public class AgileBizApplication extends Application {
	/**
	 * A value of -1 means no year or month is chosen; BaseActivity resets both to -1 before it
	 * finishes on the exit back press.
	 */
	public int mSelectedYear = -1;
	public int mSelectedMonth = -1;
	private boolean clearDateSelection;
	private int relPostsSelCount = 0;
	
	@Override public void onCreate(){
		super.onCreate();
		init();
	}
	
	/**
	 * The preference store is initialized here, so isLoggedIn and getUserName can be called only
	 * after onCreate has run.
	 */
	private void init() {
		VolleyHelper.init(this);
		SharedPrefUtils.initialize(getApplicationContext());
	}

	/**
	 * The string resource screen_type is resolved from the device configuration, so the same call
	 * can give different answers on phones and on larger screens.
	 */
	public boolean isMobile() {
		return getResources().getString(R.string.screen_type)
				.equals("mobile") ? true
				: false;
	}

	/**
	 * True only when LOGGED_IN is stored as "Y" in any letter case; a missing key or "N", which
	 * logout writes, gives false.
	 */
	public boolean isLoggedIn() {
		return SharedPrefUtils.getStringFromPreference(
				"LOGGED_IN") != null
				&& SharedPrefUtils.getStringFromPreference(
						"LOGGED_IN").equalsIgnoreCase(
						"Y");
	}

	/**
	 * Returns the stored EMAIL value, or null when nothing is stored.
	 */
	public String getUserName() {
		return SharedPrefUtils.getStringFromPreference("EMAIL") != null ? SharedPrefUtils
				.getStringFromPreference("EMAIL") : null;
	}
	
	public void setSelectedYear(int curSelectedYear) {
		this.mSelectedYear = curSelectedYear;
	}

	public int getSelectedYear() {
		return this.mSelectedYear;
	}

	public int getSelectedMonth() {
		return this.mSelectedMonth;
	}

	public void setSelectedMonth(int mSelectedMonth) {
		this.mSelectedMonth = mSelectedMonth;
	}
	
	public boolean isClearDateSelection() {
		return clearDateSelection;
	}

	public void setClearDateSelection(boolean clearDateSelection) {
		this.clearDateSelection = clearDateSelection;
	}
	
	public int getRelPostsSelCount() {
		return relPostsSelCount;
	}

	public void setRelPostsSelCount(int relPostsSelCount) {
		this.relPostsSelCount = relPostsSelCount;
	}

}
