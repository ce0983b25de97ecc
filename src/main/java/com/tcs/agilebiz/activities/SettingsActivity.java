/*
 * Lets a logged-in user change their password and choose which content categories interest them,
 * then saves both through one profile-edit request. onCreate builds an unchecked entry for each
 * name in a string-array resource, binds the views and adapter, and asynchronously fetches the
 * profile to tick the user's saved interests. Pressing Update runs validateCredentials, which
 * reads the three password fields and the ticked entries, and calls getSettingStatus only when
 * something differs from what is stored. A successful save writes the password and interests into
 * shared preferences, sends a local broadcast and closes the screen. mContentArrayList is shared
 * by the adapter, the click handler and the serializer, and mIsPasswordUpdated carries the
 * validation result into the request.
 */
package com.tcs.agilebiz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.adapters.ContentListAdapter;
import com.tcs.agilebiz.callbacks.OnItemClickListener;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.logging.Logger;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.ContentInterestedDetails;
import com.tcs.agilebiz.pojo.EditProfile;
import com.tcs.agilebiz.pojo.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Old, new and confirmation password inputs. When all three are blank, the password is left
     * unchanged.
     */
    private EditText mPassword;
    private EditText mNewPassword;
    private EditText mConfirmPassword;
    private RecyclerView mContentList;
    private Button mUpdate;
    private TextView mCancel;
    private TextView mErrorText;
    /**
     * Model behind the list adapter, with one entry per resource string. Its checked flags are
     * flipped in place by row clicks and by the profile response.
     */
    private ArrayList<ContentInterestedDetails> mContentArrayList;
    private ContentListAdapter mContentListAdapter;
    /**
     * Requires a digit, an uppercase and a lowercase letter, with 6 to 20 characters in total.
     * String.matches needs a whole-string match, so "Abc123" passes, "abc123" fails (no uppercase)
     * and any 21-character input fails.
     */
    private String mPasswordPattern;
    private RequestHelper mRequestHelper;
    /**
     * Comma-joined checked names. It is first filled from the server profile, then rebuilt on
     * every Update press and compared with the stored "content_interested" preference.
     */
    private String mContentInterestesString;
    /**
     * Overlays: the first covers the save request and the second covers the initial profile load.
     */
    private RelativeLayout mSettingsProgressBar, mRecommendedProgressBar;
    /**
     * True only if the latest validation accepted a full password change. getSettingStatus uses it
     * to pick which password to send.
     */
    private boolean mIsPasswordUpdated;
    private RelativeLayout rlSettingsParent;
    private RelativeLayout mErrorRow;

    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mRequestHelper = new RequestHelper(this);
        mContentArrayList = new ArrayList<>();
        mPasswordPattern = "((?=.*\\d)(?=.*[A-Z])(?=.*[a-z]).{6,20})";
        getSupportActionBar().hide();

        // Converting strings from strings.xml to ArrayList values
        String[] contentArray = getResources().getStringArray(R.array.content_interested_list);
        // Every entry starts unchecked; the profile response later ticks the saved ones.
        for (int i = 0; i < contentArray.length; i++) {
            ContentInterestedDetails contentInterestesDetails = new ContentInterestedDetails();
            contentInterestesDetails.setName(contentArray[i]);
            contentInterestesDetails.setmIsChecked(false);
            mContentArrayList.add(contentInterestesDetails);
        }

        // Must run after the list is filled, because it builds an adapter over it, and before the
        // listeners below, which dereference mUpdate and mCancel.
        loadViewReferences();

        // Setup RecyclerView
        if (mContentList != null) {
            // Replaces the adapter built in loadViewReferences with another over the same list.
            // From here on mContentListAdapter refers to this instance, which onItemClick
            // notifies.
            mContentList.setLayoutManager(new LinearLayoutManager(this));
            mContentListAdapter = new ContentListAdapter(this, mContentArrayList);
            mContentListAdapter.setListener(this);
            mContentList.setAdapter(mContentListAdapter);
        }

        // Asynchronous; when the response arrives it ticks entries in the same list the adapter
        // displays.
        getCheckedContentInterested();

        mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateCredentials();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Looks up every view by id and wires focus clearing, keyboard hiding and a first list
     * adapter. A null result for any view that is dereferenced directly here would throw, so the
     * layout must contain these ids.
     */
    private void loadViewReferences() {
        mPassword = (EditText) findViewById(R.id.etPasswordCP);
        mNewPassword = (EditText) findViewById(R.id.etNewPswd);
        mConfirmPassword = (EditText) findViewById(R.id.etConfirmPswd);
        mContentList = (RecyclerView) findViewById(R.id.rvContentInterested);

        mContentList.setLayoutManager(new LinearLayoutManager(this));
        mUpdate = (Button) findViewById(R.id.btnUpdate);
        mCancel = (TextView) findViewById(R.id.tvCancel);
        mSettingsProgressBar = (RelativeLayout) findViewById(R.id.rlSettingProgressBar);
        mRecommendedProgressBar = (RelativeLayout) findViewById(R.id.rlRecommendedProgressBar);
        mErrorRow = (RelativeLayout) findViewById(R.id.trError);
        mErrorText = (TextView) findViewById(R.id.tvErrorMsg);
        rlSettingsParent = (RelativeLayout) findViewById(R.id.rlSettingsParent);

        // Tapping the background removes focus from all three password fields.
        rlSettingsParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPassword != null) {
                    mPassword.clearFocus();
                }
                if (mNewPassword != null) {
                    mNewPassword.clearFocus();
                }
                if (mConfirmPassword != null) {
                    mConfirmPassword.clearFocus();
                }
            }
        });

        // For IME_ACTION_NEXT it hides the keyboard and returns false, so the default handling
        // still runs. Every other action returns true and is treated as consumed.
        mConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_NEXT) {
                    hideKeyBoard();
                    return false;
                }
                return true;
            }
        });

        mContentListAdapter = new ContentListAdapter(this, mContentArrayList);
        mContentList.setAdapter(mContentListAdapter);
        mContentListAdapter.setListener(this);

        // Installs the keyboard-hiding touch listener on the root layout.
        setKeyBoard(findViewById(R.id.rlSettingsParent));

    }

    /**
     * Flips the checked flag of entry pos, then redraws every row. pos must be a valid index into
     * mContentArrayList.
     */
    @Override
    public void onItemClick(View v, int pos) {
        hideKeyBoard();

        TextView view = (TextView) v.findViewById(R.id.tvContentRow);

        // onItemSelection | onItemUnSelection UI and model
        if (mContentArrayList.get(pos).ismIsChecked()) {
            mContentArrayList.get(pos).setmIsChecked(false);
        } else {
            mContentArrayList.get(pos).setmIsChecked(true);
        }

        mContentListAdapter.notifyDataSetChanged();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: login, then the old, new and
     * confirm password fields, then the interest selection. If any check fails, no request is
     * sent.
     */
    private void validateCredentials() {

        if (!isLoggedIn()) {
            enableErrorMessage("Please login to use this feature");
            return;
        }

        if (mContentArrayList != null) {
            mContentInterestesString = getContentInterestedString();
        }

        if (mPassword != null && mNewPassword != null && mConfirmPassword != null) {
            // matches("") is true only for an empty string, so whitespace typed into any field
            // counts as an attempted password change.
            if (mPassword.getText().toString().matches("") && mNewPassword.getText().toString().matches("") && mConfirmPassword.getText().toString().matches("")) {
                mIsPasswordUpdated = false;
            } else {

                if (mPassword.getText().toString().matches("")) {
                    enableErrorMessage("Please enter old password");
                    return;
                } else if (!mPassword.getText().toString().equals(SharedPrefUtils.getStringFromPreference("password"))) {
                    enableErrorMessage("Please enter correct old password");
                    return;
                } else if (mNewPassword.getText().toString().matches("")) {
                    enableErrorMessage("Please enter new password");
                    return;
                } else if (!mNewPassword.getText().toString().matches(mPasswordPattern)){
                    enableErrorMessage("Password should be minimum of six characters and should contain \natleast one number, one uppercase letter and one lowercase \nletter ");
                    return;
                } else if (mConfirmPassword.getText().toString().matches("")){
                    enableErrorMessage("Please enter confirm password");
                    return;
                } else if (!mNewPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
                    enableErrorMessage("Mismatch in new password and confirm password");
                    return;
                }
                mIsPasswordUpdated = true;
            }
        }
        // An empty selection blocks saving even when only the password changed. Otherwise a
        // request is sent when the interests differ from the stored preference or the password
        // changed. If neither holds, only a toast is shown.
        if (mContentInterestesString.equals("")) {
            enableErrorMessage("Please select atleast one from Content interested");
        } else if (!mContentInterestesString.equals(SharedPrefUtils.getStringFromPreference("content_interested")) || mIsPasswordUpdated) {
            getSettingStatus();
        } else {
            Logger.showShortToast(this, "No new changes are made");
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process get it. The intent
     * carries the action string and no extras.
     */
    private void sendBroadcastToNotifyRecPosts() {
        Intent intent;
        LocalBroadcastManager manager = LocalBroadcastManager
                .getInstance(this);
        intent = new Intent("SettingsUpdatedBroadcast");
        manager.sendBroadcast(intent);
    }

    /**
     * The error row stays visible across later attempts until removeErrorMessage runs, which
     * happens only after a successful save.
     */
    private void enableErrorMessage(String error) {
        mErrorRow.setVisibility(View.VISIBLE);
        mErrorText.setText("Error\n" + error);
    }

    private void removeErrorMessage() {
        mErrorRow.setVisibility(View.GONE);
    }

    /**
     * Joins the names of checked entries in list order and drops the trailing comma. For example,
     * ticking "News" and "Sports" gives "News,Sports", and ticking nothing gives "".
     */
    private String getContentInterestedString() {
        String contentInterestedStr = "";
        StringBuilder builder = new StringBuilder();
        for (ContentInterestedDetails content : mContentArrayList) {
            if (content.ismIsChecked()) {
                builder.append(content.getName() + ",");
            }
        }
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
            contentInterestedStr = builder.toString();
        }
        return contentInterestedStr;
    }

    private void enableUpdateButton() {
        mUpdate.setEnabled(true);
        mUpdate.setBackgroundColor(getResources().getColor(R.color.setting_update_btn));
    }

    /**
     * Disabled and grayed while a save is in flight, so the request cannot be submitted twice.
     */
    private void disableUpdateButton() {
        mUpdate.setEnabled(false);
        mUpdate.setBackgroundColor(getResources().getColor(R.color.gray));
    }

    private void showSettingsProgressBar() {
        if (mSettingsProgressBar != null) {
            mSettingsProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideSettingsProgressBar() {
        if (mSettingsProgressBar != null) {
            mSettingsProgressBar.setVisibility(View.GONE);
        }
    }

    private void setNewPasswordToSharedPrefUtils(String password) {
        SharedPrefUtils.putToPreference("password", password);
    }

    /**
     * Requests the profile for the stored USER_ID and ticks the entries it lists. It shows its own
     * progress overlay for the duration of the request.
     */
    private void getCheckedContentInterested() {
        final HashMap<String, String> reqParams = new HashMap<>();
        reqParams.put("userId", SharedPrefUtils.getStringFromPreference("USER_ID"));

        mRequestHelper.getProfileDetails(reqParams, new ResponseListener() {

            @Override
            public void onRequestStart() {
                mRecommendedProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Object responseData) {
                mRecommendedProgressBar.setVisibility(View.GONE);
                if (responseData instanceof UserProfile) {
                    UserProfile reponse = (UserProfile) responseData;
                    if (reponse.getStatus().equals("ok")) {
                        // An empty server value leaves every entry unchecked.
                        if (!reponse.getContentInterested().matches("")) {
                            mContentInterestesString = reponse.getContentInterested();
                            String[] interests = mContentInterestesString.split(",");

                            for (String interest : interests) {
                                // Spaces are stripped from both sides before comparing, so "Sports
                                // News" matches an entry named "SportsNews" and the reverse. The
                                // match stays case-sensitive.
                                String interestWithoutSpaces = interest.replaceAll(" ", "");
                                for (ContentInterestedDetails contentInterestesDetails : mContentArrayList) {
                                    if (contentInterestesDetails.getName().replaceAll(" ", "").equals(interestWithoutSpaces)) {
                                        contentInterestesDetails.setmIsChecked(true);
                                    }
                                }
                            }
                        }
                        // Setting the adapter again makes the RecyclerView rebind every row with
                        // the new flags. This happens only when the status is "ok".
                        mContentListAdapter.setListener(SettingsActivity.this);
                        mContentList.setAdapter(mContentListAdapter);
                    }
                }
            }

            @Override
            public void onResponseFromDB(Object responseData) {
            }

            @Override
            public void onRequestFail(Object responseData) {
                // On failure the list simply stays unchecked.
                mRecommendedProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends interests, password and user id in one edit request. The password is always included:
     * the new one after a validated change, otherwise the stored one.
     */
    private void getSettingStatus() {
        final HashMap<String, String> reqParams = new HashMap<>();

        reqParams.put("contentInterested", mContentInterestesString);

        if (mIsPasswordUpdated) {
            // After validation passes, the confirm field equals the new password, so either field
            // gives the same value.
            reqParams.put("password", mConfirmPassword.getText().toString());
        } else {
            reqParams.put("password", SharedPrefUtils.getStringFromPreference("password"));
        }

        reqParams.put("userId", SharedPrefUtils.getStringFromPreference("USER_ID"));

        mRequestHelper.editProfileDetails(reqParams, new ResponseListener() {

            @Override
            public void onRequestStart() {
                disableUpdateButton();
                showSettingsProgressBar();
            }

            @Override
            public void onResponse(Object responseData) {
                enableUpdateButton();
                hideSettingsProgressBar();

                if (responseData instanceof EditProfile) {
                    EditProfile reponse = (EditProfile) responseData;
                    if (reponse.getStatus().equals("success")) {
                        Logger.showShortToast(SettingsActivity.this, "Updated successfully");

                        // Stores exactly the password the server accepted. When the password was
                        // not changed, this rewrites the same stored value.
                        setNewPasswordToSharedPrefUtils(reqParams.get("password"));
                        // Updating localStorage variable
                        SharedPrefUtils.putToPreference("content_interested", mContentInterestesString);

                        sendBroadcastToNotifyRecPosts();
                        removeErrorMessage();
                        // Closes only after the preferences are written and the broadcast is sent.
                        finish();
                    } else {
                        // A non-success status shows the server's message. The button was already
                        // re-enabled above, so the user can retry.
                        enableErrorMessage(reponse.getMessage());
                    }
                }
            }

            @Override
            public void onResponseFromDB(Object responseData) {
            }

            @Override
            public void onRequestFail(Object responseData) {
                enableUpdateButton();
                mSettingsProgressBar.setVisibility(View.GONE);
                // Shows the string form of the failure object as the error text.
                enableErrorMessage(responseData.toString());
            }
        });

    }

    /**
     * On a touch, hides the keyboard and returns false so the touch still reaches other handlers,
     * such as the root's focus-clearing click listener.
     */
    private void setKeyBoard(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The test is on the view passed to setKeyBoard, not on the touched view v.
                if (!(view instanceof EditText)) {
                    hideKeyBoard();
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Uses the focused view's window token. If nothing has focus, there is nothing to hide and the
     * call is skipped.
     */
    private void hideKeyBoard() {
        View focused = getCurrentFocus();
        if (focused != null) {
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
