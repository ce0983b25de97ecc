/*
 * Shows a list of Comment objects as RecyclerView rows, each with the comment text and a line
 * holding the author and date. onBindViewHolder reformats the stored date through convertDate and
 * leaves out the author when it is a single space. notify swaps in a new list and rebinds every
 * row.
 */
package com.tcs.agilebiz.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.pojo.Comment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class provides the comment details information and display in the list
 */
public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.ViewHolder> {

    private ArrayList<Comment> mCommentList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Phones and tablets show the same row layout.
     */
    private boolean mIsMobile;

    public CommentListAdapter(Context context, ArrayList<Comment> commentList, boolean isMobile) {
        this.mCommentList = commentList;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mIsMobile=isMobile;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mContentDetail;
        private TextView mNameDate;

        public ViewHolder(final View itemView) {
            super(itemView);

            mContentDetail = (TextView) itemView.findViewById(R.id.tvCommentDetail);
            mNameDate = (TextView) itemView.findViewById(R.id.tvNameDate);
        }
    }

    /**
     * Null input keeps the current list; otherwise the given list replaces it and every row is
     * rebound.
     */
    public void notify(ArrayList<Comment> list) {
        if (list != null) {
            if (mCommentList == null) {
                mCommentList = new ArrayList<>();
            }
            mCommentList = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public CommentListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.row_item_comments_details, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentListAdapter.ViewHolder viewHolder, final int i) {

        viewHolder.mContentDetail.setText(mCommentList.get(i).getCommentContent());
        String CommentDate=mCommentList.get(i).getCommentDate();

        String FormateDate=convertDate(CommentDate);

        // matches(" ") is true only when the author is exactly one space, and then the date is
        // shown alone; any other author gives "author, date".
        if(mCommentList.get(i).getCommentAuthor().matches(" ")){
            viewHolder.mNameDate.setText(FormateDate);
        }
        else{
            viewHolder.mNameDate.setText(mCommentList.get(i).getCommentAuthor()+", "+FormateDate);
        }
    }

    /**
     * Parses with the pattern yyyy-MM-dd hh:mm:ss and rewrites the date as MMM dd, yyyy, with
     * month names in the default locale. hh is the 1 to 12 hour field, and the time is dropped
     * from the output anyway.
     */
    private String convertDate(String Date){

        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy");
        Date date = null;
        try {
            date = inputFormat.parse(Date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Unparseable dates are shown as received
        if (date == null) {
            return Date;
        }
        String outputText = outputFormat.format(date);
        return outputText;
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the constructor must receive a non-null list.
        return mCommentList.size();
    }
}
