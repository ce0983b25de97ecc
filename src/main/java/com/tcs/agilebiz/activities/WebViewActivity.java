/*
 * Shows the comments page for a post in a WebView, building its address from the "url" and "title"
 * extras the activity was started with. initializeViews creates the WebView once and attaches it
 * to the layout's frame. On a configuration change the view is detached, the layout is inflated
 * again, and the same instance is attached again, so the loaded page is kept.
 * AgileBizWebViewClient keeps links inside the view, shows the progress overlay while a page
 * loads, and switches to a bundled error page when loading fails.
 */
package com.tcs.agilebiz.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.logging.Logger;

/**
 * WebViewActivity class is used for comments.
 */
public class WebViewActivity extends BaseActivity {
    private WebView mCommentsWebView;
    private RelativeLayout mCommentsProgressBar;
    private FrameLayout mCommentLyt;
    private Toolbar mToolBar;
    private String mPostUrl;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isMobile()) {
            // Phones are locked to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activty_webview);
        initializeViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView's back/forward history into the saved bundle; onRestoreInstanceState
        // passes it back to the view.
        mCommentsWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCommentsWebView.restoreState(savedInstanceState);
    }

    /**
     * Method used to load the reference of views in the comments screen.
     */
    private void initializeViews() {
        mCommentsProgressBar = (RelativeLayout) findViewById(R.id.rlCommentProgressBar);
        mCommentLyt = (FrameLayout) findViewById(R.id.flWebViewLyt);
        if (isMobile()) {
            mToolBar = getActionBarToolbar();
            if (null != mToolBar) {
                mToolBar.setNavigationIcon(R.drawable.ic_navigation_back);
                setToolBarTitle("Comments", "");
            }
        }
        // The view is created only when absent, so on a configuration change the existing instance
        // and its page are reused instead of loaded again.
        if (mCommentsWebView == null) {
            mCommentsWebView = new WebView(this);
            mCommentsWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mCommentsWebView.getSettings().setJavaScriptEnabled(true);
            mCommentsWebView.setWebViewClient(new AgileBizWebViewClient());
            mCommentsWebView.setWebChromeClient(new WebChromeClient());
            if (null != getIntent()) {
                mPostUrl = getIntent().getStringExtra("url");
                mTitle = getIntent().getStringExtra("title");
            }
            // The post url and title are percent-encoded with Uri.encode, so their own ?, & and =
            // characters cannot break the query string.
            String url = "http://comments.example/disqus/index.html?shortname=YOUR_DISQUS_SHORTNAME&url=" + Uri.encode(mPostUrl) + "&title=" + Uri.encode(mTitle);
            if (!TextUtils.isEmpty(url)) {
                mCommentsWebView.loadUrl(url);
            } else {
                Logger.showShortToast(this, "Invalid");
            }
        }
        // The view must have no parent when it is added here, which is why onConfigurationChanged
        // removes it first.
        mCommentLyt.addView(mCommentsWebView);
    }

    @Override
    public void onBackPressed() {
        if (!isMobile()) {
            Intent intent = new Intent();
            // On tablets, result code 1 with an empty intent is returned to the caller before the
            // screen closes.
            setResult(1, intent);
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (null != mCommentsWebView) {
            // The view is detached from the old frame before the layout is inflated again, because
            // a view that still has a parent cannot be added to the new frame.
            mCommentLyt.removeView(mCommentsWebView);
        }
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activty_webview);
        initializeViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * WebViewClient class used to load the comments webpage.
     */
    private class AgileBizWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The progress overlay stays visible from page start until onPageFinished hides it.
            mCommentsProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same view, and returning true marks the navigation as
            // handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mCommentsProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error replaces the page with the bundled error_page.html asset.
            mCommentsWebView.loadUrl("file:///android_asset/error_page.html");
        }
    }
}
