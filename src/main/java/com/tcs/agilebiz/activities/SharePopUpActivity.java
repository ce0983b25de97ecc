/*
 * Shows a share popup and posts the title, URL and image URL it gets as intent extras to Facebook,
 * Google Plus, Twitter or LinkedIn. onCreate reads the extras and any saved LinkedIn token pair,
 * then wires one click listener per network. Each of these listeners first checks for a
 * connection, then either hides the popup layout or schedules finish(). Facebook and LinkedIn
 * posts run on worker threads and report back on the main thread through a Handler or
 * runOnUiThread, which toast the result and close the activity. A LinkedIn token pair gained
 * through the login dialog is saved in shared preferences, so later launches of this popup skip
 * the login.
 */
package com.tcs.agilebiz.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.plus.PlusShare;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.extras.socialmedia.facebook.FacebookConnector;
import com.tcs.agilebiz.extras.socialmedia.facebook.SessionEvents;
import com.tcs.agilebiz.extras.socialmedia.linkedin.LinkedInUtils;
import com.tcs.agilebiz.extras.socialmedia.linkedin.LinkedinDialog;
import com.tcs.agilebiz.extras.socialmedia.twitter.TwitterUtils;
import com.tcs.agilebiz.logging.Logger;
import com.tcs.agilebiz.network.CheckNetworkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class is used to share content to social media.
 * 
 */
public class SharePopUpActivity extends Activity  {
	
	private RelativeLayout rootLayout;
	private RelativeLayout rlPopUpShare ;
	private Context mContext;
	private ImageView mFacebookImg;
	private ImageView mGooglePlusImg;
	private ImageView mTwitterImg;
	private ImageView mLinkedInImg;
	private String mShareTitle;
	private String mShareUrl;
	private String mImageUrl;
	/**
	 * The single permission requested from Facebook, passed to FacebookConnector in onCreate.
	 */
	private static final String FACEBOOK_PERMISSION = "publish_actions";
	private	static String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private FacebookConnector facebookConnector;

	/**
	 * Built from the LinkedIn consumer key and secret. The token exchange in linkedInLogin uses
	 * LinkedinDialog's static service instead, while this factory builds the client field.
	 */
	private final LinkedInOAuthService oAuthService = LinkedInOAuthServiceFactory
			.getInstance().createLinkedInOAuthService(LinkedInUtils.LINKEDIN_CONSUMER_KEY, LinkedInUtils.LINKEDIN_CONSUMER_SECRET);
	private final LinkedInApiClientFactory factory = LinkedInApiClientFactory
			.newInstance(LinkedInUtils.LINKEDIN_CONSUMER_KEY, LinkedInUtils.LINKEDIN_CONSUMER_SECRET);
	private LinkedInRequestToken liToken;
	private LinkedInApiClient client;
	private LinkedInAccessToken accessToken;
	/**
	 * Saved LinkedIn access token and secret read in onCreate. Both must be non-null for a
	 * LinkedIn click to skip the login dialog.
	 */
	private String TOKON_ACCESS,TOKON_SECRET;
	 /**
	  * Created on the main thread, so runnables posted to it from the Facebook worker thread run
	  * there and may show toasts and call finish().
	  */
	 private final Handler  mFacebookHandler = new Handler();
	public static final String OAUTH_CALLBACK_HOST = "litestcalback";
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        this.mContext =this;
        // Built before any listener is set, because postToFaceBookWall, onActivityResult and
        // updateLoginStatus all call into it.
        facebookConnector=new FacebookConnector(APP_ID,this,mContext,new String[] {FACEBOOK_PERMISSION });
        // A missing extra leaves its field null. Facebook skips null or empty values, and LinkedIn
        // sends them as empty elements.
        mShareTitle = this.getIntent().getStringExtra("Category_TITLE");
        mShareUrl = this.getIntent().getStringExtra("Category_POSTURL");
        mImageUrl = this.getIntent().getStringExtra("Category_IMAGEURL");
        
        
        // Allowing everything here stops StrictMode from raising NetworkOnMainThreadException.
        // StrictMode itself needs API level 9.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        
        //Widget intialization for view access.
        rootLayout = (RelativeLayout) this.findViewById(R.id.root_layout);
        rlPopUpShare = (RelativeLayout) this.findViewById(R.id.rlPopUpShare);
        mFacebookImg = (ImageView) this.findViewById(R.id.imgFacebook);
        mGooglePlusImg = (ImageView) this.findViewById(R.id.imgGooglePlus);
        mTwitterImg = (ImageView) this.findViewById(R.id.imgTwitter);
        mLinkedInImg = (ImageView) this.findViewById(R.id.imgLinkedIn);
        

        //Getting linkedin token from preference.
        SharedPreferences prefs = this.getSharedPreferences(LinkedInUtils.TOKON_PREFERENCES, Context.MODE_PRIVATE);
        // If either value is absent it is null, which routes the LinkedIn click to linkedInLogin.
        TOKON_ACCESS = prefs.getString("TOKON_ACCESS", null);
    	TOKON_SECRET = prefs.getString("TOKON_SECRET", null);
    	
    	
    	  //Event listener initialization
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	SharePopUpActivity.this.finish();
            }
        }); 
        
        
        //Post to facebook wall.
        mFacebookImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(CheckNetworkUtil.isNetAvailable(mContext))
                { 
            		 // The activity is kept alive here, since a login result arrives through
            		 // onActivityResult and mUpdateFacebookNotification finishes the activity
            		 // later.
            		 rlPopUpShare.setVisibility(View.GONE);
                     postToFaceBookWall();
                }
                else
                {
                	Logger.showShortToast(mContext, "Please check your internet connection"); 
                }
            	
            }
        });
        
        
        //Post to google plus.
        mGooglePlusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(CheckNetworkUtil.isNetAvailable(mContext))
                {
            		// The finish is delayed by closeDialogPopup, so the Google Plus intent below
            		// is started before the activity closes.
            		closeDialogPopup();
            		 postToGooglePluse();
                }
                else
                {
                	Logger.showShortToast(mContext, "Please check your internet connection"); 
                }
               
            }
        });
        
        
        
        //Post to twitter.
        mTwitterImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(CheckNetworkUtil.isNetAvailable(mContext))
                {
            		// As with Google Plus, finish() follows 200 ms after the post starts, and the
            		// result toast uses mContext.
            		closeDialogPopup();
            		postToTwitter();
                }
                else
                {
                	Logger.showShortToast(mContext, "Please check your internet connection"); 
                }
               
            }
        });
        
        
        //Post to LinkedIn.
        mLinkedInImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(CheckNetworkUtil.isNetAvailable(mContext))
                {
            		 rlPopUpShare.setVisibility(View.GONE);
			            // A saved token pair posts straight away. Otherwise the login dialog
			            // obtains one and saves it first.
			            if (TOKON_ACCESS != null && TOKON_SECRET != null) {
			     			shareLinkedinPost(TOKON_ACCESS,TOKON_SECRET);
			            }
						else {
							linkedInLogin();  
							
						}
            	}
                else
                {
                	Logger.showShortToast(mContext, "Please check your internet connection"); 
                }
            }
        });
        
       
		
	}
    
    
    
	/**
	 * Posts finish() to a new main-thread Handler 200 ms later instead of closing at once, so the
	 * call placed right after this one still runs before the activity ends.
	 */
	private void closeDialogPopup() {
		
		   new Handler().postDelayed(new Runnable() {

	            @Override
	            public void run() {
	     
	            	SharePopUpActivity.this.finish();
	          }
			}, 200);
		
	}
	
	/**
	 *  share post to Twitter
	 */
	private void postToTwitter() 
	{
		
		// The tweet text is the title, a newline and the URL, so title T with URL U gives T\nU.
		// The callback is also stored in the static TwitterUtils.mTwitterResponse.
		TwitterUtils.postToTwitter((Activity)mContext, mShareTitle+"\n"+mShareUrl, TwitterUtils.mTwitterResponse = new TwitterUtils.TwitterPostResponse(){

			@Override
			public void OnResult(Boolean isSuccess, boolean showMessage) {
				
				if(isSuccess)
				{
					Logger.showShortToast(mContext, "Tweeted successfully");
				}
				else
				{
					Logger.showShortToast(mContext, "Tweet failed");
				}
			}});
	}
	
	/**
	 * share post to Google Plus
	 */
	private void postToGooglePluse() 
	{
		
		// Google Plus Share Dialog
		Intent shareIntent = new PlusShare.Builder(this)
		.setType("text/plain")
		.setText(mShareTitle)
		.setContentUrl(Uri.parse(mShareUrl))
		.getIntent();

		// Uses request code 0. onActivityResult passes every result, this one included, to the
		// Facebook callback.
		startActivityForResult(shareIntent, 0);
	}
	
	/**
	 * share post to Face book
	 */
	private void postToFaceBookWall() 
	{ 
		 // With a valid session the post goes out at once. Otherwise a listener is registered
		 // before login, so the post follows a successful login.
		 if (facebookConnector.getFacebook().isSessionValid()) {
			 postMessageInThread();
         } else {
             SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {
                 public void onAuthSucceed() { 
                    postMessageInThread();
                 }

                 public void onAuthFail(String error) {
                  
                	 // A failed login closes the popup after the 200 ms delay.
                	 closeDialogPopup();
                 }
             };
             SessionEvents.addAuthListener(listener);
             facebookConnector.login();

         }
	}
	

	/**
	 * share post to Facebook inside thread
	 */
	private boolean fbError=false;
    /**
     * Builds the feed parameters from the non-empty share values and posts them to /me/feed off
     * the main thread, with the URL filling both link and caption. For example, title Sale with no
     * URL or image sends only name=Sale. A response containing error in any letter case, such as
     * an Error key, sets fbError before the result runnable is posted.
     */
    private void postMessageInThread() {
        Thread t = new Thread(){
            public void run() {
                try {  
                    Bundle parameters = new Bundle();
                    if(mShareTitle!=null&&!mShareTitle.isEmpty()){
                    parameters.putString("name", mShareTitle);
                    }
                    if(mShareUrl!=null&&!mShareUrl.isEmpty()){
                    parameters.putString("link", mShareUrl);
                    parameters.putString("caption", mShareUrl);
                    }
                    if(mImageUrl!=null&&!mImageUrl.isEmpty()){
                    parameters.putString("picture", mImageUrl);
                    }
                    String response = facebookConnector.getFacebook().request("/me/feed", parameters, "POST");
                    if(response.toLowerCase().contains("error")){
                    	fbError=true;
                    }else{
                    	fbError=false;
                    }
                    mFacebookHandler.post(mUpdateFacebookNotification);
                } catch(Exception ex) {
                	 fbError=true;
                }
            }
        };
        t.start();
    }
   
  
    /**
     * Runs on the main thread through mFacebookHandler. Both branches finish the activity, and
     * only the toast text differs.
     */
    final Runnable mUpdateFacebookNotification = new Runnable() {
        public void run() {
          if(!fbError)
          {
        	  Toast.makeText(getBaseContext(), "Shared Successfully",
                      Toast.LENGTH_LONG).show();
        	  SharePopUpActivity.this.finish();
          }
          else
          {
        	  Toast.makeText(getBaseContext(), "Failed to Share",
                      Toast.LENGTH_LONG).show();
        	  SharePopUpActivity.this.finish();
          }
         
        }
    };
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the Facebook SDK, which completes a login started by
        // facebookConnector.login().
        facebookConnector.getFacebook().authorizeCallback(requestCode, resultCode, data);
    }
    
	/**
	 * Logs the Base64 SHA digest of each signing signature of the com.tcs.agilebiz package under
	 * the tag KeyHash:. A missing package or digest algorithm is ignored without output.
	 */
	public static void showHashKey(Context context) {
	    try {
	        PackageInfo info = context.getPackageManager().getPackageInfo(
	        		"com.tcs.agilebiz", 
	                PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures)
	        {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
	            }
	    } catch (PackageManager.NameNotFoundException e) {

	    } catch (NoSuchAlgorithmException e) {

	    }
	}
	
	
	/**
     * Called when Share to linkedin is clicked
     */
    private void linkedInLogin(){
    	// The progress dialog is handed to LinkedinDialog and shown after it. The user can cancel
    	// it.
    	ProgressDialog progressDialog = new ProgressDialog(this);
		final LinkedinDialog d = new LinkedinDialog(this, progressDialog);
		// Cancelling the login dialog closes the popup without sharing.
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {				
			@Override
			public void onCancel(DialogInterface dialog) {
				SharePopUpActivity.this.finish();
			}
		});
		d.show();
		
		
		d.setVerifierListener(new LinkedinDialog.OnVerifyListener() {
			
			@Override
			public void onVerify(final String verifier) {
				// The token exchange is network I/O, so it runs on its own thread; the dialog is
				// handled back on the main thread.
				new Thread() {
					public void run() {
						try {
							// Exchanges LinkedinDialog's static request token and the verifier for
							// an access token.
							accessToken = LinkedinDialog.oAuthService
									.getOAuthAccessToken(LinkedinDialog.liToken,
											verifier);
							LinkedinDialog.factory.createLinkedInApiClient(accessToken);
							client = factory
									.createLinkedInApiClient(accessToken);
							// Saving the pair under TOKON_ACCESS and TOKON_SECRET lets onCreate
							// skip the login next time. commit() writes the values before the
							// share starts.
							SharedPreferences prefs = getSharedPreferences(LinkedInUtils.TOKON_PREFERENCES,Context.MODE_PRIVATE);
			    	
					    	SharedPreferences.Editor editor = prefs.edit();					    			    	
					    	editor.putString("TOKON_ACCESS", accessToken.getToken());
					    	editor.putString("TOKON_SECRET", accessToken.getTokenSecret());
							editor.commit();
							// shareLinkedinPost starts its own thread, so this returns and the
							// dialog closes before the share completes.
							shareLinkedinPost(accessToken.getToken(),accessToken.getTokenSecret());
							// The dialog is dismissed once the token is saved and the share is sent off.
							runOnUiThread(new Runnable() {
								public void run() {
									d.dismiss();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							// A failed exchange closes the dialog and the popup with a message.
							runOnUiThread(new Runnable() {
								public void run() {
									d.dismiss();
									Toast.makeText(SharePopUpActivity.this, "Failed to Share", Toast.LENGTH_SHORT).show();
									finish();
								}
							});
						}
					}
				}.start();
			}
		});
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(true);
		progressDialog.show();
    }
    
    private void shareLinkedinPost(String token, String secretToken) {
		// The consumer signs the POST with the app key pair plus the user's token and secret.
		DefaultHttpClient client = new DefaultHttpClient();
		final OAuthConsumer consumer = new CommonsHttpOAuthConsumer(
				LinkedInUtils.LINKEDIN_CONSUMER_KEY,
				LinkedInUtils.LINKEDIN_CONSUMER_SECRET);
		consumer.setTokenWithSecret(token, secretToken);

		HttpPost post = new HttpPost(
				"https://api.linkedin.com/v1/people/~/shares");

		try {
			consumer.sign(post);
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		}

		// htmlEncode turns a title A & B into A &amp; B inside the title element, and visibility
		// is always anyone.
		post.setHeader("content-type", "text/XML");

		// Shared values are escaped so they cannot alter the XML structure
		String myEntity = "<share>"
				+ "<comment></comment>"
				+ "<content>"
				+ "<title>"+TextUtils.htmlEncode(mShareTitle != null ? mShareTitle : "")+"</title>"
				+ "<description></description>"
				+ "<submitted-url>"+TextUtils.htmlEncode(mShareUrl != null ? mShareUrl : "")+"</submitted-url>"
				+ "<submitted-image-url>"+TextUtils.htmlEncode(mImageUrl != null ? mImageUrl : "")+"</submitted-image-url>"
				+ "</content>"
				+ "<visibility>"
				+ "<code>anyone</code>" + "</visibility>" + "</share>";
		// A missing title, URL or image URL is sent as an empty field.
		// The request is sent on its own thread, so a slow network cannot freeze the screen; the
		// toast and finish() are handed back to the main thread.
		new Thread() {
			public void run() {
				try {
					// The body is attached inside the thread, so an encoding failure is caught
					// here together with the network errors.
					post.setEntity(new StringEntity(myEntity));
					// The response is not inspected. Success is toasted whenever execute returns
					// without an exception.
					client.execute(post);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SharePopUpActivity.this, "Shared Successfully",Toast.LENGTH_SHORT).show();
						}
					});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Each share creates its own client, and its connection manager is shut down
					// whether or not the request succeeded.
					client.getConnectionManager().shutdown();
				}
				// finish() is queued after the success toast, and it runs on failure as well.
				runOnUiThread(new Runnable() {
					public void run() {
						finish();
					}
				});
			}
		}.start();
		
	}

    /**
     * On resume of this activity, update the login status if there is any
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	updateLoginStatus();
    	
    }
    
    
    /**
     * Update the Login Status.
     */
    public void updateLoginStatus(){
        // Only logs whether the Facebook session is valid. No state changes.
        Log.i("Logged into Twitter : ", ""+ facebookConnector.getFacebook().isSessionValid());
    }

   
}
