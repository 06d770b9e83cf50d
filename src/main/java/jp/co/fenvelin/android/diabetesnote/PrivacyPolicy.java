/*
 * Shows the privacy policy page in a WebView, loading the address held in string resources, inside
 * the app's tab host. The on-screen back button and the device back key both return to the
 * settings tab through the parent's showTabActivity, so the activity has to run with a TabActivity
 * as its parent or the cast throws. onStart and onStop report the screen to EasyTracker.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * プライバシーポリシーを表示するアクティビティ
 */
public class PrivacyPolicy extends Activity implements View.OnClickListener {
    /**
     * ウェブビュー
     */
    private WebView webView = null;
    /**
     * 戻るボタン
     */
    private Button backButton = null;

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        ((TabActivity)getParent()).showTabActivity(TabSetting.class, null);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_privacy_policy);

        backButton = (Button)findViewById(R.id.navigationButtonLeft);
        webView = (WebView)findViewById(R.id.webView);
        // Page loads are reported to PrivacyPolicyWebViewClient, which receives this activity.
        webView.setWebViewClient(new PrivacyPolicyWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginsEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // Loading starts only after the client and settings above are in place, so the first page
        // already uses them.
        webView.loadUrl(getResources().getString(R.string.setting_policy_url));

        backButton.setOnClickListener(this);
    }
    
	/* (非 Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    /*
	     * 戻るボタンが押された場合
	     */
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is always consumed and reuses onClick, which ignores its argument, so
            // the key and the button behave the same.
            onClick(findViewById(R.id.navigationButtonLeft));
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
