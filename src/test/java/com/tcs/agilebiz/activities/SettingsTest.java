/*
 * Exercises the settings screens under Robolectric: interests and password on the phone's
 * SettingsFragment reached from the drawer, and on the tablet's SettingsActivity, reached from the
 * user panel or built directly. Helpers set up the state. signedIn writes the preferences a
 * sign-in leaves, and newUserSignedIn registers a fresh user through SignUpActivityTest with the
 * Agile interest and password Secret1. interestsAtServer signs in again through TestSupport.api to
 * read what the server stored. Tests wait on asynchronous answers with TestSupport.waitUntil, then
 * check toasts, preferences and the server's copy; the refusal test also swaps VolleyHelper's
 * request queue for one that fails every request.
 */
package com.tcs.agilebiz.activities;

import android.app.Dialog;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.google.gson.JsonElement;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.fragments.ContentInterestedDialogFragment;
import com.tcs.agilebiz.fragments.SettingsFragment;
import com.tcs.agilebiz.network.VolleyHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J18 settings: content interests and a new password, from the phone drawer's SettingsFragment
 * and the tablet's SettingsActivity, for a user registered at the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Each test registers users or loads profiles against this server, so it must be running
        // first.
        TestSupport.startServer();
    }

    /** Leaves the preferences as SignInActivity does after a sign-in. */
    static void signedIn(String userId, String email, String password, String firstName, String lastName) {
        // The exact keys matter: later assertions read back LOGGED_IN, USER_ID and the lowercase
        // password key.
        HashMap<String, String> user = new HashMap<>();
        user.put("LOGGED_IN", "Y");
        user.put("USER_ID", userId);
        user.put("EMAIL", email);
        user.put("password", password);
        user.put("FIRST_NAME", firstName);
        user.put("LAST_NAME", lastName);
        // All six values are written in one putToPreference call.
        SharedPrefUtils.putToPreference(user);
    }

    /** Registers a new user with the Agile interest and password Secret1, signed in; returns the email. */
    private static String newUserSignedIn() {
        // Each call gets a new email from SignUpActivityTest.newEmail, so repeated runs do not
        // register the same user twice.
        String email = SignUpActivityTest.newEmail();
        // register returns the new user's id, which is stored as USER_ID; Secret1 is the password
        // the tests later give as the old one.
        signedIn(SignUpActivityTest.register(email, "Secret1"), email, "Secret1", "Una", "User");
        return email;
    }

    private static void passwords(View screen, int oldId, int newId, int confirmId, String old, String fresh,
            String confirm) {
        ((EditText) screen.findViewById(oldId)).setText(old);
        ((EditText) screen.findViewById(newId)).setText(fresh);
        ((EditText) screen.findViewById(confirmId)).setText(confirm);
    }

    /** What the server now holds for the user, read by signing in with the password. */
    private static String interestsAtServer(String email, String password) {
        // Signing in with the given password both proves that password reached the server and
        // returns the profile; contentInterested comes back as one comma-joined string such as
        // "Agile,Cloud".
        return TestSupport.api("authentication", "username", email, "password", password, "devicetoken", "")
                .getAsJsonObject("userProfile").get("contentInterested").getAsString();
    }

    /** Opens the phone's settings page from the drawer of a new home screen. */
    private static View phoneSettingsPage(HomeActivity home) {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.dlDrawerLayout);
        // The drawer is opened without animation so the settings entry can be clicked at once.
        drawer.openDrawer(GravityCompat.START, false);
        home.findViewById(R.id.tvSettings).performClick();
        // Robolectric draws no frames, so the drawer's closing slide is ended here at once.
        drawer.closeDrawer(GravityCompat.START, false);
        // The fragment change is asynchronous, so the container is polled until it holds a
        // SettingsFragment.
        TestSupport.waitUntil("the settings page", () -> home.getSupportFragmentManager()
                .findFragmentById(R.id.flFragmentContainer) instanceof SettingsFragment);
        // Returns the fragment's root view, in which the tests look up the fields.
        return home.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer).getView();
    }

    @Test
    public void phoneDrawerSettingsChangesInterestsAndPassword() {
        String email = newUserSignedIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View page = phoneSettingsPage(home);
        TextView chosen = (TextView) page.findViewById(R.id.tvChoose);
        // The label fills from the profile fetched after the page opens, so it is polled until it
        // reads Agile, the interest given at registration.
        TestSupport.waitUntil("the interests from the profile", () -> "Agile".equals(chosen.getText().toString()));

        page.findViewById(R.id.ibvAddEdit).performClick();
        // The dialog fragment is found by the tag made from its class's toString.
        TestSupport.waitUntil("the interests dialog", () -> home.getSupportFragmentManager()
                .findFragmentByTag(ContentInterestedDialogFragment.class.toString()) != null);
        Dialog dialog = ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(ContentInterestedDialogFragment.class.toString())).getDialog();
        // Rows bind asynchronously; more than two children must exist so that position 2 has a
        // view holder to click.
        TestSupport.waitUntil("the dialog's rows", () ->
                ((RecyclerView) dialog.findViewById(R.id.rvContentInterested)).getChildCount() > 2);
        ((RecyclerView) dialog.findViewById(R.id.rvContentInterested)).findViewHolderForAdapterPosition(2)
                .itemView.findViewById(R.id.llrow).performClick(); // Cloud
        // Submitting shows the chosen names joined with ", ", so Agile plus Cloud reads "Agile,
        // Cloud"; trim drops any surrounding space.
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Agile, Cloud", chosen.getText().toString().trim());
        // The Change Password entry is tapped before the three password fields are filled.
        page.findViewById(R.id.tvChangePassword).performClick();
        passwords(page, R.id.etOldPassword, R.id.etNewPassword, R.id.etReNewPassword, "Secret1", "Better2", "Better2");
        page.findViewById(R.id.btnUpdate).performClick();

        // The phone's toast reads "Updated Successfully" with a capital S, unlike the tablet's
        // "Updated successfully".
        TestSupport.waitUntil("the update", () -> "Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Better2", SharedPrefUtils.getStringFromPreference("password"));
        // The local copy keeps the ", " spacing while the server returns "Agile,Cloud" with no
        // space, so each is compared with its own form.
        assertEquals("Agile, Cloud", SharedPrefUtils.getStringFromPreference("content_interested").trim());
        assertEquals("Agile,Cloud", interestsAtServer(email, "Better2"));
    }

    @Test
    @Config(qualifiers = TestSupport.TABLET)
    public void tabletSettingsFromTheUserPanelChangesInterestsAndPasswordAndReloadsTheRecommended() {
        String email = newUserSignedIn();
        // The controller is kept, not only the activity, so it can be handed to
        // SignInActivityTest.over together with the SettingsActivity class; the lambda's checks
        // run on the settings screen.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.tvSignInSignUp).performClick();
        TestSupport.waitUntil("the user panel", () -> home.get().findViewById(R.id.rlSettings) != null);
        home.get().findViewById(R.id.rlSettings).performClick();
        SignInActivityTest.over(home, SettingsActivity.class, settings -> {
            // A row counts as checked when its text is drawn in R.color.green; the colour is read
            // once and compared on each poll.
            int green = RuntimeEnvironment.getApplication().getResources().getColor(R.color.green);
            TestSupport.waitUntil("Agile checked from the profile", () -> ((TextView) SignUpActivityTest
                    .row(settings, R.id.rvContentInterested, 0).findViewById(R.id.tvContentRow)).getCurrentTextColor() == green);

            // Row 6 is Security; ticking it next to Agile leads the server to hold
            // "Agile,Security".
            SignUpActivityTest.row(settings, R.id.rvContentInterested, 6).performClick(); // Security
            passwords(settings.getWindow().getDecorView(), R.id.etPasswordCP, R.id.etNewPswd, R.id.etConfirmPswd,
                    "Secret1", "Better2", "Better2");
            settings.findViewById(R.id.btnUpdate).performClick();

            TestSupport.waitUntil("the update", () -> "Updated successfully".equals(ShadowToast.getTextOfLatestToast()));
            // A successful update finishes the settings activity.
            assertTrue(settings.isFinishing());
        });
        assertEquals("Better2", SharedPrefUtils.getStringFromPreference("password"));
        assertEquals("Agile,Security", interestsAtServer(email, "Better2"));

        List<String> expected = new ArrayList<>();
        // The expected titles come straight from the server's recommended posts for the stored
        // USER_ID, in the server's order.
        for (JsonElement post : TestSupport.api("getPostsRecommendedForUser", "userId",
                SharedPrefUtils.getStringFromPreference("USER_ID")).getAsJsonArray("posts")) {
            expected.add(post.getAsJsonObject().get("title").getAsString());
        }
        LinearLayout section = (LinearLayout) home.get().findViewById(R.id.llRecommendedList);
        // The home screen's recommended section is polled until its titles equal the server's list
        // for the new interests.
        TestSupport.waitUntil("the recommended posts of the new interests",
                () -> HomeActivityTabletTest.titles(section).equals(expected));
        View last = section.getChildAt(section.getChildCount() - 1);
        // A zero height means layout has not run yet, and requestRectangleOnScreen would have
        // nothing to scroll to.
        TestSupport.waitUntil("the last recommended row given a height", () -> last.getHeight() > 0);
        last.requestRectangleOnScreen(new Rect(0, 0, last.getWidth(), last.getHeight()), true);
        Rect shown = new Rect();
        // The row counts as in view only when its whole height is visible.
        TestSupport.waitUntil("the last recommended row scrolled into view",
                () -> last.getGlobalVisibleRect(shown) && shown.height() == last.getHeight());
        // With the last row scrolled into view, the tag cloud must still show some visible height.
        assertTrue("the tag cloud shown", home.get().findViewById(R.id.cloud).getGlobalVisibleRect(shown)
                && shown.height() > 0);
    }

    @Test
    @Config(qualifiers = TestSupport.TABLET)
    public void wrongOldOrMismatchedPasswordsAndNoInterestAreRefused() {
        newUserSignedIn();
        // SettingsActivity is built directly here, with no home screen behind it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View screen = settings.getWindow().getDecorView();
        TextView message = (TextView) settings.findViewById(R.id.tvErrorMsg);
        View update = settings.findViewById(R.id.btnUpdate);
        int green = RuntimeEnvironment.getApplication().getResources().getColor(R.color.green);
        // Validation starts only after the profile has ticked Agile, so the no-interest case below
        // begins from exactly one interest.
        TestSupport.waitUntil("Agile checked from the profile", () -> ((TextView) SignUpActivityTest
                .row(settings, R.id.rvContentInterested, 0).findViewById(R.id.tvContentRow)).getCurrentTextColor() == green);

        passwords(screen, R.id.etPasswordCP, R.id.etNewPswd, R.id.etConfirmPswd, "Secret9", "Better2", "Better2");
        update.performClick();
        // The message is "Error", a newline, then the reason; Secret9 differs from the stored
        // Secret1.
        assertEquals("Error\nPlease enter correct old password", message.getText().toString());
        passwords(screen, R.id.etPasswordCP, R.id.etNewPswd, R.id.etConfirmPswd, "Secret1", "Better2", "Better3");
        update.performClick();
        // Correct old password, but new Better2 against confirm Better3.
        assertEquals("Error\nMismatch in new password and confirm password", message.getText().toString());
        passwords(screen, R.id.etPasswordCP, R.id.etNewPswd, R.id.etConfirmPswd, "", "", "");
        // With the password fields blank and Agile unticked, no interest is left and the refusal
        // names that rule.
        SignUpActivityTest.row(settings, R.id.rvContentInterested, 0).performClick(); // Agile off: none left
        update.performClick();
        assertEquals("Error\nPlease select atleast one from Content interested", message.getText().toString());


        // The queue's network throws NoConnectionError for every request, so the update fails
        // without reaching the server.
        RequestQueue failing = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError();
        });
        // A RequestQueue dispatches nothing until it is started.
        failing.start();
        // The static queue in VolleyHelper is replaced by reflection so the screen's update
        // request goes through the failing queue.
        ReflectionHelpers.setStaticField(VolleyHelper.class, "mRequestQueue", failing);
        // Row 1 is ticked so the interest rule passes and the request is actually sent.
        SignUpActivityTest.row(settings, R.id.rvContentInterested, 1).performClick();
        update.performClick();
        // The failure replaces the "atleast" message, so the wait ends once the text has changed.
        TestSupport.waitUntil("the failed update's message", () -> !message.getText().toString().contains("atleast"));
        // Stops the queue's dispatcher threads started above.
        failing.stop();
        // After the failure the button must be enabled again.
        assertTrue("the update can be tried again", update.isEnabled());

        assertFalse(settings.isFinishing());
        // The failed update leaves the screen open and the stored password at Secret1.
        assertEquals("Secret1", SharedPrefUtils.getStringFromPreference("password"));
    }

    @Test
    public void phoneSettingsLetsInterestsBeChosenWhenTheProfileIsNotFound() {
        // Id 999999 has no profile at the server; the choose button must still become enabled once
        // that request answers.
        signedIn("999999", "nobody@example.com", "Secret1", "No", "Body");
        View page = phoneSettingsPage(Robolectric.buildActivity(HomeActivity.class).setup().get());
        TestSupport.waitUntil("the choose button enabled after the profile's answer",
                () -> page.findViewById(R.id.ibvAddEdit).isEnabled());
    }
}
