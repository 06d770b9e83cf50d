/*
 * Settings tab menu made of seven ArrowButtons, each leading to one settings screen. onCreate
 * finds the buttons and registers this activity as the click listener for all of them. onClick
 * compares the clicked view with each field. Four targets are started as new activities with
 * startActivity. The medicine list, guide and privacy policy are shown through the parent
 * TabActivity's showTabActivity, which requires this screen to be hosted in a TabActivity. onStart
 * and onStop report visibility to EasyTracker.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;

import jp.co.fenvelin.android.diabetesnote.widget.ArrowButton;

/**
 * 設定画面
 */
public class TabSetting extends Activity implements View.OnClickListener
{
    private ArrowButton timeButton = null;      //　服薬時間設定ボタン
    private ArrowButton listButton = null;      //　お薬一覧ボタン
    private ArrowButton initialButton = null;   //　各種設定ボタン
    private ArrowButton sendButton = null;      //　データ送信ボタン
    private ArrowButton guideButton = null;     //　アプリ使い方ガイドボタン
    private ArrowButton policyButton = null;    //　プライバシーポリシーボタン
    /**
     * Each button field is assigned in onCreate and used only as an identity key in onClick.
     */
    private ArrowButton inquiryButton = null;   //　ご意見・ご要望ボタン

    //==========================================================================
    /**
     * レイアウトの作成。
     * @param savedInstanceState    保存インスタンス。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //　初期処理
        super.onCreate(savedInstanceState);
        // The soft keyboard is kept hidden on entry because the screen has only buttons.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // setContentView must run before the findViewById calls below, or they return null and the
        // casts and listener calls fail.
        setContentView(R.layout.activity_tab_setting);

        //　オブジェクトの取得
        timeButton = (ArrowButton)findViewById(R.id.buttonTime);
        // Every lookup is cast to ArrowButton, so the layout must declare each of these ids as
        // that widget type.
        listButton =(ArrowButton)findViewById(R.id.buttonList);
        initialButton =(ArrowButton)findViewById(R.id.buttonInitial);
        sendButton = (ArrowButton)findViewById(R.id.buttonSend);
        guideButton = (ArrowButton)findViewById(R.id.buttonGuide);
        policyButton = (ArrowButton)findViewById(R.id.buttonPolicy);
        inquiryButton = (ArrowButton)findViewById(R.id.buttonInquiry);

        //　イベントリスナの登録
        timeButton.setOnClickListener(this);
        // One shared listener means every new button must also get a matching branch in onClick,
        // or its clicks are ignored.
        listButton.setOnClickListener(this);
        initialButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        guideButton.setOnClickListener(this);
        policyButton.setOnClickListener(this);
        inquiryButton.setOnClickListener(this);
    }

    //==========================================================================
    /**
     * ボタンのクリック時のイベントハンドラ。
     * @param view  押下されたビュー。
     */
    @Override
    public void onClick(View view)
    {
        // Branches are checked in order and at most one runs; a view matching none of them is
        // ignored.
        if (view == timeButton)
        {
            //　画面遷移（服薬時間設定）
            startActivity(new Intent(getApplicationContext(), TakeMedicineTime.class));
        }
        else if (view == listButton)
        {
            //　画面遷移（お薬一覧）
            ((TabActivity)getParent()).showTabActivity(MedicineList.class, null);
        }
        else if (view == initialButton)
        {
            //　画面遷移（各種設定）
            startActivity(new Intent(getApplicationContext(), InitialSetting.class));
        }
        else if (view == sendButton)
        {
            //　画面遷移（データ送信）
            startActivity(new Intent(getApplicationContext(), DataSend.class));
        }
        else if (view == guideButton)
        {
            //　画面遷移（アプリ使い方ガイド）
            ((TabActivity)getParent()).showTabActivity(ApplicationGuide.class, null);
        }
        else if (view == policyButton)
        {
            //　画面遷移（プライバシーポリシー）
            ((TabActivity)getParent()).showTabActivity(PrivacyPolicy.class, null);
        }
        else if (view == inquiryButton)
        {
            //　画面遷移（ご意見・ご要望）
            startActivity(new Intent(getApplicationContext(), Inquiry.class));
        }
    }
    
	//==========================================================================
	/**
	 * 開始
	 */
	@Override
	protected void onStart()
	{
		// Paired with activityStop in onStop so each visible period of this screen is reported as
		// one session span.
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
		// Calls the base onStop first, then tells the tracker the activity has stopped.
		super.onStop();

		//　ライブラリへ停止を通知
		EasyTracker.getInstance().activityStop(this);
	}
}
