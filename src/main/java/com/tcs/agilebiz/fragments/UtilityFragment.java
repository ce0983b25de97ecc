/*
 * Shows a side panel offering reading list, logout and settings actions, pinned to the right edge
 * of its parent and sized from a dimension resource. Taps on the three rows go through onClick,
 * and most actions ask the hosting HomeActivity to show or hide the panel. The host must also
 * implement OnReadingListPostSelectedListener, which onAttach checks. A confirmed logout shows the
 * progress bar and disables the rows until a "LoginLogout" local broadcast without the login flag
 * arrives; the receiver for it is registered only between onResume and onPause.
 */
package com.tcs.agilebiz.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.activities.HomeActivity;
import com.tcs.agilebiz.activities.SettingsActivity;
import com.tcs.agilebiz.callbacks.OnReadingListPostSelectedListener;

/**
 * Fragment containing views providing options for application like reading
 * list,logout and navigate to settings page.
 */
public class UtilityFragment extends BaseFragment implements
		View.OnClickListener {
	
	private RelativeLayout mLogoutLyt;
	
	private RelativeLayout mSettingsLyt;
	
	private RelativeLayout mReadingListLyt;
	
	private TextView mLogoutTv;
	
	private ProgressBar pbLogout;
	private Context mContext;
	
	private OnReadingListPostSelectedListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so later code can cast it to Activity and HomeActivity; onCreate relies on onAttach
		// having set it first.
		mContext = activity;
		// Callback to update posts based on reading list
		try {
			// The host is checked at attach time, so a wrong host fails at once instead of on the
			// first reading list tap.
			mCallback = (OnReadingListPostSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnReadingListPostSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onAttach has already run, so mContext is set when the cast below reads it.
		super.onCreate(savedInstanceState);
		// setting soft input visibility
		((Activity) mContext)
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void initializeViews(View view) {
		// All three rows share this fragment as their click listener, and onClick tells them apart
		// by view id.
		mLogoutLyt = (RelativeLayout) view
				.findViewById(R.id.rlLogOut);
		mSettingsLyt = (RelativeLayout) view
				.findViewById(R.id.rlSettings);
		mReadingListLyt = (RelativeLayout) view.findViewById(R.id.rlReadingList);
		mLogoutTv=(TextView)view.findViewById(R.id.tvLogOut);
		pbLogout=(ProgressBar)view.findViewById(R.id.pbLogout);
		
		// setting click listener
		mLogoutLyt.setOnClickListener(this);
		mSettingsLyt.setOnClickListener(this);
		mReadingListLyt.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_utility, container,
				false);
		// Width comes from getParentLayoutWidth and height fills the parent; ALIGN_PARENT_RIGHT
		// only has an effect when the parent is a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				getParentLayoutWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		view.setLayoutParams(params);
		return view;
	}

	@Override
	public void onResume() {
		// The receiver is unregistered again in onPause, so broadcasts sent while the fragment is
		// paused never reach it.
		super.onResume();
		// Registering broadcast receiver to receive broadcast for log out response
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mLogInLogOutReceiver,
				new IntentFilter("LoginLogout"));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Deregistering broadcast receiver
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLogInLogOutReceiver);
	}
	
	/**
	 * Broadcast receiver to show/hide utility fragment and progress bar on utility
	 * fragment
	 */
	private BroadcastReceiver mLogInLogOutReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts whose login flag is false or absent are handled; login broadcasts
			// are ignored here.
			boolean isLogIn = intent.getBooleanExtra("logInBroadCast", false);
			if (!isLogIn) {
				hideLogoutProgressBar();
				enableLogoutViews();
				if (intent != null) {
					// The panel is toggled only when the sender sets "showOrHide" to true;
					// otherwise the rows are just re-enabled.
					boolean isLoadUtilityFragment = intent.getBooleanExtra("showOrHide", false);
					if (isLoadUtilityFragment) {
						showOrHideUtilityFragment();
					}
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		// Any other view id falls through and does nothing.
		switch (view.getId()) {
		case R.id.rlReadingList:
			showReadingList();
			break;
		case R.id.rlLogOut:
			logoutUser();
			break;
		case R.id.rlSettings:
			navigateToSettings();
			break;

		}
	}

	/**
	 * Showing reading list
	 */
	private void showReadingList() {
		// Clears the category selection, closes the panel, then asks the host to load reading list
		// posts.
		removeCategorySelection();
		showOrHideUtilityFragment();
		if (mCallback != null) {
			mCallback.onReadingListPostSelected();
		}
	}

	/**
	 * Displays alert dialog asking confirmation for logout
	 */
	private void logoutUser() {

		// Cancel only dismisses the dialog. Ok shows the progress bar, disables the rows so a
		// second logout cannot start, and calls logout; only the LoginLogout broadcast turns the
		// rows back on.
		AlertDialog.Builder logoutDialogBuilder = new AlertDialog.Builder(
				mContext);
		logoutDialogBuilder.setMessage("Do you wish to Logout?");

		logoutDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					    pbLogout.setVisibility(View.VISIBLE);
						disableLogoutViews();
						logout();
					}
				});

		logoutDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog logoutConfirmationDialog = logoutDialogBuilder.create();
		// The no-title feature has to be requested before show, so it comes after create.
		logoutConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		logoutConfirmationDialog.show();
	}
	
	/**
	 * Deactivating settings, logout and reading list views
	 */
	private void disableLogoutViews()
	{
    	// Disabled rows ignore taps while the logout request is running.
    	mReadingListLyt.setEnabled(false);
    	mLogoutLyt.setEnabled(false);
    	mSettingsLyt.setEnabled(false);
    	mLogoutTv.setVisibility(View.GONE);
    	((HomeActivity) mContext).toggleSignInEnable();
	}
	
	/**
	 * Activating settings, logout and reading list views
	 */
	public void enableLogoutViews()
	{
    	// Calls the same HomeActivity method as disableLogoutViews.
    	mReadingListLyt.setEnabled(true);
    	mLogoutLyt.setEnabled(true);
    	mSettingsLyt.setEnabled(true);
    	mLogoutTv.setVisibility(View.VISIBLE);
    	((HomeActivity) mContext).toggleSignInEnable();
	}
	
	/**
	 * Hiding logout progress bar
	 */
	public void hideLogoutProgressBar()
	{
		if (pbLogout != null)
		{
			pbLogout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Navigating to Settings activity
	 */
	private void navigateToSettings() {
		showOrHideUtilityFragment();
		startActivity(new Intent(mContext, SettingsActivity.class));
	}

	/**
	 * Provides width of utility fragment layout
	 * 
	 * @return layout width of utility fragment
	 */
	private int getParentLayoutWidth() {
		// A width of 200 pixels is the fallback when there is no context yet. Otherwise
		// getDimension converts the resource to pixels, which the cast truncates to an int.
		int width = 200;
		if (mContext != null) {
			width = (int) mContext.getResources().getDimension(
					R.dimen.utility_fragment_width);
		}
		return width;
	}

	/**
	 * Showing or hiding utility fragment
	 */
	public void showOrHideUtilityFragment() {
		((HomeActivity) mContext).showUtilityFragment();
	}
}
