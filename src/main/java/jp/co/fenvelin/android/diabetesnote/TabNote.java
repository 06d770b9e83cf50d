/*
 * Shows a web page inside the note tab. onCreate picks one of two URL string resources based on
 * the launching intent, sets up a WebView with its own client and JavaScript enabled, then loads
 * the page. A back button, hidden at first, steps the WebView back through its history when it is
 * clicked. onStart and onStop report the screen to EasyTracker.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * ノート画面
 */
public class TabNote extends Activity implements View.OnClickListener
{
    WebView         webView = null;     //　Webビュー
    Button          backButton = null;  //　戻るボタン
    /**
     * Holds the URL loaded at creation; it is chosen once in onCreate and not read again.
     */
    private String url = "";
    
    //==========================================================================
    /**
     * レイアウトの作成。
     * @param savedInstanceState    保存インスタンス。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        //　アクセスするURLを取得
        url = getResources().getString(R.string.url_diabetes);
		// An int extra tabnote equal to 1 switches to the consult URL. A missing extra reads as 0,
		// and so does a missing intent, and either one keeps the default URL.
		Intent i = getIntent();
        if (i != null)
        {
        	if (i.getIntExtra("tabnote", 0) == 1) {
        		url = getResources().getString(R.string.url_diabetes_consult);
        	}
        }
        
        //　初期処理
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_tab_note);

        //　Webビュー
        webView = (WebView)findViewById(R.id.webView);
        // The client and settings are applied before loadUrl, so the first page load already goes
        // through TabNoteWebViewClient with JavaScript on.
        webView.setWebViewClient(new TabNoteWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginsEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.loadUrl(url);
        
        //　ボタンの取得
        backButton = (Button)findViewById(R.id.navigationButtonLeft);
        // The button starts hidden but still gets this activity as its listener, so clicks are
        // handled whenever it is made visible.
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
    }
    
    //==========================================================================
    /**
     * ボタンのクリック時のイベントハンドラ。
     * @param view  押下されたビュー。
     */
    @Override
    public void onClick(View view)
    {
        // Does nothing when the WebView has no history, which avoids calling goBack on the first
        // page.
        if (view == backButton)
        {
            //　前画面へ戻る
            if (webView.canGoBack())
            {
                // Stopping the page that is still loading first keeps it from going on loading
                // while the history step is taken.
                webView.stopLoading();
                webView.goBack();
            }
        }
    }

 
	//==========================================================================
	/**
	 * 開始
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		//　ライブラリへ開始を通知
		EasyTracker.getInstance().activityStart(this);
	}
    
	//==========================================================================
	/**
	 * 停止
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		//　ライブラリへ停止を通知
		EasyTracker.getInstance().activityStop(this);
	}
}
