/*
 * Shows a list of month names in a RecyclerView and marks one position as selected, using a
 * visible selector view and a separate text colour. The selected index starts at 0 and changes
 * only through setSelection. setSelection does not refresh any row, so a rebind (for example
 * through notify) is needed before the highlight moves on screen. Row taps pass the adapter
 * position to the listener given to setListener, which has to be set before rows are tapped.
 */
package com.tcs.agilebiz.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.callbacks.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for available months in a specific year.
 */
public class MonthListAdapter extends RecyclerView.Adapter<MonthListAdapter.ViewHolder> {
    private List<String> mMonthList;
    private LayoutInflater mInflater;
    private OnItemClickListener mListener;
    private Context mContext;
    /**
     * Index of the highlighted row, compared with each position in onBindViewHolder; 0 highlights
     * the first month until setSelection changes it.
     */
    private int mSelection = 0;

    public MonthListAdapter(Context context, List<String> monthList) {
        mInflater = LayoutInflater.from(context);
        mMonthList = monthList;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.list_row_month, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        String month = mMonthList.get(position);
        viewHolder.tvMonthName.setText(month);

        // Both branches set visibility and colour because holders are recycled; without the else
        // branch, a holder last bound to the selected row would keep its highlight.
        if (mSelection == position) {
            viewHolder.ivSelector.setVisibility(View.VISIBLE);
            viewHolder.tvMonthName.setTextColor(
                    mContext.getResources().getColor(R.color.year_month_text_selected_color));
        } else {
            // INVISIBLE rather than GONE keeps the selector's layout space, so the month text does
            // not shift between selected and unselected rows.
            viewHolder.ivSelector.setVisibility(View.INVISIBLE);
            viewHolder.tvMonthName.setTextColor(
                    mContext.getResources().getColor(R.color.year_month_text_unselected_color));
        }
    }

    @Override
    public int getItemCount() {
        return mMonthList.size();
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setSelection(int selection) {
        // Only stores the index; rows already on screen keep their old highlight until they are
        // rebound.
        mSelection = selection;
    }

    /**
     * notify the changes.
     */
    public void notify(List<String> list) {
        // A null list is ignored and the current data stays on screen; otherwise the given list
        // replaces the current one by reference and every row is rebound.
        if (list != null) {
            if (mMonthList == null) {
                mMonthList = new ArrayList<>();
            }

            mMonthList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Custom view holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMonthName;
        View ivSelector;

        public ViewHolder(View convertView) {
            super(convertView);
            ivSelector = convertView.findViewById(R.id.ivSelector);
            tvMonthName = (TextView) convertView.findViewById(R.id.tvMonthName);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's position at the moment of the tap, not
                    // the position it had when this holder was created.
                    mListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

}
