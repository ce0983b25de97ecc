/*
 * A sign-up step that shows content interests as checkable rows. It receives the sign-up form
 * fields and any earlier selections in a "details" bundle, or builds an unchecked list from a
 * string array. A row tap toggles that row's checked flag. Both Submit and Back send every field
 * and the list back to SignUpActivity as top-level extras, then finish this screen with a slide
 * animation.
 */
package com.tcs.agilebiz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.adapters.ContentInterestedListItemAdapter;
import com.tcs.agilebiz.callbacks.OnItemClickListener;
import com.tcs.agilebiz.pojo.ContentInterestedDetails;

import java.util.ArrayList;

public class ContentInterestedActivity extends BaseActivity implements OnItemClickListener{

	private RecyclerView mContentInterestedList;
	private ContentInterestedListItemAdapter mContentListAdapter;
	private Button mSubmit;
	private String jobTitle , firstName , lastName , companyName ,emailId,  password;
	private ArrayList<ContentInterestedDetails> mListContentInterested = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		// A window feature has to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_intrested);

		mContentInterestedList = (RecyclerView) findViewById(R.id.rvContentInterested);
		mSubmit = (Button)findViewById(R.id.btnSubmit);

		Intent intent = getIntent();
		if(intent != null){
			// When the bundle is absent, the form fields stay null and are passed back as null.
			Bundle b = intent.getBundleExtra("details");
			if( b!=null){
				mListContentInterested = (ArrayList<ContentInterestedDetails>) b.getSerializable("list");
				firstName = b.getString("firstName");
				lastName = b.getString("lastName");
				jobTitle = b.getString("jobTitle");
				companyName = b.getString("companyName");
				emailId = b.getString("emailId");
				password = b.getString("password");
			}
		}

		// With no list passed in, one unchecked entry is built for each string in
		// content_interested_list.
		if(mListContentInterested == null){
			String[] contentStringArray = getResources().getStringArray(R.array.content_interested_list);
			mListContentInterested = new ArrayList<ContentInterestedDetails>();
			for(int i = 0; i < contentStringArray.length; i++)
			{
				ContentInterestedDetails contentInterestedDetails = new ContentInterestedDetails();
				contentInterestedDetails.setName(contentStringArray[i]);
				contentInterestedDetails.setmIsChecked(false);
				mListContentInterested.add(contentInterestedDetails);
			}
		}


		mContentListAdapter = new ContentInterestedListItemAdapter(this , mListContentInterested);
		mContentInterestedList.setLayoutManager(new LinearLayoutManager(this));
		mContentListAdapter.setListener(this);
		mContentInterestedList.setAdapter(mContentListAdapter);


		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callSignUpActivity();
			}
		});
	}

	/**
	 * Back does not just close the screen; it carries the selections and form fields back to
	 * SignUpActivity like Submit does.
	 */
	@Override
	  public void onBackPressed() { 
	    callSignUpActivity();
	  }

	private void callSignUpActivity(){
		// The list is taken from the adapter so the extras hold the adapter's current rows and
		// checked flags.
		mListContentInterested = mContentListAdapter.getList();
		
		Intent intent = new Intent(this,SignUpActivity.class);
		intent.putExtra("list",mListContentInterested);
		intent.putExtra("firstName",firstName);
		intent.putExtra("lastName",lastName);
		intent.putExtra("jobTitle",jobTitle);
		intent.putExtra("companyName",companyName);
		intent.putExtra("emailId",emailId);
		intent.putExtra("password",password);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
	}

	@Override
	public void onItemClick(View view, int postion) {
		if(mListContentInterested.get(postion).ismIsChecked()){
			mListContentInterested.get(postion).setmIsChecked(false);
		}
		else{
			mListContentInterested.get(postion).setmIsChecked(true);
		}
		mContentListAdapter.notifyDataSetChanged();

	}
}
