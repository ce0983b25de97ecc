/*
 * A dialog that lets the user tick or untick content-interest entries and hands the result back to
 * the fragment that opened it. The list arrives through newInstance as a serializable argument and
 * is shown in a RecyclerView whose adapter reports taps to onItemClick. Each tap flips the checked
 * flag on that entry in place. Submit passes the list the dialog holds, with its current flags, to
 * the target fragment's OnSubmitClickedListener and closes the dialog. The caller sets a target
 * fragment implementing that interface before the dialog attaches.
 */
package com.tcs.agilebiz.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.adapters.ContentInterestedListItemAdapter;
import com.tcs.agilebiz.callbacks.OnItemClickListener;
import com.tcs.agilebiz.extras.Utils;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.ContentInterestedDetails;

import java.util.ArrayList;

public class ContentInterestedDialogFragment extends DialogFragment implements OnItemClickListener {

     private Button mSubmit;
     private RecyclerView mContentInterestedListView;
     private RelativeLayout mContentInterestedProgressBar;
     private String[] mUSerProfileContentInterested;
     private ContentInterestedListItemAdapter mContentListAdapter;
     private ArrayList<ContentInterestedDetails> mListContentInterested;
     private Context mContext;
     private RequestHelper mRequestHelper;
     private OnSubmitClickedListener mListener;
     private boolean mIsEdit = false;

     /**
      * Implemented by the target fragment; it receives the list whose entries the dialog toggled.
      */
     public interface OnSubmitClickedListener{
          void onSubmitClick(ArrayList<ContentInterestedDetails> contentInterestedDetailsArray);
     }

     // Factory pattern to instantiate instance of current fragment
     public static ContentInterestedDialogFragment newInstance(ArrayList<ContentInterestedDetails> contentInterestedDetailsArray) {
          ContentInterestedDialogFragment fragment = new ContentInterestedDialogFragment();
          Bundle args = new Bundle();
          args.putSerializable("list", contentInterestedDetailsArray);
          fragment.setArguments(args);
          return fragment;
     }

     @Override
     public void onAttach(Activity activity) {
          super.onAttach(activity);
          mContext = activity;
          mRequestHelper = new RequestHelper(mContext);
          try{
               // A target of the wrong type is rethrown as a ClassCastException that names the
               // target, so the problem shows up on attach rather than on the first submit.
               mListener = (OnSubmitClickedListener)getTargetFragment();
          }catch(ClassCastException e){
               throw new ClassCastException(getTargetFragment().toString() + " must implement OnSubmitClickedListener");
          }

     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          // Drops the window title; a window feature has to be requested before the dialog's
          // content is set.
          getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

          // Inflate the layout to use as dialog or embedded fragment
          return inflater.inflate(R.layout.dialog_fragment_content_interested, container);
     }

     @Override
     public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
          super.onViewCreated(view, savedInstanceState);
          mContentInterestedProgressBar = (RelativeLayout)view.findViewById(R.id.rlContentInterestedProgressBar);

          // Instantiate content interested list
          mContentInterestedListView = (RecyclerView) view.findViewById(R.id.rvContentInterested);
          mContentInterestedListView.setLayoutManager(new LinearLayoutManager(getActivity()));

          // If this list is null or empty, setRecyclerAdapter binds nothing, and submit passes the
          // list back as it is.
          mListContentInterested = (ArrayList) getArguments().getSerializable("list");
          setRecyclerAdapter();

          mSubmit = (Button) view.findViewById(R.id.btnSubmit);
          mSubmit.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    mListener.onSubmitClick(mListContentInterested);
                    getDialog().dismiss();
               }
          });
     }

     @Override
     public void onItemClick(View view, int position) {
          // Flips one entry: for example, a checked entry at position 2 becomes unchecked, then
          // the adapter redraws from the same list.
          if(mListContentInterested.get(position).ismIsChecked()){
               mListContentInterested.get(position).setmIsChecked(false);
          }else {
               mListContentInterested.get(position).setmIsChecked(true);
          }
          setRecyclerAdapter();
     }

     // Method to set ContentInterestedListItemAdapter to the content interested list
     private void setRecyclerAdapter() {
          if (mContentInterestedListView != null && !Utils.isListEmpty(mListContentInterested)) {
               // The adapter is created once, with this fragment as its click listener. Later
               // calls only refresh it, since entries are changed in place.
               if (mContentListAdapter == null) {
                    mContentListAdapter = new ContentInterestedListItemAdapter(mContext, mListContentInterested);
                    mContentListAdapter.setListener(this);
                    mContentInterestedListView.setAdapter(mContentListAdapter);
               } else {
                    mContentListAdapter.notifyDataSetChanged();
               }

          }
     }
}
