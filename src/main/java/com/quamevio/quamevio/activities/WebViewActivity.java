/*
 * Shows a web page or an HTML string in a WebView, with a dimming overlay and progress spinner
 * shown while each page loads. onCreate sets up the WebView and toolbar and reads the URL from the
 * intent, but the page is only loaded in onResume. Every link the page follows goes through
 * WebClient into processCallBackUrl: rtsp links go to another app, mailto links become an email
 * intent, and anything else loads here and becomes currentUrl. ChromeClient hides the overlay once
 * progress reaches 100. currentUrl is kept across restarts through the saved-state bundle.
 */
package com.quamevio.quamevio.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.quamevio.quamevio.R;

/**
 * WebViewActivity is a placeholder activity which uses WebView to show the web pages
 */
public class WebViewActivity extends RMRPlayActivity {

    public static final String TAG = "WebView";

    /**
     * These keys name both the intent extras that open this screen and the saved-state entries, so
     * the same key is read from either source.
     */
    public static final String TITLE = "title";
    public static final String URL = "url";

    /**
     * Used to post work from the JavaScript interface onto the main thread
     */
    private Handler mHandler=new Handler();
    /**
     * HTML shown through loadData, and only when currentUrl is null at resume time.
     */
    protected String content;
    /**
     * The page to show: it is reloaded on every onResume, replaced by processCallBackUrl, and
     * saved and restored with the instance state.
     */
    protected String currentUrl;


    /**
     * Set when the screen was opened with a "redemption" extra, so that going back can report the
     * redemption to the caller.
     */
    public boolean fromPromoCode;

    /**
     * Looked up lazily by getWebView; processCallBackUrl reads this field directly, which works
     * because onCreate has already called getWebView.
     */
    private WebView webView;
    private ImageView mOverlay;
    private ProgressBar mProgressBar;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        // Only the presence of the key matters; its value is never read.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("redemption")) {
            fromPromoCode = true;
        }

        // Show the markers
        showMarkers();

        // Active the javascript
        getWebView().getSettings().setJavaScriptEnabled(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        getWebView().getSettings().setBuiltInZoomControls(true);
        getWebView().getSettings().setDisplayZoomControls(false);

        // The chrome client ends the loading overlay, the web client sends every navigation
        // through processCallBackUrl, and page scripts reach ImageJavaScriptInterface under the
        // name "Android".
        getWebView().setWebChromeClient(new ChromeClient());
        getWebView().setWebViewClient(new WebClient());
        getWebView().addJavascriptInterface(new ImageJavaScriptInterface(),"Android");

        // Load url from the intent
        currentUrl = getIntent().getStringExtra(URL);
        // The URL read just above is not loaded here; onResume, which runs after onCreate, loads
        // it.
        setUpToolBar(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();

        showMarkers();


        // The page is reloaded each time the screen comes back, so the user returns to currentUrl,
        // not to any later state of the page. The content string is used only when there is no
        // URL.
        if (currentUrl != null){
            getWebView().loadUrl(currentUrl);
        }
        else if (content != null){
            getWebView().loadData(content, "text/html", null);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the URL is saved, so a page reached through processCallBackUrl survives recreation.
        outState.putString(URL, currentUrl);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs before onResume, so the restored URL replaces the one from the intent before
        // it is loaded.
        currentUrl = savedInstanceState.getString(URL);
    }

    private android.webkit.WebView getWebView(){

        if (webView == null){
            webView = (WebView)findViewById(R.id.web_content);
        }

        return webView;
    }

    /**
     * Process Callback URL
     * @param url The URL to redirect.
     */
    protected void processCallBackUrl(String url){
        // use this function to process the call back
        showMarkers();

        if (url.contains("rtsp://"))
        {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(i);
        }
        else if (url.startsWith("mailto:"))
        {
            // The mailto fields are copied into a plain-text send intent; the single to and cc
            // addresses are wrapped in one-element arrays, as those extras expect.
            MailTo mt = MailTo.parse(url);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
            emailIntent.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
            emailIntent .putExtra(Intent.EXTRA_TEXT, mt.getBody());
            startActivity(emailIntent);
        }
        else
        {
            // Storing the URL before loading it means a later resume or recreation reopens this
            // page and not the first one.
            currentUrl = url;
            webView.loadUrl(url);
        }
    }


    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The keyboard is hidden first so it does not stay up over the previous screen.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        if (fromPromoCode) {
            Intent i = new Intent();
            i.putExtra("redemption", true);
            setResult(RESULT_OK, i);
        }

        finish();
        // The slide runs left-to-right, the reverse of a forward transition.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Depends on showMarkers having looked up both views; onCreate calls showMarkers before any
     * page can load.
     */
    public void hideMarkers()
    {
        mOverlay.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

    }

    public void showMarkers()
    {
        if (mOverlay == null)
        {
            mOverlay=(ImageView) findViewById(R.id.overlay);
        }

        if (mProgressBar == null)
        {
            mProgressBar=(ProgressBar) findViewById(R.id.progressBar);
            // The spinner is tinted only once, when it is first looked up.
            mProgressBar.getIndeterminateDrawable().setColorFilter(0xffe18d3c, PorterDuff.Mode.MULTIPLY);
        }
        mOverlay.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }


    /**
     *  This the dummy JavaScriptInterface
     **/
    final class ImageJavaScriptInterface {

        /**
         * Dummy java script function
         * @param currentIndex first value passed from the page
         * @param count second value passed from the page
         */
        @JavascriptInterface
        public void ProcessJavaScript(String currentIndex, String count) {

            mHandler.post(new Runnable() {
                public void run() {
                    // Intentionally empty
                }
            });
        }
    }

    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // use this function to process the call back
            Log.d(TAG, " url: " + url);

            // Returning true stops the WebView from loading the URL itself; processCallBackUrl
            // decides whether to load it here or hand it to another app.
            processCallBackUrl(url);

            return true;

        }
    }


    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {

            // WebView progress runs from 0 to 100 and Activity.setProgress takes 0 to 10000, so a
            // progress of 50 becomes 5000.
            setProgress(progress*100);

            // Hide the markers after we have finished loading
            if(progress >= 100)
            {
                // The overlay appears again on the next navigation, because processCallBackUrl
                // calls showMarkers.
                hideMarkers();
            }
        }
    }

    private void setUpToolBar(Bundle savedInstanceState){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){

            // The intent's title takes priority; the saved state is read only when the intent
            // carries no extras at all.
            if (getIntent().getExtras() != null) {
                getSupportActionBar().setTitle(getIntent().getExtras().getString(TITLE));
            }
            else if (savedInstanceState != null){
                getSupportActionBar().setTitle(savedInstanceState.getString(TITLE));
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The up arrow runs onBackPressed, so it also hides the keyboard and returns the
            // redemption result.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        }
    }
}
