/*
 * Runs the sign-in screen and, on tablets, an in-place forgot-password screen by swapping the
 * content view between two layouts. Each swap rebinds that layout's views into its own set of
 * fields. Sign-in checks the email and password locally, sends them with the GCM token through
 * RequestHelper, then on success stores the user in preferences, starts background services,
 * broadcasts a login event and finishes. The forgot-password request, on success, returns to the
 * sign-in layout with a one-time-password notice. The current layout, error text, notice flag,
 * measured height and token are saved across recreation, but only on tablets.
 */
package com.tcs.agilebiz.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.gcm.GCMUtils;
import com.tcs.agilebiz.gcm.RegistrationIntentService;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.ForgotPassword;
import com.tcs.agilebiz.pojo.Login;
import com.tcs.agilebiz.services.ReadingListService;

import java.util.HashMap;

public class SignInActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Bundle key for mGCMRegToken, so a token fetched before recreation survives it.
     */
    private static final String GCM_REG_TOKEN = "gcmRegToken";
    /**
     * True while the sign-in layout shows the green one-time-password notice. Any click in onClick
     * clears it. onCreate reads it to avoid overwriting the restored notice with a restored error.
     */
    private boolean isResetPassword;
    private TextView mError;
    /**
     * The two layouts reuse the ids llErrorLyt and tvErrorMsg, so each layout binds them into its
     * own fields. After a swap, the other set still points into the replaced hierarchy.
     */
    private LinearLayout mErrorLyt, mErrorLytFp;
    private TextView mErrorMsg, mErrorMsgFp;
    private EditText mEtUserName,mEtPassword;
    private String mEmailPattern;
    private Button mBtnSignIn,mResetPassword,mBtnForgotPassword,mSkip,mBtnSkip;
    private View mViewSignUp;
    private EditText mUserName;
    /**
     * Filled on successful login and written to preferences as one map; keys are reused across
     * logins, so each login overwrites the previous values.
     */
    private HashMap<String,String> mUser = new HashMap<>();
    /**
     * Bundle keys for the layout choice, the notice flag, the shown error text and the measured
     * sign-in height.
     */
    private String IS_IN_SIGN = "isSignInVisible",SHOW_RESET_MESSAGE = "showResetMessage",ERROR_MESSAGE="errorMessage",FORGOT_PWD_HEIGHT = "forgotPwdHeight";
    private InputMethodManager inputMethodManager;
    private RequestHelper mRequestHelper;
    private RelativeLayout mSignInProgressBar,mForgotPwdProgressBar;
    /**
     * Stays empty until a sign-in request or a restored bundle sets it.
     */
    private String mGCMRegToken = "";
    /**
     * Height of the sign-in root layout, used as the minimum height of the forgot-password root so
     * the screen keeps its size when swapped. It stays 0 until measured, which gives no minimum.
     */
    private int signInLytHeight;
    private LinearLayout mRootLytSignIn,mRootLytForgotPwd;
    /**
     * Optional post id from the launching intent, forwarded in the login broadcast.
     */
    private String postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Phones are held in portrait; tablets may rotate, which is why only tablets restore saved
        // state below.
        if(isMobile()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // On a phone, saved state is ignored and the activity always starts on the sign-in layout
        // from the intent extra.
        if(savedInstanceState != null && !isMobile()){
            signInLytHeight = savedInstanceState.getInt(FORGOT_PWD_HEIGHT);
            // getBoolean defaults to false, so a bundle without this key opens the forgot-password
            // layout.
            if(savedInstanceState.getBoolean(IS_IN_SIGN,false)){
                isResetPassword = savedInstanceState.getBoolean(SHOW_RESET_MESSAGE,false);
                showSignInLyt(isResetPassword);
            }
            else{
                showForgotPasswordLyt();
            }
            String errMsg= savedInstanceState.getString(ERROR_MESSAGE);
            // Only one layout is bound in this new instance, so one of these two calls finds its
            // fields null and does nothing. The restored text lands in whichever layout is
            // showing.
            if(!isResetPassword&&(!TextUtils.isEmpty(errMsg))){
                enableMessage(errMsg);
                enableErrorMessageForgotPwd(errMsg);
            }
            mGCMRegToken = savedInstanceState.getString(GCM_REG_TOKEN,"");
        }
        else {
            // Fresh start or phone: show sign-in, with the notice only if the intent carries
            // resetPassword=true.
            showSignInLyt(getIntent()!=null?getIntent().getBooleanExtra("resetPassword",false):false);
        }
        if(getIntent()!=null)
            postId = getIntent().getStringExtra("postId");
        mRequestHelper = new RequestHelper(this);
        getSupportActionBar().hide();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records which layout is showing so onCreate can rebuild the same one.
        outState.putBoolean(IS_IN_SIGN,isSignInViewVisible());
        outState.putBoolean(SHOW_RESET_MESSAGE, isResetPassword);
        outState.putString(ERROR_MESSAGE,getErrorMessage());
        outState.putInt(FORGOT_PWD_HEIGHT, signInLytHeight);
        outState.putString(GCM_REG_TOKEN, mGCMRegToken);
    }

    /**
     * Reads the error text from whichever layout is current. It returns "" only when neither
     * layout's message view is bound.
     */
    private String getErrorMessage() {
        String errorMsg = "";
        if(mErrorMsg!=null && isSignInViewVisible())
            errorMsg = mErrorMsg.getText().toString();
        else if(mErrorMsgFp!=null)
            errorMsg = mErrorMsgFp.getText().toString();
        return errorMsg;
    }

    /**
     * The sign-in layout is told apart by having btnForgotPassword; findViewById returns null when
     * the current content view lacks that id.
     */
    private boolean isSignInViewVisible() {
        View view = findViewById(R.id.btnForgotPassword);
       return (view!=null)? true : false;
    }

    /**
     * Must run after every setContentView of the sign-in layout, because references from an
     * earlier inflation point to detached views.
     */
    private void initializeSignInViews() {
        mEtUserName =(EditText)findViewById(R.id.etUserName);
        mEtPassword =(EditText)findViewById(R.id.etPassword);
        mBtnSignIn =(Button)findViewById(R.id.btnSignIn);
        mViewSignUp =findViewById(R.id.btnSignUp);
        mSignInProgressBar = (RelativeLayout)findViewById(R.id.rlSignInProgressBar);
        mErrorMsg=(TextView)findViewById(R.id.tvErrorMsg);
        mErrorLyt=(LinearLayout)findViewById(R.id.llErrorLyt);
        mBtnSkip=(Button)findViewById(R.id.btnSkip);
        mBtnForgotPassword=(Button)findViewById(R.id.btnForgotPassword);
        mError=(TextView)findViewById(R.id.tvError);
        mRootLytSignIn = (LinearLayout)findViewById(R.id.llRootLytSignIn);

        mBtnSkip.setOnClickListener(this);
        mBtnSignIn.setOnClickListener(this);
        mViewSignUp.setOnClickListener(this);
        mBtnForgotPassword.setOnClickListener(this);

        setKeyBoard(findViewById(R.id.rlSignInParent));
        // Submitting from the password field signs in. Returning false lets the editor's default
        // action still run.
        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter counts once, on its key-down; its key-up comes here too.
                if (((event!=null)&&(event.getKeyCode()==KeyEvent.KEYCODE_ENTER)&&(event.getAction()==KeyEvent.ACTION_DOWN))||(actionId==EditorInfo.IME_ACTION_DONE)) {
                    signIn();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any button press ends the one-time-password notice state, so a later save does not
        // restore it.
        isResetPassword=false;
        switch (v.getId()){
            case R.id.btnSkip:
                finish();
                break;
            case R.id.btnForgotPassword:
                // Phones open a separate activity; tablets swap the layout in place.
                if(isMobile()) {
                    startForgotPasswordActivity();
                }
                else {
                    showForgotPasswordLyt();
                }
                break;
            case R.id.btnSignIn:
                signIn();
                break;
            case R.id.btnSignUp:
                startSignUpActivity();
                break;
            default:
        }
    }
    /**
     * The button is disabled before validation. Every enableMessage call re-enables it, so a
     * failed check or a failed request gives the button back. A successful request keeps it
     * disabled until onResponse.
     */
    private void signIn() {
        mBtnSignIn.setBackgroundColor(Color.GRAY);
        mBtnSignIn.setEnabled(false);
        // Requires a local part of letters, digits, '.', '_' or '-', then '@', then domain labels
        // joined by '.' or '-', ending in '.' and letters. For example, "a.b@x-y.com" matches, but
        // "a@b" fails for lack of a final dot part.
        mEmailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9]+([.-][a-zA-Z0-9]+)*\\.[a-zA-Z]+";
        validateCredentials();
    }

    /**
     * Checks run in a fixed order: empty name, then empty password, then email format. For
     * example, name "bob" with an empty password gives "Please enter a valid user name &
     * password". Only the last branch sends a request.
     */
    private void validateCredentials() {
        if (mEtUserName!=null&&mEtUserName.getText().toString().matches("")) {
            if (mEtPassword!=null&&mEtPassword.getText().toString().matches("")) {
                enableMessage("Please enter user name & password");
            } else {
                enableMessage("Please enter user name");
            }
        } else if (mEtPassword!=null&&mEtPassword.getText().toString().matches("")) {
            if (mEtUserName!=null&&!mEtUserName.getText().toString().matches(mEmailPattern)) {
                enableMessage("Please enter a valid user name & password");
            } else {
                enableMessage("Please enter password");
            }
        } else if (mEtUserName!=null&&!mEtUserName.getText().toString().matches(mEmailPattern)) {
            enableMessage("Please enter a valid user name");
        } else if (mEtUserName!=null && mEtPassword!=null) {
            getSignInStatus();
        }
    }

    private void getSignInStatus() {
        // The token is fetched at send time and kept in the field so the success path registers
        // the same token with the server.
        mGCMRegToken = GCMUtils.getRegistrationId(getApplicationContext());
        HashMap<String,String> reqParams = new HashMap<>();
        reqParams.put("username",mEtUserName.getText().toString());
        reqParams.put("password",mEtPassword.getText().toString());
        reqParams.put("devicetoken", GCMUtils.addServerPrefix(mGCMRegToken));
        mRequestHelper.getSignInStatus(reqParams, new ResponseListener() {
            @Override
            public void onRequestStart() {
                // Locking the orientation keeps a rotation from recreating the activity while the
                // request is in flight.
                lockOrientation();
                // The progress bar is shown only when the sign-in views are bound.
                if(mErrorLyt!=null) {
                    mErrorLyt.setVisibility(View.GONE);
                    showSignInProgressBar();
                }
            }

            @Override
            public void onResponse(Object response) {
                hideSignInProgressBar();
                // Preferences are written and the activity finished before the button and
                // orientation are restored. A non-success status shows its message instead.
                goToHomeAfterSavingToPrefs(response);
                enableSignInButton();
                unLockOrientation();
            }

            @Override
            public void onResponseFromDB(Object response) {

            }

            @Override
            public void onRequestFail(Object error) {
                hideSignInProgressBar();
                // The failure object's text is shown as-is in the sign-in error bar; that also
                // re-enables the sign-in button.
                enableMessage(error.toString());
                unLockOrientation();
            }
        });

    }

    /**
     * Only Login responses are handled, and status must equal "success" exactly. Any other object
     * is ignored.
     */
    private void goToHomeAfterSavingToPrefs(Object response) {
        if(response instanceof Login) {
            Login login = (Login) response;
            if (login.getStatus().equals("success")) {
                mUser.put("EMAIL", mEtUserName.getText().toString());
                mUser.put("password", mEtPassword.getText().toString());
                // String concatenation turns a null profile value into the text "null" rather than
                // a null entry.
                mUser.put("USER_ID", ""+login.getUserProfile().getUserId());
                mUser.put("FIRST_NAME", "" + login.getUserProfile().getFirstName());
                mUser.put("LAST_NAME", ""+login.getUserProfile().getLastName());
                mUser.put("LOGGED_IN","Y");
                SharedPrefUtils.putToPreference(mUser);
                startService(new Intent(this, ReadingListService.class));
                GCMUtils.storeRegistrationIdAtServer(getApplicationContext(), mGCMRegToken);
                Intent registrationIntentService = new Intent(this, RegistrationIntentService.class);
                startService(registrationIntentService);
                // Listeners of the local "LoginLogout" action learn of the login; postId is added
                // only when non-empty.
                Intent intent = new Intent("LoginLogout");
                intent.putExtra("logInBroadCast", true);
                if(!TextUtils.isEmpty(postId))
                    intent.putExtra("postId",postId);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();
            } else {
                enableMessage(login.getMessage());
            }
        }
    }
    /**
     * Inflates and binds the sign-in layout, then applies the notice before the height is
     * measured.
     */
    private void showSignInLyt(boolean showResetMsg){
        setContentView(R.layout.activity_sign_in);
        initializeSignInViews();
        if(showResetMsg) {
            isResetPassword = true;
            showResetPasswordMessage();
        }
        measureSignInLytHeight();
    }



    private void measureSignInLytHeight() {
        if(mRootLytSignIn!=null) {
            // The height is read 5 ms later, after the view has had a chance to be laid out; a
            // read before layout gives 0.
            mRootLytSignIn.postDelayed(new Runnable() {
                public void run() {
                    signInLytHeight = mRootLytSignIn.getHeight();
                }
            }, 5);
        }
    }

    private void initializeForgotPasswordViews() {
        // These ids also exist in the sign-in layout, but here they bind to the forgot-password
        // fields.
        mUserName=(EditText)findViewById(R.id.etUserName);
        mResetPassword=(Button)findViewById(R.id.btnResetPassword);
        mSkip=(Button)findViewById(R.id.btnSkip);
        mErrorLytFp=(LinearLayout)findViewById(R.id.llErrorLyt);
        mErrorMsgFp=(TextView)findViewById(R.id.tvErrorMsg);
        mForgotPwdProgressBar = (RelativeLayout)findViewById(R.id.rlForgotPwdProgressBar);
        mRootLytForgotPwd = (LinearLayout)findViewById(R.id.llRootLytForgotPwd);
        // This uses the last measured sign-in height; it is 0 if the sign-in layout was never
        // measured, such as on a restore that opens forgot-password first.
        mRootLytForgotPwd.setMinimumHeight(signInLytHeight);
        setKeyBoard(findViewById(R.id.rlForgotPwdParent));
    }


    /**
     * A touch on the parent layout hides the keyboard and clears focus from the fields of the
     * layout that parent belongs to. Returning false leaves the touch unconsumed.
     */
    private void setKeyBoard(View view) {
        final RelativeLayout mParentLayout = (RelativeLayout)view;
        //Set up touch listener for non EDITTEXT widgets to dismiss the keyboard when tapped outside the Edittext
        if(view!=null&&!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if(mParentLayout.getId() == R.id.rlSignInParent) {
                        mEtUserName.clearFocus();
                        mEtPassword.clearFocus();
                    }
                    else{
                        mUserName.clearFocus();
                    }
                    return false;
                }
           }

            );
        }
    }
    /**
     * Inflates the forgot-password layout. Skip returns to sign-in without the notice, and reset
     * validates the email before sending.
     */
    private void showForgotPasswordLyt(){
        setContentView(R.layout.activity_forgot_password);
        initializeForgotPasswordViews();
        if(mSkip!=null) {
            mSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSignInLyt(false);
                }
            });
        }
        if(mResetPassword!=null) {
            mResetPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUserName.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String mEmailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9]+([.-][a-zA-Z0-9]+)*\\.[a-zA-Z]+";
                    // Disabled before validation; every enableErrorMessageForgotPwd call
                    // re-enables it through enableResetButton.
                    mResetPassword.setBackgroundColor(Color.GRAY);
                    mResetPassword.setEnabled(false);
                    if (mUserName != null && mUserName.getText().toString().matches("")) {
                        enableErrorMessageForgotPwd("Please enter user name");
                    } else if (mUserName != null && !mUserName.getText().toString().matches(mEmailPattern)) {
                        enableErrorMessageForgotPwd("Please enter a valid user name");
                    } else if (mUserName != null) {
                        initiateForgotPasswordRequest();
                    }
                }
            });
        }
    }

    /**
     * Sends the entered email as emailId. The listener locks orientation during the request and
     * releases it on both outcomes.
     */
    private void initiateForgotPasswordRequest() {
        HashMap<String, String> reqParams = new HashMap<>();
        reqParams.put("emailId", mUserName.getText().toString());

        mRequestHelper.forgotPassword(reqParams, new ResponseListener() {
            @Override
            public void onRequestStart() {
                mErrorLytFp.setVisibility(View.GONE);
                showForgotPwdProgressBar();
                lockOrientation();
            }

            @Override
            public void onResponse(Object response) {
                hideForgotPasswordProgressBar();
                if(response instanceof ForgotPassword){
                    ForgotPassword forgotPassword = (ForgotPassword)response;
                    if(forgotPassword.getStatus().equals("success")){
                        isResetPassword = true;
                        // On success the content view switches back to sign-in with the green
                        // one-time-password notice.
                        showSignInLyt(true);
                    }
                    else{
                        enableErrorMessageForgotPwd(forgotPassword.getMessage());
                    }
                }
                enableResetButton();
                unLockOrientation();
            }

            @Override
            public void onResponseFromDB(Object response) {

            }

            @Override
            public void onRequestFail(Object error) {
                hideForgotPasswordProgressBar();
                enableErrorMessageForgotPwd(error.toString());
                unLockOrientation();
            }
        });
    }

    /**
     * It reuses enableMessage for the text, then replaces the error styling with green and white
     * and hides the extra error label.
     */
    private void showResetPasswordMessage() {
        if(isResetPassword) {
            enableMessage("Email with one time password has been sent to your email address. Please use this.");
            mError.setVisibility(View.GONE);
            mErrorLyt.setBackgroundColor(getResources().getColor(R.color.green));
            mErrorMsg.setTextColor(Color.WHITE);
        }
    }

    /**
     * Phone and tablet use different enabled colours, the same pair as enableSignInButton.
     */
    private void enableResetButton() {
        mResetPassword.setEnabled(true);
        if(isMobile())
            mResetPassword.setBackgroundColor(getResources().getColor(R.color.green));
        else
            mResetPassword.setBackgroundColor(getResources().getColor(R.color.red));
    }

    /**
     * Finishing means Back from sign-up does not return here.
     */
    private void startSignUpActivity() {
        Intent signUpIntent=new Intent(this,SignUpActivity.class);
        startActivity(signUpIntent);
        finish();
    }

    /**
     * Same as sign-up: this activity is finished once the phone screen opens.
     */
    private void startForgotPasswordActivity() {
        Intent forgotPasswordIntent=new Intent(this,ForgotPasswordActivity.class);
        startActivity(forgotPasswordIntent);
        finish();
    }

    private void showSignInProgressBar() {
        if(mSignInProgressBar!=null)
            mSignInProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideSignInProgressBar() {
        if(mSignInProgressBar!=null)
            mSignInProgressBar.setVisibility(View.GONE);
    }
    private void hideForgotPasswordProgressBar() {
        if(mForgotPwdProgressBar!=null)
            mForgotPwdProgressBar.setVisibility(View.GONE);
    }

    private void showForgotPwdProgressBar() {
        if(mForgotPwdProgressBar!=null)
            mForgotPwdProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the enabled look by device type; signIn sets the disabled look to gray.
     */
    private void enableSignInButton() {
        mBtnSignIn.setEnabled(true);
        if(isMobile())
            mBtnSignIn.setBackgroundColor(getResources().getColor(R.color.green));
        else
            mBtnSignIn.setBackgroundColor(getResources().getColor(R.color.red));
    }

    /**
     * Does nothing unless the forgot-password views are bound.
     */
    private void enableErrorMessageForgotPwd(String errorMsg){
        if(mErrorLytFp!=null){
            mErrorLytFp.setVisibility(View.VISIBLE);
            mErrorMsgFp.setText(errorMsg);
            enableResetButton();
        }
    }
    /**
     * Shows the message in the sign-in error bar with phone or tablet colours, then re-enables
     * sign-in. Validation and request failures both depend on that re-enable.
     */
    private void enableMessage(String errorMsg) {
        if(mErrorLyt!=null&&mErrorMsg!=null) {
            mErrorLyt.setVisibility(View.VISIBLE);
            mErrorMsg.setText(errorMsg);
            mError.setVisibility(View.VISIBLE);
            if(isMobile()) {
                mErrorLyt.setBackgroundColor(getResources().getColor(R.color.login_error_msg));
                mErrorMsg.setTextColor(Color.BLACK);
            }
            else{
                mErrorLyt.setBackgroundColor(getResources().getColor(R.color.red_error));
                mErrorMsg.setTextColor(Color.WHITE);
            }
            enableSignInButton();
        }
    }
     /**
      * Turns the current orientation and display rotation into a fixed requested orientation. For
      * example, landscape at ROTATION_270 gives reverse landscape, and portrait at ROTATION_90
      * gives reverse portrait, so the screen stays as the user holds it.
      */
     private void lockOrientation() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (display.getRotation() == Surface.ROTATION_0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (display.getRotation() == Surface.ROTATION_90) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (display.getRotation() == Surface.ROTATION_180) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (display.getRotation() == Surface.ROTATION_270) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        } else {
            if (display.getRotation() == Surface.ROTATION_0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (display.getRotation() == Surface.ROTATION_90) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else if (display.getRotation() == Surface.ROTATION_180) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else if (display.getRotation() == Surface.ROTATION_270) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    }

    private void unLockOrientation() {
        // A phone goes back to the portrait lock set in onCreate.
        setRequestedOrientation(isMobile() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onBackPressed() {
        // Back always closes this activity, even when the tablet forgot-password layout is
        // showing.
        finish();
    }
}
