/*
 * Lets a logged-in user change their password and their content interests for notifications, then
 * sends both to the server in one edit-profile request. When the views are set up, it builds the
 * full interest list from a string-array resource, fetches the user's saved interests and shows
 * them in the choose label. The add/edit icon opens a dialog seeded with ticks parsed from that
 * label. The dialog's submit callback rewrites the label and raises the edit flag when the label
 * differs from the stored preference. The update button validates the password fields and sends
 * the request; on success it updates preferences and sends a local broadcast.
 */
package com.tcs.agilebiz.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.logging.Logger;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.ContentInterestedDetails;
import com.tcs.agilebiz.pojo.EditProfile;
import com.tcs.agilebiz.pojo.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the target fragment of the interests dialog and receives the user's choices through
 * onSubmitClick.
 */
public class SettingsFragment extends BaseFragment implements ContentInterestedDialogFragment.OnSubmitClickedListener {

    private TextView mTvChangePassword;
    private View mVUnderlineChangePassword;
    private LinearLayout mLlPassword;
    private TextView mChoose;
    private ImageView mAddEdit;
    private TextView mOldPassword;
    private TextView mNewPassword;
    private TextView mReNewPassword;
    private Button mUpdate;
    private Context mContext;
    /**
     * Built once from the resource and replaced by the dialog's list on each submit, so ticks
     * carry over between dialog openings.
     */
    private ArrayList<ContentInterestedDetails> mContentInterestedList;
    private InputMethodManager inputMethodManager;
    private StringBuilder mStringBuilder;
    private RequestHelper mRequestHelper;
    /**
     * Set by validateCredentials: true only when every password check passes, false when all three
     * fields are empty; it decides which password is sent and stored.
     */
    private boolean mIsPasswordUpdated;
    private RelativeLayout mSettingsProgressBar;
    private String mPasswordPattern;
    private LinearLayout mErrorLinearLyt;
    private TextView mErrorMsg;
    private String mUserProfileContentInterested;
    private String[] mUserProfileContentIntrStringArr;
    /**
     * Becomes true once a submitted selection differs from the content_interested preference; it
     * is reset to false only after a successful update.
     */
    private boolean mIsEdit = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for resources, system services and toasts; it is set here so that onCreate can
        // already use it.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBarTitle("Settings", "");
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    protected void initializeViews(View view) {
        // Must exist before getCheckedContentInterested runs below, because that method sends its
        // request through this helper.
        mRequestHelper = new RequestHelper(mContext);

        mTvChangePassword = (TextView) view.findViewById(R.id.tvChangePassword);
        mVUnderlineChangePassword = view.findViewById(R.id.vUnderlineChangePassword);
        mLlPassword = (LinearLayout) view.findViewById(R.id.llPasswords);
        mChoose = (TextView) view.findViewById(R.id.tvChoose);
        mAddEdit = (ImageView) view.findViewById(R.id.ibvAddEdit);
        mOldPassword = (TextView) view.findViewById(R.id.etOldPassword);
        mNewPassword = (TextView) view.findViewById(R.id.etNewPassword);
        mReNewPassword = (TextView) view.findViewById(R.id.etReNewPassword);
        mUpdate = (Button) view.findViewById(R.id.btnUpdate);
        mSettingsProgressBar = (RelativeLayout) view.findViewById(R.id.rlSettingsProgressBar);
        mErrorLinearLyt = (LinearLayout) view.findViewById(R.id.llErrorLyt);
        mErrorMsg = (TextView) view.findViewById(R.id.tvErrorMsg);
        // The null check keeps the list, with its ticks, when the view is recreated on the same
        // fragment instance; a resource of four names yields four unchecked entries.
        if (mContentInterestedList == null) {
            String[] contentArray = mContext.getResources().getStringArray(R.array.content_interested_list);
            mContentInterestedList = new ArrayList<>();
            for (int counter = 0; counter < contentArray.length; counter++) {
                ContentInterestedDetails contentInterestedDetails = new ContentInterestedDetails();
                contentInterestedDetails.setName(contentArray[counter]);
                contentInterestedDetails.setmIsChecked(false);
                mContentInterestedList.add(contentInterestedDetails);
            }
        }
        // Its listener disables the add/edit icon until the answer or failure arrives, so the
        // dialog cannot open before the saved interests fill the label.
        getCheckedContentInterested();

        mTvChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the password fields for good; nothing in this fragment hides them again.
                mTvChangePassword.setVisibility(View.GONE);
                mVUnderlineChangePassword.setVisibility(View.GONE);
                mLlPassword.setVisibility(View.VISIBLE);
            }
        });

        mAddEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeErrorLyt();
                String contentInterestedText;
                // The placeholder text means nothing is chosen, so an empty string is parsed and
                // no entry gains a tick.
                if (mChoose.getText().toString().equals("Select Content Interested to get notification")) {
                    contentInterestedText = "";
                } else
                    contentInterestedText = mChoose.getText().toString();

                setCheckContentInterestedArrayList(contentInterestedText);
                ContentInterestedDialogFragment contentInterestedDialogFragment = ContentInterestedDialogFragment.newInstance(mContentInterestedList);
                // Registers this fragment as the dialog's target with request code 0; the fragment
                // implements the dialog's submit listener.
                contentInterestedDialogFragment.setTargetFragment(SettingsFragment.this, 0);
                contentInterestedDialogFragment.show(getFragmentManager(),
                        ContentInterestedDialogFragment.class.toString());
            }
        });

        mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // When the user is not logged in, nothing is validated or sent.
                if (isLoggedIn()) {
                    validateCredentials();
                } else {
                    Logger.showShortToast(mContext, "Please login to use this feature");
                }
            }
        });

        // The lookaheads require a digit, an uppercase and a lowercase letter, and .{6,20} bounds
        // the length. String.matches tests the whole string, so "Abc123" passes, "abc123" fails
        // for lack of an uppercase letter, and a 21-character string fails.
        mPasswordPattern = "((?=.*\\d)(?=.*[A-Z])(?=.*[a-z]).{6,20})";

        // Touching the scroll parent hides the keyboard and clears focus from the password fields.
        setKeyBoard(view.findViewById(R.id.svSettingsParent));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSubmitClick(ArrayList<ContentInterestedDetails> list) {
        mContentInterestedList = list;
        mStringBuilder = new StringBuilder();
        for (ContentInterestedDetails contentInterestedDetails : list) {
            if (contentInterestedDetails.ismIsChecked()) {
                // Joins the ticked names as "name, " so they can be shown and compared as one
                // string.
                mStringBuilder.append(contentInterestedDetails.getName() + ", ");
            }
        }

        if (mStringBuilder.length() > 0) {
            // Drops the trailing ", ": ticks on A and B give "A, B, ", which becomes "A, B".
            mStringBuilder = mStringBuilder.delete(mStringBuilder.length() - 2, mStringBuilder.length());
            // The comparison runs before the label changes and is made against the stored
            // preference, not against the old label.
            isContentInterestedUpdated(mStringBuilder.toString());
            mChoose.setText(mStringBuilder);
        } else {
            // An empty selection can raise the edit flag, but validateCredentials rejects the
            // placeholder label, so an empty selection is never sent.
            isContentInterestedUpdated("");
            mChoose.setText("Select Content Interested to get notification");
        }
        // Shows the choose icon while no change is pending and the edit icon once one is.
        if (!mIsEdit) {
            mAddEdit.setImageResource(R.drawable.ic_choose);
        } else
            mAddEdit.setImageResource(R.drawable.ic_edit);
    }


    private void enableButtonUpdate(boolean isEnabled) {
        // It is called from network callbacks, and getResources needs an attached activity, so it
        // does nothing after the fragment detaches.
        if (mUpdate != null && getActivity() != null) {
            mUpdate.setEnabled(isEnabled);
            if (!isEnabled) {
                mUpdate.setBackgroundColor(Color.GRAY);
            } else {
                mUpdate.setBackgroundColor(getResources().getColor(R.color.green));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every menu item, so the settings screen shows no option items.
        menu.clear();
    }

    private void validateCredentials() {
        if (mOldPassword != null && mNewPassword != null && mReNewPassword != null) {

            // matches("") succeeds only on an empty string. When all three fields are empty the
            // password is left unchanged and only the interests are checked.
            if (mOldPassword.getText().toString().matches("") && mNewPassword.getText().toString().matches("") && mReNewPassword.getText().toString().matches("")) {
                mIsPasswordUpdated = false;
            } else if (mOldPassword.getText().toString().matches("")) {
                enableErrorLyt("Please enter old password");
                return;
            } else if (!mOldPassword.getText().toString().equals(SharedPrefUtils.getStringFromPreference("password"))) {
                enableErrorLyt("Please enter correct old password");
                return;
            } else if (mNewPassword.getText().toString().matches("")) {
                enableErrorLyt("Please enter new password");
                return;
            } else if (!mNewPassword.getText().toString().matches(mPasswordPattern)) {
                enableErrorLyt("Password should be minimum of six characters and should contain atleast one number, one uppercase letter and one lowercase letter ");
                return;
            } else if (mReNewPassword.getText().toString().matches("")) {
                enableErrorLyt("Please enter confirm password");
                return;
            } else if (!mNewPassword.getText().toString().equals(mReNewPassword.getText().toString())) {
                enableErrorLyt("Mismatch in new password and confirm password");
                return;
            } else
                mIsPasswordUpdated = true;
        }
        // Runs whether or not the password branch was taken; a request is sent only when interests
        // or the password changed.
        if (mChoose.getText().toString().equals("Select Content Interested to get notification")) {
            enableErrorLyt("Please select atleast one from Content interested");
        } else if (mIsEdit || mIsPasswordUpdated)
            getSettingsStatus();
        else {
            Logger.showShortToast(mContext, "No new changes are made");
        }
    }

    private void getSettingsStatus() {
        HashMap<String, String> reqParams = new HashMap<>();
        if (mChoose.getText().toString().equals("Select Content Interested to get notification")) {
            reqParams.put("contentInterested", "");

        } else
            reqParams.put("contentInterested", mChoose.getText().toString());

        // Uses the same preference key as the profile fetch, so both requests name the same user.
        reqParams.put("userId", SharedPrefUtils.getStringFromPreference("USER_ID"));

        // The password key is always sent; when it is unchanged, the stored password is sent
        // again.
        if (mIsPasswordUpdated) {

            reqParams.put("password", mNewPassword.getText().toString());

        } else
            reqParams.put("password", SharedPrefUtils.getStringFromPreference("password"));

        mRequestHelper.editProfileDetails(reqParams, new ResponseListener() {
            @Override
            public void onRequestStart() {
                // Disabling the button while the request runs keeps the same change from being
                // submitted twice.
                mSettingsProgressBar.setVisibility(View.VISIBLE);
                enableButtonUpdate(false);
            }

            @Override
            public void onResponse(Object response) {
                if (mContext != null) {
                    if (mSettingsProgressBar != null)
                        mSettingsProgressBar.setVisibility(View.GONE);
                    enableButtonUpdate(true);
                    removeErrorLyt();
                    if (response instanceof EditProfile) {
                        EditProfile editProfile = (EditProfile) response;
                        // The edit endpoint reports success as "success", while the profile fetch
                        // below checks for "ok".
                        if (editProfile.getStatus().equals("success")) {
                            Logger.showShortToast(mContext, "Updated Successfully");

                            if (mIsPasswordUpdated)
                                SharedPrefUtils.putToPreference("password", mNewPassword.getText().toString());

                            SharedPrefUtils.putToPreference("content_interested", mChoose.getText().toString());
                            // Clearing the flag and the fields means a second tap with no new
                            // changes shows "No new changes are made".
                            mIsEdit = false;
                            mOldPassword.setText("");
                            mNewPassword.setText("");
                            mReNewPassword.setText("");

                            sendBroadcastToNotifyRecPosts();

                        } else
                            Logger.showShortToast(mContext, editProfile.getMessage());
                    }
                }
            }

            @Override
            public void onResponseFromDB(Object response) {
            }

            @Override
            public void onRequestFail(Object error) {
                mSettingsProgressBar.setVisibility(View.GONE);
                enableButtonUpdate(true);
                // The failure object is shown to the user as its toString text.
                Logger.showShortToast(mContext, error.toString());
            }
        });
    }


    private void sendBroadcastToNotifyRecPosts() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
        // Sent through LocalBroadcastManager, so only receivers registered with it inside this app
        // receive the action.
        lbm.sendBroadcast(new Intent("SettingsUpdatedBroadcast"));
    }


    private void getCheckedContentInterested() {
        HashMap<String, String> reqParams = new HashMap<>();
        reqParams.put("userId", SharedPrefUtils.getStringFromPreference("USER_ID"));
        mRequestHelper.getProfileDetails(reqParams, new ResponseListener() {
            @Override
            public void onRequestStart() {
                mAddEdit.setEnabled(false);

            }

            @Override
            public void onResponse(Object response) {
                removeErrorLyt();
                mAddEdit.setEnabled(true);
                if (response instanceof UserProfile) {
                    UserProfile userProfile = (UserProfile) response;
                    // When the saved interests are empty, the placeholder label and the stored
                    // preference stay as they are.
                    if (userProfile.getStatus().equals("ok")) {
                        if (!userProfile.getContentInterested().matches("")) {
                            mUserProfileContentInterested = userProfile.getContentInterested();
                            // Storing the server's value makes isContentInterestedUpdated compare
                            // later selections against it.
                            SharedPrefUtils.putToPreference("content_interested", mUserProfileContentInterested);
                            mChoose.setText(mUserProfileContentInterested);
                        }
                    }
                }
            }

            @Override
            public void onResponseFromDB(Object response) {

            }

            @Override
            public void onRequestFail(Object error) {
                mAddEdit.setEnabled(true);
                Logger.showShortToast(mContext, error.toString());
            }
        });
    }

    private void setCheckContentInterestedArrayList(String contentInterested) {
        if (contentInterested != null) {
            // The label "A B, C" splits into "A B" and " C". Removing spaces on both sides gives
            // "AB" and "C", so the leading space after each comma does not stop a match.
            mUserProfileContentIntrStringArr = contentInterested.split(",");
            for (String interest : mUserProfileContentIntrStringArr) {
                // Reassigning the loop variable changes only the local copy, not the array.
                interest = interest.replaceAll(" ", "");
                for (ContentInterestedDetails details : mContentInterestedList) {
                    String programeName = details.getName().replaceAll(" ", "");
                    // Only sets ticks; an entry ticked before stays ticked even if its name is no
                    // longer in the label.
                    if (programeName.equals(interest))
                        details.setmIsChecked(true);
                }

            }
        }
    }

    /**
     * Only ever raises the flag; a selection changed back to the stored value leaves it true.
     */
    private void isContentInterestedUpdated(String list) {
        if (list != null) {
            if (!list.equals(SharedPrefUtils.getStringFromPreference("content_interested"))) {
                mIsEdit = true;
            }
        }
    }

    private void setKeyBoard(View view) {
        // Only the given view gets the listener, not its children; returning false lets the touch
        // still reach the view, for example for scrolling.
        if (view != null && !(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mNewPassword.clearFocus();
                    mOldPassword.clearFocus();
                    mReNewPassword.clearFocus();
                    return false;
                }
            });

        }
    }

    private void enableErrorLyt(String errorMsg) {
        // The banner stays visible until removeErrorLyt runs, which happens on opening the dialog
        // and when a response arrives.
        mErrorLinearLyt.setVisibility(View.VISIBLE);
        mErrorLinearLyt.setBackgroundColor(getResources().getColor(R.color.login_error_msg));
        mErrorMsg.setTextColor(Color.BLACK);
        mErrorMsg.setText(errorMsg);
    }

    private void removeErrorLyt() {
        if (mErrorLinearLyt != null && getActivity() != null)
            mErrorLinearLyt.setVisibility(View.GONE);
    }
}
