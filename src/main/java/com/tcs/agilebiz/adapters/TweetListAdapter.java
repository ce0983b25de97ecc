/*
 * Shows a list of Tweet objects in RecyclerView rows, each with the user's name and picture, the
 * message text, a fixed handle string, and favourite and follow icons chosen from the tweet's
 * flags. Each row has four action icons (reply, retweet, favourite and follow). All four report
 * taps to one OnItemClickListener with the clicked view and the row position, so the listener
 * tells the actions apart by the view it receives. notify swaps in a new list on the calling
 * thread, while updateListview only rebinds, posting the call to the UI thread through the
 * Activity context.
 */
package com.tcs.agilebiz.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.callbacks.OnItemClickListener;
import com.tcs.agilebiz.extras.ImageUtils;
import com.tcs.agilebiz.pojo.Tweet;

import java.util.ArrayList;

public class TweetListAdapter extends RecyclerView.Adapter<TweetListAdapter.ViewHolder> {

    private ArrayList<Tweet> mTweetList;
    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;
    private Context mContext;

    public TweetListAdapter(Context context, ArrayList<Tweet> tweetList) {
        this.mTweetList = tweetList;
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    /**
     * Calls notifyDataSetChanged directly, so it must run on the UI thread; updateListview is the
     * variant that can be called from other threads.
     */
    public void notify(ArrayList<Tweet> updatedList) {
        this.mTweetList = updatedList;
        notifyDataSetChanged();
    }

    @Override
    public TweetListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.list_row_tweet, parent, false);
        TweetListAdapter.ViewHolder viewHolder = new TweetListAdapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TweetListAdapter.ViewHolder viewHolder, int position) {
        Tweet tweet = mTweetList.get(position);
        // getUser() is dereferenced for both the name and the picture, so every tweet in the list
        // needs a user.
        viewHolder.userName.setText(tweet.getUser().getUserName());
        viewHolder.tweetText.setText(tweet.getTweetMessage());
        // Every row shows the same handle text rather than one taken from the tweet's user.
        viewHolder.textAtHandle.setText("@Example_News");
        ImageUtils.loadThumbnailImage(viewHolder.userImage, tweet.getUser().getImageUrl());
        // Both icons are set on every bind, so a recycled holder never keeps the previous tweet's
        // favourite or follow state.
        viewHolder.ivFavorite.setImageResource(getFavoriteDrawable(tweet));
        viewHolder.ivFollow.setImageResource(getFollowDrawable(tweet));
    }

    /**
     * To notify refresh in UI
     */
    public void updateListview() {
        // The context has to be an Activity for the cast to succeed; with a null context no
        // refresh is posted.
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mTweetList.size();
    }

    public void setmClickListener(OnItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    private int getFavoriteDrawable(Tweet tweet) {
        // A favourited tweet shows ic_star_active; a tweet that is not favourited, or a null
        // tweet, shows ic_fav.
        return tweet != null && tweet.isFavourite() ? R.drawable.ic_star_active : R.drawable.ic_fav;
    }

    private int getFollowDrawable(Tweet tweet) {
        // A followed tweet shows ic_follow; not following, or a null tweet, shows ic_unfollow.
        return tweet != null && tweet.isFollowing() ? R.drawable.ic_follow : R.drawable.ic_unfollow;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tweetText, userName, textAtHandle;
        private ImageView ivReply;
        private ImageView ivRetweet;
        private ImageView ivFavorite;
        private ImageView ivFollow;
        private NetworkImageView userImage;

        public ViewHolder(View convertView) {
            super(convertView);
            userName = (TextView) convertView.findViewById(R.id.tvUserName);
            tweetText = (TextView) convertView.findViewById(R.id.tvTweetText);
            textAtHandle = (TextView) convertView.findViewById(R.id.tvTweetHandle);
            userImage = (NetworkImageView) convertView.findViewById(R.id.ivTweeterImage);
            ivReply = (ImageView) convertView.findViewById(R.id.ivReply);
            ivRetweet = (ImageView) convertView.findViewById(R.id.ivRetweet);
            ivFavorite = (ImageView) convertView.findViewById(R.id.ivFavorite);
            ivFollow = (ImageView) convertView.findViewById(R.id.ivFollow);

            // Only the four icons are clickable; the row view itself gets no click handler, so
            // taps on the text do nothing here.
            ivReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is invoked directly, so setmClickListener must have been called
                    // before any icon can be tapped.
                    mClickListener.onItemClick(v, getAdapterPosition());
                }
            });

            ivRetweet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(v, getAdapterPosition());
                }
            });

            ivFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(v, getAdapterPosition());
                }
            });

            ivFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
