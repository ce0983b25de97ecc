/*
 * Base screen that supplies a toolbar, an optional navigation drawer and fragment navigation
 * inside the flFragmentContainer view. setContentView looks up the toolbar, and onPostCreate
 * builds the drawer toggle and a back-stack listener that, on mobile, switches between the drawer
 * icon and a back arrow. A drawer item tap records a target fragment class and bundle, and that
 * fragment is opened once the drawer has fully closed. Fragments are tagged and back-stack entries
 * are named with Class.toString(), and every tag lookup here depends on that. The class also
 * handles the exit-on-second-back-press rule and the logout request with its local broadcast.
 */
package com.tcs.agilebiz.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcs.agilebiz.AgileBizApplication;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.fragments.AuthorListFragment;
import com.tcs.agilebiz.fragments.AuthorsTagsTweetsParentFragment;
import com.tcs.agilebiz.fragments.CategoryTagFragment;
import com.tcs.agilebiz.fragments.NavigationDrawerFragment;
import com.tcs.agilebiz.fragments.PostDetailsFragment;
import com.tcs.agilebiz.fragments.PostsFragment;
import com.tcs.agilebiz.fragments.RelatedPostsFragment;
import com.tcs.agilebiz.fragments.SettingsFragment;
import com.tcs.agilebiz.fragments.UtilityFragment;
import com.tcs.agilebiz.fragments.YearMonthSelectorFragment;
import com.tcs.agilebiz.gcm.GCMUtils;
import com.tcs.agilebiz.logging.Logger;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.Logout;

import java.lang.reflect.Field;
import java.util.HashMap;

public class BaseActivity extends AppCompatActivity {
	private Toolbar mToolbar;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mActionBarDrawerToggle;
	/**
	 * The pending drawer target and its arguments. closeDrawer(int), setCurrentSelectedFragment
	 * and onBackPressed set them, and onDrawerClosed consumes them.
	 */
	private Class mCurrentSelectedFragment = null;
	private Bundle mBundle = null;
	private AgileBizApplication application;
	private NavigationDrawerFragment navFragment;
	private int backStackEntryCount;
	private LinearLayout mClickedCategoryView;
	/**
	 * Time in milliseconds of the last root-level back press that showed the exit toast.
	 */
	private long mBackPressedTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached so isMobile and isLoggedIn can use it; both have a fallback for when it is null.
		application = (AgileBizApplication) getApplicationContext();
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		// The toolbar is looked up right after the layout is inflated, because before that
		// tbToolbar cannot be found.
		mToolbar = getActionBarToolbar();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The drawer is wired in onPostCreate, after a subclass onCreate has set its content view,
		// so dlDrawerLayout can be found.
		setupNavDrawer();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle needs configuration changes forwarded to it so its icon stays in step with
		// the drawer.
		if (mActionBarDrawerToggle != null)
			mActionBarDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Used internally to access the Toolbar.
	 */
	protected Toolbar getActionBarToolbar() {
		// Lazy lookup; the first call that finds tbToolbar installs it as the support action bar.
		// Mobile gets the drawer icon, while other screens get an empty title and a home icon.
		if (mToolbar == null) {
			mToolbar = (Toolbar) findViewById(R.id.tbToolbar);
			if (mToolbar != null) {
				setSupportActionBar(mToolbar);
				if (isMobile()) {
					mToolbar.setNavigationIcon(getResources().getDrawable(
							R.drawable.ic_navigation_drawer));
				} else {
					getSupportActionBar().setTitle("");
					mToolbar.setNavigationIcon(getResources().getDrawable(
							R.drawable.ic_home));
				}
				getSupportActionBar().setHomeButtonEnabled(true);
			}
		}
		return mToolbar;
	}

	/**
	 * Sets up the navigation drawer with the actual content and also hooks it
	 * up to the hamburger icon.
	 */
	private void setupNavDrawer() {
		// The toggle and the back-stack listener exist only when the layout contains
		// dlDrawerLayout.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.dlDrawerLayout);
		if (mDrawerLayout != null) {
			navFragment = (NavigationDrawerFragment) getSupportFragmentManager()
					.findFragmentById(R.id.frgNavDrawer);
			mActionBarDrawerToggle = new ActionBarDrawerToggle(this,
					mDrawerLayout, R.string.app_name, R.string.app_name) {

				/**
				 * Called when a drawer has settled in a completely closed
				 * state.
				 */
				@Override
				public void onDrawerClosed(View drawerView) {
					// Navigation waits until the drawer has settled closed. navigateToFragment
					// does nothing when the target class is already displayed.
					if (mCurrentSelectedFragment != null)
						navigateToFragment(mCurrentSelectedFragment, true,
								mBundle);
				}

				/** Called when a drawer has settled in a completely open state. */
				@Override
				public void onDrawerOpened(View drawerView) {
					refreshMobileNavUserDetails();
				}
			};

			mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
			getSupportFragmentManager().addOnBackStackChangedListener(
					mOnBackStackChangedListener);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When the back arrow is showing (indicator disabled), a tap on home acts as back.
		// Otherwise the toggle gets the first chance to handle the item.
		if (mActionBarDrawerToggle != null
				&& !mActionBarDrawerToggle.isDrawerIndicatorEnabled()
				&& item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return (mActionBarDrawerToggle != null && mActionBarDrawerToggle
					.isDrawerIndicatorEnabled()) ? (mActionBarDrawerToggle
					.onOptionsItemSelected(item) ? true : super
					.onOptionsItemSelected(item)) : super
					.onOptionsItemSelected(item);
		}
	}

	/**
	 * Set Actionbar Title for all fragments
	 */

	public void setToolBarTitle(String title, String tagTitle) {

		// Titles are set only on mobile; on other screens getActionBarToolbar clears the title.
		if (getSupportActionBar() != null && isMobile()) {
			setToolBarTextViewSize();
			getSupportActionBar().setTitle(title);
			getSupportActionBar().setSubtitle(tagTitle);
		}
	}

	/**
	 * Reaches the Toolbar's private title and subtitle TextViews by reflection and sets them to 18
	 * and 14 scaled pixels. Any exception is swallowed, and the sizes then stay as they were.
	 */
	private void setToolBarTextViewSize() {
		try{
			Field fTitle = mToolbar.getClass().getDeclaredField("mTitleTextView");
			fTitle.setAccessible(true);
			Field fSubTitle = mToolbar.getClass().getDeclaredField("mSubtitleTextView");
			fSubTitle.setAccessible(true);
			TextView titleTextView = (TextView) fTitle.get(mToolbar);
			TextView subTitleTextView = (TextView) fSubTitle.get(mToolbar);
			titleTextView.setTextSize(18);
			subTitleTextView.setTextSize(14);
		} catch (NoSuchFieldException e) {

		} catch (IllegalAccessException e) {

		}catch(Exception e){

		}
	}

	/**
	 * To set DrawerState and to set arrow icon for back fucntionality Depending
	 * on backstack size
	 * */
	private void setActionBarArrowDependingOnFragmentsBackStack() {
		// On mobile, exactly one counted entry is the root, so the drawer is shown. Any other
		// count, including 0 or 2, shows the back arrow.
		if (isMobile()) {
			backStackEntryCount = getBackStackCount();
			setDrawerState(backStackEntryCount == 1 ? true : false);
		}
	}

	/**
	 * Leaves out one entry when a YearMonthSelectorFragment is present. For example, 3 entries
	 * with the selector present give 2.
	 */
	public int getBackStackCount() {
		FragmentManager manager = getSupportFragmentManager();
		Fragment calendarFragment = manager
				.findFragmentByTag(YearMonthSelectorFragment.class.toString());
		int count = manager.getBackStackEntryCount();
		if (calendarFragment != null) {
			count = count - 1;
		}
		return count;
	}

	/**
	 * Replaces the container content with a new instance of className, but only when the displayed
	 * fragment is not already of that class. If a UtilityFragment is on top, it checks for a
	 * fragment tagged with the target class instead. When one is found it does nothing, and when
	 * none is found it navigates.
	 */
	public void navigateToFragment(Class<?> className, boolean addToBackStack,
			Bundle bundle) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment currentFragment = fragmentManager
				.findFragmentById(R.id.flFragmentContainer);
		String sClassName = className.toString();
		if (currentFragment != null
				&& currentFragment.getClass().equals(UtilityFragment.class)) {
			currentFragment = fragmentManager.findFragmentByTag(sClassName);
		}
		if (null == currentFragment
				|| (null != currentFragment && !currentFragment.getClass()
						.equals(className))) {
			navigate(className, bundle, fragmentTransaction);
			if (addToBackStack) {
				// The entry name equals the fragment tag, so removeFromStackBasedOnTag can pop by
				// the same string.
				fragmentTransaction.addToBackStack(sClassName);
			}
			// State loss is allowed so the commit does not throw when it runs after
			// onSaveInstanceState, for example from a drawer callback. Such a transaction may then
			// be missing from the saved state.
			fragmentTransaction.commitAllowingStateLoss();
		} 
	}

	public void navigateToFragmentWithAnimation(Class<?> className,
			boolean addToBackStack, Bundle bundle, int enter, int exit) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Only enter and exit animations are set, so popping this entry runs no custom animation.
		fragmentTransaction.setCustomAnimations(enter, exit);
		Fragment currentFragment = fragmentManager
				.findFragmentById(R.id.flFragmentContainer);
		String sClassName = className.toString();
		if (currentFragment != null
				&& currentFragment.getClass().equals(UtilityFragment.class)) {
			currentFragment = fragmentManager.findFragmentByTag(sClassName);
		}
		if (null == currentFragment
				|| (null != currentFragment && !currentFragment.getClass()
						.equals(className))) {
			navigate(className, bundle, fragmentTransaction);
			if (addToBackStack) {
				fragmentTransaction.addToBackStack(sClassName);
			}
			fragmentTransaction.commitAllowingStateLoss();
		} 
	}

	/**
	 * Adds a new instance over the current content with no same-class check, so the fragment below
	 * stays in the container.
	 */
	protected void addToFragment(Class<?> className, boolean addToBackStack,
			Bundle bundle) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		String sClassName = className.toString();
		add(className, bundle, fragmentTransaction);
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(sClassName);
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	protected void addToFragmentWithAnimation(Class<?> className,
			boolean addToBackStack, Bundle bundle, int animEnter,
			int animExit, int animPopEnter, int animPopExit) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(animEnter, animExit,
				animPopEnter, animPopExit);
		String sClassName = className.toString();
		add(className, bundle, fragmentTransaction);
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(sClassName);
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Creates the fragment through its public no-argument constructor and tags it with
	 * Class.toString(), for example "class com.tcs.agilebiz.fragments.PostsFragment".
	 */
	private FragmentTransaction navigate(Class<?> className, Bundle bundle,
			FragmentTransaction fragmentTransaction) {

		Fragment fragment = null;
		try {
			fragment = (Fragment) className.newInstance();
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (Exception e) {
		}
		if (null != bundle) {
			fragment.setArguments(bundle);
		}
		fragmentTransaction.replace(R.id.flFragmentContainer, fragment,
				className.toString());
		return fragmentTransaction;
	}

	private FragmentTransaction add(Class<?> className, Bundle bundle,
			FragmentTransaction fragmentTransaction) {
		Fragment fragment = null;
		try {
			fragment = (Fragment) className.newInstance();
		} catch (InstantiationException e) {
	    } catch (IllegalAccessException e) {
	    } catch (Exception e) {
		}
		if (null != bundle) {
			fragment.setArguments(bundle);
		}
		fragmentTransaction.add(R.id.flFragmentContainer, fragment,
				className.toString());
		return fragmentTransaction;
	}

	/**
	 * Pop fragments based on their tag name Note: This method pop fragments
	 * based on their tag, fragment tag must be set to stack while calling
	 * fragment's show method.
	 * 
	 * @param tag
	 *            : For which fragment to remove.
	 * */
	public void removeFromStackBasedOnTag(String tag) {
		// POP_BACK_STACK_INCLUSIVE pops the named entry and every entry above it.
		// executePendingTransactions applies the pop at once, so callers such as onBackPressed see
		// the new back-stack count. A null or empty tag does nothing.
		try {
			FragmentManager manager = getSupportFragmentManager();
			if (!TextUtils.isEmpty(tag)) {
				manager.popBackStack(tag,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
				manager.executePendingTransactions();
			}
		}
		catch (Exception e) {
		} 
	}

	/**
	 * Closes the drawer without choosing a new target, so onDrawerClosed reuses whatever target
	 * was stored last.
	 */
	public void closeDrawer() {
		mDrawerLayout.closeDrawers();
	}

	public void closeDrawer(int selectedItemId) {
		// Maps drawer item ids to a target: Authors is tab index 0, Tags is 1, Tweets is 2, and
		// Settings is its own fragment. Any other id keeps the previous target.
		switch (selectedItemId) {
		case R.id.tvTags:
			mCurrentSelectedFragment = AuthorsTagsTweetsParentFragment.class;
			mBundle = new Bundle();
			mBundle.putInt("indexForAuthorsTagsTweets", 1);
			break;
		case R.id.tvAuthors:
			mCurrentSelectedFragment = AuthorsTagsTweetsParentFragment.class;
			mBundle = new Bundle();
			mBundle.putInt("indexForAuthorsTagsTweets", 0);
			break;
		case R.id.tvTweets:
			mCurrentSelectedFragment = AuthorsTagsTweetsParentFragment.class;
			mBundle = new Bundle();
			mBundle.putInt("indexForAuthorsTagsTweets", 2);
			break;
		case R.id.tvSettings:
			mCurrentSelectedFragment = SettingsFragment.class;
			break;
		default:
			break;
		}
		mDrawerLayout.closeDrawers();
	}

	/**
	 * return true - If screen is mobile
	 */
	public boolean isMobile() {
		// Falls back to the mobile layout when the application reference is not set.
		return application == null ? true : application.isMobile();
	}

	public void setCurrentSelectedFragment(Class selFragment) {
		mCurrentSelectedFragment = selFragment;
	}

	public void clearNavItemSelection() {
		if (navFragment != null) {
			navFragment.clearSelection();
		}
	}

	/**
	 * Set Drawer State according to backstack size.
	 * 
	 * @param isEnabled
	 */
	public void setDrawerState(boolean isEnabled) {
		// Enabled unlocks the drawer and shows the drawer icon. Disabled locks the drawer closed
		// and shows a back arrow as the home indicator, which onOptionsItemSelected then routes to
		// onBackPressed.
		if (isEnabled) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			mActionBarDrawerToggle.setDrawerIndicatorEnabled(true);
			mActionBarDrawerToggle.syncState();
		} else {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			mActionBarDrawerToggle.setDrawerIndicatorEnabled(false);
			Drawable arrow = getResources().getDrawable(
					R.drawable.ic_navigation_back);
			getSupportActionBar().setHomeAsUpIndicator(arrow);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mActionBarDrawerToggle.syncState();
		}
	}

	public boolean isLoggedIn() {
		return application != null ? application.isLoggedIn() : false;
	}

	/**
	 * Means only that a fragment with this tag is in the fragment manager, not that it is on
	 * screen; an empty tag gives false.
	 */
	public boolean isFragmentVisible(String fragTag) {
		boolean isVisible = false;
		if (!TextUtils.isEmpty(fragTag)) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					fragTag);
			if (fragment != null) {
				isVisible = true;
			} else {
				isVisible = false;
			}
		}
		return isVisible;
	}

	private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			setActionBarArrowDependingOnFragmentsBackStack();
		}
	};

    @Override
    public void onBackPressed() {
    	// On RelatedPostsFragment, the PostDetails entry and every entry above it are popped
    	// before the count check. On PostDetailsFragment, its reading list is refreshed first.
    	Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
    	if(fragment != null && fragment instanceof RelatedPostsFragment) {
    		//Remove PostDetails from BackStack to prevent from returning to Details.
    		removeFromStackBasedOnTag(PostDetailsFragment.class.toString());
        } else if(fragment != null && fragment instanceof PostDetailsFragment) {
			PostDetailsFragment postDetailsFragment = (PostDetailsFragment) fragment;
			postDetailsFragment.refreshReadingList();
		}
        // At the root (count below 2) a second press within 3000 ms exits. For example, a first
        // press at 10000 ms shows the toast, and a press at 12000 ms passes 13000 > 12000, clears
        // the year and month selection and finishes. Deeper in the stack, the target is set to
        // PostsFragment, the nav selection is cleared and the default pop runs.
        if (getBackStackCount() < 2) {
    		if (mBackPressedTime + 3000 > System.currentTimeMillis()){
    			application.setSelectedMonth(-1);
				application.setSelectedYear(-1);
    			finish();
    		} else { 
    			Logger.showShortToast(this, "Press back again to exit");
    			mBackPressedTime = System.currentTimeMillis();
    		}
        } else {
            mCurrentSelectedFragment = PostsFragment.class;
            clearNavItemSelection();
            super.onBackPressed();
        }
    }

	/**
	 * Sends the user id and the server-prefixed device token to the sign-out request. A status of
	 * "success" or "ok" clears the session, broadcasts LoginLogout with showOrHide, and stores the
	 * device id as the server registration. Any other status, or a failed request, shows a toast
	 * and broadcasts LoginLogout without showOrHide.
	 */
	public void logout() {
		RequestHelper reqHelper = new RequestHelper(this);
		HashMap<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("userId", SharedPrefUtils.getStringFromPreference("USER_ID"));
		reqParams.put("deviceToken", GCMUtils
				.addServerPrefix(GCMUtils
						.getRegistrationIdAtServer(getApplicationContext())));
		reqHelper.getSignOutStatus(reqParams, new ResponseListener() {
			
			@Override
			public void onResponseFromDB(Object response) {
			}
			
			@Override
			public void onResponse(Object response) {
				if(response instanceof Logout) {
					Logout logout = (Logout) response;
					if(!logout.getStatus().equals("success") && !logout.getStatus().equals("ok")) {
						Logger.showShortToast(BaseActivity.this, logout.getMessage());
						handleLogoutError();
					} else {
						clearUserSession();
						Intent logInLogOutIntent = new Intent("LoginLogout");
						logInLogOutIntent.putExtra("logInBroadCast", false);
						logInLogOutIntent.putExtra("showOrHide", true);
						LocalBroadcastManager.getInstance(BaseActivity.this).sendBroadcast(logInLogOutIntent);
						GCMUtils.storeRegistrationIdAtServer(getApplicationContext(), GCMUtils.getDeviceID(getApplicationContext()));
					}
				}
			}
			
			@Override
			public void onRequestStart() {
			}
			
			@Override
			public void onRequestFail(Object error) {
				Logger.showShortToast(BaseActivity.this, error.toString());
				handleLogoutError();
			}
		});
	}
	
	public void refreshMobileNavUserDetails() {
		// Looks the drawer fragment up by tag rather than by the frgNavDrawer id used for the
		// navFragment field; this local variable hides that field.
		NavigationDrawerFragment navFragment = (NavigationDrawerFragment)
				getSupportFragmentManager().findFragmentByTag(NavigationDrawerFragment.class.toString());
		if(isMobile() && navFragment != null) {
			navFragment.refreshUserDetails();
		}
	}
	
	private void handleLogoutError() {
		Intent logInLogOutIntent = new Intent(
				"LoginLogout");
			logInLogOutIntent.putExtra(
					"logInBroadCast", false);
		LocalBroadcastManager.getInstance(BaseActivity.this).sendBroadcast(
				logInLogOutIntent);
	}
	
	private void clearUserSession() {
		// Only the login flag is reset to "N"; other stored values such as USER_ID and EMAIL are
		// left in place.
		SharedPrefUtils.putToPreference("LOGGED_IN", "N");
	}
	
	public void setClickedCategoryView(LinearLayout selectedCategoryLayout) {
		this.mClickedCategoryView = selectedCategoryLayout;
	}

	public void removeCategorySelection() {
		CategoryTagFragment catFrag = (CategoryTagFragment) getSupportFragmentManager().findFragmentByTag(CategoryTagFragment.class.toString());
		if(catFrag != null) {
			catFrag.removeCategorySelection();
		}
	}
	
	public void removeAuthorSelection() {
		AuthorListFragment authFrag = (AuthorListFragment) getSupportFragmentManager().findFragmentByTag(AuthorListFragment.class.toString());
		if(authFrag != null) {
			authFrag.removeAuthorSelection();
		}
	}
	
	/**
	 * False when no PostsFragment is present under its class tag.
	 */
	public boolean isReadingListVisible() {
		PostsFragment postsFragment = (PostsFragment) getSupportFragmentManager().findFragmentByTag(PostsFragment.class.toString());
		return postsFragment != null ? postsFragment.isReadingListVisible() : false;
    }
}
