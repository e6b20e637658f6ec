/*
 * Hosts a WebView that opens the URL passed in the launching intent and, for training modules,
 * exposes a JavaScript bridge that reports module scores to the server. Where the WebView supports
 * it, the page loads only after Safe Browsing initialization, and the custom client lets
 * navigation proceed only on one fixed storage host. When a page calls the bridge, the score is
 * posted; on success the activity finishes and starts either the next module or the main screen.
 * The training step is carried between launches in the training_progress extra.
 */
package com.draleren.ambassador.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.SafeBrowsingResponseCompat;
import androidx.webkit.WebViewClientCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.google.gson.Gson;
import com.draleren.ambassador.R;
import com.draleren.ambassador.constants.Urls;
import com.draleren.ambassador.controllers.AmbassadorApp;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.datamodels.BaseModel;
import com.draleren.ambassador.listeners.OnHttpRequestCompleted;
import com.draleren.ambassador.services.SocketService;
import com.draleren.ambassador.utils.UtilityMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPageActivity extends AppCompatActivity {


    /**
     * Lets the WebView follow a link only when its host equals the fixed host below. Returning
     * true for any other host cancels that navigation, and nothing here opens it elsewhere.
     */
    private static class MyWebViewClient extends WebViewClientCompat {
        /**
         * Where the WebView supports the feature, it leaves the flagged page, reports the hit and
         * shows a toast. Without that feature, this method takes no action.
         */
        @Override
        public void onSafeBrowsingHit(WebView view, WebResourceRequest request,
                                      int threatType, SafeBrowsingResponseCompat callback) {
            // Send the user back to safety and tell them the page was blocked
            if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_RESPONSE_BACK_TO_SAFETY)) {
                callback.backToSafety(/* report */ true);
                UtilityMethods.showToast(view.getContext(),
                        view.getContext().getString(R.string.unsafe_webpage_blocked));
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * The string-based overload serves WebViews older than the WebResourceRequest API. Both
         * overloads apply the same host rule.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            return !"ambassador-misc.s3-ap-southeast-1.amazonaws.com".equals(host);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return !"ambassador-misc.s3-ap-southeast-1.amazonaws.com".equals(request.getUrl().getHost());
        }
    }

    /**
     * Set once the Safe Browsing start callback runs, whether or not initialization succeeded.
     */
    private boolean safeBrowsingIsInitialized;
    /**
     * True when the activity was launched with the training extra; onBackPressed then ignores the
     * back key.
     */
    private boolean mTraining;

    @Override
    protected void onCreate(final Bundle instance) {
        super.onCreate(instance);

        setContentView(R.layout.activity_web_page);
        final Intent launchIntent = getIntent();

        final WebView webView = findViewById(R.id.activity_web_page_web_view);
        // File access, DOM storage and JavaScript are enabled for the loaded page. The
        // overview-mode and wide-viewport settings fit the page to the screen width.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());

        webView.getSettings().setAllowFileAccessFromFileURLs(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        // On Android O and later, the per-WebView Safe Browsing setting is turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        safeBrowsingIsInitialized = false;

        // Where supported, the page is only loaded once Safe Browsing has been initialized
        ValueCallback<Boolean> loadPage = new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean success) {
                safeBrowsingIsInitialized = true;
                if (!success) {
                    Log.e("ambassador app", "Unable to initialize Safe Browsing!");
                }else if (launchIntent != null) {
                    String url = getIntent().getStringExtra("url");
                    // Missing extras default to step 0 and non-training mode. With step 0, the
                    // bridge simply closes the activity when the page reports.
                    int trainingProgress = getIntent().getIntExtra("training_progress",0);
                    mTraining = getIntent().getBooleanExtra("training",false);
                    if (UtilityMethods.checkNotNull(url) && safeBrowsingIsInitialized) {
                        // The bridge is registered before loadUrl, so the page's scripts can reach
                        // the JSBridge object from the first load.
                        webView.addJavascriptInterface(new JSBridge(WebPageActivity.this,trainingProgress), "JSBridge");
                            webView.loadUrl(url);

                    }
                }
            }
        };
        // Without START_SAFE_BROWSING, the callback runs at once with true, so the page loads
        // immediately.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
            WebViewCompat.startSafeBrowsing(this, loadPage);
        } else {
            loadPage.onReceiveValue(true);
        }

    }

   /**
    * Object exposed to page scripts as JSBridge. It holds the activity and the training step that
    * the activity was launched with.
    */
   static class JSBridge {
        Activity mActivity;
       int mTrainingProgress;

        JSBridge(Activity activity, int trainingProgress) {
            this.mActivity = activity;
            this.mTrainingProgress = trainingProgress;
        }


       /**
        * Called by the page's script on the WebView's JavaScript thread, not the UI thread. With
        * step 0 it just closes the activity; otherwise it posts the score for that step. showTour
        * is only logged.
        */
       @JavascriptInterface
        public void sentTrainingModuleProgress(boolean showTour, int score) {
            Log.i("Progress",String.valueOf(showTour));
            if(mTrainingProgress == 0){
                mActivity.finish();
            }else{
                updateProgressPercent(mActivity,mTrainingProgress,score);
            }
        }

        /**
         * Posts the ambassador id, the step and the score under a step-specific key: 33 sends
         * pick_up_score, 66 sends drop_off_score, and any other step sends hamburger_menu_score.
         * If building the JSON fails, the request is still sent with whatever fields were already
         * set.
         */
        private void updateProgressPercent(Activity activity, int mTrainingProgress, int score) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("amb_id", SessionManager.INSTANCE.getAmbassadorId());
                jsonObject.put("training_status", mTrainingProgress);

                if(mTrainingProgress == 33)
                    jsonObject.put("pick_up_score", score);
                 else if(mTrainingProgress == 66)
                     jsonObject.put("drop_off_score", score);
                 else
                     jsonObject.put("hamburger_menu_score", score);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            AmbassadorApp.getInstance().httpJsonRequest(activity, Urls.REQUEST_TRAINING_STATUS, jsonObject.toString(), new OnHttpRequestCompleted() {
                @Override
                public void onSuccess(String responseString, String requestJson) {
                    BaseModel baseModel = new Gson().fromJson(responseString, BaseModel.class);
                    if (baseModel.getSuccess()) {

                        // On success the steps chain: 33 opens the next module with step 66, 66
                        // opens the last module with step 100, and any other step sets the socket
                        // service's session flag and returns to the main screen. The new intents
                        // carry no training extra, so back stays enabled in them.
                        if(mTrainingProgress == 33){
                            Intent intent = new Intent(mActivity, WebPageActivity.class);
                            intent.putExtra("url","https://ambassador-misc.s3-ap-southeast-1.amazonaws.com/AmbassadorTrainingModules/Dropoff_HTML5/Dropoff.html");
                            intent.putExtra("training_progress",66);
                            mActivity.finish();
                            mActivity.startActivity(intent);
                        }else if(mTrainingProgress == 66) {
                            Intent intent = new Intent(mActivity, WebPageActivity.class);
                            intent.putExtra("url","https://ambassador-misc.s3-ap-southeast-1.amazonaws.com/AmbassadorTrainingModules/Hamburger_HTML5/Hamburger.html");
                            intent.putExtra("training_progress",100);
                            mActivity.finish();
                            mActivity.startActivity(intent);
                        }else {
                            SocketService.mSendSessionData = true;
                            mActivity.finish();
                            mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                        }

                    } else {

                        // A rejected update shows the server message and keeps the current page
                        // open.
                        UtilityMethods.showToast(activity, baseModel.getMsg());
                    }
                }

                @Override
                public void onFailure(String errorMessage, String requestJson) {
                    UtilityMethods.showToast(activity, errorMessage);

                }
            }, 3);
        }

    }

    /**
     * Back is ignored only while mTraining is set.
     */
    @Override
    public void onBackPressed() {
        if(!mTraining)
            super.onBackPressed();
    }
}
