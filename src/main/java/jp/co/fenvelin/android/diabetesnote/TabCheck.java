/*
 * Shows the medicine check list for one day, starting from today, with buttons that move the day
 * back or forward. refreshList writes the date header, interrupts any loader thread still alive
 * and starts a new thread running TabCheckLoadRunnable. items is the list handed to
 * MedicineCheckAdapter, and the handler, created along with the activity, posts work to the UI
 * thread. onCreate defers the first refresh by posting TabCheckRefreshRunnable. The medicine
 * button switches the hosting TabActivity to its fifth tab and shows MedicineList.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import com.google.analytics.tracking.android.EasyTracker;

public class TabCheck extends Activity implements View.OnClickListener {
	/**
	 * 日付選択ボタン
	 */
	private Button dateLeftButton = null;
	private Button dateRightButton = null;

	/**
	 * 選択日付を表わすテキスト
	 */
	private TextView dateText = null;

	/**
	 * リストと、データが空の場合のデータ
	 */
	ListView listView = null;
	LinearLayout emptyView = null;

	/**
	 * 薬の一覧ボタン
	 */
	private Button	medicineButton = null;

	/**
	 * スレッドからリストの更新を行うためのハンドラ
	 */
	Handler handler = new Handler();

	/**
	 * 読み込み処理を行うスレッド
	 */
	Thread loaderThread = null;

	/**
	 * 選択されている日付
	 */
	Calendar selectedDate = Calendar.getInstance();

	/**
	 * 表示するデータが入っているリスト
	 */
	ArrayList items = new ArrayList();

	/**
	 * リストの表示を更新する
	 */
	final void refreshList() {
		// 選択されている日付を表わすテキストを更新する
		dateText.setText(String.format("%1$tY/%1$tm/%1$td", selectedDate.getTime()));

		// 読み込みスレッドが存在して動作している場合は停止させる
		if (loaderThread != null && loaderThread.isAlive()) {
			// interrupt only sets the thread's flag; the old thread stops early only if its
			// runnable checks for it.
			loaderThread.interrupt();
		}

		// データを読み込むスレッドを開始する
		loaderThread = new Thread(new TabCheckLoadRunnable(this));
		// A new thread is built on every refresh, since a Thread can be started only once.
		loaderThread.start();
	}

	@Override
	public void onClick(View view) {
		// getParent() is the hosting TabActivity; for the medicine button, selectTab(4) highlights
		// the fifth radio child without firing its listener, and MedicineList then replaces this
		// screen.
		if(view == dateLeftButton) {
			// 1日前に変更する
			selectedDate.add(Calendar.DATE, -1);
			refreshList();
		} else if(view == dateRightButton) {
			// 1日後に変更する
			selectedDate.add(Calendar.DATE, 1);
			refreshList();
		} else if(view == medicineButton) {
			// 5番目のタブを選択して薬の一覧を開く
			((TabActivity)getParent()).selectTab(4);
			((TabActivity)getParent()).showTabActivity(MedicineList.class, null);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_tab_check);

		// 部品を取得する
		dateLeftButton = (Button)findViewById(R.id.dateLeft);
		dateRightButton = (Button)findViewById(R.id.dateRight);
		dateText = (TextView)findViewById(R.id.dateText);
		listView = (ListView)findViewById(R.id.list);
		emptyView = (LinearLayout)findViewById(R.id.none);
		medicineButton = (Button) findViewById(R.id.buttonMedicine);

		// リストのアダプターを変更する
		listView.setAdapter(new MedicineCheckAdapter(this, this, 0, items));

		// 表示更新
		handler.post(new TabCheckRefreshRunnable(this));

		// リスナーを設定
		dateLeftButton.setOnClickListener(this);
		dateRightButton.setOnClickListener(this);
		medicineButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Analyticsを開始
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Analyticsを停止
		EasyTracker.getInstance().activityStop(this);
	}
}
