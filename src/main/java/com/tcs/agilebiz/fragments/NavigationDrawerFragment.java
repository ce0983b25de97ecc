/*
 * Runs the app's navigation drawer: it inflates the drawer layout, wires its rows to one click
 * handler, and forwards each choice to the host activity through four listener interfaces that
 * onAttach takes from that activity. It highlights the chosen row by remembering its view id, and
 * shows the user's name and a login or logout icon depending on isLoggedIn. Between onStart and
 * onStop it listens for the local "LoginLogout" broadcast, which refreshes the profile and clears
 * the highlight. The view fields are filled in initializeViews and must be set before
 * displayUserProfile, setSelection or clearSelection run.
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
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.activities.BaseActivity;
import com.tcs.agilebiz.activities.SignInActivity;
import com.tcs.agilebiz.callbacks.OnAllPostsSelectedListener;
import com.tcs.agilebiz.callbacks.OnCategorySelectedListener;
import com.tcs.agilebiz.callbacks.OnReadingListPostSelectedListener;
import com.tcs.agilebiz.callbacks.OnRecommendedPostSelectedListener;
import com.tcs.agilebiz.extras.ImageUtils;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.logging.Logger;

public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set to the host activity in onAttach; it is used for the broadcast manager, dialogs and
     * toasts, and is cast to BaseActivity to close the drawer.
     */
    private Context mContext;
    private View mParentView;
    /**
     * The four callback fields below all refer to the same host activity object, cast to a
     * different interface each time.
     */
    private OnReadingListPostSelectedListener mReadingListSelectedCallback;
    private OnAllPostsSelectedListener mAllPostsSelectedCallback;
    private OnRecommendedPostSelectedListener mRecommendedSelectedCallback;
    private OnCategorySelectedListener mCategorySelectedCallback;
    private NetworkImageView mUserImage;

    private RelativeLayout mAllPosts;
    private RelativeLayout mReadingList;
    private RelativeLayout mRecommendedPosts;
    private RelativeLayout mCategory1;
    private RelativeLayout mCategory2;
    private RelativeLayout mCategory3;
    private TextView mAuthors;
    private TextView mTweets;
    private TextView mTags;
    private TextView mSettings;
    private TextView mUserName;
    private ImageView mLoginStatusImage;
    private ProgressBar mLoginStatusProgressBar;
    /**
     * View id of the highlighted row inside mParentView, or -1 when no row is highlighted.
     */
    private int mPrevSelectedItem = -1;

    public static Fragment newInstance() {
        return new NavigationDrawerFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;

        // This makes sure that the container activity has implemented
        // the callback / listener interface. If not, it throws an exception
        try {
            // Each cast fails fast when the fragment is attached, so a host missing any of the
            // four interfaces throws here instead of at the first click.
            mRecommendedSelectedCallback = (OnRecommendedPostSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRecommendedPostSelectedListener");
        }

        try {
            mReadingListSelectedCallback = (OnReadingListPostSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnReadingListPostSelectedListener");
        }

        try {
            mAllPostsSelectedCallback = (OnAllPostsSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAllPostsSelectedListener");
        }

        try {
            mCategorySelectedCallback = (OnCategorySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCategorySelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_navigation_drawer, null);
    }


    @Override
    protected void initializeViews(View view) {

        // Kept so setSelection and clearSelection can find the highlighted row by id long after
        // this method returns.
        mParentView = view;
        mAllPosts = (RelativeLayout) view.findViewById(R.id.rlAllPosts);
        mReadingList = (RelativeLayout) view.findViewById(R.id.rlReadingList);
        mRecommendedPosts = (RelativeLayout) view.findViewById(R.id.rlRecommendedPosts);
        mCategory1 = (RelativeLayout) view.findViewById(R.id.rlCategory1);
        mCategory2 = (RelativeLayout) view.findViewById(R.id.rlCategory2);
        mCategory3 = (RelativeLayout) view.findViewById(R.id.rlCategory3);
        mAuthors = (TextView) view.findViewById(R.id.tvAuthors);
        mTweets = (TextView) view.findViewById(R.id.tvTweets);
        mTags = (TextView) view.findViewById(R.id.tvTags);
        mSettings = (TextView) view.findViewById(R.id.tvSettings);
        mUserImage = (NetworkImageView) view.findViewById(R.id.ivUserImage);
        mUserName = (TextView) view.findViewById(R.id.tvUserName);
        mLoginStatusImage = (ImageView) view.findViewById(R.id.ivLoginStatus);
        mLoginStatusProgressBar = (ProgressBar) view.findViewById(R.id.pdLoginStatus);

        // Runs only after the login image and progress bar are found, because it sets their
        // visibility, image and tag.
        displayUserProfile();

        mAllPosts.setOnClickListener(this);
        mReadingList.setOnClickListener(this);
        mRecommendedPosts.setOnClickListener(this);
        mCategory1.setOnClickListener(this);
        mCategory2.setOnClickListener(this);
        mCategory3.setOnClickListener(this);
        mAuthors.setOnClickListener(this);
        mTweets.setOnClickListener(this);
        mTags.setOnClickListener(this);
        mSettings.setOnClickListener(this);
        // The avatar and user name get no listener, so tapping them does nothing.
        mLoginStatusImage.setOnClickListener(this);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so login changes reach the drawer only while the
        // fragment is started.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mLogInLogOutReceiver,
                new IntentFilter("LoginLogout"));
    }

    private BroadcastReceiver mLogInLogOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws name and icon for the new login state, then drops the highlight, since the
            // selected row may no longer be allowed for a guest.
            displayUserProfile();
            clearSelection();
        }
    };


    public void refreshUserDetails() {
        displayUserProfile();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLogInLogOutReceiver);
    }

    @Override
    public void onClick(View v) {
        // The tag written by displayUserProfile tells the state: "LogIn" means a user is signed in
        // and the icon shows logout, so tapping asks to confirm logout; any other tag means a
        // guest, so tapping closes the drawer and opens SignInActivity.
        if (v == mLoginStatusImage) {
            String currentImageTag = (String) v.getTag();
            if (currentImageTag.equals("LogIn")) {
                AlertDialog.Builder logoutDialogBuilder = new AlertDialog.Builder(mContext);
                logoutDialogBuilder.setMessage("Do you wish to Logout?");
                logoutDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress bar replaces the icon until displayUserProfile runs again,
                        // which restores the icon and hides the bar.
                        mLoginStatusProgressBar.setVisibility(View.VISIBLE);
                        mLoginStatusImage.setVisibility(View.GONE);
                        logout();
                    }
                });
                logoutDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                final AlertDialog logoutConfirmationDialog = logoutDialogBuilder.create();
                // Must be called before show, because window features cannot be requested after
                // the dialog's content is set.
                logoutConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                logoutConfirmationDialog.show();
            } else {
                ((BaseActivity) mContext).closeDrawer();
                Intent intent = new Intent(mContext, SignInActivity.class);
                startActivity(intent);
            }
        } else if (!isLoggedIn() && ((v.getId() == R.id.rlRecommendedPosts || v.getId() == R.id.rlReadingList || v.getId() == R.id.tvSettings))) {
            Logger.showShortToast(mContext, "Press login to use this feature");
        } else {
            int id = v.getId();
            // The highlight moves only when a different row is tapped: with All Posts selected,
            // tapping Category 1 paints All Posts white and Category 1 in the selected colour,
            // while tapping All Posts again keeps its highlight and fires its callback again.
            if(mPrevSelectedItem != v.getId()) {
                clearSelection();
                mPrevSelectedItem = v.getId();
                setSelection();
            }
            // Fetched after the highlight update; Authors, Tweets, Tags and Settings match no
            // branch below, so they get only the highlight and the closeDrawer call.
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if(id == R.id.rlRecommendedPosts) {
                if(mRecommendedSelectedCallback != null)
                mRecommendedSelectedCallback.onRecommendedPostSelected();
            } else if(id == R.id.rlReadingList) {
                if(mReadingListSelectedCallback != null)
                mReadingListSelectedCallback.onReadingListPostSelected();
            } else if(id == R.id.rlAllPosts) {
                if(mAllPostsSelectedCallback != null)
                mAllPostsSelectedCallback.onAllPostsSelected();
            } else if(id == R.id.rlCategory1) {
                if(mCategorySelectedCallback != null)
                mCategorySelectedCallback.onCategorySelected("digital-re-imagination");
            } else if(id == R.id.rlCategory2) {
                if(mCategorySelectedCallback != null)
                mCategorySelectedCallback.onCategorySelected("governance-compliance");
            } else if(id == R.id.rlCategory3) {
                if(mCategorySelectedCallback != null)
                mCategorySelectedCallback.onCategorySelected("simplification");
            }

            // Closing with the tapped view's id lets BaseActivity act on Authors, Tweets, Tags and
            // Settings, which have no callback here.
            baseActivity.closeDrawer(v.getId());
        }

    }

    public void displayUserProfile() {
        // Reloads the avatar on every profile refresh, for guests too.
        ImageUtils.loadNavAvatharImage(mUserImage, null);
        // These two lines undo the logout-in-progress state set in the dialog's Ok handler.
        mLoginStatusImage.setVisibility(View.VISIBLE);
        mLoginStatusProgressBar.setVisibility(View.GONE);
        if (isLoggedIn()) {
            String userFirstName = SharedPrefUtils.getStringFromPreference("FIRST_NAME");
            String userLastName = SharedPrefUtils.getStringFromPreference("LAST_NAME");
            // For stored names "first" and "last" the drawer shows "first last".
            String userName = userFirstName + " " + userLastName;
            mUserName.setText(userName);
            mLoginStatusImage.setImageResource(R.drawable.ic_new_logout);
            // Read back by onClick to choose between the logout dialog and the sign-in screen.
            mLoginStatusImage.setTag("LogIn");
        } else {
            mUserName.setText("Guest");
            mLoginStatusImage.setImageResource(R.drawable.ic_new_login);
            mLoginStatusImage.setTag("LogOut");
        }
    }

    public void setSelection() {
        // Guarded because -1 means no row is selected and is not a view id.
        if(mPrevSelectedItem != -1)
            mParentView.findViewById(mPrevSelectedItem).setBackgroundColor(getResources().getColor(R.color.nav_item_selected));
    }

    public void clearSelection() {
        // Paints the old row back to white before the id is forgotten; afterwards no row is
        // tracked.
        if(mPrevSelectedItem != -1)
            mParentView.findViewById(mPrevSelectedItem).setBackgroundColor(getResources().getColor(R.color.white));
        // No row is selected now, so tapping the same row again highlights it.
        mPrevSelectedItem = -1;
    }

}
