/*
 * Binds a list of Post objects to RecyclerView rows, using a header layout for position 0 unless
 * the request type set through setPostReqType names one of two list endpoints, in which case every
 * row uses the normal layout. Binding fills author, title and images, and fills the date, avatar
 * and comment count only when the inflated layout has those views. Normal rows slide in as they
 * are bound while scrolling forward, tracked through lastPosition; swapItems and addItems reset it
 * when the data changes. Taps go to an optional OnItemClickListener with the tapped position.
 */
package com.tcs.agilebiz.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.callbacks.OnItemClickListener;
import com.tcs.agilebiz.extras.ImageUtils;
import com.tcs.agilebiz.extras.Utils;
import com.tcs.agilebiz.pojo.Post;
import com.tcs.agilebiz.views.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * PostRecyclerAdapter to load the posts in Recycler view
 */
public class PostRecyclerAdapter extends RecyclerView.Adapter<PostRecyclerAdapter.PostViewHolder> {

    private static final String TAG = PostRecyclerAdapter.class.getSimpleName();
    private static final int DEFAULT_ANIMATION_START_OFFSET = 200;
    private static final int TYPE_HEADER_VIEW = 0;
    private static final int TYPE_NORMAL_VIEW = 1;
    /**
     * Position of the most recently bound normal row; a row animates only when its position is at
     * least this value, so scrolling back up does not replay the slide-in.
     */
    private int lastPosition = 0;
    private OnItemClickListener mListener;
    private LayoutInflater mInflater;
    private List<Post> mPostList;
    private Context mContext;
    /**
     * Request path the posts came from; isRecommendedOrReadingList compares it case-insensitively
     * to decide whether position 0 gets the header layout.
     */
    private String mPostReqType;

    public PostRecyclerAdapter(Context context, List<Post> postList) {
        mContext = context;
        mPostList = postList;
        // The context is cast to Activity, so the adapter must be created with an Activity
        // context.
        mInflater = ((Activity)mContext).getLayoutInflater();
    }

    @Override public int getItemViewType(int position) {
        // Example: with no request type set, position 0 gets TYPE_HEADER_VIEW and position 1
        // TYPE_NORMAL_VIEW; with "/getReadingListForUser" set, position 0 is TYPE_NORMAL_VIEW as
        // well.
        return (!isRecommendedOrReadingList() && position == 0) ? TYPE_HEADER_VIEW : TYPE_NORMAL_VIEW;
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types share one holder class, so holder fields for views a layout lacks stay
        // null and binding has to check them.
        int layoutId = (viewType == TYPE_HEADER_VIEW) ? R.layout.grid_header_row_post : R.layout.grid_row_post;
        View v = mInflater.inflate(layoutId, parent, false);

        return new PostViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        Post post = mPostList.get(position);

        holder.tvAuthorName.setText(post.getAuthorName());
        holder.tvPostTitle.setText(post.getTitle());

        String createdDate = post.getCreatedDate();
        // When the date view exists but the post has no date, it is cleared so a recycled holder
        // does not keep the previous post's date.
        if(holder.tvPostDate != null && !TextUtils.isEmpty(createdDate)) {
            // Reformats the stored yyyy-MM-dd value into the MMM dd, yyyy display pattern.
            String formattedDateString = Utils.formatDateFromString("yyyy-MM-dd", "MMM dd, yyyy", createdDate);
            holder.tvPostDate.setText(formattedDateString);
        } else if (holder.tvPostDate != null) {
            holder.tvPostDate.setText("");
        }

        String postImgURL = post.getImageUrl();
        ImageUtils.loadImage(holder.ivPost, postImgURL);

        if(holder.ivAuthor != null) {
            // An empty link shows the avatar in place of the previous post's picture.
            ImageUtils.loadThumbnailImage(holder.ivAuthor, post.getAuthorImageUrl());
        }

        if(holder.tvCommentsCount != null) {
            // Appending an empty string turns the count into text; passing the int alone would
            // make setText treat it as a string resource id.
            holder.tvCommentsCount.setText(post.getCommentsCount() + "");

        }

        //To animate the set of list view items while scrolling
        if(getItemViewType(position) == TYPE_NORMAL_VIEW) {
            Animation animation = null;
            // Example: after row 6 is bound, binding row 7 animates, but binding row 4 while
            // scrolling back up does not, and lastPosition then becomes 4.
            if (position >= lastPosition) {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.up_from_bottom);
            }

            if(animation != null) {
                // Even positions start after 300 ms (200 * 3 / 2) and odd positions after 200 ms,
                // so neighbouring items appear one after the other.
                if (position % 2 == 0) {
                    animation.setStartOffset(DEFAULT_ANIMATION_START_OFFSET * 3 / 2);
                } else {
                    animation.setStartOffset(DEFAULT_ANIMATION_START_OFFSET);
                }
                holder.itemView.startAnimation(animation);
            }
            // Updated even when no animation ran, so the threshold follows the direction of
            // scrolling.
            lastPosition = position;
        }
    }

    @Override public int getItemCount() {return (mPostList != null) ? mPostList.size() : 0;}

    @Override  public void onViewDetachedFromWindow(PostViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Cancels any running slide-in when the row leaves the screen, so the view is not reused
        // in the middle of an animation.
        holder.itemView.clearAnimation();
    }


    /**
     * The post shown at the given position.
     */
    public Post getItem(int position) {
        // Indexes the current list directly, using the same positions that the click listener
        // receives.
        return mPostList.get(position);
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void swapItems(List<Post> list) {
        // A null list is ignored; otherwise the given list replaces the current one by reference,
        // and lastPosition resets so rows animate again from the top.
        if (list != null) {
            if (mPostList == null) {
                mPostList = new ArrayList<>();
            }
            mPostList = list;
            lastPosition = 0;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends in place, so the list object passed to the constructor or swapItems is itself
     * extended; all rows are rebound, not just the new range, and lastPosition resets to 0.
     */
    public void addItems(List<Post> list) {
        if (list != null) {
            if (mPostList == null) {
                mPostList = new ArrayList<>();
            }
            mPostList.addAll(list);
            lastPosition = 0;
            notifyDataSetChanged();
        }
    }

    /**
     * Custom view holder.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {
        TextView tvAuthorName;
        TextView tvPostTitle;
        TextView tvCommentsCount;
        TextView tvPostDate;
        NetworkImageView ivPost;
        RoundedImageView ivAuthor;

        public PostViewHolder(View postView) {
            super(postView);
            tvAuthorName = (TextView) postView.findViewById(R.id.tvAuthorName);
            tvPostDate = (TextView) postView.findViewById(R.id.tvPostDate);
            tvPostTitle = (TextView) postView.findViewById(R.id.tvPostTitle);
            tvCommentsCount = (TextView) postView.findViewById(R.id.tvCommentsCount);
            ivPost = (NetworkImageView) postView.findViewById(R.id.ivPost);
            ivAuthor = (RoundedImageView) postView.findViewById(R.id.ivAuthor);

            postView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped until a listener is set.
                    if(mListener != null) {
                        mListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public String getPostReqType() {
        return mPostReqType;
    }

    public void setPostReqType(String postReqType) {
        this.mPostReqType = postReqType;
    }

    private boolean isRecommendedOrReadingList() {
        // The isEmpty check keeps equalsIgnoreCase from being called on a null type.
        return (!TextUtils.isEmpty(mPostReqType))
                && (mPostReqType.equalsIgnoreCase("/getPostsRecommendedForUser")
                || mPostReqType.equalsIgnoreCase("/getReadingListForUser"));
    }
}
