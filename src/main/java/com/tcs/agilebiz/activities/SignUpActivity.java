/*
 * Collects a new user's name, email, password, job title, company name and content interests,
 * checks them with regular expressions and sends them through RequestHelper to register the
 * account. Phones and tablets take different paths chosen by isMobile. On a tablet the interests
 * are a checkable RecyclerView toggled in onItemClick. On a phone the form is handed in a Bundle
 * to ContentInterestedActivity, and the extras this activity starts with refill the fields and the
 * selected-interests text. Both paths fill the shared mStringBuilder, which validateCredentials
 * checks for at least one interest before getSignUpStatus sends the request; a "success" status
 * opens SignInActivity, and anything else shows a message in the device's error layout.
 */
package com.tcs.agilebiz.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.adapters.ContentListAdapter;
import com.tcs.agilebiz.callbacks.OnItemClickListener;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.logging.Logger;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.ContentInterestedDetails;
import com.tcs.agilebiz.pojo.Register;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SignUpActivity class is used for signing up user to AgileBiz.
 */
public class SignUpActivity extends BaseActivity implements OnItemClickListener {

    private Button mBtnSignUp;
    private RecyclerView mRvContentList;
    private ContentListAdapter mContentListAdapter;
    private RequestHelper mRequestHelper;
    private EditText mEtName;
    private EditText mEtEmailId;
    private EditText mEtPassword;
    private EditText mEtJobTitle;
    private EditText mEtCompanyName;
    private TextView mErrorMsg;
    private RelativeLayout mSignUpProgressBar;
    private RelativeLayout mErrorLyt;
    private LinearLayout mErrorLinearLyt;
    /**
     * Interests as received in the launch extras on a phone; the same list is passed back when
     * ContentInterestedActivity is opened again.
     */
    private ArrayList<ContentInterestedDetails> mContentInterestedlist = new ArrayList<>();
    /**
     * Tablet interest rows built from the string array resource; the adapter shares this list, so
     * changing a row's checked flag changes what it draws.
     */
    private ArrayList<ContentInterestedDetails> mListContentInterestedTabs = new ArrayList<>();
    /**
     * Set by getFirstNameAndLastName just before the names are put into a Bundle or the request
     * parameters.
     */
    private String mFirstName;
    private String mLastName;
    private TextView mContentInterestedSelected;
    private ScrollView svSignUpHolder;
    private Button mBtnSkip;
    private ImageView mAddEdit;
    /**
     * Checked interest names joined as "Name, ", rebuilt by getContentInterestedCheckedString and
     * trimmed differently on each device path before it is shown or sent.
     */
    private StringBuilder mStringBuilder;
    private String mEmailPattern;
    private String mNamePattern;
    private String mPasswordPattern;
    private InputMethodManager inputMethodManager;
    private RelativeLayout rlSignUpParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        inputMethodManager = (InputMethodManager) this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        mRequestHelper = new RequestHelper(this);
        getSupportActionBar().hide();
        // The interest list is filled before the adapter below is created, so the adapter starts
        // with every row unchecked.
        getContentInterestedList();
        loadViewReferences();
        // mRvContentList is only looked up on tablets, so the adapter exists only there.
        if (null != mRvContentList) {
            mRvContentList.setLayoutManager(new LinearLayoutManager(this));
            mContentListAdapter = new ContentListAdapter(this, mListContentInterestedTabs);
            mContentListAdapter.setListener(this);
            mRvContentList.setAdapter(mContentListAdapter);
        }
        if (isMobile()) {
            svSignUpHolder = (ScrollView) findViewById(R.id.svSignUpHolder);
            svSignUpHolder.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    clearFocusMethod(v);
                    // The touch goes on to the scroll view, so a drag still scrolls the form.
                    return false;
                }
            });
            // Refills the form from the launch extras; it relies on the view references loaded
            // above.
            getDataFromContentInterestedActivity();
            if (null != mAddEdit) {
                mAddEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callContentInterestedActivity();
                    }
                });
            }
        }
        mEmailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9]+([.-][a-zA-Z0-9]+)*\\.[a-zA-Z]+";
        // Words of letters separated by single spaces, with no leading or trailing space: "Ann
        // Lee" passes, while "Ann  Lee" and "Ann2" fail.
        mNamePattern = "[a-zA-Z]+([ ][a-zA-Z]+)*";
        // The lookaheads require a digit, an uppercase letter and a lowercase letter anywhere, and
        // the total length must be 6 to 20: "Abc123" passes, and "abc123" fails because it has no
        // uppercase letter.
        mPasswordPattern = "((?=.*\\d)(?=.*[A-Z])(?=.*[a-z]).{6,20})";
        mBtnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateCredentials();
            }
        });
        // Skip closes the screen without registering.
        mBtnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Returning true consumes touches on the background, which only clear field focus and hide
        // the keyboard.
        rlSignUpParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearFocusMethod(v);
                return true;
            }
        });
    }

    /**
     * Method used to clear focus from all the edittext which are having focus.
     *
     * @param view
     */
    private void clearFocusMethod(View view) {
        // Each field is null-checked before its focus is cleared, then the keyboard is hidden
        // using the window token of the touched view.
        if (null != mEtName) {
            mEtName.clearFocus();
        }
        if (null != mEtEmailId) {
            mEtEmailId.clearFocus();
        }
        if (null != mEtPassword) {
            mEtPassword.clearFocus();
        }
        if (null != mEtJobTitle) {
            mEtJobTitle.clearFocus();
        }
        if (null != mEtCompanyName) {
            mEtCompanyName.clearFocus();
        }
        hideKeyBoard(view);
    }

    /**
     * Method used to load the references of views used in the activity.
     */
    private void loadViewReferences() {
        mEtName = (EditText) findViewById(R.id.etName);
        mEtEmailId = (EditText) findViewById(R.id.etEmail);
        mEtPassword = (EditText) findViewById(R.id.etPassword);
        mEtJobTitle = (EditText) findViewById(R.id.etJobTitle);
        mEtCompanyName = (EditText) findViewById(R.id.etCompanyName);
        mBtnSignUp = (Button) findViewById(R.id.btnSignUp);
        mSignUpProgressBar = (RelativeLayout) findViewById(R.id.rlSignUpProgressBar);
        mErrorMsg = (TextView) findViewById(R.id.tvErrorMsg);
        mBtnSkip = (Button) findViewById(R.id.btnSkip);
        // The interest list and the single error layout are looked up only for the tablet layout.
        if (!isMobile()) {
            mRvContentList = (RecyclerView) findViewById(R.id.rvContentInterested);
            mErrorLyt = (RelativeLayout) findViewById(R.id.trError);
            // On the last field the next action hides the keyboard and returns false, so the
            // default next-focus handling still runs; every other action is consumed by returning
            // true.
            mEtCompanyName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean consume = true;
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        hideKeyBoard(v);
                        consume = false;
                    }
                    return consume;
                }
            });
        }
        // Phones look up their own error container, the selected-interests text and the add/edit
        // icon instead.
        if (isMobile()) {
            mErrorLinearLyt = (LinearLayout) findViewById(R.id.llErrorLyt);
            mContentInterestedSelected = (TextView) findViewById(R.id.tvContentInterestedSelected);
            mAddEdit = (ImageView) findViewById(R.id.ibvAddEdit);
        }
        rlSignUpParent = (RelativeLayout) findViewById(R.id.rlSignUpParent);
        setKeyBoard(findViewById(R.id.rlSignUpParent));
    }

    /**
     * this method is used to setup the keyboard
     *
     * @param view
     */

    private void setKeyBoard(View view) {

        // A touch on a view that is not an EditText hides the keyboard and returns false, which
        // leaves the touch unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!(view instanceof EditText)) {
                    hideKeyBoard(view);
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * method used to hide the keyboard.
     */
    private void hideKeyBoard(View view) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Method used to perform the back press operation.
     */
    @Override
    public void onBackPressed() {
        // Back closes the screen the same way Skip does.
        finish();
    }

    /**
     * This callback is invoked when click is performed on the item.
     *
     * @param view     holding the item view
     * @param position in the list of item resource
     */
    @Override
    public void onItemClick(View view, int position) {
        mEtName.clearFocus();
        mEtEmailId.clearFocus();
        mEtPassword.clearFocus();
        mEtCompanyName.clearFocus();
        mEtJobTitle.clearFocus();

        final TextView tvRow;
        tvRow = (TextView) view.findViewById(R.id.tvContentRow);
        // Flips the checked flag of the tapped row in the shared list; notifyDataSetChanged then
        // redraws the rows so the new state shows.
        if (!mListContentInterestedTabs.get(position).ismIsChecked()) {
            mListContentInterestedTabs.get(position).setmIsChecked(true);
        } else {
            mListContentInterestedTabs.get(position).setmIsChecked(false);
        }
        mContentListAdapter.notifyDataSetChanged();
    }

    /**
     * Method used to get the Content Interested list.
     */
    private void getContentInterestedList() {
        // Adds one unchecked row per entry of the content_interested_list string array, in array
        // order.
        String[] contentInterestedTabList = getResources().getStringArray(R.array.content_interested_list);
        for (int counter = 0; counter < contentInterestedTabList.length; counter++) {
            ContentInterestedDetails details = new ContentInterestedDetails();
            details.setName(contentInterestedTabList[counter]);
            details.setmIsChecked(false);
            mListContentInterestedTabs.add(details);
        }
    }

    /**
     * Method used to call the content interested activity.
     */
    private void callContentInterestedActivity() {
        // The whole form, including the password, goes to ContentInterestedActivity in a Bundle
        // under the "details" extra.
        Intent contentInterestedIntent = new Intent(SignUpActivity.this, ContentInterestedActivity.class);
        final Bundle details = new Bundle();
        getFirstNameAndLastName(mEtName.getText().toString());
        details.putSerializable("list", mContentInterestedlist);
        details.putString("firstName", mFirstName);
        details.putString("lastName", mLastName);
        details.putString("companyName", mEtCompanyName.getText().toString());
        details.putString("jobTitle", mEtJobTitle.getText().toString());
        details.putString("emailId", mEtEmailId.getText().toString());
        details.putString("password", mEtPassword.getText().toString());
        contentInterestedIntent.putExtra("details", details);
        startActivity(contentInterestedIntent);
        finish();
        // This screen finishes as soon as the next one is started, and the slide-from-right
        // animation is set for the switch.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Method used to validate the users credentials based on certain criteria.
     */
    private void validateCredentials() {

        // On a tablet the checked rows are collected again on every tap, so the selection is
        // current and any earlier trim made in getSignUpStatus is undone.
        if(!isMobile()){
            if (null != mListContentInterestedTabs) {
                getContentInterestedCheckedString(mListContentInterestedTabs);
            }
        }
        // The chain reports only the first failing check, in field order: name, email, password,
        // job title, company, then interests. The request is sent only when every check passes.
        if (null != mEtName && mEtName.getText().toString().matches("")) {
            enableErrorLyt("Please enter name");
        } else if (!mEtName.getText().toString().matches(mNamePattern)) {
            enableErrorLyt("Name should  contain only letters and space");
        } else if (null != mEtEmailId && mEtEmailId.getText().toString().matches("")) {
            enableErrorLyt("Please enter email Id");
        } else if (!mEtEmailId.getText().toString().matches(mEmailPattern)) {
            enableErrorLyt("Please enter a valid email id");
        } else if (null != mEtPassword && mEtPassword.getText().toString().matches("")) {
            enableErrorLyt("Please enter password");
        } else if (!mEtPassword.getText().toString().matches(mPasswordPattern)) {
            // The wording is the same on both devices; the tablet text has line breaks inserted.
            if (isMobile()) {
                enableErrorLyt("Password should be minimum of six characters and should contain " +
                        "atleast one number, one uppercase letter and one lowercase letter ");
            } else {
                enableErrorLyt("Password should be minimum of six characters and should contain \n" +
                        "atleast one number, one uppercase letter and one lowercase \n" +
                        "letter ");
            }
        } else if (null != mEtJobTitle && mEtJobTitle.getText().toString().matches("")) {
            enableErrorLyt("Please enter job title");
        } else if (!mEtJobTitle.getText().toString().matches(mNamePattern)) {
            enableErrorLyt("Job title should contain only letters and space");
        } else if (null != mEtCompanyName && mEtCompanyName.getText().toString().matches("")) {
            enableErrorLyt("Please enter company name ");
        } else if (!mEtCompanyName.getText().toString().matches(mNamePattern)) {
            enableErrorLyt("Company Name should contain only letters and space");
        } else if (mStringBuilder.length() <= 0) {
            enableErrorLyt("Please select atleast one from Content interested");
        } else {
            getSignUpStatus();
        }
    }

    /**
     * Method used to get the string from the name entered by the user during signup.
     *
     * @param name
     */
    private void getFirstNameAndLastName(String name) {
        // Splits on single spaces: the first word becomes the first name and the rest are rejoined
        // with spaces as the last name. So "Mary Ann Lee" gives "Mary" and "Ann Lee", and "Mary"
        // gives an empty last name.
        mLastName = "";
        String nameParts[] = name.split(" ");
        if (nameParts.length == 1) {
            mFirstName = nameParts[0];
            mLastName = "";
        } else {
            mFirstName = nameParts[0];
            for (int counter = 1; counter < nameParts.length; counter++) {
                mLastName += (counter > 1 ? " " : "") + nameParts[counter];
            }
        }
    }

    /**
     * Method is used to get data from ContentInterestedActivity.
     */
    private void getDataFromContentInterestedActivity() {
        Intent onBoardIntent = getIntent();
        if (null != onBoardIntent) {
            // The list is null when no "list" extra was passed; getContentInterestedCheckedString
            // then leaves the builder empty.
            mContentInterestedlist = (ArrayList<ContentInterestedDetails>) onBoardIntent.getSerializableExtra("list");
            // Missing name extras become empty strings, and trim drops the joining space, so a
            // first name "Ann" with no last name fills the field with "Ann".
            final String firstName = (onBoardIntent.getStringExtra("firstName") == null) ? "" : onBoardIntent.getStringExtra("firstName");
            final String lastName = (onBoardIntent.getStringExtra("lastName") == null) ? "" : onBoardIntent.getStringExtra("lastName");
            String name = firstName + " " + lastName;
            mEtName.setText(name.trim());
            mEtEmailId.setText(onBoardIntent.getStringExtra("emailId"));
            mEtPassword.setText(onBoardIntent.getStringExtra("password"));
            mEtJobTitle.setText(onBoardIntent.getStringExtra("jobTitle"));
            mEtCompanyName.setText(onBoardIntent.getStringExtra("companyName"));
            getContentInterestedCheckedString(mContentInterestedlist);
            // With nothing checked, the summary text is hidden and the choose icon is shown.
            if (mStringBuilder.length() == 0) {
                mContentInterestedSelected.setVisibility(View.GONE);
                mAddEdit.setImageResource(R.drawable.ic_choose);
            } else {
                // Removes the comma of the final ", " separator, so "Cloud, Mobility, " becomes
                // "Cloud, Mobility " before it is shown and later sent.
                mStringBuilder = mStringBuilder.deleteCharAt(mStringBuilder.length() - 2);
                mContentInterestedSelected.setText(mStringBuilder);
                mContentInterestedSelected.setVisibility(View.VISIBLE);
                mAddEdit.setImageResource(R.drawable.ic_edit);
            }
        }
    }

    /**
     * Method is used to get the checked items from content interested list.
     *
     * @param list
     */
    private void getContentInterestedCheckedString(ArrayList<ContentInterestedDetails> list) {
        // Starts a new builder on each call and appends "Name, " for each checked entry, for
        // example "Cloud, Mobility, "; a null list leaves it empty.
        mStringBuilder = new StringBuilder();
        if (null != list) {
            for (ContentInterestedDetails details : list) {
                if (details.ismIsChecked()) {
                    mStringBuilder.append(details.getName() + ", ");
                }
            }
        }
    }

    /**
     * Method used to hit the service to register the user details.
     */
    private void getSignUpStatus() {
        HashMap<String, String> signUpParams = new HashMap<>();
        // The name is split again when the request is sent, so any edits made after an earlier
        // split are included.
        getFirstNameAndLastName(mEtName.getText().toString());
        signUpParams.put("firstName", mFirstName);
        signUpParams.put("lastName", mLastName);
        signUpParams.put("emailId", mEtEmailId.getText().toString());
        signUpParams.put("password", mEtPassword.getText().toString());
        signUpParams.put("jobTitle", mEtJobTitle.getText().toString());
        signUpParams.put("companyName", mEtCompanyName.getText().toString());
        // A phone sends the displayed summary text. A tablet drops the trailing ", " from the
        // builder, turning "Cloud, Mobility, " into "Cloud, Mobility".
        if (isMobile()) {
            signUpParams.put("contentInterested", mContentInterestedSelected.getText().toString());
        } else if (mStringBuilder.length() > 0) {
            mStringBuilder.setLength(mStringBuilder.length() - 2);
            signUpParams.put("contentInterested", mStringBuilder.toString());
        } else {
            signUpParams.put("contentInterested", "");
        }
        mRequestHelper.registerUser(signUpParams, new ResponseListener() {
            @Override
            public void onRequestStart() {
                // The button stays disabled and grey while the request runs, which blocks a second
                // submission until a response or failure enables it again.
                showSignUpProgressBar();
                disableSignUpButton();
            }

            @Override
            public void onResponse(Object response) {
                hideSignUpProgressBar();
                enableSignUpButton();
                // Only a Register response is acted on. Its status must equal "success" exactly
                // for the user to move to the sign-in screen; otherwise the server's message is
                // shown.
                if (response instanceof Register) {
                    Register register = (Register) response;
                    if (register.getStatus().equals("success")) {
                        Logger.showShortToast(SignUpActivity.this, "Registered successfully");
                        Intent signInIntent = new Intent(SignUpActivity.this, SignInActivity.class);
                        startActivity(signInIntent);
                        finish();
                        removeErrorLyt();
                    } else {
                        enableErrorLyt(register.getMessage());
                    }
                }
            }

            @Override
            public void onResponseFromDB(Object dbResponse) {

            }

            @Override
            public void onRequestFail(Object errorMsg) {
                // A failed request restores the button and shows the failure object's text.
                hideSignUpProgressBar();
                enableSignUpButton();
                enableErrorLyt(errorMsg.toString());
            }
        });
    }

    /**
     * Method used to enable the sign up button once the request has completed.
     */
    private void enableSignUpButton() {
        mBtnSignUp.setEnabled(true);
        // The enabled colour differs by device: green on phones and red on tablets.
        if (isMobile()) {
            mBtnSignUp.setBackgroundColor(getResources().getColor(R.color.green));
        } else {
            mBtnSignUp.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Method used to disable the sign up button while the request is in progress.
     */
    private void disableSignUpButton() {
        mBtnSignUp.setEnabled(false);
        mBtnSignUp.setBackgroundColor(getResources().getColor(R.color.gray));

    }

    /**
     * Method used to show the progress bar while registering a user.
     */
    private void showSignUpProgressBar() {
        if (null != mSignUpProgressBar) {
            mSignUpProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method used to hide the progress bar while registering a user.
     */
    private void hideSignUpProgressBar() {
        if (null != mSignUpProgressBar) {
            mSignUpProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Method used to enable the error layout in the main screen and set the respective error message.
     *
     * @param errorMsg
     */
    private void enableErrorLyt(String errorMsg) {
        // Phones show black text on the login error colour; tablets put "Error" on its own line
        // before the message and use white text on a red background.
        if (isMobile()) {
            mErrorLinearLyt.setVisibility(View.VISIBLE);
            mErrorLinearLyt.setBackgroundColor(getResources().getColor(R.color.login_error_msg));
            mErrorMsg.setTextColor(Color.BLACK);
            mErrorMsg.setText(errorMsg);
        } else {
            mErrorMsg.setText("Error \n" + errorMsg);
            mErrorLyt.setVisibility(View.VISIBLE);
            mErrorLyt.setBackgroundColor(getResources().getColor(R.color.red_error));
            mErrorMsg.setTextColor(Color.WHITE);
        }
    }

    /**
     * Method used to disable the error layout in the main screen.
     */
    private void removeErrorLyt() {
        // Each layout is null-checked because only the one for the current device type is looked
        // up.
        if (isMobile()) {
            if (null != mErrorLinearLyt) {
                mErrorLinearLyt.setVisibility(View.GONE);
            }
        } else {
            if (null != mErrorLyt) {
                mErrorLyt.setVisibility(View.GONE);
            }
        }
    }
}
