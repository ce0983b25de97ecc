/*
 * Shows the comments of one post in a RecyclerView. The comments are fetched over the network for
 * the post id passed in the fragment arguments. The request starts in onCreate, before any view
 * exists, so both the response callback and onViewCreated go through setRecyclerAdapter, which
 * binds data only once the list view exists and the list is non-empty. A running-request flag
 * decides whether an empty list means "still loading", where the progress bar stays, or "nothing
 * to show", where the empty view appears. While the fragment is started, a local receiver on the
 * "LoginLogout" action reloads comments when a login broadcast carries a post id.
 */
package com.tcs.agilebiz.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.adapters.CommentListAdapter;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.Utils;
import com.tcs.agilebiz.logging.Logger;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.Comment;
import com.tcs.agilebiz.pojo.TotalComments;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentListFragment extends BaseFragment{

	private RequestHelper mRequestHelper;
    private Context mContext;
	
    private RecyclerView mCommentListView;
    
    private ArrayList<Comment> mCommentList;
	private CommentListAdapter mCommentListAdapter;
	
	private RelativeLayout mProgressBarLayout;
	private RelativeLayout mEmptyViewLayout;
	
	private TextView mFooterText;
	
	private LinearLayout mCommentAddLyt;
    
    private String mPostId;
    
    private boolean isCommentListRequestRunning = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so mContext already holds the host activity here.
		mRequestHelper = new RequestHelper(mContext);
		// Retain on orientation change only for tablets not for handsets
        if (!isMobile()) {
            setRetainInstance(true);
        }
        
        // The arguments are expected to hold a "postId" string; if it is missing, getPostComments
        // makes no request.
        mPostId = getArguments().getString("postId");
         getPostComments(mPostId);
        
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		setActionBarTitle("Comments", "");
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_comment_list, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Covers a response that arrived before the view existed, since the list stored then is
		// bound now. If the request is still running, nothing changes and the progress bar stays.
		setRecyclerAdapter();
	}
	
	@Override
     public void onAttach(Activity activity) {
          super.onAttach(activity);
          mContext = activity;
     }
	
	
	@Override
	protected void initializeViews(View view) {
		mCommentListView = (RecyclerView)view.findViewById(R.id.rvContent);
		mCommentListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		 
		mProgressBarLayout = (RelativeLayout) view.findViewById(R.id.rlPgbHolderLayout);
		mEmptyViewLayout = (RelativeLayout) view.findViewById(R.id.rlEmptyViewLayout);
		
		showProgressBar();
		
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // Removes every item the host put in the options menu, so this screen shows none.
            menu.clear();
    }
	
    @Override
    public void onStart() {
            super.onStart();
            // Receiver to receive login/logout broadcasts, until onStop
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mLogInLogOutReceiver, new IntentFilter("LoginLogout"));
    }

    // Unregister all the receiver here
    @Override
    public void onStop() {
    	super.onStop();
    	// Pairs with the registration in onStart, so reloads happen only while the fragment is
    	// started.
    	LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLogInLogOutReceiver);
    }

	/**
	 * This broadcast receiver reloads the comments when the user logs in
	 */
	private BroadcastReceiver mLogInLogOutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only broadcasts with the login flag set trigger a reload, and others are ignored.
			// The post id is read from the broadcast, not from mPostId, so a login broadcast
			// without one reloads nothing.
			boolean login = intent.getBooleanExtra("logInBroadCast", false);
			if (login) {
	            String postId = intent!=null? intent.getStringExtra("postId"):null;
	            getPostComments(postId);
			}
		}
	};
	
	 /**
	  * A null postId does nothing. Otherwise the listener keeps the running flag in step with the
	  * request: it is set in onRequestStart and cleared on response or failure, before the views
	  * are updated, so setRecyclerAdapter sees the final state.
	  */
	 public void getPostComments(String postId) {
        if (
                        postId != null) {

                HashMap<String, String> reqParam = new HashMap<String, String>();
                reqParam.put("postId", postId);

                mRequestHelper.getPostComments(reqParam, new ResponseListener() {
					
						@Override
						public void onResponseFromDB(Object response) {
						}
						
						@Override
						public void onResponse(Object response) {
								setCommentListRequestRunning(false);
								hideProgressBar();
								// A null response, or one that is not TotalComments, is treated as
								// empty; mCommentList then keeps its previous value.
								if(response != null && response instanceof TotalComments){
		                                TotalComments comments = (TotalComments)response;
		                                mCommentList = comments.getCommentList();   
		                                setRecyclerAdapter();
								}else{
										showEmptyView();
								}
						}
						
						@Override
						public void onRequestStart() {
								setCommentListRequestRunning(true);
								 showProgressBar();
						}
						
						@Override
						public void onRequestFail(Object error) {
								handleRequestFail(error);
								setCommentListRequestRunning(false);
						}
				});
        }
	 }

	private void setRecyclerAdapter() {
	  if(mCommentListView != null && !Utils.isListEmpty(mCommentList)){
		  // Hide progress bar on success
          hideProgressBar();
          // Hide empty view
          hideEmptyView();
          // Update comment list
          if (mCommentListAdapter == null) {
        	  mCommentListAdapter = new CommentListAdapter(mContext, mCommentList,true);
      		  mCommentListView.setAdapter(mCommentListAdapter);
          } else {
        	  // On a reload the existing adapter is handed the new list and attached to the view
        	  // again.
        	  mCommentListAdapter.notify(mCommentList);
        	  mCommentListView.setAdapter(mCommentListAdapter);
          }
	  }else if(!isCommentListRequestRunning()){
         hideProgressBar();
         showEmptyView();
	  }
	}
    
    private void showProgressBar(){
       if(mProgressBarLayout!=null){
            mProgressBarLayout.setVisibility(View.VISIBLE);
       }
    }
    private void hideProgressBar(){
       if(mProgressBarLayout!=null){
            mProgressBarLayout.setVisibility(View.GONE);
       }
    }
    private void showEmptyView(){
     if (mEmptyViewLayout != null) {
      // The empty view is shown only when the adapter holds nothing. If an earlier load filled it,
      // a failed or empty reload leaves the old comments on screen.
      if (mCommentListAdapter == null || mCommentListAdapter.getItemCount() <= 0) {
          mEmptyViewLayout.setVisibility(View.VISIBLE);
          mCommentListView.setVisibility(View.GONE);
      }
     }
    }
    private void hideEmptyView(){
     if (mEmptyViewLayout != null) {
        mEmptyViewLayout.setVisibility(View.GONE);
        mCommentListView.setVisibility(View.VISIBLE);
     }
   }

    private void setCommentListRequestRunning(boolean running) {
            isCommentListRequestRunning = running;
    }

    private boolean isCommentListRequestRunning() {
            return isCommentListRequestRunning;
    }
    
 // Handle request failure
    private void handleRequestFail(Object errorMsg) {
            if (errorMsg != null) {
                    // Shows the error's string form as a toast. A null error skips the toast but
                    // still hides the progress bar and may show the empty view.
                    Logger.showShortToast(mContext, errorMsg.toString());
            }
            hideProgressBar();
            showEmptyView();

    }

}
