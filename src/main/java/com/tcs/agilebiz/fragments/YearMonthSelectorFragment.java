/*
 * Shows a narrow panel where the user picks a month of the current or previous year, and turns
 * that pick into start and end date strings for a host implementing OnDateRangeSelectedListener.
 * The selected year and month are mirrored into the shared application object, with -1 meaning
 * none is chosen, so a new instance can pick them up. Month names come from a string array
 * resource. For the current year the list is cut to January through the present month, and for
 * last year it is the full list. Tapping a year resets the month and refreshes the list; tapping a
 * month stores it, removes the panel on phones and reports the date range.
 */
package com.tcs.agilebiz.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.adapters.MonthListAdapter;
import com.tcs.agilebiz.callbacks.OnDateRangeSelectedListener;
import com.tcs.agilebiz.callbacks.OnItemClickListener;
import com.tcs.agilebiz.extras.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment containing views for year and month selection
 */
public class YearMonthSelectorFragment extends BaseFragment implements
		View.OnClickListener, OnItemClickListener {

	/**
	 * Bundle keys used by onSaveInstanceState and onViewCreated.
	 */
	private static String SELECTED_YEAR = "selected_year";

	private static String SELECTED_MONTH = "selected_month";

	private LinearLayoutManager mLayoutManager = null;

	private RecyclerView mRecyclerView = null;

	private TextView mTvCurrentYear;

	private TextView mTvLastYear;

	private Context mContext;

	private int mCurrentYear;

	private int mSelectedYear;

	/**
	 * An index into mSelectedYearMonthList, with 0 for January, or -1 when no month is chosen.
	 */
	private int mSelectedMonth = -1;

	private List<String> mMonthList;

	private List<String> mSelectedYearMonthList;

	private MonthListAdapter mAdapter;

	private OnDateRangeSelectedListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// initializing callback listener to update posts based on selected date
		// range
		try {
			mCallback = (OnDateRangeSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDateRangeSelectedListener");
		}
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The current year comes from the device calendar. If the application has no stored year
		// (-1), the current year becomes the selection and is stored back.
		Calendar cal = Calendar.getInstance();
		// calculating current year
		mCurrentYear = cal.get(Calendar.YEAR);

		// initializing selected year
		if (application.getSelectedYear() != -1) {
			mSelectedYear = application.getSelectedYear();
		} else {
			mSelectedYear = cal.get(Calendar.YEAR);
			application.setSelectedYear(mSelectedYear);
		}

		mLayoutManager = new LinearLayoutManager(mContext);
		// Item order on screen is reversed, so January is not at the top.
		mLayoutManager.setReverseLayout(true);
		mLayoutManager.setStackFromEnd(true);

		// retrieving month names
		mMonthList = Arrays.asList(mContext.getResources().getStringArray(
				R.array.month_list));
		// In March, for example, Calendar.MONTH is 2, so the list holds January to March and the
		// default month index is 2.
		mSelectedYearMonthList = getPastMonthsOfCurrentYear();

		// initializing selected month
		if (application.getSelectedMonth() != -1) {
			mSelectedMonth = application.getSelectedMonth();
		} else {
			mSelectedMonth = mSelectedYearMonthList.size() - 1;
			application.setSelectedMonth(mSelectedMonth);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated without a parent, so its layout params are set here: 75 dp wide,
		// full height, aligned right.
		View view = inflater
				.inflate(R.layout.fragment_year_month_selector, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) Utils.dipToPixels(mContext, 75.0F),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		view.setLayoutParams(params);
		return view;
	}

	@Override
	protected void initializeViews(View view) {
		mTvCurrentYear = (TextView) view.findViewById(R.id.tvCurrentYear);
		mTvLastYear = (TextView) view.findViewById(R.id.tvLastYear);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.rvMonthList);
		mRecyclerView.setLayoutManager(mLayoutManager);
		// setting listeners for current year and last year textviews
		mTvCurrentYear.setOnClickListener(this);
		mTvLastYear.setOnClickListener(this);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Values restored from the Bundle override those taken from the application. The year
		// defaults to the current year, and month -1 is later turned into the last entry.
		if (savedInstanceState != null) {
			mSelectedYear = savedInstanceState.getInt(SELECTED_YEAR,
					mCurrentYear);
			mSelectedMonth = savedInstanceState.getInt(SELECTED_MONTH, -1);
		}
		// setting up year and month textviews
		prepareYearMonthSelection();
		// updating month list recyclerview
		updateMonthListRecyclerView();

		// When the application flags the date selection as cleared, highlights and the list are
		// removed after setup.
		if (application.isClearDateSelection()) {
			clearSelection();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(SELECTED_YEAR, mSelectedYear);
		outState.putInt(SELECTED_MONTH, mSelectedMonth);
		// With the clear flag set, the stored year and month go back to -1, so the next onCreate
		// starts from the current year and month.
		if (application.isClearDateSelection()) {
			application.setSelectedYear(-1);
			application.setSelectedMonth(-1);
		}
	}

	@Override
	public void onClick(View view) {

		// The list may have been hidden by clearSelection, so any year tap shows it again.
		mRecyclerView.setVisibility(View.VISIBLE);
		switch (view.getId()) {
		case R.id.tvCurrentYear:
			// updating selection for current year
			if (mSelectedYear != mCurrentYear) {
				resetMonthSelection();
				mSelectedYear = mCurrentYear;
				mSelectedYearMonthList = getPastMonthsOfCurrentYear();
				mTvCurrentYear
						.setTextColor(mContext
								.getResources()
								.getColor(R.color.year_month_text_selected_color));
				mTvLastYear
						.setTextColor(mContext
								.getResources()
								.getColor(R.color.year_month_text_unselected_color));
			} else {
				mTvCurrentYear
						.setTextColor(mContext
								.getResources()
								.getColor(R.color.year_month_text_selected_color));
			}
			break;
		case R.id.tvLastYear:
			if (mSelectedYear != mCurrentYear - 1) {
				resetMonthSelection();
				mSelectedYear = mCurrentYear - 1;
				mSelectedYearMonthList = mMonthList;
				mTvCurrentYear
						.setTextColor(mContext
								.getResources()
								.getColor(R.color.year_month_text_unselected_color));
				mTvLastYear
						.setTextColor(mContext
								.getResources()
								.getColor(R.color.year_month_text_selected_color));
			} else {
				mTvLastYear
						.setTextColor(mContext
								.getResources()
								.getColor(R.color.year_month_text_selected_color));
			}
			break;
		}
		// The application's month is cleared in both branches, even when the same year was tapped
		// again.
		application.setSelectedYear(mSelectedYear);
		application.setSelectedMonth(-1);
		// After a year change mSelectedMonth is -1, so no month is highlighted until one is
		// tapped.
		updateMonthListRecyclerView();
	}

	/**
	 * Setting up month and year textviews
	 */
	private void prepareYearMonthSelection() {
		// setting up selection for current year
		if (mSelectedYear == mCurrentYear) {
			// A year other than the current or previous one leaves the colors and month list
			// unchanged.
			mTvCurrentYear
					.setTextColor(mContext
							.getResources()
							.getColor(R.color.year_month_text_selected_color));
			mTvLastYear
					.setTextColor(mContext
							.getResources()
							.getColor(R.color.year_month_text_unselected_color));
			mSelectedYearMonthList = getPastMonthsOfCurrentYear();
		}
		// setting up selection for last year
		else if (mSelectedYear == mCurrentYear - 1) {
			mTvCurrentYear
					.setTextColor(mContext
							.getResources()
							.getColor(R.color.year_month_text_unselected_color));
			mTvLastYear
					.setTextColor(mContext
							.getResources()
							.getColor(R.color.year_month_text_selected_color));
			mSelectedYearMonthList = mMonthList;
		}
		// If selected month is not specified select last month by default
		if (mSelectedMonth == -1) {
			// For last year the list has 12 entries, so the default is index 11, December.
			mSelectedMonth = mSelectedYearMonthList.size() - 1;
		}
		// Setting labels for year textviews
		mTvCurrentYear.setText(String.valueOf(mCurrentYear));
		mTvLastYear.setText(String.valueOf(mCurrentYear - 1));
	}

	/**
	 * Reloads year and month from the application and rebuilds the panel. It uses mRecyclerView,
	 * so the views must already exist.
	 */
	public void setSelection() {
		mSelectedYear = application.getSelectedYear();
		mSelectedMonth = application.getSelectedMonth();
		prepareYearMonthSelection();
		updateMonthListRecyclerView();
		mRecyclerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Provides list of jan to current month of year
	 * 
	 * @return month list
	 */
	private List<String> getPastMonthsOfCurrentYear() {
		List<String> pastMonths = new ArrayList<>();
		if (!Utils.isListEmpty(mMonthList)) {
			// Calendar.MONTH is zero-based, so adding one gives the number of months so far;
			// October gives 9 + 1 = 10 entries. If the resource has fewer entries, an empty list
			// is returned.
			int currentMonthIndex = Calendar.getInstance()
					.get(Calendar.MONTH) + 1;
			if (currentMonthIndex <= mMonthList.size()) {
				pastMonths = mMonthList.subList(0, currentMonthIndex);
			}
		}
		return pastMonths;
	}

	/**
	 * Updating month list recycler view
	 */
	private void updateMonthListRecyclerView() {
		// An empty list leaves the adapter untouched. The first call creates the adapter and
		// registers this fragment as its item listener; later calls hand it the new list.
		if (!Utils.isListEmpty(mSelectedYearMonthList)) {
			if (mAdapter == null) {
				mAdapter = new MonthListAdapter(mContext,
						mSelectedYearMonthList);
				// updating month selected listener
				mAdapter.setListener(this);
				mRecyclerView.setAdapter(mAdapter);
			} else {
				mAdapter.notify(mSelectedYearMonthList);
			}
			// A selection of -1 means no month is highlighted.
			mAdapter.setSelection(mSelectedMonth);
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		if (mAdapter != null) {
			// The position is also the zero-based month index later passed to
			// updatePostsBasedOnSelection.
			mAdapter.setSelection(position);
			mAdapter.notifyDataSetChanged();
			mSelectedMonth = position;
			application.setSelectedMonth(mSelectedMonth);
			// On phones the panel is removed from the back stack by its class name tag before the
			// range is reported.
			if (isMobile()) {
				removeFromStackBasedOnTag(YearMonthSelectorFragment.class.toString());
			}
			// Updating post list based on selected year and month
			updatePostsBasedOnSelection(mSelectedYear, mSelectedMonth);
		}
	}

	/**
	 * Updating post list based on selected year and month
	 * 
	 * @param year
	 *            selected year
	 * @param month
	 *            selected month
	 */
	private void updatePostsBasedOnSelection(int year, int month) {
		// The zero-based month matches Calendar's month numbering. For February of a leap year,
		// index 1 gives a day maximum of 29, so the dates run from "-02-01" to "-02-29" after the
		// year.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		String endDateOfMonth = String.valueOf(cal
				.getActualMaximum(Calendar.DAY_OF_MONTH));
		String startDate = year + "-" + getPaddedNumber(month + 1)
				+ "-" + "01";
		String endDate = year + "-" + getPaddedNumber(month + 1) + "-"
				+ endDateOfMonth;
		// Updating posts based on selected date range
		mCallback.onDateRangeSelected(startDate, endDate);
	}

	private void resetMonthSelection() {
		mSelectedMonth = -1;
	}

	/**
	 * Pads to two digits, for example 3 becomes "03".
	 */
	private String getPaddedNumber(int number) {
		return String.format("%02d", number);
	}

	public void clearSelection() {
		// Both years are shown as unselected, the month highlight is cleared and the list is
		// hidden until a year tap or setSelection shows it again.
		mTvCurrentYear.setTextColor(mContext.getResources().getColor(
				R.color.year_month_text_unselected_color));
		mTvLastYear.setTextColor(mContext.getResources().getColor(
				R.color.year_month_text_unselected_color));
		mAdapter.setSelection(-1);
		mSelectedMonth = -1;
		if (mAdapter != null) {
			mAdapter.setSelection(-1);
			mAdapter.notifyDataSetChanged();
			mSelectedMonth = -1;
		}
		mRecyclerView.setVisibility(View.INVISIBLE);
	}
}
