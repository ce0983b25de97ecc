/*
 * Collects a user name, checks it against an email-shaped pattern, and sends it as a
 * password-reset request through RequestHelper, with a progress overlay shown while the request
 * runs. Each tap greys and disables the reset button, and enableResetButton turns it back on when
 * an error is shown or a response or failure arrives. A "success" status opens SignInActivity with
 * a resetPassword flag. The skip button, toolbar home and back press return to SignInActivity
 * without that flag. Mobile layouts lock portrait and use a toolbar, while other layouts get a
 * skip button instead.
 */
package com.tcs.agilebiz.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.ForgotPassword;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <h1>ForgotPasswordActivity</h1>
 * <p>
 * The ForgotPasswordActivity application defines an activity to perform
 *         FORGOTT PASSWORD APIS
 */

public class ForgotPasswordActivity extends BaseActivity {

    private InputMethodManager inputMethodManager;
    private EditText mUserName;
    private Button mResetPassword,mSkip;
    private LinearLayout mErrorLyt;
    private TextView mErrorMsg;
    private RequestHelper mRequestHelper;
    private ArrayList<Integer> mEditTextList;
    private RelativeLayout mForgotPwdProgressBar;
    private Toolbar mToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        mRequestHelper = new RequestHelper(this);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // On mobile, portrait is forced and the toolbar's back icon and title are set; the toolbar
        // lookup can return null, so it is checked first.
        if(isMobile()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mToolBar = getActionBarToolbar();
            if (mToolBar != null) {
                mToolBar.setNavigationIcon(R.drawable.ic_navigation_back);
                setToolBarTitle("Forgot Password","");
            }
        }
        loadViewReferences();
        // mSkip is only looked up on non-mobile layouts, so on mobile it stays null and no
        // listener is attached.
        if(mSkip != null){
            mSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToSignIn();
                }
            });
        }

        if(mResetPassword != null) {
            mResetPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Focus is cleared and the keyboard hidden before validation, so the tap
                    // leaves the field idle whatever the outcome.
                    mUserName.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // The pattern needs letters, digits, dots, underscores or hyphens, then an @,
                    // then alphanumeric labels joined by dots or hyphens, then a dot and a
                    // letters-only ending; "a.b@mail-x.com" matches, while "ab@com" fails because
                    // no dot comes before the last label.
                    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9]+([.-][a-zA-Z0-9]+)*\\.[a-zA-Z]+";
                    // Disabling before validation blocks a second request from repeated taps;
                    // error branches re-enable it through enableErrorMessage, and a valid name
                    // leaves it disabled until a request callback runs.
                    mResetPassword.setBackgroundColor(Color.GRAY);
                    mResetPassword.setEnabled(false);
                    // matches("") is true only for empty text, so an empty field gets the "enter"
                    // message, while text such as spaces falls to the pattern check and gets the
                    // "valid" message.
                    if (mUserName != null && mUserName.getText().toString().matches("")) {
                        enableErrorMessage("Please enter user name");
                    } else if (mUserName != null && !mUserName.getText().toString().matches(emailPattern)) {
                        enableErrorMessage("Please enter a valid user name");
                    } else if (mUserName != null) {
                        callForgotPassword();
                    }
                }
            });
        }
    }

    private void loadViewReferences() {
        mUserName = (EditText) findViewById(R.id.etUserName);
        mResetPassword = (Button) findViewById(R.id.btnResetPassword);
        mErrorLyt = (LinearLayout) findViewById(R.id.llErrorLyt);
        mErrorMsg = (TextView) findViewById(R.id.tvErrorMsg);
        mForgotPwdProgressBar = (RelativeLayout) findViewById(R.id.rlForgotPwdProgressBar);
        setKeyBoard(findViewById(R.id.rlForgotPwdParent));
       if(!isMobile()) {
           mSkip = (Button) findViewById(R.id.btnSkip);
       }
    }

    /**
     * Attaches a touch listener to the parent layout so a touch outside the text box hides the
     * keyboard and clears the field's focus; returning false leaves the touch unconsumed for other
     * handlers.
     */
    private void setKeyBoard(View view) {
        RelativeLayout relativeLayout = (RelativeLayout) view;
        //Set up touch listener for non-text box views to hide keyboard.
        if(view != null && !(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
                    mUserName.clearFocus();
                    return false;
                }
            });
        }
    }

    private void callForgotPassword() {
        HashMap<String, String> reqParams = new HashMap<String, String>();
        // The entered text is sent under the "emailId" key.
        reqParams.put("emailId", mUserName.getText().toString());
        mRequestHelper.forgotPassword(reqParams, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                // The overlay is hidden on every response; a success status opens sign-in with
                // resetPassword set to true and finishes this screen, any other status shows the
                // server's message.
                hideProgressBar();
                if (response instanceof ForgotPassword) {
                    ForgotPassword forgotPassword = (ForgotPassword) response;
                    if (forgotPassword.getStatus().equals("success")) {
                        Intent intent = new Intent(ForgotPasswordActivity.this, SignInActivity.class);
                        intent.putExtra("resetPassword", true);
                        startActivity(intent);
                        finish();
                    } else {
                        enableErrorMessage(forgotPassword.getMessage());
                    }
                }
                // This runs for every response, including ones that are not ForgotPassword, which
                // otherwise change nothing on screen.
                enableResetButton();
            }

            @Override
            public void onResponseFromDB(Object response) {

            }

            @Override
            public void onRequestFail(Object response) {
                hideProgressBar();
                // The failure object's toString text becomes the visible error message.
                enableErrorMessage(response.toString());
                enableResetButton();
            }

            @Override
            public void onRequestStart() {
                // At request start any earlier error is hidden and the progress overlay shown.
                mErrorLyt.setVisibility(View.GONE);
                showForgotPwdProgressBar();
            }
        });
    }

    /**
     * Shows the error row with the given text and re-enables the reset button, so each validation
     * failure leaves the button usable again.
     */
    private void enableErrorMessage(String errorMsg) {
        mErrorLyt.setVisibility(View.VISIBLE);
        mErrorMsg.setText(errorMsg);
        enableResetButton();
    }

    private void showForgotPwdProgressBar() {
        if (mForgotPwdProgressBar != null) {
            mForgotPwdProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {
        if (mForgotPwdProgressBar != null) {
            mForgotPwdProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar home goes to sign-in and reports the item handled; other items go to the base
        // class, whose result is returned.
        boolean result=true;
        switch (item.getItemId()) {
            case android.R.id.home:
                goToSignIn();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The enabled colour depends on layout, green on mobile and red otherwise, replacing the grey
     * set when the button was disabled.
     */
    private void enableResetButton() {
        mResetPassword.setEnabled(true);
        if(isMobile()) {
            mResetPassword.setBackgroundColor(getResources().getColor(R.color.green));
        }else{
            mResetPassword.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Opens SignInActivity without the reset flag and finishes this activity so it does not stay
     * on the back stack.
     */
    private void goToSignIn(){
        Intent intent = new Intent(ForgotPasswordActivity.this, SignInActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Back press is redirected to sign-in instead of the default behaviour, so leaving by back
     * opens SignInActivity.
     */
    @Override
    public void onBackPressed() {
        goToSignIn();
    }

}
