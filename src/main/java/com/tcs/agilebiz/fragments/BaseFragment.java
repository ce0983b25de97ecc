package com.tcs.agilebiz.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.tcs.agilebiz.AgileBizApplication;
import com.tcs.agilebiz.activities.BaseActivity;

/**
 * This class handles common callbacks and logic related to a fragment.
 */
public abstract class BaseFragment extends Fragment {

    protected AgileBizApplication application;
    private Activity mContext;
    private LinearLayout mClickedCategoryView;
    private BaseActivity baseActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity. Until onCreate sets this, every helper below falls
        // back: isMobile true, isLoggedIn false, navigation and title calls ignored.
        baseActivity = (BaseActivity)getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set on attach, so it is available before onCreate.
        application = (AgileBizApplication) activity.getApplicationContext();
    }

    /**
     * Called when the fragment is no longer in use.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initializeViews runs here, so subclasses that call super first can use their views right
        // after.
        initializeViews(view);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Function which is used to navigate to a specified fragment.
     * @param fragmentClass the fragment that needs to be navigated to.
     * @param addToBackStack set true if the transaction can be rollback to
     *                       its previous state.
     * @param bundle if any data to be passed to fragment.
     */
    protected void navigateToFragment(Class<?> fragmentClass, boolean addToBackStack, Bundle bundle) {
        if(baseActivity != null)
            baseActivity.navigateToFragment(fragmentClass, addToBackStack, bundle);
    }

    protected void setActionBarTitle(String title, String subTitle) {
        // A null title skips the update entirely, subtitle included.
        if (baseActivity != null && title != null) {
            baseActivity.setToolBarTitle(title, subTitle);
        }
    }

    /**
     * Function that has to set the views present.
     */
    protected abstract void initializeViews(View view);

    protected boolean isMobile() {
        // With no activity the fragment counts as mobile, so subclasses don't retain their
        // instance.
        return baseActivity == null ? true: baseActivity.isMobile();
    }

    protected boolean isLoggedIn() {
        return baseActivity != null ? baseActivity.isLoggedIn(): false;
    }

    protected void removeFromStackBasedOnTag(String tag) {
        if(baseActivity != null) {
            baseActivity.removeFromStackBasedOnTag(tag);
        }
    }

    protected boolean isFragmentVisible(String fragmentTag) {
        boolean isVisible = false;
        if(baseActivity !=  null) {
            isVisible = baseActivity.isFragmentVisible(fragmentTag);
        }
        return isVisible;
    }

    protected void invalidateOptionsMenu() {
        if (baseActivity !=null) {
            baseActivity.invalidateOptionsMenu();
        }
    }

    protected void logout() {
        if(baseActivity != null)
            baseActivity.logout();
    }

    protected void removeCategorySelection() {
        if(baseActivity != null)
            baseActivity.removeCategorySelection();
    }

    protected void removeAuthorSelection() {
        if(baseActivity != null)
            baseActivity.removeAuthorSelection();
    }

    protected boolean isReadingListVisible() {
        return baseActivity != null ? baseActivity.isReadingListVisible(): false;
    }
}
