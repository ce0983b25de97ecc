/*
 * Registers a new account through SignUpActivityTest, then asks for a password reset through the
 * phone's ForgotPasswordActivity or the tablet's inline form on SignInActivity. It then signs in
 * through SignInActivityTest with the one-time password the replacement server made for that
 * email. Success is read from the stored LOGGED_IN and EMAIL preferences.
 */
package com.tcs.agilebiz.activities;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.extras.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17 forgot password: the request on ForgotPasswordActivity (phone) or inline in SignInActivity
 * (tablet), after which the one-time password the server made signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    /**
     * Compared with equals against tvErrorMsg, so the app's wording must match this text exactly.
     */
    private static final String SENT = "Email with one time password has been sent to your email address. Please use this.";

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Works on either screen, since the test expects both to use the etUserName and
     * btnResetPassword ids.
     */
    private static void request(Activity activity, String email) {
        ((EditText) activity.findViewById(R.id.etUserName)).setText(email);
        activity.findViewById(R.id.btnResetPassword).performClick();
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvErrorMsg)).getText().toString();
    }

    /** Signs in with the one-time password on the sign-in screen that shows the sent message. */
    private static void signInWithOneTimePassword(SignInActivity signIn, String email) {
        // Waits for both the sign-in button and the sent message on this screen before signing in.
        TestSupport.waitUntil("the sent message", () -> signIn.findViewById(R.id.btnSignIn) != null
                && SENT.equals(message(signIn)));
        // The password is the one the server generated for this email, not a fixed one.
        SignInActivityTest.signIn(signIn, email, ReplacementServer.oneTimePassword(email));
        assertEquals("Y", SharedPrefUtils.getStringFromPreference("LOGGED_IN"));
        assertEquals(email, SharedPrefUtils.getStringFromPreference("EMAIL"));
    }

    @Test
    public void phoneRequestsOnItsOwnScreenThenTheOneTimePasswordSignsIn() {
        String email = SignUpActivityTest.subdomainEmail();
        SignUpActivityTest.register(email, "Secret1");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.btnForgotPassword).performClick();
        ForgotPasswordActivity forgot = SignInActivityTest.started(signIn, ForgotPasswordActivity.class);

        // No wait here: the empty-name message is expected straight after the click, before any
        // request.
        request(forgot, "");
        assertEquals("Please enter user name", message(forgot));
        request(forgot, "nobody@agilebiz.example");
        TestSupport.waitUntil("the server's answer",
                () -> "No account is registered with this email".equals(message(forgot)));
        // An unknown email must leave the user on this screen, with no other activity started.
        assertNull(shadowOf(forgot).getNextStartedActivity());

        request(forgot, email);
        // A known email finishes the forgot screen; the sign-in screen it started is then built
        // and must show the sent message.
        TestSupport.waitUntil("the sign-in screen", forgot::isFinishing);
        signInWithOneTimePassword(SignInActivityTest.started(forgot, SignInActivity.class), email);
    }

    @Test
    @Config(qualifiers = TestSupport.TABLET)
    public void tabletRequestsInlineThenTheOneTimePasswordSignsIn() {
        String email = SignUpActivityTest.subdomainEmail();
        SignUpActivityTest.register(email, "Secret1");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.btnForgotPassword).performClick();

        // On the tablet the request and the sign-in happen on the same SignInActivity, so no other
        // screen is built.
        request(signIn, email);

        signInWithOneTimePassword(signIn, email);
    }
}
