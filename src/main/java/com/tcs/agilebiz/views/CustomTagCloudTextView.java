/*
 * Renders a list of weighted tags as one tappable text cloud, each name with its own random
 * colour, a size scaled by weight and a click handler. setTag picks the colours, then
 * getSpannableString appends every name, records its character range on the Tag and attaches the
 * spans. A tap runs setColor, which marks that tag as clicked, unmarks the one tapped before, and
 * then hands the name to any registered listener.
 */
package com.tcs.agilebiz.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.pojo.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class CustomTagCloudTextView extends CustomTextView {

	private int mPreviousStart = 0;

	private int mPreviousEnd = 0;

	/**
	 * Static, so every cloud shares it; keyed by tag name, so tags with the same name end up with
	 * the last colour picked for that name.
	 */
	public static HashMap<String, String> mColorTag=new HashMap();
	
	private int mMinSize = 15;

	private int mMaxSize = 50;

	SpannableStringBuilder builder;

	private String mClickedText;

	private Double mMinWeight;

	private Double mMaxWeight;

	private ArrayList<Tag> mTagList;

	private int mIndex;

	private int mStart;

	private int mEnd;

	private Double mTagWeight;

	private int mTagSize;

	private Tag mPreviousTag;

	private onTagClickListener mTagClickListener;

	private Context mContext;

	public CustomTagCloudTextView(Context context) {
		super(context);
	}

	public CustomTagCloudTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTagCloudTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Needs the list in place before getSpannableString runs, and the movement method so that the
	 * ClickableSpans receive taps.
	 */
	public ArrayList<Tag> setTag(ArrayList<Tag> tagList, Context context) {

		builder = new SpannableStringBuilder();
		
		pickRandomColors(tagList);
		mTagList = tagList;

		setMovementMethod(LinkMovementMethod.getInstance());
		setHighlightColor(Color.TRANSPARENT);

		setText(getSpannableString());

		mContext = context;

		return mTagList;

	}

	/**
	 * Takes the last tag's weight as the minimum and the first tag's as the maximum, so the list
	 * is expected to be non-empty and ordered from heaviest to lightest.
	 */
	private SpannableStringBuilder getSpannableString() {

		int size = mTagList.size();
		mMinWeight = mTagList.get(size-1).getWeight();
		mMaxWeight = mTagList.get(0).getWeight();
		for (mIndex = 0; mIndex < size; mIndex++) {

			// Ranges cover the name but not the trailing space, e.g. tags "a" and "bb" get 0..1
			// and 2..4 in the text "a bb ".
			mStart = builder.length();
			mTagWeight = mTagList.get(mIndex).getWeight();

			int length = builder.length();

			mEnd = length + mTagList.get(mIndex).getName().length();

			mTagList.get(mIndex).setStartLength(mStart);
			mTagList.get(mIndex).setEndLength(mEnd);

			final SpannableStringBuilder clickableText = new SpannableStringBuilder(
					mTagList.get(mIndex).getName());
			builder.append(mTagList.get(mIndex).getName() + " ");

			builder.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					widget.invalidate();
					mClickedText = clickableText.toString();
					setColor(mClickedText);
					if (mTagClickListener != null) {
						mTagClickListener.onTagClick(clickableText.toString());
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setStrikeThruText(false);
					ds.setUnderlineText(false);
				}
			}, mStart, mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Brings back the clicked mark on a tag flagged in an earlier build, which also makes
			// it the previous tag.
			if (mTagList.get(mIndex).isClicked() )
				setColor(mTagList.get(mIndex).getName());

			builder.setSpan(new ForegroundColorSpan(Color.parseColor(mColorTag.get(mTagList.get(mIndex).getName()))),
					mStart, mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
			// Maps the weight linearly onto 15..50 dip, e.g. weights 10 down to 2, weight 6 gives
			// (4*35)/8+15 = 32.5, cast to 32. Equal weights (a single tag, say) leave no range to
			// spread over, so they take the smallest size.
			mTagSize = (mMaxWeight - mMinWeight == 0) ? mMinSize
					: (int) (((mTagWeight - mMinWeight) * (mMaxSize - mMinSize))
					/ (mMaxWeight - mMinWeight) + mMinSize);
			builder.setSpan(
					new AbsoluteSizeSpan(mTagSize,true), // size in dip
						mStart, mEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	public  void setColor(String clickedText) {


        int mStartLength = 0;
        int mEndLength = 0;
        Tag tobeRemovedTag = null;
		
		// Matches by name, so with duplicate names the last match sets the range and becomes the
		// previous tag; with no match the range stays 0..0 and the tag stays null.
		for( Tag tag : mTagList){
			
			if(tag.getName().equals(clickedText)) {
			mStartLength = tag.getStartLength();
			mEndLength = tag.getEndLength();		
			tag.setClicked(true);
			tobeRemovedTag = tag;
			}
		}
		
		
		// The previous tag, unless tapped again, is unmarked before this one is recorded as previous.
		if (mPreviousTag != tobeRemovedTag)
			removeColor(mPreviousTag);
		builder.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), mStartLength, mEndLength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
		setText(builder);

        mPreviousTag = tobeRemovedTag;
        mPreviousStart = mStartLength;
        mPreviousEnd = mEndLength;
	}

    /**
     * Only clears the clicked flag and re-sets the same builder; a null tag, as on the first tap,
     * does nothing.
     */
    public void removeColor(Tag tag) {	
	   
	   if (tag != null ) {	   
		   tag.getStartLength(); tag.getEndLength(); 
    	   setText(builder);
           tag.setClicked(false);
	   }
   }

	/**
	 * Each colour is drawn independently from the color_tags array, so two tags can get the same
	 * colour.
	 */
	private void pickRandomColors(ArrayList<Tag> tagList) {

		String[] colorTags = getResources().getStringArray(R.array.color_tags);

		Random rnd = new Random();			
							
			for( Tag tag : tagList){
				int colorPos = rnd.nextInt(colorTags.length) ;	
				mColorTag.put(tag.getName(), colorTags[colorPos]);
			}		

		
	}

	/**
	 * Called after setColor has updated the marks, with the tapped tag's name.
	 */
	public interface onTagClickListener {

		public void onTagClick(String clickedText);
	}

	public void setOnTagClickListener(onTagClickListener tagListener) {
		mTagClickListener = tagListener;
	}
}
