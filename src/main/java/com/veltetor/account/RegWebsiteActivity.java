/*
 * Shows a web page full screen inside this app, with a header title and an optional right-hand
 * button. The caller passes the page in "url", the title in "left_str" and the button label in
 * "right_str". The WebView is built in code and added to the content frame, and onDestroy detaches
 * and destroys it. Tapping the right button finishes with RESULT_OK so that a caller using
 * startActivityForResult can react, while back finishes without setting a result.
 */
package com.veltetor.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltetor.BaseActivity;
import com.browsermini.R;

public class RegWebsiteActivity extends BaseActivity implements OnClickListener {

    private FrameLayout container;
    private WebView webView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reg_web);
        setSystemBarTint(this);
        
        findViewById(R.id.abs_back).setOnClickListener(this);
        
        String title = getIntent().getStringExtra("left_str");
        ((TextView)findViewById(R.id.abs_title)).setText(title);
        
        String right_str = getIntent().getStringExtra("right_str");
        // With no right_str the button stays in its layout state and gets no listener, so onClick
        // only sees abs_next when a label was supplied.
        if(!TextUtils.isEmpty(right_str)){
            ((TextView)findViewById(R.id.abs_next)).setText(right_str);
            findViewById(R.id.abs_next).setVisibility(View.VISIBLE);
            findViewById(R.id.abs_next).setOnClickListener(this);
        }
        container = (FrameLayout) findViewById(R.id.content);

        String url = getIntent().getStringExtra("url");
        
        webView = new WebView(this);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setNeedInitialFocus(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // The wide viewport together with overview mode lays the page out at its own viewport
        // width and zooms out so the whole width fits on screen; the later setBuiltInZoomControls
        // call leaves zoom controls off.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        // Setting a WebViewClient makes link taps load inside this WebView instead of handing the
        // URL to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        // WebView timers are shared by every WebView in the process, and onDestroy pauses them, so
        // they are resumed here in case an earlier instance left them paused.
        webView.resumeTimers();
        container.addView(webView);
        webView.loadUrl(url);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is removed from its parent before destroy() so that no attached WebView is
        // destroyed.
        if(webView != null){
            webView.pauseTimers();
            container.removeView(webView);
            webView.removeAllViews();
            webView.freeMemory();
            webView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.abs_next:
            setResult(Activity.RESULT_OK);
            finish();
            break;
        case R.id.abs_back:
            finish();
            break;
        }
    }

    @Override
	public void setSystemBarTint(Activity activity) {
		changeSystemBarTint(activity);
	}
}
