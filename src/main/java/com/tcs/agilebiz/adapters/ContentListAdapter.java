/*
 * Lists ContentInterestedDetails names in RecyclerView rows, colored green when the item is
 * checked and black otherwise. A row click reports the adapter position to the OnItemClickListener
 * set through setListener.
 */
package com.tcs.agilebiz.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.callbacks.OnItemClickListener;
import com.tcs.agilebiz.pojo.ContentInterestedDetails;

import java.util.ArrayList;

/**
 * This class provides the content list information, display the numerous list of content and their details
 */

public class ContentListAdapter extends RecyclerView.Adapter<ContentListAdapter.ViewHolder>{

    private ArrayList<ContentInterestedDetails> mList;
    private LayoutInflater mInflater;
    private OnItemClickListener mlistener;
    private Context mContext;


    public ContentListAdapter(Context context, ArrayList<ContentInterestedDetails> list) {
        mList = list;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    public void setListener(OnItemClickListener listener){
        this.mlistener = listener;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.list_row_content_interested, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        ContentInterestedDetails details = mList.get(i);

        viewHolder.item.setText(details.getName());
        // Both branches set a color, so a recycled row never keeps the previous item's color.
        if(details.ismIsChecked()){
            viewHolder.item.setTextColor(mContext.getResources().getColor(R.color.green));
        }else{
            viewHolder.item.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        // The constructor's list is the only data source and is never replaced, so it must be
        // non-null.
        return mList.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView item;


        public ViewHolder(final View itemView) { //itemView is one whole row inflated
            super(itemView);

            item = (TextView) itemView.findViewById(R.id.tvContentRow);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mlistener is not null-checked here, so setListener must be called before any
                    // row can be clicked.
                    mlistener.onItemClick(v,getAdapterPosition());
                }
            });




        }

    }

}
