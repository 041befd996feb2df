/*
 * Shows one web page in a HelpWebView, chosen by an int extra. The open-source license page on the
 * app's server is shown by default or for SourceLicense, and the privacy policy is shown for
 * PrivacyPolicy. The back control finishes the activity.
 */
package com.veltemex.eas.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.ui.HelpWebView;

public class OpenSourceLicenseActivity extends BaseActivity {
    public static final String TAG = OpenSourceLicenseActivity.class.getSimpleName();
    public static final String WEB_VIEW_TYPE = "WEB_VIEW_TYPE";

    /**
     * Static, so it is shared by all instances; onCreate reassigns it before loading.
     */
    private static String LICENSE_URL = RestApiManager.getInstance().EIGHT_SERVER + "help/osl_android.html";

    @BindView(R.id.help_container)  View mHelpContainer;
    @BindView(R.id.toolbar_title)   TextView mTitleBarText;
    @BindView(R.id.webview)         HelpWebView mWebView;

    /**
     * Callers pass the ordinal of one of these values under WEB_VIEW_TYPE.
     */
    public enum WebViewType{
        SourceLicense,
        PrivacyPolicy
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source_license);
        ButterKnife.bind(this);

        // INVISIBLE hides the help control and title but keeps their layout space.
        mHelpContainer.setVisibility(View.INVISIBLE);
        mTitleBarText.setVisibility(View.INVISIBLE);

        mWebView.setHorizontalScrollBarEnabled(false);
        // Loads every followed link in this same web view instead of handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;   // then it is not handled by default action
            }
        });

        Intent intent = getIntent();
        // A missing extra means SourceLicense; any other unknown value leaves LICENSE_URL as last
        // set, possibly by an earlier instance.
        int webviewType = intent.getIntExtra(WEB_VIEW_TYPE, WebViewType.SourceLicense.ordinal());
        if (webviewType == WebViewType.SourceLicense.ordinal()){
            LICENSE_URL = RestApiManager.getInstance().EIGHT_SERVER + "help/osl_android.html";
        }else if (webviewType == WebViewType.PrivacyPolicy.ordinal()){
            LICENSE_URL = "https://www.vendor.example/privacy/index.html";
        }

        mWebView.loadUrl(LICENSE_URL);
    }

    @OnClick(R.id.backContainer)
    void backPressed(){
        finish();
    }

}
