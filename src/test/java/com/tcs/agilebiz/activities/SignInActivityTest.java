/*
 * Drives the sign-in screen under Robolectric against the local server that setUp starts. Helpers
 * fill the two fields and tap the button, and pick up the screen another activity started by
 * reading the shadow's started-intent queue. They also move a home controller through pause, stop
 * and resume around a screen built on top of it. The phone and tablet tests reach sign-in from
 * home and check the saved preferences and the name shown afterwards. The last test walks the
 * refusals in the order the screen checks them.
 */
package com.tcs.agilebiz.activities;

import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15 sign in: from the home screen on phone and tablet, and the refused and wrong credentials,
 * against the replacement server's seeded user.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Before
    public void setUp() {
        // The server is started before any activity is built, since every test here sends requests
        // to it.
        TestSupport.startServer();
    }

    /** Types the credentials, taps sign in and waits for the screen to close. */
    public static void signIn(SignInActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.etUserName)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
        // The helper waits on isFinishing, so it suits only credentials the server accepts; a
        // refused sign-in leaves the screen open.
        TestSupport.waitUntil("sign-in", activity::isFinishing);
    }

    /** Builds the activity that the given activity started last. */
    static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) {
        // getNextStartedActivity hands out the oldest start not yet read, so each call consumes
        // one start and gives null when none are left.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The started intent is reused so the new activity sees the same extras the app sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Builds the screen that home started last and does to home what the platform does under it:
     * pauses it under a floating or translucent window, else stops it; home comes back after use.
     */
    static <T extends android.app.Activity> void over(ActivityController<HomeActivity> home, Class<T> type,
            Consumer<T> use) {
        T top = started(home.get(), type);
        // The theme is asked for both window flags at once; in the result, index 0 is
        // windowIsFloating and index 1 is windowIsTranslucent, in the order of the array.
        TypedArray window = top.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        boolean seeThrough = window.getBoolean(0, false) || window.getBoolean(1, false);
        // The TypedArray is given back once both flags are read.
        window.recycle();
        home.pause();
        if (!seeThrough) {
            // An opaque screen hides home completely, so home is also stopped; a floating or
            // translucent one leaves it only paused.
            home.stop();
        }
        // After use, a home that was only paused is resumed directly, while a stopped one goes
        // through restart (onRestart and onStart) first, mirroring the path it took down.
        use.accept(top);
        (seeThrough ? home : home.restart()).resume();
    }

    @Test
    public void phoneHomeOpensSignInAndTheDrawerThenShowsTheName() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SignInActivity signIn = started(home, SignInActivity.class);

        // The seeded reader account; its stored name, Rita Reader, is what the drawer must show
        // later.
        signIn(signIn, "reader@agilebiz.example", "Reader1");

        // A successful sign-in leaves LOGGED_IN as Y, the seeded user's id 1 and the typed
        // password in preferences.
        assertEquals("Y", SharedPrefUtils.getStringFromPreference("LOGGED_IN"));
        assertEquals("1", SharedPrefUtils.getStringFromPreference("USER_ID"));
        assertEquals("Reader1", SharedPrefUtils.getStringFromPreference("password"));
        ((DrawerLayout) home.findViewById(R.id.dlDrawerLayout)).openDrawer(GravityCompat.START, false);
        // The drawer is opened without animation so its header is laid out; the wait allows the
        // name to be set later than the preferences.
        TestSupport.waitUntil("the name in the drawer", () -> "Rita Reader".equals(
                ((TextView) home.findViewById(R.id.tvUserName)).getText().toString()));
        assertEquals("LogIn", home.findViewById(R.id.ivLoginStatus).getTag());
    }

    @Test
    @Config(qualifiers = TestSupport.TABLET)
    public void tabletSignInLabelOpensSignInAndThenShowsTheName() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(home.get()).getNextStartedActivity(); // the sign-in screen shown once at start, skipped
        TextView label = (TextView) home.get().findViewById(R.id.tvSignInSignUp);

        // Tapping the label starts sign-in again; over() builds that screen, takes home down
        // beneath it, signs in and brings home back.
        label.performClick();
        over(home, SignInActivity.class, signIn -> signIn(signIn, "reader@agilebiz.example", "Reader1"));

        TestSupport.waitUntil("the name on the label", () -> "Rita Reader".equals(label.getText().toString()));
    }

    @Test
    public void emptyOrInvalidFieldsAreRefusedAndAWrongPasswordShowsTheServersMessage() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        EditText email = (EditText) activity.findViewById(R.id.etUserName);
        EditText password = (EditText) activity.findViewById(R.id.etPassword);
        TextView message = (TextView) activity.findViewById(R.id.tvErrorMsg);
        View signIn = activity.findViewById(R.id.btnSignIn);

        // With both fields empty the screen refuses before any request; the next steps fill one
        // field at a time, so the messages are: both missing, password missing, then email not
        // valid.
        signIn.performClick();
        assertEquals("Please enter user name & password", message.getText().toString());
        email.setText("reader@agilebiz.example");
        signIn.performClick();
        assertEquals("Please enter password", message.getText().toString());
        email.setText("reader-at-agilebiz");
        password.setText("Reader1");
        signIn.performClick();
        assertEquals("Please enter a valid user name", message.getText().toString());
        // A refusal must leave the sign-in button enabled.
        assertTrue("the button is usable again", signIn.isEnabled());

        email.setText("reader@agilebiz.example");
        password.setText("Wrong1");
        signIn.performClick();
        // A well-formed email with a wrong password goes to the server, whose own message is shown
        // in the error layout.
        TestSupport.waitUntil("the server's answer",
                () -> "Invalid email or password".equals(message.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llErrorLyt).getVisibility());
        assertFalse(activity.isFinishing());
        // A failed sign-in writes no LOGGED_IN preference, so reading it gives null.
        assertNull(SharedPrefUtils.getStringFromPreference("LOGGED_IN"));
    }
}
