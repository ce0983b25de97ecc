/*
 * A dialog for composing a tweet, optionally prefilled with a hashtag, and posting it through
 * TwitterUtils.directTweet. A text watcher works out how many of 140 characters are left on every
 * change. It updates a counter label and disables Accept when the text is too long. Accept rejects
 * empty text with an inline error; otherwise it posts and waits for the TwitterPostResponse
 * callback to show a toast on success and close the dialog. Deny just closes the dialog.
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

public class DirectTweetFragment extends DialogFragment {

    private Button mDeny;
    private Button mAccept;
    private EditText mEt_reply_text;
    private int type;
    private String hashTag;
    private TextView mTweet_count_textview;

    public static DirectTweetFragment newInstance(String hashTag) {
        DirectTweetFragment fragment = new DirectTweetFragment();
        Bundle args = new Bundle();
        // This fixed type value is read back into the type field in onCreate.
        args.putInt("type", 105);
        args.putString("hashTag", hashTag);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
        hashTag = getArguments().getString("hashTag");
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomReplyTheme);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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
                // Only zero-length text is rejected, so text made only of spaces is still sent.
                if(mEt_reply_text.getText().toString().isEmpty()){
                    mEt_reply_text.setError("Tweet should not be blank");
                }else{
                    // The callback is also stored in the static TwitterUtils.mTwitterResponse
                    // field as it is passed in. It closes the dialog whether or not the tweet
                    // succeeded, after checking that a dialog is still present.
                    TwitterUtils.directTweet(getActivity(), mEt_reply_text.getText().toString(), TwitterUtils.mTwitterResponse = new TwitterUtils.TwitterPostResponse() {
                        
                        @Override
                        public void OnResult(Boolean result, boolean isReply) {
                            if(result){
                                Logger.showShortToast(mAccept.getContext(), "Tweeted successfully");
                            }
                            if(getDialog() !=null){
                                getDialog().dismiss();
                            }
                            
                        }
                    }, false);
                }
            }
        });
        // This is assigned after the button listeners are set up, which works because they read it
        // only when clicked.
        mEt_reply_text = (EditText) v.findViewById(R.id.et_reply_text);
        // The watcher is added before the hashtag is inserted, so the counter is filled in for the
        // prefilled text. With no hashtag, the label keeps its layout text until the first edit.
        mEt_reply_text.addTextChangedListener(mTextEditorWatcher);
        if(hashTag!=null){
            mEt_reply_text.setText(hashTag+" ");
            int pos = mEt_reply_text.getText().length();
            // Puts the cursor after the hashtag and its trailing space, so typing continues there.
            mEt_reply_text.setSelection(pos);
        }
        getDialog().setTitle("Tweet");
        getDialog().setCanceledOnTouchOutside(true);
        return v;
    }
    TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = getRemainingTweetLength();
            // Counts of -1, 0 and 1 get the singular word: 139 characters typed gives "1
            // Character", and 142 gives "-2 Characters".
            String characters = length >-2 && length <2 ?" Character":" Characters";
            mTweet_count_textview.setText(length+characters);
            // Example: 141 characters leaves -1, so Accept is disabled and the count turns red.
            // Deleting one character gives 0, which enables Accept and turns the count blue.
            if(length>=0){
                mAccept.setEnabled(true);
                mTweet_count_textview.setTextColor(Color.BLUE); //Clear RED color
            }else{
                mAccept.setEnabled(false);
                mTweet_count_textview.setTextColor(Color.RED); //Change text view color to RED
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };
    private int getRemainingTweetLength() {
        // Every character counts against 140, including the prefilled hashtag and its space. If
        // the field is not yet bound, the full 140 is returned.
        int reamainingLength = 140;
        if(mEt_reply_text!=null){
            reamainingLength -= mEt_reply_text.getText().length();
        }
        return reamainingLength;
    }
    
}
