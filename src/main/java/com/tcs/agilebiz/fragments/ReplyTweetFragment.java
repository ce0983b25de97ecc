/*
 * Dialog for writing a reply to one tweet. newInstance packs the tweet id and an optional hashtag
 * into the arguments, onCreate reads them back, and onCreateView builds the form. A text watcher
 * keeps a 140-character countdown and disables Accept when it goes negative. Accept sends the text
 * through TwitterUtils.replytoTweet, and the dialog closes when the callback reports back.
 */
package com.tcs.agilebiz.fragments;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.extras.socialmedia.twitter.TwitterUtils;
import com.tcs.agilebiz.logging.Logger;

public class ReplyTweetFragment extends DialogFragment{
    private Button mAccept;
    private Button mDeny;
    private TextView mTweet_count_textview;
    private EditText mEt_reply_text;
    private int type;
    private String tweetId;
    private String hashTag;

    /**
     * onCreate reads these arguments, so the dialog has to be made here; with a bare constructor,
     * getArguments() would be null there.
     */
    public static ReplyTweetFragment newInstance(String tweetId,String hashTag){
        ReplyTweetFragment f = new ReplyTweetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",101);
        bundle.putString("tweetId",tweetId);
        bundle.putString("hashTag",hashTag);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
        tweetId = getArguments().getString("tweetId");
        hashTag = getArguments().getString("hashTag");

        // STYLE_NORMAL keeps the dialog's title area, which onCreateView fills with "Reply".
        setStyle(STYLE_NORMAL, R.style.CustomReplyTheme);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reply_tweet, container, false);
        mTweet_count_textview = (TextView) v.findViewById(R.id.tweet_count_textview);

        mDeny = (Button) v.findViewById(R.id.deny);
        mAccept = (Button) v.findViewById(R.id.accept);
        mDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               getDialog().dismiss();
            }
        });

        mAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The click handlers read mEt_reply_text only when clicked, so it can be assigned
               // further down; a click can only come after onCreateView has returned.
               if (mEt_reply_text.getText().toString().isEmpty()){
                   mEt_reply_text.setError("Tweet should not be blank");
               }else {
                   // The callback is also stored in the static TwitterUtils.mTwitterResponse as
                   // part of this call. On success it shows a toast, and whenever it runs it
                   // closes the dialog if the dialog still exists.
                   TwitterUtils.replytoTweet(ReplyTweetFragment.this.getActivity(),tweetId,mEt_reply_text.getText().toString(), TwitterUtils.mTwitterResponse = new TwitterUtils.TwitterPostResponse() {
                       @Override
                       public void OnResult(Boolean result, boolean IsLogin) {

                           if (result){
                                Logger.showShortToast(mAccept.getContext(), "Posted your reply successfully");
                           }
                           // The reply completes later, and the user may have closed the dialog by
                           // then, so getDialog() can be null.
                           if (getDialog()!=null){
                               getDialog().dismiss();
                           }
                       }
                   },false);
               }
            }
        });

        mEt_reply_text =(EditText)v.findViewById(R.id.et_reply_text);
        // The watcher is added before the hashtag is set, so setText already updates the counter;
        // for example, "#agile " shows "133 Characters". Without a hashtag, the counter keeps the
        // layout's text until the first keystroke.
        mEt_reply_text.addTextChangedListener(mTextEditorWatcher);
        if(hashTag != null) {
            mEt_reply_text.setText(hashTag + " ");
            int pos = mEt_reply_text.getText().length();
            // Puts the cursor after the hashtag and its trailing space, ready for typing.
            mEt_reply_text.setSelection(pos);
        }
        getDialog().setTitle("Reply");
        getDialog().setCanceledOnTouchOutside(true);
        return v;
    }



    TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            final int REMAINING_TWEET_COUNT = getRemainingTweetLength();
            // The word is singular only for -1, 0 and 1 remaining.
            final String CHARACTERS = (REMAINING_TWEET_COUNT > -2 && REMAINING_TWEET_COUNT< 2) ? " Character" : " Characters";
            mTweet_count_textview.setText(REMAINING_TWEET_COUNT + CHARACTERS);
            // Accept stays enabled at exactly 0 remaining. One character over disables it and
            // turns the count red, so a reply over 140 characters cannot be submitted from this
            // button.
            if (REMAINING_TWEET_COUNT >= 0) {
                mAccept.setEnabled(true);
                mTweet_count_textview.setTextColor(Color.BLUE);
            } else {
                mAccept.setEnabled(false);
                mTweet_count_textview.setTextColor(Color.RED);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private int getRemainingTweetLength() {
        int charCount = 140;
        // Before the EditText exists, the full 140 is reported.
        if (null != mEt_reply_text) {
            charCount = charCount - mEt_reply_text.getText().length();
        }
        return charCount;
    }

}
