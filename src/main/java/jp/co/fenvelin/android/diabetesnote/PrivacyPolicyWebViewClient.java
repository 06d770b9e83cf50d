/*
 * WebView client for the privacy policy screen that leaves navigation to the WebView for each URL
 * it is asked to load.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * プライバシーポリシーでオーバーライドするWebClient。
 */
class PrivacyPolicyWebViewClient extends WebViewClient
{
    final PrivacyPolicy policy;
    
    PrivacyPolicyWebViewClient(PrivacyPolicy policy)
    {
        this.policy = policy;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        super.shouldOverrideUrlLoading(view, url);
        // Returning false makes the WebView load the URL itself rather than passing it to another
        // app.
        return false;
    }
}
