/*
 * ArrayAdapter that shows ContentInterested items as rows with a title and a toggle, and writes
 * the toggle's checked state back into the item. Each row view keeps its ViewHolder in its tag.
 * The toggle's own tag holds the item currently shown in that row, so the one listener created per
 * row view always updates the item that row shows.
 */
package com.tcs.agilebiz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.pojo.ContentInterested;

import java.util.List;

/**
 * Content Interested List adapter.
 */

public class ContentInterestedListAdapter extends ArrayAdapter<ContentInterested> {
    private final Context mContext;
    private final List<ContentInterested> mContentInterestedList;

    public ContentInterestedListAdapter(Context context, List<ContentInterested> list) {
        super(context, R.layout.list_row_contents_interested, list);
        mContext = context;
        this.mContentInterestedList = list;
    }

    static class ViewHolder {
        protected TextView text;
        protected ToggleButton toggleButton;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflating with a null parent means the root's layout attributes from the XML are not
            // applied to the row.
            rowView = inflater.inflate(R.layout.list_row_contents_interested, null);
            // configure view holder
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) rowView.findViewById(R.id.textView);
            viewHolder.toggleButton = (ToggleButton) rowView.findViewById(R.id.toggleButton);
            viewHolder.toggleButton
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // The item is read from the tag when the toggle changes, not captured
                            // from position, because a recycled row outlives the position it was
                            // created for.
                            ContentInterested element = (ContentInterested) viewHolder.toggleButton
                                    .getTag();
                            element.setSelected(buttonView.isChecked());
                        }
                    });
            rowView.setTag(viewHolder);

            // attach this position's item to the toggle
            viewHolder.toggleButton.setTag(mContentInterestedList.get(position));
        } else {
            // reuse the existing holder and rebind the toggle to this position's item
            ((ViewHolder) rowView.getTag()).toggleButton.setTag(mContentInterestedList.get(position));
        }

        // The toggle's tag is rebound before setChecked runs. Any listener call that setChecked
        // triggers therefore writes to the newly shown item, which already holds that value.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        //adding text in listRow
        holder.text.setText(mContentInterestedList.get(position).getTitle());
        //making selection
        holder.toggleButton.setChecked(mContentInterestedList.get(position).isSelected());
        return rowView;
    }
}
