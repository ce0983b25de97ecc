/*
 * Shows a side panel with three fixed categories, a tag cloud built from per-tag counts and a list
 * of recommended post titles, and passes taps on them to the hosting activity through three
 * listener interfaces. Data is requested in onCreate, before any view exists, so each populate
 * method checks its layout for null and runs again from onViewCreated once initializeViews has
 * found the views. Tag counts come from RequestHelper or, when the background service is still
 * fetching them, through onDataLoaded and onFail. Two running flags decide whether an empty list
 * keeps its progress bar or shows the empty view. Category rows are built only when isMobile is
 * false, and only then are recommended posts fetched at start.
 */
package com.tcs.agilebiz.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tcs.agilebiz.AgileBizApplication;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.activities.DetailsActivity;
import com.tcs.agilebiz.callbacks.CategoryTagServiceListener;
import com.tcs.agilebiz.callbacks.OnCategorySelectedListener;
import com.tcs.agilebiz.callbacks.OnRecommendedPostSelectedListener;
import com.tcs.agilebiz.callbacks.OnTagSelectedListener;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.extras.Utils;
import com.tcs.agilebiz.logging.Logger;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.Category;
import com.tcs.agilebiz.pojo.Post;
import com.tcs.agilebiz.pojo.Tag;
import com.tcs.agilebiz.pojo.TotalPosts;
import com.tcs.agilebiz.pojo.TotalTags;
import com.tcs.agilebiz.services.AgileBizHttpRequestService;
import com.tcs.agilebiz.views.CustomTagCloudTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Category list, tag cloud and Recommended post list are displayed in this fragment.
 *
 */
public class CategoryTagFragment extends BaseFragment implements CategoryTagServiceListener {
	private CustomTagCloudTextView mTagCloudTextView;
	/**
	 * Tag name to count, as returned by TotalTags; convertTagMapToTagArrayList turns it into
	 * mTagCloudList.
	 */
	private HashMap<String, Double> mTagsMap;
	private LinearLayout mCategoryLayout;
	private LinearLayout mRecPostLayout;
	private Context mContext;
	private RelativeLayout mTagCloudEmptyView;
	private RelativeLayout mCategoryEmptyView;
	private RelativeLayout mRecPostEmptyView;
	private TextView mCategoryText;
	/**
	 * Tags in display order; replaced by the list CustomTagCloudTextView.setTag returns, and each
	 * Tag's clicked flag is read to find the selected tag.
	 */
	private ArrayList<Tag> mTagCloudList;
	private ArrayList<Category> mCategoryList;
	private ArrayList<Post> mRecPostList;
	private RelativeLayout mCategoryPgb;
	private RelativeLayout mTagCloudPgb;
	private RelativeLayout mRecPostPgb;
	private ImageView mCategoryIcon;
	private LayoutInflater mInflater;
	/**
	 * Category name to icon resource, filled while rows are built so a click can look up its row's
	 * icon by the displayed text.
	 */
	private HashMap<String, Integer> mCategoryNameIcon = new HashMap<String, Integer>();
	/**
	 * Row of the highlighted category; null until a category is clicked or restored, and only set
	 * on the non-mobile layout.
	 */
	private LinearLayout mPreviousCategoryView = null;
	private ImageView mPreviousClickImage;
	private TextView mPreviousClickText;
	/**
	 * Entries of mTagsMap, sorted by count on non-mobile before being turned into Tag objects.
	 */
	private List<Entry<String, Double>> mTaglist;
	private TextView mRecommendedTitleTv;
	private OnTagSelectedListener mTagSelectedCallback;
	private OnCategorySelectedListener mCategorySelectedCallback;
	private OnRecommendedPostSelectedListener mRecPostSelectedCallback;
	private AgileBizApplication application;
	private RequestHelper mRequestHelper;
	private AgileBizHttpRequestService agileBizService;
	/**
	 * Set from onRequestStart, or while the service still fetches tag counts, and cleared by a
	 * result or failure; while set, an empty tag list keeps the progress bar instead of the empty
	 * view.
	 */
	private boolean isTagCloudReqRunning = false;
	/**
	 * Same role for the recommended posts request; the settings receiver also reads it to avoid
	 * starting a second request.
	 */
	private boolean isRecommendedPostReqRunning = false;
	private View mRecPostView;
	/**
	 * Copied from the application in onAttach, which runs before onCreate reads it.
	 */
	private boolean isMobile;

	public static CategoryTagFragment newInstance() {
		return new CategoryTagFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// Taken from each attaching activity, as a retained instance outlives the one it came with.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		application = (AgileBizApplication) activity.getApplicationContext();
		isMobile = application.isMobile();

		// Each of the three casts fails at once, with a message naming the interface, if the
		// activity does not implement it.
		try {
			mTagSelectedCallback = (OnTagSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnTagSelectedListener");
		}
		try {
			mCategorySelectedCallback = (OnCategorySelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnCategorySelectedListener");
		}
		try {
			mRecPostSelectedCallback = (OnRecommendedPostSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onRecommendedPostSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes only when the base class's
		// isMobile() is false, so the fetched lists in the fields survive there.
		if (!isMobile())
			setRetainInstance(true);
		mRequestHelper = new RequestHelper(mContext);
		agileBizService = AgileBizHttpRequestService.getServiceObject();

		// check the service object is created or not and also service is running or not.
		if (agileBizService != null && Utils.isAgileBizServiceRunning(mContext)) {
			if (!isMobile) {
				// Categories are fixed names, so no request is needed; their rows are drawn later
				// in onViewCreated because no layout exists yet.
				getCategoryData();
			}
			// check whether the tag count request is still running in the service
			if (agileBizService.isTagsCountServiceRunning()) {
				// Instead of a second request, the fragment waits for the service to call
				// onDataLoaded or onFail, and marks the request running so the progress bar stays
				// up.
				agileBizService.setCategoryTagServiceListener(this);
				setTagCloudReqRunning(true);
			} else {
				getTagData();
			}
			// get the recommended data only if user has logged in
			if (!isMobile && isLoggedIn()) {
				getRecommendedData();
			}

		} else {
			if (!isMobile) {
				getCategoryData();
				// get the recommended data only if user has logged in
				if (isLoggedIn()) {
					getRecommendedData();
				}
			}
			getTagData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_category_tag, container, false);
	}

	@Override
	protected void initializeViews(View view) {
		if (!isMobile) {
			mCategoryLayout = (LinearLayout) view.findViewById(R.id.llCategoryList);
			mRecPostLayout = (LinearLayout) view.findViewById(R.id.llRecommendedList);
		} else {
			// On mobile the tag cloud scroll view gets weight 1.0 and fills the panel height.
			ScrollView tagScrollView = (ScrollView) view.findViewById(R.id.svTagCloud);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			tagScrollView.setLayoutParams(params);
		}

		mTagCloudTextView = (CustomTagCloudTextView) view.findViewById(R.id.cloud);

		mRecommendedTitleTv = (TextView) view.findViewById(R.id.tvRecommendedTitle);
		mRecommendedTitleTv.setOnClickListener(onRecTitleClick);
		mCategoryPgb = (RelativeLayout) view.findViewById(R.id.rlCategoryProgressBar);
		mTagCloudPgb = (RelativeLayout) view.findViewById(R.id.rlTagCloudProgressBar);
		mRecPostPgb = (RelativeLayout) view.findViewById(R.id.rlRecommendedPostsProgressBar);
		mTagCloudEmptyView = (RelativeLayout) view.findViewById(R.id.rlTagCloudEmptyView);
		mCategoryEmptyView = (RelativeLayout) view.findViewById(R.id.rlCategoryEmptyView);
		mRecPostEmptyView = (RelativeLayout) view.findViewById(R.id.rlRecommendedPostsEmptyView);
		mRecPostView = view.findViewById(R.id.vRecommendedPosts);
		// Runs before the tag progress bar is shown; on non-mobile layouts a logged-in user sees
		// the recommended section with its progress bar.
		setRecommendedPostVisibility();
		showTagCloudProgressBar();
	}

	/**
	 * Does nothing on mobile or before initializeViews has found mRecPostView; otherwise shows the
	 * section with a progress bar for a logged-in user and hides it for a guest.
	 */
	public void setRecommendedPostVisibility() {
		if (!isMobile && mRecPostView != null) {
			if (isLoggedIn()) {
				mRecPostView.setVisibility(View.VISIBLE);
				showRecPostProgressbar();
			} else {
				mRecPostView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTagCloudTextView.setOnTagClickListener(new CustomTagCloudTextView.onTagClickListener() {

			@Override
			public void onTagClick(String tag) {
				// A tag tap clears any category highlight first, so only one kind of filter looks
				// selected.
				if (mPreviousCategoryView != null)
					removeCategorySelection();
				mTagSelectedCallback.onTagSelected(tag);

			}
		});

		// Redraws from lists fetched in onCreate or kept by a retained instance, since those
		// fetches ran before the layouts existed.
		if (!isMobile) {
			populateCategoriesView();
			if (isLoggedIn()) {
				populateRecPostsView();
			}
		}

		populateTagCloudView();
	}

	/**
	 * Clears the highlight of the currently selected category.
	 */
	@Override
	public void removeCategorySelection() {
		// Resets the text and icon of mPreviousCategoryView and clears the clicked flag of the
		// category getSelectedCategoryName reports; mPreviousCategoryView keeps pointing at the
		// row. That view is only set on the non-mobile layout, where mCategoryList exists, which
		// setCategoryIsClicked needs.
		if (mPreviousCategoryView != null) {
			TextView previousClickText = (TextView) mPreviousCategoryView.findViewById(R.id.tvCategoryName);
			ImageView categoryIcon = (ImageView) mPreviousCategoryView.findViewById(R.id.ivCategoryIcon);
			categoryIcon.setVisibility(View.GONE);
			previousClickText.setTextColor(Color.WHITE);
			setCategoryIsClicked(false, getSelectedCategoryName());
		}
	}

	/**
	 * Return the name of the tag which is displayed in search text
	 */
	private String getSelectedTagName() {
		// There is no break, so if several tags are marked clicked the last one in list order is
		// returned; null when none is or the list is null.
		String tagName = null;
		if (mTagCloudList != null) {
			for (Tag tag : mTagCloudList) {
				if (tag.isClicked()) {
					tagName = tag.getName();
				}
			}
		}

		return tagName;
	}

	/** Remove the color of previously selected tag */
	private void removeSelectedTagColor(String tagName) {
		if (mTagCloudList != null) {
			for (Tag tag : mTagCloudList) {
				// A null name, as returned when no tag is selected, skips every tag.
				if (tagName == null)
					continue;
				if (tagName.equals(tag.getName())) {
					mTagCloudTextView.removeColor(tag);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mLogInLogOutReceiver,
				new IntentFilter("LoginLogout"));
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mSettingBroadCastReceiver,
				new IntentFilter("SettingsUpdatedBroadcast"));
	}

	@Override
	public void onStop() {
		super.onStop();
		// Receivers are added in onStart and removed in onStop, so broadcasts sent while the
		// fragment is stopped are not received, and a pause alone keeps them.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLogInLogOutReceiver);
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSettingBroadCastReceiver);
	}

	private BroadcastReceiver mSettingBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// reload the recommended data unless a request is already running
			if (!isRecommendedPostReqRunning)
				getRecommendedData();
		}
	};

	private BroadcastReceiver mLogInLogOutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// An absent extra reads as false, so any LoginLogout broadcast without logInBroadCast
			// set to true is handled as logout and hides the section.
			if (intent != null && intent.getBooleanExtra("logInBroadCast", false)) {
				mRecPostView.setVisibility(View.VISIBLE);
				showRecPostProgressbar();
				/*
				 * get the recommended posts from db, available after login
				 */
				mRequestHelper.getRecommendedPostsFromDB(new ResponseListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onResponse(Object response) {

					}

					@Override
					public void onResponseFromDB(Object response) {
						// A response of another type keeps the previous list, which is then drawn
						// again.
						if (response instanceof TotalPosts) {
							TotalPosts recPosts = (TotalPosts) response;
							mRecPostList = recPosts.getPostsList();
						}
						populateRecPostsView();
					}

					@Override
					public void onRequestFail(Object error) {

					}
				});

			} else {
				mRecPostView.setVisibility(View.GONE);
			}
		}
	};

	private void populateCategoriesView() {
		if (mCategoryList != null && mCategoryLayout != null) {
			// Rows from an earlier call are removed so repeated calls do not duplicate them.
			clearCategoryLayout();
			int index = 0;
			// Three colors and three icons are indexed by position, so mCategoryList must hold at
			// most three entries; the fixed list from getCategoryData holds exactly three, e.g.
			// GOVERNANCE-COMPLIANCE, second, gets category2 and ic_cat_governance.
			int[] categoryBgColors = { R.color.category1, R.color.category2, R.color.category3 };
			int[] categoryIcons = new int[] { R.drawable.ic_cat_reimagination, R.drawable.ic_cat_governance,
					R.drawable.ic_cat_simplification };

			for (Category category : mCategoryList) {
				View view = mInflater.inflate(R.layout.row_item_category_list, null);

				mCategoryIcon = (ImageView) view.findViewById(R.id.ivCategoryIcon);
				mCategoryText = (TextView) view.findViewById(R.id.tvCategoryName);

				LinearLayout parentLyt = (LinearLayout) view.findViewById(R.id.llCategoryRow);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 8);
				parentLyt.setLayoutParams(params);
				parentLyt.setPadding(0, 0, 4, 0);

				mCategoryNameIcon.put(category.getName(), categoryIcons[index]);
				mCategoryIcon.setImageResource(categoryIcons[index]);
				mCategoryText.setText(category.getName());
				view.setBackgroundResource(categoryBgColors[index]);
				index++;
				// To restore the previous selected(clicked) state of category
				if (category.isClicked()) {
					mCategoryIcon.setVisibility(View.VISIBLE);
					mPreviousCategoryView = (LinearLayout) view;
				}
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LinearLayout selectedCategoryLayout = (LinearLayout) v;
						ImageView selectedCategoryImage = (ImageView) selectedCategoryLayout
								.findViewById(R.id.ivCategoryIcon);
						TextView selectedCategoryText = (TextView) selectedCategoryLayout
								.findViewById(R.id.tvCategoryName);

						// The icon is looked up by the row's displayed name, which is why
						// mCategoryNameIcon is filled above.
						selectedCategoryImage.setImageResource(mCategoryNameIcon.get(selectedCategoryText.getText()
								.toString()));
						selectedCategoryImage.setVisibility(View.VISIBLE);

						setCategoryIsClicked(true, selectedCategoryText.getText().toString());
						removeSelectedTagColor(getSelectedTagName());
						selectedCategoryText.setTextColor(mContext.getResources().getColor(
								R.color.recommended_post_text_color));
						// The listener gets the name in lower case, e.g. governance-compliance.
						mCategorySelectedCallback.onCategorySelected(selectedCategoryText.getText().toString()
								.toLowerCase());

						if (mPreviousCategoryView != null) {
							mPreviousClickImage = (ImageView) mPreviousCategoryView.findViewById(R.id.ivCategoryIcon);
							mPreviousClickText = (TextView) mPreviousCategoryView.findViewById(R.id.tvCategoryName);

							// Clicking the already highlighted row leaves it as is; any other
							// previous row is unmarked, its icon hidden and its text turned white.
							if (selectedCategoryText.getText().toString()
									.equals(mPreviousClickText.getText().toString())) {

							} else {
								setCategoryIsClicked(false, mPreviousClickText.getText().toString());
								mPreviousClickImage.setVisibility(View.GONE);
								mPreviousClickText.setTextColor(Color.WHITE);
							}
						}
						mPreviousCategoryView = selectedCategoryLayout;

					}
				});
				mCategoryLayout.addView(view);
			}
		}

	}

	/** Set the category state as clicked or not */
	private void setCategoryIsClicked(boolean categoryValue, String categoryClicked) {
		// Sets the flag on every category whose name equals categoryClicked; a null name matches
		// none. mCategoryList must not be null here.
		for (int index = 0; index < mCategoryList.size(); index++) {
			if (mCategoryList.get(index).getName().equals(categoryClicked)) {
				mCategoryList.get(index).setClicked(categoryValue);
			}
		}
	}

	private String getSelectedCategoryName() {
		// As in getSelectedTagName, the last clicked category in list order wins, and null means
		// none.
		String categoryName = null;
		if (mCategoryList != null) {
			for (Category category : mCategoryList) {
				if (category.isClicked()) {
					categoryName = category.getName();
				}
			}
		}

		return categoryName;
	}

	private void populateRecPostsView() {
		// Titles are drawn only when Utils.isListEmpty reports the list as non-empty and
		// mRecPostLayout exists, which is only on the non-mobile layout; otherwise the branch
		// below runs.
		if (!Utils.isListEmpty(mRecPostList) && mRecPostLayout != null) {
			mRecPostView.setVisibility(View.VISIBLE);
			clearRecPostLayout();
			hideRecPostProgressBar();
			hideRecPostEmptyView();
			int padding = (int) mContext.getResources().getDimension(R.dimen.padding_normal);
			for (Post rcPost : mRecPostList) {
				String title = rcPost.getTitle();
				// Posts with empty titles are skipped, so a list of only such posts leaves the
				// layout empty without the empty view.
				if (!TextUtils.isEmpty(title)) {
					TextView tvRcPostTitle = new TextView(mContext);
					tvRcPostTitle.setText(title);
					tvRcPostTitle.setTextColor(Color.WHITE);
					tvRcPostTitle.setMaxLines(2);
					tvRcPostTitle.setEllipsize(TextUtils.TruncateAt.END);
					tvRcPostTitle.setPadding(0, 0, 0, padding);
					tvRcPostTitle.setOnClickListener(onRecPostItemClick);
					// The post id stored as the view's tag is what onRecPostItemClick passes on,
					// as a string.
					tvRcPostTitle.setTag(Integer.valueOf(rcPost.getPostId()));
					mRecPostLayout.addView(tvRcPostTitle);
				}
			}
		} else {
			// Only when no request is running is the list taken as empty for good and the empty
			// view shown.
			if (!isRecPostReqRunning()) {
				showRecPostEmptyView();
				hideRecPostProgressBar();
			}
		}

	}

	private void populateTagCloudView() {
		if (mTagCloudList != null && mTagCloudTextView != null) {
			hideTagCloudEmptyView();
			hideTagCloudProgressBar();
			// The text is cleared first so earlier tag text is not kept before setTag lays out the
			// list again.
			mTagCloudTextView.setText("");
			// The view returns the list to keep, which replaces mTagCloudList.
			mTagCloudList = mTagCloudTextView.setTag(mTagCloudList, mContext);
			if (mTagCloudList != null && !mTagCloudList.isEmpty()) {
				Logger.debug("list first element start length is " + mTagCloudList.get(0).getStartLength());
			}
		} else {
			Logger.debug("mTagCloudList  is null:: " + String.valueOf(mTagCloudList == null));
			Logger.debug("mTagCloudTextView is null:: " + String.valueOf(mTagCloudTextView == null));
			// While a tag request runs, a null list leaves the progress bar up instead of showing
			// the empty view.
			if (!isTagCloudReqRunning()) {
				showTagCloudEmptyView();
				hideTagCloudProgressBar();
			}
		}

	}

	private void clearCategoryLayout() {
		if (mCategoryLayout != null) {
			mCategoryLayout.removeAllViews();
		}
	}

	private void clearTagMap() {
		if (mTagsMap != null) {
			mTagsMap.clear();
		}
	}

	private void clearRecPostLayout() {
		if (mRecPostLayout != null) {
			mRecPostLayout.removeAllViews();
		}
	}

	/** Hard codes the Category List */
	private void getCategoryData() {
		// These names are the keys for icons and clicked state and, lower-cased, what
		// onCategorySelected receives.
		String[] categoryList = { "DIGITAL-RE-IMAGINATION", "GOVERNANCE-COMPLIANCE", "SIMPLIFICATION" };

		mCategoryList = new ArrayList<Category>();

		for (String cat : categoryList) {
			Category category = new Category();
			category.setName(cat);
			category.setClicked(false);
			mCategoryList.add(category);
		}
		// Draws rows only if the layout already exists; from onCreate it does not, and
		// onViewCreated draws them.
		populateCategoriesView();

	}

	/**
	 * Requests the tag counts used to fill the tag cloud.
	 */
	private void getTagData() {
		mRequestHelper.getTagsCount(false, new ResponseListener() {
			@Override
			public void onRequestStart() {
				setTagCloudReqRunning(true);
				showTagCloudProgressBar();
			}

			@Override
			public void onResponse(Object response) {
				setTagCloudReqRunning(false);
				parseTagResponse(response);
			}

			@Override
			public void onResponseFromDB(Object response) {
				// A null cached answer is ignored and leaves the running flag set, so the live
				// answer or the failure decides what is shown.
				if (response != null) {
					setTagCloudReqRunning(false);
					parseTagResponse(response);
				}
			}

			@Override
			public void onRequestFail(Object error) {
				setTagCloudReqRunning(false);
				handleTagReqFail(error);
			}
		});
	}

	/**
	 * Get all the recommended posts for the stored user id.
	 */
	private void getRecommendedData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The user id is read from shared preferences under USER_ID.
		params.put("userId", SharedPrefUtils.getStringFromPreference("USER_ID"));

		mRequestHelper.getRecommendedPosts(params, new ResponseListener() {
			// A cached answer that comes after the live one would bring back the posts of the old
			// interests, so it is dropped.
			private boolean isLiveResponseShown = false;

			@Override
			public void onRequestStart() {
				setRecPostReqRunning(true);
				showRecPostProgressbar();
			}

			@Override
			public void onResponse(Object response) {
				setRecPostReqRunning(false);
				isLiveResponseShown = true;
				parseRecPostResponse(response);
			}

			@Override
			public void onResponseFromDB(Object response) {
				// The cached answer does not clear the running flag, so the request still counts
				// as running until the live answer or failure arrives.
				if (response != null && !isLiveResponseShown) {
					parseRecPostResponse(response);
				}

			}

			@Override
			public void onRequestFail(Object error) {
				setRecPostReqRunning(false);
				handleRecommendedPostReqFail(error);
			}
		});

	}

	/**
	 * onSuccess, this method will be callled to parse the tag data(tag cloud fill)
	 * 
	 * @param response
	 */
	private void parseTagResponse(Object response) {
		// The progress bar is hidden for any response, including one of another type.
		hideTagCloudProgressBar();
		if (response instanceof TotalTags) {
			TotalTags tags = (TotalTags) response;
			clearTagMap();
			mTagsMap = tags.getTags();
			convertTagMapToTagArrayList();
		}
		// Runs even for a response of another type, redrawing whatever tag list is already held.
		populateTagCloudView();
	}

	/**
	 * Tag data came as a Hash Map with Tag data as Key and count number as Value. We need create an ArrayList<Tag> for
	 * update the Tag cloud with the created Tag ArrayList
	 * 
	 */
	private void convertTagMapToTagArrayList() {
		// A fresh list is made even when the map is null, so a null map gives an empty cloud
		// rather than the old one.
		mTagCloudList = new ArrayList<Tag>();
		if (mTagsMap != null) {
			Set<Entry<String, Double>> set = mTagsMap.entrySet();
			mTaglist = new ArrayList<Entry<String, Double>>(set);
			// On non-mobile, entries are sorted by count, highest first: counts {java=2.0,
			// cloud=5.0} give cloud then java. On mobile the HashMap's iteration order is kept.
			if(!isMobile)
				Collections.sort(mTaglist, new Comparator<Map.Entry<String, Double>>() {
				public int compare(Map.Entry<String, Double> o1, Map.Entry<String, Double> o2) {
					return (o2.getValue()).compareTo(o1.getValue());
				}
			});
			for (Entry<String, Double> entry : mTaglist) {
				Tag tag = new Tag();
				tag.setName(entry.getKey());
				tag.setWeight(entry.getValue());

				mTagCloudList.add(tag);
			}
		}
	}

	/**
	 * onSuccess, this method will be called to parse the recommended post data. (hide progress bar and show recommened
	 * post)
	 * 
	 * @param response
	 */
	private void parseRecPostResponse(Object response) {
		hideRecPostProgressBar();
		// A response of another type keeps the previous list, which populateRecPostsView draws
		// again.
		if (response instanceof TotalPosts) {
			TotalPosts recommendedPosts = (TotalPosts) response;
			mRecPostList = recommendedPosts.getPostsList();
		}
		populateRecPostsView();
	}

	private void handleTagReqFail(Object error) {
		if (error != null) {
			Logger.showShortToast(mContext, error.toString());
		}
		// The caller clears the running flag first, so populateTagCloudView shows the empty view
		// when no tags were loaded earlier, or redraws the earlier ones.
		hideTagCloudProgressBar();
		populateTagCloudView();
	}

	private void handleRecommendedPostReqFail(Object error) {
		if (error != null) {
			Logger.showShortToast(mContext, error.toString());
		}
		// The running flag is already cleared, so an empty list now shows the empty view.
		hideRecPostProgressBar();
		populateRecPostsView();
	}

	/*
	 * Below methods are overrided from the CategoryTagServiceListener interface this will be used when tag count
	 * response is available later on(app is launched state and background process is continued)
	 */
	@Override
	public void onDataLoaded(Object response) {
		// Reached after onCreate registered this fragment with a service whose tag count request
		// was running; a response of another type only clears the flag and leaves the progress bar
		// up.
		setTagCloudReqRunning(false);
		if (response instanceof TotalTags) {
			parseTagResponse(response);
		}
	}

	@Override
	public void onFail(Object error) {
		// Same path as a failed request from getTagData.
		setTagCloudReqRunning(false);
		handleTagReqFail(error);
	}

	View.OnClickListener onRecPostItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			// A view without a tag is ignored.
			if (tag != null)
				navigateToPostDetailScreen(tag.toString());
		}
	};

	View.OnClickListener onRecTitleClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Opening the recommended list clears any category highlight before the activity is
			// told.
			removeCategorySelection();
			if (mRecPostSelectedCallback != null)
				mRecPostSelectedCallback.onRecommendedPostSelected();
		}
	};

	private void navigateToPostDetailScreen(String postId) {
		// The category highlight is cleared even when postId is empty and nothing opens.
		removeCategorySelection();
		if (!TextUtils.isEmpty(postId)) {
			// On mobile the detail fragment is opened with the id in a bundle; otherwise
			// DetailsActivity is started.
			if (isMobile()) {
				Bundle bundle = new Bundle();
				bundle.putString("POST_ID", postId);
				// isRefresh is added only while the reading list is visible.
				if (isReadingListVisible())
					bundle.putBoolean("isRefresh", true);
				navigateToFragment(PostDetailsFragment.class, true, bundle);
			} else {
				AgileBizApplication application = ((AgileBizApplication) mContext.getApplicationContext());
				// The application's related posts selection count is reset to zero before each
				// detail screen opens.
				application.setRelPostsSelCount(0);
				Intent intent = new Intent(mContext, DetailsActivity.class);
				intent.putExtra("POST_ID", postId);
				intent.addCategory(Intent.CATEGORY_HOME);
				// SINGLE_TOP together with CLEAR_TOP added below brings back a DetailsActivity
				// already in the task and removes those above it instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// to remove the activities in stack
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				if (isReadingListVisible())
					intent.putExtra("isRefresh", true);

				startActivity(intent);

			}
		}
	}

	private void showTagCloudEmptyView() {
		// The empty view and the cloud are toggled as a pair; only the empty view is null-checked,
		// so the cloud view is assumed found whenever it is.
		if (mTagCloudEmptyView != null) {
			mTagCloudEmptyView.setVisibility(View.VISIBLE);
			mTagCloudTextView.setVisibility(View.GONE);
		}
	}

	private void hideTagCloudEmptyView() {
		if (mTagCloudEmptyView != null) {
			mTagCloudEmptyView.setVisibility(View.GONE);
			mTagCloudTextView.setVisibility(View.VISIBLE);
		}
	}

	private void showTagCloudProgressBar() {
		if (mTagCloudPgb != null) {
			mTagCloudPgb.setVisibility(View.VISIBLE);
		}
	}

	private void hideTagCloudProgressBar() {
		if (mTagCloudPgb != null) {
			mTagCloudPgb.setVisibility(View.GONE);
		}
	}

	private void showRecPostProgressbar() {
		if (mRecPostPgb != null) {
			mRecPostPgb.setVisibility(View.VISIBLE);
		}
	}

	private void hideRecPostProgressBar() {
		if (mRecPostPgb != null) {
			mRecPostPgb.setVisibility(View.GONE);
		}
	}

	private void showRecPostEmptyView() {
		if (mRecPostEmptyView != null) {
			mRecPostEmptyView.setVisibility(View.VISIBLE);
			// This hides mRecPostView, the same view populateRecPostsView and hideRecPostEmptyView
			// make visible again.
			mRecPostView.setVisibility(View.GONE);
		}
	}

	private void hideRecPostEmptyView() {
		if (mRecPostEmptyView != null) {
			mRecPostEmptyView.setVisibility(View.GONE);
			mRecPostView.setVisibility(View.VISIBLE);
		}
	}

	private void setTagCloudReqRunning(boolean isRunning) {
		isTagCloudReqRunning = isRunning;
	}

	private boolean isTagCloudReqRunning() {
		return isTagCloudReqRunning;
	}

	private void setRecPostReqRunning(boolean isRunning) {
		isRecommendedPostReqRunning = isRunning;
	}

	private boolean isRecPostReqRunning() {
		return isRecommendedPostReqRunning;
	}

}
