/*
 * Hosts one child activity at a time inside the R.id.child layout and switches it when a radio
 * button in the R.id.tab group is checked. showTabActivity starts the requested class through the
 * LocalActivityManager, always under the id "Activity", swaps that window's decor view into the
 * container and records the class in currentTabClass. That field drives Back handling, which
 * returns some sub-screens to the settings or graph tab, and it is saved by name for restoring.
 * onCreate can hand control to Splash when asked to check data; otherwise it opens the tab named
 * by the launching intent, or the calendar.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import com.google.analytics.tracking.android.EasyTracker;

public class TabActivity
extends
ActivityGroup
implements
RadioGroup.OnCheckedChangeListener {
	/**
	 * タブのラジオグループ
	 */
	private RadioGroup tabGroup = null;

	/**
	 * 現在表示しているタブのクラス
	 */
	private Class currentTabClass = null;

	/**
	 * 指定した番号のタブを選択状態に変更する
	 * 
	 * @param index タブの番号
	 */
	public void selectTab(int index) {
		// The listener is detached while checking so onCheckedChanged does not replace the shown
		// activity. TabCheck, for one, calls selectTab(4) and then shows MedicineList, which would
		// otherwise first load TabSetting.
		tabGroup.setOnCheckedChangeListener(null);
		// index is a child position in the group, not a view id, and must be below the group's
		// child count.
		tabGroup.check(tabGroup.getChildAt(index).getId());
		tabGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * タブの中に指定したクラスのActivityを表示する
	 * 
	 * @param cls 表示するActivityのクラス
	 * @param extras 起動時に設定されるBundle
	 */
	public void showTabActivity(Class cls, Bundle extras) {
		// Recorded first so onKeyDown and onSaveInstanceState see the class now on screen.
		currentTabClass = cls;

		// 指定したクラスのActivityを表示
		Intent intent = new Intent(getApplicationContext(), cls);
		if (extras != null)
			intent.putExtras(extras);
		// Every child is started under the same id, so the group has a single embedded activity
		// slot.
		Window window = getLocalActivityManager().startActivity("Activity", intent);

		// 画面をクリア
		LinearLayout child = (LinearLayout)findViewById(R.id.child);
		// Clearing first keeps exactly one decor view in the container.
		child.removeAllViews();

		// 表示するActivityを設定
		child.addView(window.getDecorView());
		child.setFocusable(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids that match no case leave the shown activity unchanged.
		switch (checkedId) {
		// カレンダータブ
		case R.id.tabCalender:
			showTabActivity(TabCalendar.class, null);
			break;

		// 服薬確認
		case R.id.tabTake:
			showTabActivity(TabCheck.class, null);
			break;

		// グラフ
		case R.id.tabGraph:
			showTabActivity(TabGraph.class, null);
			break;

		// 記録メモ
		case R.id.tabNote:
			showTabActivity(TabNote.class, null);
			break;

		// 設定
		case R.id.tabSetting:
			showTabActivity(TabSetting.class, null);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_tab);

		tabGroup = (RadioGroup)findViewById(R.id.tab);

		Intent intent = getIntent();
		if (intent != null) {
			// データチェックのフラグが指定されている場合は、データチェックを行う
			if (intent.getBooleanExtra("DataCheck", false) == true && DatabaseHelper.getNextChangeDate(getApplicationContext(), false) != null) {
				// データが変更されていたらスプラッシュ画面を開始
				Intent startIntent = new Intent(getApplicationContext(), Splash.class);
				// When the DataCheck extra is true and getNextChangeDate returns a date, control
				// goes back to Splash; the return skips tab setup and attaching the listener.
				startActivity(startIntent);
				finish();
				return;
			}

			// 起動時に表示するActivityが指定されている場合は起動時に表示する
			// されていない場合はカレンダータブを表示する
			Class activityClass = (Class)intent.getSerializableExtra("Tab");
			// The Tab extra holds a Class, which is Serializable. The whole extras Bundle,
			// including Tab and TabIndex, is passed on to the child.
			if (activityClass != null) {
				showTabActivity(activityClass, intent.getExtras());
			} else {
				showTabActivity(TabCalendar.class, null);
			}

			// TabIndex defaults to 0, the first radio child; it should match the Tab class so the
			// highlight agrees with the shown screen.
			selectTab(getIntent().getIntExtra("TabIndex", 0));
		} else {
			// カレンダーを表示する
			showTabActivity(TabCalendar.class, null);
		}

		// Attached last so the checks made during setup do not trigger tab switches.
		tabGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 戻るボタンが入力されたら
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 服薬時間・薬の名前確認・応用ガイド・プライバシーポリシーの場合は
			if (currentTabClass == TakeMedicineTime.class || currentTabClass == MedicineList.class || currentTabClass == ApplicationGuide.class || currentTabClass == PrivacyPolicy.class) {
				// 設定タブを表示する
				showTabActivity(TabSetting.class, null);
				// Returning true consumes Back, so these sub-screens go back to the settings tab
				// instead of closing the group.
				return true;
			}
			// MedicalList・Graphの場合は
			else if(currentTabClass == MedicalList.class || currentTabClass == Graph.class ){
				// グラフタブを表示する
				showTabActivity(TabGraph.class, null);
				// Graph screens likewise fall back to the graph tab on Back.
				return true;
			}
		}
		// Every other class, including the five tab roots, gets the default Back handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		try {
			// The name comes from onSaveInstanceState; a class that cannot be loaded leaves
			// currentTabClass null and nothing new is shown.
			currentTabClass = Class.forName(savedInstanceState.getString("ShowClass"));
			showTabActivity(currentTabClass, null);
		} catch (ClassNotFoundException e) {
			currentTabClass = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the class name is saved, so a restored child is started with null extras.
		super.onSaveInstanceState(outState);

		// 画面の復帰のためのデータを保存する
		outState.putString("ShowClass", currentTabClass.getName());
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

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 選択時に使用するタブの画像から、リソースの幅に対する画像の縦横の比率を算出し、
		// その比率を使用して実際の画面中の幅に対する高さを算出し、タブを作成するラジオグループの
		// 縦サイズを設定する
		Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.tabmenu01)).getBitmap();
		RadioGroup tabGroup  = (RadioGroup)findViewById(R.id.tab);
		ViewGroup.LayoutParams tab = tabGroup.getLayoutParams();
		// The height keeps the image's aspect ratio at the tab's on-screen width. A 320×96 bitmap
		// with a 144-pixel-wide calendar tab gives 96 × 144 / 320 = 43.2, truncated to 43.
		tab.height = (int)((float)bitmap.getHeight() * (float)findViewById(R.id.tabCalender).getWidth() / (float)bitmap.getWidth());
		tabGroup.setLayoutParams(tab);

		super.onWindowFocusChanged(hasFocus);
	}
}
