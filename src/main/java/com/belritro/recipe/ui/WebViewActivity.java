/*
 * Shows a web page in a WebView, with a toolbar back button and a progress bar. The intent's url
 * and title extras give the first page and the toolbar text. Links then open in the same view, and
 * back steps through its history before closing. The page's own title fills the toolbar only when
 * no title extra was given.
 */
package com.belritro.recipe.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belritro.recipe.R;

import common.DensityUtil;
import common.StringUtils;

public class WebViewActivity extends BaseActivity {

    WebView webView;
    ProgressBar progressBar;
    TextView leftButton;
    TextView titleView;
    /**
     * The last URL loaded through link navigation, starting as the url extra.
     */
    String currentUrl;
    String url;
    String title;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_webview_layout);
        leftButton=findViewById(R.id.leftbutton);
        titleView=findViewById(R.id.title);
        url = getIntent().getStringExtra("url");
        title=getIntent().getStringExtra("title");
        currentUrl=url;
        // It reads leftButton, titleView and title, so it runs only after they are set.
        setupToolbar();
        
        progressBar = findViewById(R.id.base_webview_progress);
        webView = findViewById(R.id.base_webview_id);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Lets http resources load inside an https page.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        webView.setVerticalScrollbarOverlay(true);
        webView.setWebChromeClient(new WebChromeClient());
        
        webView.setWebViewClient(new UrlWebViewClient());
        webView.loadUrl(url);
    }
    private void setupToolbar(){
        Drawable leftDrawable=getResources().getDrawable(R.drawable.backicon);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to 12 by 23 dp
        // in pixels.
        leftDrawable.setBounds(0,0,DensityUtil.dp2px(this,12),DensityUtil.dp2px(this,23));
        leftButton.setCompoundDrawables(leftDrawable, null,null,null);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }else{
            finish();
        }
    }


    class UrlWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webView.loadUrl(url);
            currentUrl = url;
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            onLoadError();
        }
    }

    private void onLoadError() {

    }

    class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden, and any lower value shows it again, so a new page load
            // brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // The page title is used only when it is non-empty and the intent gave no title.
            if(!StringUtils.isEmpty(title)&&StringUtils.isEmpty(WebViewActivity.this.title)){
                titleView.setText(title);
            }
        }
    }
}
