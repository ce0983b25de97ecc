/*
 * Builds a list of authors grouped under first-letter headers for the sticky-header layout
 * managers GridSLM and LinearSLM. setData flattens the authors into LineItem entries. It inserts a
 * header item whenever a name's first letter differs from the previous header, and records for
 * every item its section's first position and an alternating section manager. onBindViewHolder
 * fills header or author rows and writes layout params carrying the section, column width and
 * header display mode. Clicks on author rows are turned back into an index into the author list
 * before they reach the OnItemClickListener.
 */
package com.tcs.agilebiz.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.callbacks.OnItemClickListener;
import com.tcs.agilebiz.extras.ImageUtils;
import com.tcs.agilebiz.extras.Utils;
import com.tcs.agilebiz.extras.stickyheaderlistview.GridSLM;
import com.tcs.agilebiz.extras.stickyheaderlistview.LinearSLM;
import com.tcs.agilebiz.pojo.Author;

import java.util.ArrayList;

/**
 * This adapter provides values that are then displayed by a RecyclerView widget.
 */
public class AuthorListMobileAdapter extends RecyclerView.Adapter<AuthorListMobileAdapter.AuthorViewHolder> {

    /**
     * View types returned by getItemViewType: 1 makes onCreateViewHolder inflate the header
     * layout, anything else the author row layout.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;
    /**
     * The sectionManager value that selects LinearSLM; the other value, 1, selects GridSLM.
     */
    private static final int LINEAR = 0;
    /**
     * Header and author items interleaved in display order, rebuilt by each setData call.
     */
    private final ArrayList<LineItem> mItems;
    private final Context mContext;
    private int mHeaderDisplay;
    private boolean mMarginsFixed;
    private OnItemClickListener mListener;
    private ArrayList<Author> mAuthors;
    /**
     * The first letter of each section, in the order its header was added; used to map a clicked
     * row back to an author index.
     */
    private ArrayList<String> alphabetsList;


    public AuthorListMobileAdapter(final Context context, final int headerDisplay,ArrayList<Author> authors) {
        mContext = context;
        mHeaderDisplay = headerDisplay;
        mItems = new ArrayList<>();
        setData(authors);

    }

    /**
     * The list must be non-null, and every author must have a non-empty name, because the first
     * character is taken with substring(0, 1).
     */
    public void setData(ArrayList<Author> authors) {

        mAuthors = authors;
        mItems.clear();
        // Headers are always one character, so the empty start value makes the first author always
        // open a section.
        String lastHeader = "";

        // Starting at -1 makes the first section 0; later sections alternate 1, 0, 1, so sections
        // switch between GridSLM and LinearSLM.
        int sectionManager = -1;
        int headerCount = 0;
        int sectionFirstPosition = 0;
        alphabetsList = new ArrayList<>();

        for (int i=0; i<mAuthors.size(); i++) {
            String header =mAuthors.get(i).getAuthorName().substring(0,1);

            if (!TextUtils.equals(lastHeader, header)) {
                // Insert new header view and update section data.

                sectionManager = (sectionManager + 1) % 2;
                // The new header's adapter position is the author index plus the headers already
                // inserted. For Ann, Amy, Bob the items are A(0), Ann(1), Amy(2), B(3), Bob(4); at
                // Bob, i is 2 and headerCount is 1, so section B starts at 3.
                sectionFirstPosition = i + headerCount;
                lastHeader = header;
                headerCount += 1;

                // Header items store only the letter; author items also store the image URL. Both
                // carry the section data that onBindViewHolder copies into the layout params.
                mItems.add(new LineItem(header, true, sectionManager, sectionFirstPosition));
                alphabetsList.add(header);
            }

            mItems.add(new LineItem(mAuthors.get(i).getAuthorName(), mAuthors.get(i).getAuthorImageUrl(),false, sectionManager, sectionFirstPosition));
        }
        notifyDataSetChanged();
    }

    public AuthorViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {

        View view = null;

            if (viewType == VIEW_TYPE_HEADER) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_header_item, viewGroup, false);
            } else {
                // Inflate content view
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_author_mobile, viewGroup, false);
            }
        return new AuthorViewHolder(view);
    }

    public void onBindViewHolder(AuthorViewHolder holder, int position) {


        final LineItem item = mItems.get(position);
        final View itemView = holder.itemView;


            // Headers get only their letter. Author rows also get the image URL and the adapter
            // position, which picks the placeholder colors.
            if (item.isHeader) {
                holder.bindItem(item.text);
            } else {
               holder.bindItem(holder, item.text,item.imgUrl,position);
            }


        // Converts the row's current layout params into GridSLM params, which hold the section
        // settings written below.
        final GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        // One column per row, whichever section manager is chosen below.
        lp.setNumColumns(1);

        if (item.isHeader) {
            lp.headerDisplay = mHeaderDisplay;
            // Inline headers span the full width, as do non-overlay headers when margins are
            // fixed; other headers wrap their content. Fixed margins also turn off the automatic
            // start and end margins.
            if (lp.isHeaderInline() || (mMarginsFixed && !lp.isHeaderOverlay())) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            lp.headerEndMarginIsAuto = !mMarginsFixed;
            lp.headerStartMarginIsAuto = !mMarginsFixed;
        }

        // sectionManager 0 lays the section out with LinearSLM and 1 with GridSLM, so consecutive
        // sections alternate between the two.
        lp.setSlm(item.sectionManager == LINEAR ? LinearSLM.ID : GridSLM.ID);
        lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        // Every item in a section, the header included, points at the header's adapter position.
        lp.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    public int getItemCount() {
        return mItems.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setHeaderDisplay(int headerDisplay) {
        mHeaderDisplay = headerDisplay;
        notifyHeaderChanges();
    }

    public void setMarginsFixed(boolean marginsFixed) {
        mMarginsFixed = marginsFixed;
        notifyHeaderChanges();
    }

    /**
     * Only header rows read mHeaderDisplay and mMarginsFixed in onBindViewHolder, so only those
     * rows are rebound.
     */
    private void notifyHeaderChanges() {
        for (int i = 0; i < mItems.size(); i++) {
            LineItem item = mItems.get(i);
            if (item.isHeader) {
                notifyItemChanged(i);
            }
        }
    }

    public class AuthorViewHolder extends RecyclerView.ViewHolder {
        private TextView mAuthorName;
        private NetworkImageView ivAuthorImage;
        private ImageView ivAuthorHolder;


        public AuthorViewHolder(final View itemView) {
            super(itemView);

            mAuthorName = (TextView) itemView.findViewById(R.id.tvAuthorName);
            try {
                ivAuthorImage = (NetworkImageView) itemView.findViewById(R.id.ivAuthorImage);
                ivAuthorHolder = (ImageView) itemView.findViewById(R.id.ivAuthorHolder);
            } catch (Exception ex) {
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setListener must be called before any row is clicked. A letter header
                    // stands for no author.
                    if (!mItems.get(getAdapterPosition()).isHeader)
                        mListener.onItemClick(v, getSelectedPosition(v));
                }
            });

        }

        // Maps the adapter position to the author index by subtracting the headers before it
        private int getSelectedPosition(View v) {
            // The clicked name's first letter locates its section in alphabetsList. The section's
            // index equals the number of earlier headers, so index + 1 headers precede the row. In
            // A, Ann, Amy, B, Bob, clicking Bob (position 4) finds B at index 1 and gives 4 - 2 =
            // 2. With an empty alphabetsList the index stays -1 and the position is returned
            // unchanged.
            String strHeader = ((TextView) v.findViewById(R.id.tvAuthorName)).getText().toString().substring(0, 1);
            int index = -1;
            if (!Utils.isListEmpty(alphabetsList)) {
                index = alphabetsList.indexOf(strHeader);
            }
            int position = getAdapterPosition();
            position -= (index + 1);
            return position;
        }

        public void bindItem(String name) {
            mAuthorName.setText(name);
        }

        public void bindItem(AuthorViewHolder holder,String name, String imgUrl, int position) {
            mAuthorName.setText(name);
            // Holder and placeholder colors are set before the thumbnail load starts. Position
            // here is the adapter position, headers included, so the color follows the row, not
            // the author index.
            switch (position % 3) {
                case 0: {
                    holder.ivAuthorHolder.setImageResource(R.drawable.ic_author_red_holder);
                    holder.ivAuthorImage.setImageResource(R.drawable.ic_author_red);
                    break;
                }
                case 1: {
                    holder.ivAuthorHolder.setImageResource(R.drawable.ic_author_green_holder);
                    holder.ivAuthorImage.setImageResource(R.drawable.ic_author_green);
                    break;
                }
                case 2: {
                    holder.ivAuthorHolder.setImageResource(R.drawable.ic_author_yellow_holder);
                    holder.ivAuthorImage.setImageResource(R.drawable.ic_author_yellow);
                    break;
                }
            }
            ImageUtils.loadThumbnailImageForAuthors(holder.ivAuthorImage, imgUrl, position);

        }

    }

    /**
     * One flattened row: a section header when isHeader is true, otherwise an author with a name
     * and image URL. The header constructor leaves imgUrl null.
     */
    private static class LineItem {
        public int sectionManager;
        public int sectionFirstPosition;
        public boolean isHeader;
        public String text;
        public String imgUrl;

        public LineItem(String text, String imgUrl,boolean isHeader, int sectionManager, int sectionFirstPosition) {
            this.isHeader = isHeader;
            this.text = text;
            this.imgUrl=imgUrl;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
        }

        public LineItem(String text, boolean isHeader, int sectionManager, int sectionFirstPosition) {
            this.isHeader = isHeader;
            this.text = text;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
        }
    }


}
