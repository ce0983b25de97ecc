package com.tcs.agilebiz.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.adapters.TweetListAdapter;
import com.tcs.agilebiz.callbacks.OnItemClickListener;
import com.tcs.agilebiz.callbacks.OnTweetSubHeaderClickListener;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.extras.Utils;
import com.tcs.agilebiz.extras.socialmedia.twitter.TwitterUtils;
import com.tcs.agilebiz.logging.Logger;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.network.UrlEndPoints;
import com.tcs.agilebiz.pojo.TotalTweets;
import com.tcs.agilebiz.pojo.TweeterFriends;
import com.tcs.agilebiz.pojo.Tweet;
import com.tcs.agilebiz.pojo.TweetsFavorited;
import com.tcs.agilebiz.pojo.TwitterAuthToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Lists the tweets by or about the app's handle with reply, retweet, favourite and follow icons. The
 * tweets are read with an app-only bearer token; the follow and favourite state comes from the
 * handle's friends and favourites. It is the tweets panel on tablets and the third page of
 * AuthorsTagsTweetsParentFragment on phones.
 */
public class TweetListFragment extends BaseFragment implements OnItemClickListener {

    private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    private static final String HASH_TAG = "#AgileBiz";
    private static final String SCREEN_NAME = "Example_News";

    private RequestHelper mReqHelper;
    private TweetListAdapter mAdapter;
    private ArrayList<Tweet> mTweetList = new ArrayList<>();
    private String mBearerToken;
    private String mSubHeaderText = "View All";
    private boolean isRequestRunning;
    private String mMessage;
    private TextView mSubHeaderTv, mEmptyTv;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isMobile())
            setRetainInstance(true);
        mReqHelper = new RequestHelper(getActivity());
        getBearerToken();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tweet_list, container, false);
    }

    @Override
    protected void initializeViews(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvTweetList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TweetListAdapter(getActivity(), mTweetList);
        mAdapter.setmClickListener(this);
        recyclerView.setAdapter(mAdapter);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pbTweetLoader);
        mEmptyTv = (TextView) view.findViewById(R.id.tvTweetEmptyView);
        mSubHeaderTv = (TextView) view.findViewById(R.id.tvTweetSubHeader);
        // Only the tablet panel can expand; on phones the page already fills the screen.
        mSubHeaderTv.setVisibility(isMobile() ? View.GONE : View.VISIBLE);
        mSubHeaderTv.setText(mSubHeaderText);
        mSubHeaderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnTweetSubHeaderClickListener) getActivity()).onTweetSubHeaderClick();
            }
        });
        view.findViewById(R.id.tvComposeTweet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DirectTweetFragment.newInstance(HASH_TAG).show(getActivity().getFragmentManager(),
                        DirectTweetFragment.class.toString());
            }
        });
        updateViews();
    }

    /**
     * Sets the sub-header label, e.g. "View All" or "List"; kept for a view made later.
     */
    public void setSubHeaderText(String text) {
        mSubHeaderText = text;
        if (mSubHeaderTv != null)
            mSubHeaderTv.setText(text);
    }

    /**
     * App-only authentication: the consumer key and secret, joined by a colon, as Basic
     * credentials.
     */
    private void getBearerToken() {
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "client_credentials");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + Base64.encodeToString(
                (CONSUMER_KEY + ":" + CONSUMER_SECRET).getBytes(), Base64.NO_WRAP));
        mReqHelper.getAccessTokenForTwitter(params, headers, new TwitterListener() {
            @Override
            public void onResponse(Object response) {
                if (response instanceof TwitterAuthToken) {
                    mBearerToken = ((TwitterAuthToken) response).getAccessToken();
                    getTweets();
                } else {
                    onRequestFail(getNoDataText());
                }
            }
        });
    }

    private void getTweets() {
        // A step after this list has gone asks no more: on phones its request would cancel the
        // posts request of the screen that replaced it.
        if (!isAdded())
            return;
        // Insertion order keeps the query last: RequestHelper appends "-filter:retweets" to the
        // last value.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put(UrlEndPoints.URL_COUNT, "50");
        params.put(UrlEndPoints.URL_RESULT_TYPE, "recent");
        params.put(UrlEndPoints.URL_INCLUDE_ENTITIES, "false");
        params.put(UrlEndPoints.URL_Q, "@" + SCREEN_NAME);
        mReqHelper.getTweetsForHandle(params, getBearerHeaders(), new TwitterListener() {
            @Override
            public void onResponse(Object response) {
                if (response instanceof TotalTweets && !Utils.isListEmpty(((TotalTweets) response).getTweetList())) {
                    mTweetList = ((TotalTweets) response).getTweetList();
                    updateViews();
                    getFriends();
                } else {
                    onRequestFail(getNoDataText());
                }
            }
        });
    }

    /**
     * Marks as followed the tweets whose author the handle follows.
     */
    private void getFriends() {
        if (!isAdded())
            return;
        HashMap<String, String> params = new HashMap<>();
        params.put(UrlEndPoints.URL_SCREEN_NAME, SCREEN_NAME);
        params.put(UrlEndPoints.URL_CURSER, "-1");
        mReqHelper.getFriends(params, getBearerHeaders(), new TwitterListener() {
            @Override
            public void onResponse(Object response) {
                if (response instanceof TweeterFriends && ((TweeterFriends) response).getIds() != null) {
                    HashSet<Long> ids = new HashSet<>(((TweeterFriends) response).getIds());
                    for (Tweet tweet : mTweetList) {
                        tweet.setFollowing(ids.contains(Long.valueOf(tweet.getUser().getUserId())));
                    }
                }
                getFavorites();
            }
        });
    }

    /**
     * Marks as favourite the tweets among the handle's favourites. Once the state is known,
     * TwitterUtils may undo a favourite or a follow (the "YES" preference).
     */
    private void getFavorites() {
        if (!isAdded())
            return;
        HashMap<String, String> params = new HashMap<>();
        params.put(UrlEndPoints.URL_SCREEN_NAME, SCREEN_NAME);
        params.put(UrlEndPoints.URL_COUNT, "200");
        mReqHelper.getFavorites(params, getBearerHeaders(), new TwitterListener() {
            @Override
            public void onResponse(Object response) {
                if (response instanceof TweetsFavorited && ((TweetsFavorited) response).getFavTweetList() != null) {
                    HashSet<String> favIds = new HashSet<>();
                    for (Tweet fav : ((TweetsFavorited) response).getFavTweetList()) {
                        favIds.add(fav.getTweetId());
                    }
                    for (Tweet tweet : mTweetList) {
                        tweet.setFavourite(favIds.contains(tweet.getTweetId()));
                    }
                    SharedPrefUtils.putToPreference("YES", true);
                }
                isRequestRunning = false;
                updateViews();
            }
        });
    }

    private HashMap<String, String> getBearerHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + mBearerToken);
        return headers;
    }

    private String getNoDataText() {
        return getActivity() != null ? getActivity().getString(R.string.no_data_available) : "";
    }

    /**
     * Shows the progress bar while loading, the list once tweets came, else the message.
     */
    private void updateViews() {
        if (mAdapter == null || getActivity() == null)
            return;
        mAdapter.notify(mTweetList);
        mProgressBar.setVisibility(isRequestRunning && mTweetList.isEmpty() ? View.VISIBLE : View.GONE);
        mEmptyTv.setVisibility(!isRequestRunning && mTweetList.isEmpty() ? View.VISIBLE : View.GONE);
        mEmptyTv.setText(mMessage);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position < 0 || position >= mTweetList.size())
            return;
        final Tweet tweet = mTweetList.get(position);
        switch (view.getId()) {
            case R.id.ivReply:
                ReplyTweetFragment.newInstance(tweet.getTweetId(), HASH_TAG)
                        .show(getActivity().getFragmentManager(), ReplyTweetFragment.class.toString());
                break;
            case R.id.ivRetweet:
                TwitterUtils.reTweetStatus(getActivity(), tweet.getTweetId(),
                        getPostResponse("Retweeted successfully", null), true);
                break;
            case R.id.ivFavorite:
                // TwitterUtils undoes only while the "YES" preference is set, else it adds.
                final boolean favourite = !(SharedPrefUtils.getBooleanFromPreference("YES", false) && tweet.isFavourite());
                TwitterUtils.markFavoriteTweet(getActivity(), tweet.isFavourite(), tweet.getTweetId(),
                        getPostResponse(null, new Runnable() {
                            public void run() {
                                tweet.setFavourite(favourite);
                            }
                        }), true);
                break;
            case R.id.ivFollow:
                final boolean following = !(SharedPrefUtils.getBooleanFromPreference("YES", false) && tweet.isFollowing());
                final String screenName = tweet.getUser().getScreenName();
                TwitterUtils.markFollowTweet(getActivity(), tweet.isFollowing(), screenName,
                        getPostResponse(null, new Runnable() {
                            public void run() {
                                // Every tweet by this author changes with the follow.
                                for (Tweet t : mTweetList) {
                                    if (screenName != null && screenName.equals(t.getUser().getScreenName()))
                                        t.setFollowing(following);
                                }
                            }
                        }), true);
                break;
        }
    }

    /**
     * Result of a Twitter action: on success the change is applied and the list redrawn; a
     * failure the user did not cancel is told. It is also the one a cancelled Twitter login
     * reports to.
     */
    private TwitterUtils.TwitterPostResponse getPostResponse(final String successText, final Runnable onSuccess) {
        TwitterUtils.TwitterPostResponse response = new TwitterUtils.TwitterPostResponse() {
            @Override
            public void OnResult(Boolean isSuccess, boolean fireEvent) {
                if (getActivity() == null)
                    return;
                if (isSuccess) {
                    if (onSuccess != null)
                        onSuccess.run();
                    if (successText != null)
                        Logger.showShortToast(getActivity(), successText);
                    mAdapter.updateListview();
                } else if (fireEvent) {
                    Logger.showShortToast(getActivity(), "Twitter request failed");
                }
            }
        };
        TwitterUtils.mTwitterResponse = response;
        return response;
    }

    /**
     * Common start and failure handling of the Twitter requests.
     */
    private abstract class TwitterListener implements ResponseListener {
        @Override
        public void onRequestStart() {
            isRequestRunning = true;
            updateViews();
        }

        @Override
        public void onResponseFromDB(Object response) {
        }

        @Override
        public void onRequestFail(Object failType) {
            Logger.debug("Tweets: " + failType);
            isRequestRunning = false;
            mMessage = failType != null ? failType.toString() : getNoDataText();
            updateViews();
        }
    }
}
