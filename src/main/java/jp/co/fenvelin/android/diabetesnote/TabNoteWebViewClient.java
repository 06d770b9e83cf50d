package jp.co.fenvelin.android.diabetesnote;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class TabNoteWebViewClient extends WebViewClient {
    final TabNote tabNote;

    TabNoteWebViewClient(TabNote tab)
    {
        this.tabNote = tab;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // The back button is hidden once there is no page history left to return to.
        if (!this.tabNote.webView.canGoBack()) {
            this.tabNote.backButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);

        // Any navigation makes the back button visible, even one that is handed off below.
        this.tabNote.backButton.setVisibility(View.VISIBLE);

        // Schemes other than http and https, such as tel: or mailto:, are passed to another app
        // through ACTION_VIEW; with no app for them the link does nothing. Returning true stops
        // the WebView from loading them itself.
        if ((!url.startsWith("http:")) && (!url.startsWith("https:"))) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                this.tabNote.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app for this scheme
            }
            return true;
        }
        // Returning false lets the WebView load http and https links itself.
        return false;
    }
}
