/*
 * Shows ContentInterestedDetails items as RecyclerView rows, each a name and a checkbox reflecting
 * the item's checked flag. Clicks on the row layout and on the checkbox both report the adapter
 * position to the same OnItemClickListener. The adapter never writes the flag itself; getList
 * hands the backing list to callers so they can change or read the selections.
 */
package com.tcs.agilebiz.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.callbacks.OnItemClickListener;
import com.tcs.agilebiz.pojo.ContentInterestedDetails;

import java.util.ArrayList;

/**
 * This class provides the content interested details information and display in the list
 */
public class ContentInterestedListItemAdapter extends RecyclerView.Adapter<ContentInterestedListItemAdapter.ViewHolder> {

    private ArrayList<ContentInterestedDetails> mContentInterestedList;
    private LayoutInflater mInflater;
    private OnItemClickListener mlistener;
    /**
     * Shared by all holders and overwritten in every ViewHolder constructor, so it ends up
     * referring to the row layout of the most recently created holder.
     */
    private LinearLayout mRowLyt;
    private Context mContext;

    public ContentInterestedListItemAdapter(Context context, ArrayList<ContentInterestedDetails> list) {
        mContentInterestedList = list;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    public void setListener(OnItemClickListener listener){
        this.mlistener = listener;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.list_row_content_interseted_names, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        ContentInterestedDetails details = mContentInterestedList.get(i);

        viewHolder.mContentInterestedNames.setText(details.getName());
        // The checkbox is reset from the stored flag on every bind, so a tap the listener does not
        // record in the item is undone when the row is rebound.
        viewHolder.mContentInterestedSelect.setChecked(details.ismIsChecked());
    }

    @Override
    public int getItemCount() {
        return mContentInterestedList.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mContentInterestedNames;
        private CheckBox mContentInterestedSelect;

        public ViewHolder(final View itemView) {
            super(itemView);

            mRowLyt = (LinearLayout) itemView.findViewById(R.id.llrow);

            mContentInterestedNames = (TextView) itemView.findViewById(R.id.tvContentInterestedNames);
            mContentInterestedSelect = (CheckBox) itemView.findViewById(R.id.cbContentInterestedSelect);

            mRowLyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks made before setListener is called are ignored.
                    if (mlistener != null) {
                        mlistener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
            // The checkbox takes its own taps, so it needs its own listener to report them like a
            // row click.
            mContentInterestedSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mlistener != null) {
                        mlistener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }

    }
    /**
     * Returns the adapter's own list rather than a copy, so changes made through it show in the
     * rows after a notify call.
     */
    public ArrayList<ContentInterestedDetails> getList(){
        return mContentInterestedList;
    }

}
