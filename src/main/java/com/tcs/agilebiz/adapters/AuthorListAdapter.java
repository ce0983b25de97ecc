/*
 * Binds a list of Author objects to RecyclerView rows, each with a name, a network-loaded
 * thumbnail and a colored holder image, and tracks one highlighted row. When a listener is set, a
 * row click moves the highlight by rebinding the old and new rows, then reports the position to
 * the OnItemClickListener. onBindViewHolder reads mPrevSelectedItemPos and isReset to choose
 * between selected and normal styling. resetAuthorSelection clears the highlight, and notify swaps
 * in a new list and redraws every row.
 */
package com.tcs.agilebiz.adapters;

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
import com.tcs.agilebiz.pojo.Author;

import java.util.ArrayList;

/**
 * This class provides the authors details information and display in the list
 */
public class AuthorListAdapter extends RecyclerView.Adapter<AuthorListAdapter.ViewHolder> {

    private ArrayList<Author> mAuthorList;
    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemClickListener mListener;
    /**
     * Adapter position of the highlighted row; -1 matches no position, so every row binds as
     * unselected.
     */
    private int mPrevSelectedItemPos = -1;
    /**
     * Set by resetAuthorSelection; the first bind that takes the unselected branch of
     * onBindViewHolder clears it again.
     */
    private boolean isReset;

    public AuthorListAdapter(Context context, ArrayList<Author> authorList) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mAuthorList = authorList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.list_row_author_names, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Selected background and icon are used only for the highlighted row while no reset is
        // pending. Icon color cycles with position % 3: positions 0, 3, 6 are red, 1, 4, 7 green,
        // and 2, 5, 8 yellow.
        if (mPrevSelectedItemPos == position&&!isReset) {
            viewHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_author_selected));
            switch (position % 3) {
                case 0: {
                    viewHolder.imgHolder.setImageResource(R.drawable.ic_author_red_selected);
                    break;
                }
                case 1: {
                    viewHolder.imgHolder.setImageResource(R.drawable.ic_author_green_selected);
                    break;
                }
                case 2: {
                    viewHolder.imgHolder.setImageResource(R.drawable.ic_author_yellow_selected);
                    break;
                }
            }
        } else {
            // A pending reset is consumed by the first bind that reaches this branch, so it never
            // suppresses a later selection.
            isReset=false;
            viewHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_color_rt_panel));
            switch (position % 3) {
                case 0: {
                    viewHolder.imgHolder.setImageResource(R.drawable.ic_author_red_holder);
                    break;
                }
                case 1: {
                    viewHolder.imgHolder.setImageResource(R.drawable.ic_author_green_holder);
                    break;
                }
                case 2: {
                    viewHolder.imgHolder.setImageResource(R.drawable.ic_author_yellow_holder);
                    break;
                }
            }
        }
        // The view's selected state follows mPrevSelectedItemPos alone and ignores isReset.
        viewHolder.itemView.setSelected(mPrevSelectedItemPos == position);
        Author author = mAuthorList.get(position);
        // A null author leaves the views as they are; an empty image URL shows the placeholder.
        if (author != null) {
            viewHolder.name.setText(author.getAuthorName());
            ImageUtils.loadThumbnailImageForAuthors(viewHolder.image, author.getAuthorImageUrl(), position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return mAuthorList != null ? mAuthorList.size() : 0;
    }

    public void setListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private NetworkImageView image;
        private ImageView imgHolder;

        public ViewHolder(final View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tvAuthorName);
            image = (NetworkImageView) itemView.findViewById(R.id.ivAuthorImage);
            imgHolder = (ImageView) itemView.findViewById(R.id.ivAuthorHolder);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int pos = getAdapterPosition();
                        // Both the old and the new row are rebound so the highlight moves.
                        // Clicking the row that is already highlighted skips the refresh but still
                        // reports the click.
                        if (mPrevSelectedItemPos != pos) {
                            notifyItemChanged(mPrevSelectedItemPos);
                            mPrevSelectedItemPos = pos;

                            notifyItemChanged(mPrevSelectedItemPos);
                        }
                        mListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public void notify(ArrayList<Author> list) {
        // Null input keeps the current rows; otherwise the given list becomes the adapter's list
        // and every row is rebound.
        if (list != null) {
            if (mAuthorList == null) {
                mAuthorList = new ArrayList<>();
            }
            mAuthorList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Raises isReset and rebinds the highlighted row, then sets the position to -1 so later binds
     * treat every row as unselected.
     */
    public void resetAuthorSelection(){
        isReset=true;
        notifyItemChanged(mPrevSelectedItemPos);
        mPrevSelectedItemPos=-1;
    }
}
