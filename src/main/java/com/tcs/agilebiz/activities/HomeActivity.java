/*
 * Runs the home screen: a posts list plus, on non-mobile devices, a side container that the action
 * bar switches between tag/category, author and tweet lists. Picks from those lists, the
 * year/month selector, the utility overlay and search intents come back through listener
 * callbacks. Most callbacks pop the back stack to the posts fragment, reset the date-selection
 * state held in the application object, clear the fragment's start index and ask it for a new
 * listing. The selected side item, the tweet container's expanded state, the sign-in prompt flag
 * and the search text are saved and restored across recreation. Login changes arrive as a local
 * broadcast, registered from onStart to onStop, that refreshes the sign-in label.
 */
package com.tcs.agilebiz.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tcs.agilebiz.AgileBizApplication;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.callbacks.OnAllPostsSelectedListener;
import com.tcs.agilebiz.callbacks.OnAuthorSelectedListener;
import com.tcs.agilebiz.callbacks.OnCategorySelectedListener;
import com.tcs.agilebiz.callbacks.OnCommentIconSelectedListener;
import com.tcs.agilebiz.callbacks.OnDateRangeSelectedListener;
import com.tcs.agilebiz.callbacks.OnReadingListPostSelectedListener;
import com.tcs.agilebiz.callbacks.OnRecommendedPostSelectedListener;
import com.tcs.agilebiz.callbacks.OnTagSelectedListener;
import com.tcs.agilebiz.callbacks.OnTweetSubHeaderClickListener;
import com.tcs.agilebiz.callbacks.RefreshReadingListListener;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.fragments.AuthorListFragment;
import com.tcs.agilebiz.fragments.CategoryTagFragment;
import com.tcs.agilebiz.fragments.PostsFragment;
import com.tcs.agilebiz.fragments.TweetListFragment;
import com.tcs.agilebiz.fragments.UtilityFragment;
import com.tcs.agilebiz.fragments.YearMonthSelectorFragment;
import com.tcs.agilebiz.gcm.GCMUtils;
import com.tcs.agilebiz.services.AgileBizHttpRequestService;

public class HomeActivity extends BaseActivity implements OnDateRangeSelectedListener
        , OnCategorySelectedListener, OnTagSelectedListener, OnAuthorSelectedListener
        , View.OnClickListener, OnCommentIconSelectedListener, OnRecommendedPostSelectedListener,
        OnReadingListPostSelectedListener, OnAllPostsSelectedListener, OnTweetSubHeaderClickListener
        , RefreshReadingListListener {

    /**
     * Keys for the values written in onSaveInstanceState and read back in onCreate; only the key
     * strings matter, not how they relate to the constant names.
     */
    private static final String MENU_CONTAINER_ID = "MENU_SELECTION_ID";
    /**
     * Follows every search box edit through onQueryTextChange so it can be saved; a non-empty
     * restored value reopens the search view with this text.
     */
    public String mSearchedText = "";
    private static final String IS_CONTAINER_EXPANDED = "isContainerInExpandedState";
    private static final String SEARCH_TEXT = "isSearchedText";


    /**
     * Which side list is shown and whose action bar icon is active; tags is the default on first
     * launch and the fallback when nothing was saved.
     */
    private int mSelectedMenuItemId = R.id.action_tags;

    private static final String SIGN_IN_SHOWN_ONCE = "sign_in_shown_once";


    private TextView mSignInTv;

    private RelativeLayout mFragContainerLayout;

    /**
     * Held once and changed in place; its weight drives the expand/contract animation, and a
     * weight of exactly 100 is what counts as expanded.
     */
    private LinearLayout.LayoutParams mFragContainerLayoutParams;

    /**
     * Stops onResume from opening the sign-in screen again once it has been launched; restored
     * from saved state so rotation does not prompt twice.
     */
    private boolean mIsSignInShownOnce = false;

    private SearchView searchView;

    /**
     * Drives the checked state and icon of the timeline menu item each time the menu is prepared.
     */
    private boolean isTimeLineActive;

    private AgileBizApplication application;

    /**
     * One-shot flag read by onPrepareOptionsMenu: when true the search view is expanded with
     * mSearchedText and the flag is reset; when false the search view is collapsed.
     */
    private boolean isSearchClicked;

    /**
     * Rebuilds the sign-in label whenever a "LoginLogout" local broadcast arrives while the
     * activity is started.
     */
    private BroadcastReceiver mLogInLogOutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            setSignInText();

        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        // initialize the views
        mSignInTv = (TextView) findViewById(R.id.tvSignInSignUp);
        mFragContainerLayout = (RelativeLayout) findViewById(R.id.flFragmentContainer);
        // The cast requires the container's parent to be a LinearLayout; the weight in these
        // params is later animated in place and applied with requestLayout.
        mFragContainerLayoutParams = (LinearLayout.LayoutParams) mFragContainerLayout.getLayoutParams();
        application = (AgileBizApplication) getApplicationContext();
        // prefetch this month's posts, tags and categories for the fragments created below
        startService(new Intent(this, AgileBizHttpRequestService.class));
        // load the post fragment at start
        if (application.isMobile()) {
            // lock portrait orientation for homepage
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // On phones only the posts fragment is loaded; the side container, its saved menu
            // selection and the sign-in label setup are skipped.
            navigateToFragment(PostsFragment.class, true, null);
        } else {
            if (savedInstanceState != null) {
                // get the previously selected menu Item
                mSelectedMenuItemId = savedInstanceState.getInt(MENU_CONTAINER_ID, R.id.action_tags);
                if (savedInstanceState.getBoolean(IS_CONTAINER_EXPANDED, false)) {
                    // expandFrameContainer toggles based on the current weight, so on a fresh
                    // layout it takes the expand branch; nothing happens unless
                    // canContainerAnimate finds the posts fragment's view.
                    expandFrameContainer();
                }
            }
            // load the fragment based on previous selection
            loadFragmentInFrameContainer(mSelectedMenuItemId);
            // update the sign in label
            setSignInText();
        }
        // Runs for both device kinds, after the fragments are set up.
        if (savedInstanceState != null) {
            mIsSignInShownOnce = savedInstanceState.getBoolean(SIGN_IN_SHOWN_ONCE, false);
            mSearchedText = savedInstanceState.getString(SEARCH_TEXT);
            // A non-empty saved query sets the one-shot flag and invalidates the menu, so the next
            // onPrepareOptionsMenu reopens the search view holding that text.
            if (!TextUtils.isEmpty(mSearchedText)) {
                isSearchClicked = true;
                invalidateOptionsMenu();
            }
        }
        // handle a search intent, if any
        handleIntent(getIntent());
    }

    /**
     * When logged in, shows the first and last names from preferences joined by a space, with a
     * down arrow; otherwise shows the sign-in string and leaves any drawable as it was. Safe to
     * call repeatedly because it only overwrites the text and listener.
     */
    private void setSignInText() {

        if (mSignInTv != null) {
            if (isLoggedIn()) {
                mSignInTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                mSignInTv.setText(SharedPrefUtils.getStringFromPreference("FIRST_NAME") + " " + SharedPrefUtils.getStringFromPreference("LAST_NAME"));
            } else {
                mSignInTv.setText(getResources().getString(R.string.sign_in_sign_up));
            }
            mSignInTv.setOnClickListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the selected menu item
        outState.putInt(MENU_CONTAINER_ID, mSelectedMenuItemId);
        outState.putBoolean(SIGN_IN_SHOWN_ONCE, mIsSignInShownOnce);
        // Expansion is saved as derived from the current weight, so a save taken during the
        // animation stores false.
        outState.putBoolean(IS_CONTAINER_EXPANDED, isTweetFragmentExpanded());
        outState.putString(SEARCH_TEXT, mSearchedText);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Search intents delivered to this running instance take the same path as at creation;
        // setIntent is not called, so getIntent still returns the launch intent.
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each registration here is paired with the unregistration in onStop, so a pause alone
        // (a screen floating over this one) keeps it once.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLogInLogOutReceiver,
                new IntentFilter("LoginLogout"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prompts on every resume until showSignIn actually launches the sign-in screen, which
        // only happens while logged out.
        if (!mIsSignInShownOnce)
            showSignIn();

        // clear existing notification
        GCMUtils.cancelCurrentNotificationForContentVisibility(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Matches the registration in onStart, so the receiver is registered at most once at a
        // time.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogInLogOutReceiver);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_timeline);
        if (menuItem != null) {
            // Checked state and icon both mirror isTimeLineActive, so toggling that field must be
            // followed by invalidateOptionsMenu to show up.
            menuItem.setChecked(isTimeLineActive);
            menuItem.setIcon(isTimeLineActive ? R.drawable.ic_timeline_icon_active : R.drawable.ic_timeline_icon);
        }
        if (!isMobile())
            updateActionBarIconStatus(menu);
        // Consumes the one-shot flag: any menu invalidation not preceded by setting it collapses
        // the search view and hides the keyboard.
        if (isSearchClicked) {
            isSearchClicked = false;
            // Depends on onCreateOptionsMenu having already assigned searchView, as the framework
            // creates the menu before preparing it.
            searchView.setIconified(false);
            searchView.setQuery(mSearchedText, false);
        } else {
            searchView.setIconified(true);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        // Runs after the search handling; updateActionBarIconStatus returns early on mobile by
        // itself.
        updateActionBarIconStatus(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Exactly one of the three side icons gets its active drawable, chosen by mSelectedMenuItemId;
     * any other id leaves the icons unchanged.
     */
    private void updateActionBarIconStatus(Menu menu) {
        if (menu == null || isMobile()) return;

        // update menu status
        if (mSelectedMenuItemId == R.id.action_author) {
            menu.findItem(R.id.action_author).setIcon(R.drawable.ic_authors_active);
            menu.findItem(R.id.action_tags).setIcon(R.drawable.ic_tags);
            menu.findItem(R.id.action_tweets).setIcon(R.drawable.ic_tweets);

        } else if (mSelectedMenuItemId == R.id.action_tweets) {
            menu.findItem(R.id.action_author).setIcon(R.drawable.ic_authors);
            menu.findItem(R.id.action_tags).setIcon(R.drawable.ic_tags);
            menu.findItem(R.id.action_tweets).setIcon(R.drawable.ic_tweets_active);
        } else if (mSelectedMenuItemId == R.id.action_tags) {
            menu.findItem(R.id.action_author).setIcon(R.drawable.ic_authors);
            menu.findItem(R.id.action_tags).setIcon(R.drawable.ic_tags_active);
            menu.findItem(R.id.action_tweets).setIcon(R.drawable.ic_tweets);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Binding the view to this activity's searchable configuration makes a submitted query
        // come back here as an ACTION_SEARCH intent, handled in handleIntent.
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the search box closes the date selector and utility overlays and
                    // sets the flag so the next menu preparation keeps the box expanded.
                    hideOverLayFragments();
                    isSearchClicked = true;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Returning false lets the SearchView carry out its default submit, sending
                    // the search intent.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    mSearchedText = newText.toString();
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuItemId = item.getItemId();

        // Every item except the timeline closes the overlays, because the timeline item toggles
        // its own selector fragment below.
        if (menuItemId != R.id.action_timeline)
            hideOverLayFragments();
        
        // Any item other than search clears the flag, so the menu refresh it triggers collapses
        // the search view.
        if(menuItemId != R.id.action_search)
            isSearchClicked = false;

        switch (menuItemId) {
            case android.R.id.home:
                // The home button reloads all posts on non-mobile devices only.
                if (!isMobile())
                    getAllPosts();
                break;
            case R.id.action_tags:
            case R.id.action_author:
            case R.id.action_tweets:
                // Reselecting the item already shown does nothing, which avoids reloading the same
                // fragment.
                if (mSelectedMenuItemId != item.getItemId()) {
                    mSelectedMenuItemId = item.getItemId();
                    loadFragmentInFrameContainer(mSelectedMenuItemId);
                    invalidateOptionsMenu();
                }
                break;
            case R.id.action_timeline:
                // Flips the flag: a first press shows the year/month selector with an active icon,
                // a second press removes it and restores the plain icon.
                isTimeLineActive = !isTimeLineActive ? true : false;
                invalidateOptionsMenu();
                showYearMonthSelectorFragment();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tags and author snap the container back to its side width first; tweets skips the reset, so
     * an expanded tweet view keeps its width. resetFrameContainer expects the posts fragment to
     * have a view.
     */
    private void loadFragmentInFrameContainer(int menuId) {
        switch (menuId) {
            case R.id.action_tags:
                resetFrameContainer();
                navigateToFragmentWithAnimation(CategoryTagFragment.class, false, null,
                        R.anim.enter_from_right, R.anim.exit_to_left);
                break;
            case R.id.action_author:
                resetFrameContainer();
                navigateToFragmentWithAnimation(AuthorListFragment.class, false, null,
                        R.anim.enter_from_right, R.anim.exit_to_left);
                break;
            case R.id.action_tweets:
                navigateToFragmentWithAnimation(TweetListFragment.class, false, null,
                        R.anim.enter_from_right, R.anim.exit_to_left);
                break;
        }
    }

    private void handleIntent(Intent intent) {

        // Intents other than ACTION_SEARCH are ignored.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // Clears the stored text and the flag, then invalidates the menu so the search view
            // collapses after the query is submitted.
            mSearchedText = "";
            isSearchClicked = false;
            invalidateOptionsMenu();
            // clear date selection
            clearDateSelection();
            clearDateSelectionForMobiles(true);
            // Pops entries stacked above the posts fragment and looks the fragment up by its
            // class-name tag.
            Fragment fgm = popBackStackAndGetFragmentInstance(PostsFragment.class.toString());
            // The instanceof test also rejects null, so without a posts fragment the query is
            // dropped.
            if(fgm != null && fgm instanceof PostsFragment){
                setCurrentSelectedFragment(PostsFragment.class);
                clearNavItemSelection();
                PostsFragment postFrg = (PostsFragment) fgm;
                postFrg.clearStartIndex();
                postFrg.getPostsByKeyword(query);
            }
        }
    }

    @Override
    public void onAuthorSelected(String authorId, String authorName) {
        // Passing true records in the application that the date selection should be cleared,
        // matching the clearDateSelection call for the on-screen selector.
        clearDateSelectionForMobiles(true);
        // clear date selections
        clearDateSelection();
        Fragment fgm = popBackStackAndGetFragmentInstance(PostsFragment.class.toString());
        if(fgm != null && fgm instanceof PostsFragment){
            setCurrentSelectedFragment(PostsFragment.class);
            clearNavItemSelection();
            PostsFragment postFrg = (PostsFragment) fgm;
            postFrg.clearStartIndex();
            postFrg.getPostsByAuthor(authorId, authorName);
        }
    }

    @Override
    public void onCategorySelected(String category) {
        clearDateSelectionForMobiles(true);
        // clear date selections
        clearDateSelection();
        // Unlike the author and tag paths, this neither pops the back stack nor clears the nav
        // item selection; it only reloads the posts fragment if it is present.
        PostsFragment postFrag = (PostsFragment) getSupportFragmentManager()
                .findFragmentByTag(PostsFragment.class.toString());
        setCurrentSelectedFragment(PostsFragment.class);
        if (postFrag != null) {
            postFrag.clearStartIndex();
            postFrag.getPostsWithCategory(category);
        }
    }

    @Override
    public void onDateRangeSelected(String fromDate, String toDate) {
        // On phones picking a date range also switches the timeline icon off; passing false keeps
        // the chosen date selection instead of clearing it.
        if (isMobile()) {
            isTimeLineActive = false;
            invalidateOptionsMenu();
        }
        clearDateSelectionForMobiles(false);
        // close the utility fragment
        removeFromStackBasedOnTag(UtilityFragment.class.toString());
        PostsFragment postFrag = (PostsFragment) getSupportFragmentManager()
                .findFragmentByTag(PostsFragment.class.toString());
        setCurrentSelectedFragment(PostsFragment.class);
        clearNavItemSelection();
        if (postFrag != null) {
            postFrag.clearStartIndex();
            postFrag.getPostsBasedOnDate(fromDate, toDate);
        }
    }

    @Override
    public void onTagSelected(String tagName) {
        clearDateSelectionForMobiles(true);
        // clear date selections
        clearDateSelection();
        Fragment fgm = popBackStackAndGetFragmentInstance(PostsFragment.class.toString());
        if(fgm != null && fgm instanceof PostsFragment){
            setCurrentSelectedFragment(PostsFragment.class);
            clearNavItemSelection();
            PostsFragment postFrg = (PostsFragment) fgm;
            postFrg.clearStartIndex();
            postFrg.getPostsWithTag(tagName);
        }

    }

    /**
     * Used by the home button; reloads the posts fragment in place without popping the back stack
     * or changing the current fragment.
     */
    private void getAllPosts() {
        clearDateSelectionForMobiles(true);
        // clear date selections
        clearDateSelection();
        PostsFragment postFrag = (PostsFragment) getSupportFragmentManager().
                findFragmentByTag(PostsFragment.class.toString());
        if (postFrag != null) {
            postFrag.clearStartIndex();
            postFrag.getAllPosts();
        }
    }

    /*
    * clear date selection
    * */
    private void clearDateSelection() {
        YearMonthSelectorFragment frag = (YearMonthSelectorFragment) getSupportFragmentManager()
                .findFragmentByTag(YearMonthSelectorFragment.class.toString());
        if (frag != null)
            frag.clearSelection();
    }

    /**
     * Only records the flag in the application object; the fragments that act on it read it from
     * there.
     */
    public void clearDateSelectionForMobiles(boolean clearSelection) {
        application.setClearDateSelection(clearSelection);
    }

    /**
     * Stores year and month in the application first, then asks any attached selector fragment to
     * show that selection.
     */
    public void setDateSelection(int year, int month) {
        application.setSelectedMonth(month);
        application.setSelectedYear(year);
        YearMonthSelectorFragment frag = (YearMonthSelectorFragment) getSupportFragmentManager()
                .findFragmentByTag(YearMonthSelectorFragment.class.toString());
        if (frag != null)
            frag.setSelection();
    }

    /**
     * Toggles the selector: removes it when visible, otherwise adds it.
     */
    private void showYearMonthSelectorFragment() {
        if (isFragmentVisible(YearMonthSelectorFragment.class.toString())) {
            removeFromStackBasedOnTag(YearMonthSelectorFragment.class.toString());
        } else {
            addToFragment(YearMonthSelectorFragment.class, true, null);
        }
    }

    /**
     * Toggles the utility overlay and keeps the sign-in label matching: light background and down
     * arrow when closing, dark background and up arrow when opening, with a slide-down entry and
     * slide-up exit.
     */
    public void showUtilityFragment() {
        isSearchClicked = false;
        if (isFragmentVisible(UtilityFragment.class.toString())) {
            removeFromStackBasedOnTag(UtilityFragment.class.toString());
            mSignInTv.setBackgroundColor(getResources().getColor(R.color.sign_in_light_bg));
            mSignInTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
        } else {
            mSignInTv.setBackgroundColor(getResources().getColor(R.color.sign_in_dark_bg));
            mSignInTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            addToFragmentWithAnimation(UtilityFragment.class, true, null,
                    R.anim.down_from_top, 0, 0, R.anim.slide_up);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSignInSignUp:
                handleSignInClick();
                break;
        }
    }

    /**
     * Logged-in users get the utility overlay; others go to the sign-in screen.
     */
    private void handleSignInClick() {
        if (isLoggedIn()) {
            showUtilityFragment();
        } else {
            showSignIn();
        }
    }

    @Override
    public void onReadingListPostSelected() {
        clearDateSelectionForMobiles(true);
        // clear date selections
        clearDateSelection();
        Fragment fgm = popBackStackAndGetFragmentInstance(PostsFragment.class.toString());
        if(fgm != null && fgm instanceof PostsFragment){
            setCurrentSelectedFragment(PostsFragment.class);
            PostsFragment postFrg = (PostsFragment) fgm;
            postFrg.clearStartIndex();
            postFrg.getUsersReadingPostList();
        }
    }

    @Override
    public void onRecommendedPostSelected() {
        clearDateSelectionForMobiles(true);
        // clear date selections
        clearDateSelection();

        Fragment fgm = popBackStackAndGetFragmentInstance(PostsFragment.class.toString());
        if(fgm != null && fgm instanceof PostsFragment){
            setCurrentSelectedFragment(PostsFragment.class);
            PostsFragment postFrg = (PostsFragment) fgm;
            postFrg.clearStartIndex();
            postFrg.getRecommendedPosts();
        }
    }

    @Override
    public void onAllPostsSelected() {
        clearDateSelectionForMobiles(true);
        // clear date selections
        clearDateSelection();
        Fragment fgm = popBackStackAndGetFragmentInstance(PostsFragment.class.toString());
        if(fgm != null && fgm instanceof PostsFragment){
            setCurrentSelectedFragment(PostsFragment.class);
            PostsFragment postFrg = (PostsFragment) fgm;
            postFrg.clearStartIndex();
            postFrg.getAllPosts();
        }
    }


    private Fragment popBackStackAndGetFragmentInstance(String tagName) {
        FragmentManager mgr = getSupportFragmentManager();
        Fragment fragment = null;
        if (mgr != null) {
            // A flags value of 0 pops only the entries above the named one and leaves the named
            // entry itself on the stack.
            mgr.popBackStack(tagName, 0);
            fragment = mgr.findFragmentByTag(tagName);
        }
        return fragment;
    }


    /**
     * The timeline flag is reset only if the selector was showing; the utility overlay is removed
     * without checking. The menu is not invalidated here, so the icon changes on the next menu
     * preparation.
     */
    private void hideOverLayFragments() {
        if (isFragmentVisible(YearMonthSelectorFragment.class.toString())) {
            isTimeLineActive = false;
            removeFromStackBasedOnTag(YearMonthSelectorFragment.class.toString());
        }
        removeFromStackBasedOnTag(UtilityFragment.class.toString());
    }

    private void showSignIn() {
        AgileBizApplication application = (AgileBizApplication) getApplicationContext();
        // The flag is set only when the sign-in screen is actually launched, so a logged-in user
        // is checked again on each resume.
        if (!application.isLoggedIn()) {
            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);
            mIsSignInShownOnce = true;
        }
    }

    /**
     * Toggles the tweet container. For example with a layout tag of "50": contracting animates
     * weight back to 50 and x to the posts view's right edge; expanding animates weight to 100 and
     * x to the posts view's left edge, falling back to the year_month_frag_width dimension when
     * that edge is at 0. The sub-header text names the action the next click will take.
     */
    private void expandFrameContainer() {
        if (canContainerAnimate()) {
            View postsFragView = getPostFragmentView();
            final float newWeight;
            float newXPosition;
            if (isTweetFragmentExpanded()) {
                // contract the frame container
                setTweetSubHeaderText("View All");
                newWeight = getContainerLayoutWeight();
                newXPosition = postsFragView.getX() + postsFragView.getWidth();
            } else {
                // expand the frame container
                setTweetSubHeaderText("List");
                newWeight = 100;
                newXPosition = postsFragView.getX();
                if(newXPosition == 0)
                    newXPosition = getResources().getDimension(R.dimen.year_month_frag_width);
            }
            // Weight is a plain field rather than an animatable property, so a ValueAnimator
            // writes each frame's value into the params and requests a layout.
            ValueAnimator weightAnimator =
                    ValueAnimator.ofFloat(mFragContainerLayoutParams.weight, newWeight);
            weightAnimator.setDuration(500);
            weightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    mFragContainerLayoutParams.weight = animatedValue;
                    mFragContainerLayout.requestLayout();
                }
            });

            ObjectAnimator translateAnim = ObjectAnimator.ofFloat(mFragContainerLayout,
                    View.X, newXPosition);
            translateAnim.setDuration(500);

            AnimatorSet animatorSet = new AnimatorSet();
            // Position and weight run together over the same 500 ms so the container slides and
            // widens in step.
            animatorSet.playTogether(translateAnim, weightAnimator);
            animatorSet.start();
        }
    }

    /**
     * Snaps the container to its side width and to the posts view's right edge without animation;
     * it dereferences the posts fragment's view, so that view must exist.
     */
    private void resetFrameContainer() {
        View postsFragView = getPostFragmentView();
        mFragContainerLayoutParams.weight = getContainerLayoutWeight();
        mFragContainerLayout.setX(postsFragView.getX() + postsFragView.getWidth());
    }

    /**
     * Reads the container's side width as an integer percent stored in its view tag, which must be
     * set to a numeric string; 50 is used only when the container is missing.
     */
    private int getContainerLayoutWeight() {
        int weight = 50;
        if (mFragContainerLayout != null) {
            String weightPercentValue = mFragContainerLayout.getTag().toString();
            weight = Integer.parseInt(weightPercentValue);
        }
        return weight;
    }

    private boolean isTweetFragmentExpanded() {
        // Exact comparison with 100, the value the expand animation ends on; intermediate weights
        // during an animation count as not expanded.
        return mFragContainerLayoutParams.weight == 100;
    }

    private View getPostFragmentView() {
        PostsFragment postFrag = (PostsFragment) getSupportFragmentManager()
                .findFragmentByTag(PostsFragment.class.toString());

        // Null when the posts fragment is absent or has no view yet, which canContainerAnimate
        // relies on.
        return postFrag != null ? postFrag.getView() : null;
    }

    private boolean canContainerAnimate() {
        return mFragContainerLayout != null && mFragContainerLayoutParams != null
                && getPostFragmentView() != null;
    }

    @Override
    public void onTweetSubHeaderClick() {
        // Each sub-header click toggles between expanded and contracted.
        expandFrameContainer();
    }

    private void setTweetSubHeaderText(String text) {
        TweetListFragment tweetFrag = (TweetListFragment) getSupportFragmentManager()
                .findFragmentByTag(TweetListFragment.class.toString());
        if (tweetFrag != null)
            tweetFrag.setSubHeaderText(text);
    }

    /**
     * Only sets the field; the caller must invalidate the menu for the timeline icon to change.
     */
    public void setTimeLineActive(boolean isTimeLineActive) {
        this.isTimeLineActive = isTimeLineActive;
    }

    /**
     * Lets fragments arm or disarm the one-shot search flag before the next menu preparation.
     */
    public void setSearchClicked(boolean searchClicked) {
        isSearchClicked = searchClicked;
    }

    public void toggleSignInEnable() {
        // Flips the sign-in label's enabled state, so calls must come in pairs to restore it.
        if(mSignInTv.isEnabled())
            mSignInTv.setEnabled(false);
        else
            mSignInTv.setEnabled(true);
    }

    @Override
    public void refreshReadingList() {
        // Reloads the posts fragment with its current state; the start index is not cleared here.
        PostsFragment fgmPosts = (PostsFragment)
                getSupportFragmentManager().findFragmentByTag(PostsFragment.class.toString());
        if(fgmPosts != null)
            fgmPosts.loadPosts();
    }

    @Override
    public void onCommentIconSelected(String postUrl, String title) {
        // open the comments page for the post in a browser
        String disqusUrl = "http://comments.example/disqus/index.html?shortname=YOUR_DISQUS_SHORTNAME&url="
                + Uri.encode(postUrl) + "&title=" + Uri.encode(title);
        Uri uri = Uri.parse(disqusUrl);
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(openUrlIntent);
    }
}
