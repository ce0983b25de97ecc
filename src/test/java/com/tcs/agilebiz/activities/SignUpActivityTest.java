/*
 * Covers registration against the local server. Helpers make unique emails, register a user
 * straight through the API, fill the five form fields and read laid-out list rows. They also tap
 * sign up, wait for the success toast and take the sign-in screen the form started. On phone,
 * interests are picked on a separate list screen and the form is rebuilt from its answer; on
 * tablet, the list sits inside the form. The tests check the profile the server keeps, the scroll
 * view's response to a drag, and the refusals made before any request.
 */
package com.tcs.agilebiz.activities;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.extras.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J16 sign up: interests picked on ContentInterestedActivity (phone) or inline (tablet), the new
 * account then signs in; and the fields the screen refuses before any request.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    /**
     * Counts generated emails across the run; together with the clock value it keeps two emails
     * apart even if System.nanoTime returns the same value twice.
     */
    private static int sCount;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** An email that no other test has registered in this run. */
    static String newEmail() {
        return "user" + System.nanoTime() + "x" + (++sCount) + "@agilebiz.example";
    }

    /** An email that no other test has registered, on a host with a subdomain, a hyphen and digits. */
    static String subdomainEmail() {
        // Same scheme as newEmail with a different local part and host, so the form's email check
        // is tried on a multi-part, hyphenated host.
        return "jane.doe" + System.nanoTime() + "x" + (++sCount) + "@mail.example-1.co.uk";
    }

    /** Registers a user "Una User" with the Agile interest at the server and returns its user id. */
    static String register(String email, String password) {
        // Registration must answer status success before the same credentials are used to
        // authenticate.
        assertEquals("success", TestSupport.api("register", "firstName", "Una", "lastName", "User", "emailId", email,
                "password", password, "jobTitle", "Analyst", "companyName", "Acme", "contentInterested", "Agile")
                .get("status").getAsString());
        // The id is read from the authentication answer's userProfile, so a registered account
        // that cannot sign in fails here.
        return TestSupport.api("authentication", "username", email, "password", password, "devicetoken", "")
                .getAsJsonObject("userProfile").get("userId").getAsString();
    }

    /**
     * Job title and company are fixed; only the name, email and password vary between tests.
     */
    private static void fill(Activity activity, String name, String email, String password) {
        ((EditText) activity.findViewById(R.id.etName)).setText(name);
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.etJobTitle)).setText("Product Owner");
        ((EditText) activity.findViewById(R.id.etCompanyName)).setText("Acme Corp");
    }

    /** The row view of the item at position in a laid-out list. */
    static View row(Activity activity, int listId, int position) {
        // Runs the main looper's pending tasks so the RecyclerView lays out its rows; position
        // must be among the bound rows, since findViewHolderForAdapterPosition knows only those.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps sign up, waits for the toast and returns the sign-in screen it opens. */
    private static SignInActivity signUp(Activity activity) {
        activity.findViewById(R.id.btnSignUp).performClick();
        // The sign-in screen is read only after the success toast, from the queue of the activity
        // that tapped sign up.
        TestSupport.waitUntil("registration", () -> "Registered successfully".equals(ShadowToast.getTextOfLatestToast()));
        return SignInActivityTest.started(activity, SignInActivity.class);
    }

    @Test
    public void phonePicksInterestsOnTheirOwnScreenAndTheNewAccountSignsIn() {
        // Sign up is reached through the sign-in screen's own button, as a phone user would reach
        // it.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.btnSignUp).performClick();
        SignUpActivity form = SignInActivityTest.started(signIn, SignUpActivity.class);
        String email = newEmail();
        fill(form, "Sam Lee", email, "Secret1");

        // On phone, the interests button opens the list screen.
        form.findViewById(R.id.ibvAddEdit).performClick();
        ContentInterestedActivity interests = SignInActivityTest.started(form, ContentInterestedActivity.class);
        // Row 0 is picked by tapping the whole row and row 2 by its checkbox, so both ways of
        // selecting are exercised.
        row(interests, R.id.rvContentInterested, 0).findViewById(R.id.llrow).performClick(); // Agile
        row(interests, R.id.rvContentInterested, 2).findViewById(R.id.cbContentInterestedSelect).performClick(); // Cloud
        interests.findViewById(R.id.btnSubmit).performClick();
        // Submit starts a new SignUpActivity instead of returning a result; the fields typed
        // earlier must come back in it.
        SignUpActivity back = SignInActivityTest.started(interests, SignUpActivity.class);

        assertEquals("Sam Lee", ((TextView) back.findViewById(R.id.etName)).getText().toString());
        assertEquals(email, ((TextView) back.findViewById(R.id.etEmail)).getText().toString());
        // The label joins the picks with a comma and a space and is trimmed here, while the server
        // keeps them joined by a bare comma.
        assertEquals("Agile, Cloud",
                ((TextView) back.findViewById(R.id.tvContentInterestedSelected)).getText().toString().trim());
        // signUp returns the sign-in screen opened by the form, where the new account then signs
        // in.
        SignInActivityTest.signIn(signUp(back), email, "Secret1");

        // The single name field is split at the space: Sam Lee becomes first name Sam and last
        // name Lee.
        assertEquals("Sam", SharedPrefUtils.getStringFromPreference("FIRST_NAME"));
        assertEquals("Lee", SharedPrefUtils.getStringFromPreference("LAST_NAME"));
        // The profile is read back with the user id that the sign-in saved.
        assertEquals("Agile,Cloud", TestSupport.api("getProfileDetailsForUser", "userId",
                SharedPrefUtils.getStringFromPreference("USER_ID")).get("contentInterested").getAsString());
    }

    @Test
    @Config(qualifiers = TestSupport.TABLET)
    public void tabletPicksInterestsInlineAndRegisters() {
        SignUpActivity form = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        String email = subdomainEmail();
        // On tablet, rows are tapped directly in the form's own list; rows 0 and 6 are picked.
        fill(form, "Mary Ann de Vries", email, "Secret1");
        row(form, R.id.rvContentInterested, 0).performClick(); // Agile
        row(form, R.id.rvContentInterested, 6).performClick(); // Security

        // The returned sign-in screen is not used; the account is checked through the API instead.
        signUp(form);

        JsonObject profile = TestSupport.api("authentication", "username", email, "password",
                "Secret1", "devicetoken", "").getAsJsonObject("userProfile");
        assertEquals("Agile,Security", profile.get("contentInterested").getAsString());
        assertEquals("Mary", profile.get("firstName").getAsString());
        // Only the first word becomes the first name: Mary Ann de Vries gives Mary and Ann de
        // Vries.
        assertEquals("Ann de Vries", profile.get("lastName").getAsString());
    }

    @Test
    public void phoneFormScrollsWhenDragged() {
        SignUpActivity form = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ScrollView scroll = (ScrollView) form.findViewById(R.id.svSignUpHolder);
        // All events share this down time, and each event time is an offset from it.
        long start = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // Moves run at y 250, 200, 150, 100, 50 and 0, at times start+50 through start+300, so the
        // finger travels 300 pixels up and the content should scroll down.
        for (int y = 250; y >= 0; y -= 50) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(start, start + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(start, start + 350, MotionEvent.ACTION_UP, 100, 0, 0));
        // A scrollY above zero shows the drag was handled as a scroll.
        assertTrue("scrolled by " + scroll.getScrollY(), scroll.getScrollY() > 0);
    }

    @Test
    @Config(qualifiers = TestSupport.TABLET)
    public void emptyOrWeakFieldsAreRefusedAndATakenEmailShowsTheServersMessage() {
        SignUpActivity form = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TextView message = (TextView) form.findViewById(R.id.tvErrorMsg);
        View signUp = form.findViewById(R.id.btnSignUp);

        // The seeded email with an empty name; the name is the first field refused.
        fill(form, "", "reader@agilebiz.example", "Secret1");
        signUp.performClick();
        assertEquals("Error \nPlease enter name", message.getText().toString());
        fill(form, "Rita Reader", "reader@agilebiz.example", "secret");
        signUp.performClick();
        // Only the start of the message is checked, so further text after it is allowed.
        assertTrue(message.getText().toString().startsWith("Error \nPassword should be minimum of six characters"));
        // Valid fields with no interest picked are refused as well.
        fill(form, "Rita Reader", "reader@agilebiz.example", "Secret1");
        signUp.performClick();
        assertEquals("Error \nPlease select atleast one from Content interested", message.getText().toString());
        // None of the refusals raised a toast; Robolectric returns null when no toast has been
        // shown.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Row 1 supplies the one required interest, so the request now reaches the server, which
        // refuses the seeded reader's email.
        row(form, R.id.rvContentInterested, 1).performClick();
        signUp.performClick();
        TestSupport.waitUntil("the server's answer",
                () -> "Error \nThis email is already registered".equals(message.getText().toString()));
        // A refused registration starts no screen, so the started-activity queue is empty.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
