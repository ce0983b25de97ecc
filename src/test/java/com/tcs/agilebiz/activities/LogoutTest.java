/*
 * Drives the logout flow of HomeActivity under Robolectric against the server started before each
 * test. Each test seeds the preferences of a signed-in user through SettingsTest.signedIn and
 * builds the home screen. It then taps the logout control in the phone drawer or the tablet user
 * panel and answers the confirmation dialog through confirm. The logout answer arrives
 * asynchronously, so results are polled with TestSupport.waitUntil before the LOGGED_IN preference
 * and the header text are checked. The third test uses user id 999, which the server refuses with
 * "Unknown user", so that user stays signed in.
 */
package com.tcs.agilebiz.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.fragments.UtilityFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19 log out: from the phone drawer and the tablet's user panel, each after a confirmation;
 * and a logout the server refuses keeps the user signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Before
    public void setUp() {
        // The server must be up before any screen is built, since the logout request confirmed
        // below goes to it.
        TestSupport.startServer();
    }

    /** Answers Ok on the "Do you wish to Logout?" dialog. */
    private static void confirm() {
        // getLatestAlertDialog returns the last dialog shown, so confirm must run right after the
        // tap that opens it; the message check fails if some other dialog came up last.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you wish to Logout?", String.valueOf(shadowOf(dialog).getMessage()));
        // Clicking the positive button starts the logout; without it the later waits in each test
        // would time out.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the phone drawer and returns its user name line. */
    private static TextView openDrawer(HomeActivity home) {
        ((DrawerLayout) home.findViewById(R.id.dlDrawerLayout)).openDrawer(GravityCompat.START, false);
        // The name view is returned so the test can keep polling the same view after logout
        // changes its text.
        return (TextView) home.findViewById(R.id.tvUserName);
    }

    @Test
    public void phoneDrawerLogsOutAndShowsGuest() {
        // The drawer header shows first and last name joined by a space, so "Rita" and "Reader"
        // give "Rita Reader".
        SettingsTest.signedIn("1", "reader@agilebiz.example", "Reader1", "Rita", "Reader");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView name = openDrawer(home);
        assertEquals("Rita Reader", name.getText().toString());

        home.findViewById(R.id.ivLoginStatus).performClick();
        confirm();

        // Logout completes asynchronously, so the header is polled until it reads Guest instead of
        // being asserted at once.
        TestSupport.waitUntil("the guest header", () -> "Guest".equals(name.getText().toString()));
        assertEquals("N", SharedPrefUtils.getStringFromPreference("LOGGED_IN"));
        // The status icon's tag becomes LogOut, while USER_ID is still "1": only the logged-in
        // flag is turned off, the stored id stays.
        assertEquals("LogOut", home.findViewById(R.id.ivLoginStatus).getTag());
        assertEquals("1", SharedPrefUtils.getStringFromPreference("USER_ID"));
    }

    @Test
    @Config(qualifiers = TestSupport.TABLET)
    public void tabletUserPanelLogsOutAndShowsSignIn() {
        SettingsTest.signedIn("1", "reader@agilebiz.example", "Reader1", "Rita", "Reader");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView label = (TextView) home.findViewById(R.id.tvSignInSignUp);
        assertEquals("Rita Reader", label.getText().toString());
        label.performClick();
        // The panel is added after the tap, so rlLogOut is looked up again on each poll until it
        // exists.
        TestSupport.waitUntil("the user panel", () -> home.findViewById(R.id.rlLogOut) != null);

        home.findViewById(R.id.rlLogOut).performClick();
        confirm();

        TestSupport.waitUntil("the sign-in label", () -> "Sign In / Sign Up".equals(label.getText().toString()));
        assertEquals("N", SharedPrefUtils.getStringFromPreference("LOGGED_IN"));
        // The panel's UtilityFragment is tagged with its class's toString, and the test waits
        // until no fragment with that tag remains.
        TestSupport.waitUntil("the panel closed", () -> home.getSupportFragmentManager()
                .findFragmentByTag(UtilityFragment.class.toString()) == null);
    }

    @Test
    public void aLogoutTheServerRefusesShowsItsMessageAndKeepsTheUser() {
        // Id 999 makes the server refuse the logout; its message "Unknown user" is shown as a
        // toast.
        SettingsTest.signedIn("999", "gone@agilebiz.example", "Gone1x", "Gone", "User");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView name = openDrawer(home);

        home.findViewById(R.id.ivLoginStatus).performClick();
        confirm();

        TestSupport.waitUntil("the server's message", () -> "Unknown user".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal LOGGED_IN is still "Y".
        assertEquals("Y", SharedPrefUtils.getStringFromPreference("LOGGED_IN"));
        // The header is awaited again before checking that it still names the user, "Gone" plus
        // "User".
        TestSupport.waitUntil("the header back", () -> home.findViewById(R.id.ivLoginStatus).isShown());
        assertEquals("Gone User", name.getText().toString());
    }
}
