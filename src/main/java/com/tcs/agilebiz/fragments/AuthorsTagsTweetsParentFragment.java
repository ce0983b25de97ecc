package com.tcs.agilebiz.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.extras.Constants;

/**
 * Phone screen opened from the drawer: authors, tags and tweets as three pages of one pager. It
 * opens on the page given by the int argument "indexForAuthorsTagsTweets" (0 authors, 1 tags,
 * 2 tweets). The pages report a choice straight to the activity through their own listeners.
 */
public class AuthorsTagsTweetsParentFragment extends BaseFragment {

    private static final String[] PAGE_TITLES = {"Authors", "Tags", "Tweets"};

    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_authors_tags_tweets, container, false);
    }

    @Override
    protected void initializeViews(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.vpAuthorsTagsTweets);
        // Child fragment manager, so the pages go away with this screen.
        mViewPager.setAdapter(new PagesAdapter(getChildFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setActionBarTitle(PAGE_TITLES[position], "");
            }
        });
        if (getArguments() != null) {
            mViewPager.setCurrentItem(getArguments().getInt(Constants.KEY_BUNDLE_AUTHORS_INDEX), false);
        }
        setActionBarTitle(PAGE_TITLES[mViewPager.getCurrentItem()], "");
    }

    private static class PagesAdapter extends FragmentPagerAdapter {

        PagesAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return AuthorListForMobileFragment.newInstance();
                case 1:
                    return CategoryTagFragment.newInstance();
                default:
                    return new TweetListFragment();
            }
        }

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return PAGE_TITLES[position];
        }
    }
}
