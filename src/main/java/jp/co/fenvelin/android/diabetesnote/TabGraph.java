/*
 * Menu screen of the graph tab, shown inside a parent TabActivity. A header button opens
 * MedicalEdit for today's date. The list button swaps the tab to MedicalList. Four ArrowButtons
 * swap the tab to Graph, each passing its own integer under the key Type. One onClick method
 * handles every button by comparing the clicked view with the stored fields. onStart and onStop
 * report the screen's visibility to EasyTracker.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import com.google.analytics.tracking.android.EasyTracker;

import jp.co.fenvelin.android.diabetesnote.widget.ArrowButton;

/**
 * グラフ一覧画面
 */
public class TabGraph extends Activity implements View.OnClickListener
{
    private ImageButton     inputButton = null;           //　入力ボタン
    private Button          listButton = null;            //　一覧ボタン
    private ArrowButton     weightButton = null;          //　体重ボタン
    private ArrowButton     bloodPressureButton = null;   //　血圧ボタン
    private ArrowButton     hbA1cButton = null;           //　HbA1cボタン
    /**
     * These fields are filled in onCreate and only read by onClick to identify which button was
     * pressed.
     */
    private ArrowButton     bloodSugarButton = null;      //　血糖値ボタン
    
    //==========================================================================
    /**
     * レイアウトの作成。
     * @param savedInstanceState    保存インスタンス。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        //　初期処理
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_tab_graph);
        
        TextView attention = (TextView)findViewById(R.id.attention);
        // The attention text stays visible only when the default locale equals Locale.JAPAN
        // exactly (language ja and country JP), so a plain Japanese locale with no country also
        // hides it.
        if (!Locale.JAPAN.equals(Locale.getDefault()))
            attention.setVisibility(View.GONE);

        //　オブジェクトの取得
        inputButton = (ImageButton)findViewById(R.id.navigationButtonRight);
        listButton = (Button)findViewById(R.id.buttonList);
        weightButton = (ArrowButton)findViewById(R.id.buttonWeight);
        bloodPressureButton = (ArrowButton)findViewById(R.id.buttonBloodPressure);
        hbA1cButton = (ArrowButton)findViewById(R.id.buttonHbA1c);
        bloodSugarButton = (ArrowButton)findViewById(R.id.buttonBloodSugar);
        
        //　イベントリスナの登録
        inputButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        weightButton.setOnClickListener(this);
        bloodPressureButton.setOnClickListener(this);
        hbA1cButton.setOnClickListener(this);
        bloodSugarButton.setOnClickListener(this);
    }

    //==========================================================================
    /**
     * 入力画面へ遷移
     * @param button 押下されたボタン
     */
    public void INPUT(View button)
    {
        // Does the same work as the inputButton branch of onClick: it opens MedicalEdit with the
        // Date extra set to today.
        Intent intent = new Intent(getApplicationContext(), MedicalEdit.class);
        
        //　選択画面の日付を設定する
        String day = null;
        // The pattern yields an eight-character year, month and day string with no separators,
        // built from the current time.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        day = format.format(Calendar.getInstance().getTime());
        intent.putExtra("Date", day);
                
        startActivity(intent);
    }

    //==========================================================================
    /**
     * ボタンのクリック時のイベントハンドラ。
     * @param view  押下されたビュー。
     */
    @Override
    public void onClick(View view)
    {
        // Views are compared by reference, so each branch fires only for the exact button instance
        // found in onCreate.
        if (view == inputButton)
        {
            //　入力画面へ遷移
            Intent intent = new Intent(getApplicationContext(), MedicalEdit.class);

            //　選択画面の日付を設定する
            String day = null;
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            day = format.format(Calendar.getInstance().getTime());
            intent.putExtra("Date", day);

            //　開始
            startActivity(intent);

        }
        else if (view == listButton)
        {
            //　一覧画面へ遷移
            ((TabActivity)getParent()).showTabActivity(MedicalList.class, null);
        }
        else if (view == weightButton)
        {
            //　グラフ画面へ遷移（体重）
            Bundle bundle = new Bundle();
            // Type codes 0 to 3 in this method stand for weight, blood pressure, HbA1c and blood
            // sugar, in that order.
            bundle.putInt("Type", 0);
            ((TabActivity)getParent()).showTabActivity(Graph.class, bundle);
        }
        else if (view == bloodPressureButton)
        {
            //　グラフ画面へ遷移（血圧）
            Bundle bundle = new Bundle();
            // Same path as the weight branch, with Type 1 so the Graph screen is given the blood
            // pressure code.
            bundle.putInt("Type", 1);
            ((TabActivity)getParent()).showTabActivity(Graph.class, bundle);
        }
        else if (view == hbA1cButton)
        {
            //　グラフ画面へ遷移（HbA1c）
            Bundle bundle = new Bundle();
            // Type 2 is passed for HbA1c.
            bundle.putInt("Type", 2);
            ((TabActivity)getParent()).showTabActivity(Graph.class, bundle);
        }
        else if (view == bloodSugarButton)
        {
            //　グラフ画面へ遷移（血糖値）
            Bundle bundle = new Bundle();
            // Type 3 is passed for blood sugar.
            bundle.putInt("Type", 3);
            ((TabActivity)getParent()).showTabActivity(Graph.class, bundle);
        }
    }
    
	//==========================================================================
	/**
	 * 開始
	 */
	@Override
	protected void onStart()
	{
		// super.onStart runs before the tracker is notified, so the activity is started when
		// tracking begins.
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
		// The tracker is told to stop after the base onStop, which pairs with activityStart in
		// onStart.
		super.onStop();

		//　ライブラリへ停止を通知
		EasyTracker.getInstance().activityStop(this);
	}
}
