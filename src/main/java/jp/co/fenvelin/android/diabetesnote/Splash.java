/*
 * Shows the splash layout and calls DatabaseHelper.resetTimeNames, then branches on what
 * DatabaseHelper.getNextChangeDate returns. A non-null result opens a dialog that cannot be
 * cancelled. It shows the current time and the returned time, and its Yes and No buttons are bound
 * to SplashAlarmListener and SplashExitListener. A null result schedules two alarms through
 * AlarmReceiver and creates startTask, which onStart posts with a 3000 ms delay and onStop
 * removes. startNextActivity opens TabActivity or InitialSetting, depending on
 * InitialSettingStore.isInitialized, and then finishes.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.database.InitialSettingStore;
import jp.co.fenvelin.android.diabetesnote.receiver.AlarmReceiver;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows the splash layout, then either warns with a dialog when DatabaseHelper.getNextChangeDate
 * returns a date, or schedules the alarms and moves to the next screen after delayMillis.
 */
public class Splash extends Activity {
	/**
	 * スプラッシュ画面が消えるまでの待機時間（msec）
	 */
	private final long delayMillis = 3000;

	/**
	 * このActivityが保持しているハンドラ
	 */
	private Handler handler = new Handler();

	/**
	 * スプラッシュ画面表示後に実行されるタスク
	 * nullの場合はタスクなし
	 */
	Runnable startTask = null;

	/**
	 * スプラッシュ画面表示後に次のActivityを開始する
	 */
	final void startNextActivity() {
		// 初期設定完了状態を取得
		InitialSettingStore initialSettingStore = new InitialSettingStore(getApplicationContext());
		// isInitialized picks the target screen; both branches set the same flag and end at the
		// shared finish() below.
		if (initialSettingStore.isInitialized()) {
			// 設定済みの場合はタブの画面へ
			Intent intent = new Intent(getApplicationContext(), TabActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if a TabActivity is already in the task, the
			// activities above it are removed instead of another one being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else {
			// 未設定の場合は初期設定画面へ
			Intent intent = new Intent(getApplicationContext(), InitialSetting.class);
			intent.putExtra("InitialSetting", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		// Finishing the splash stops Back on the next screen from returning here.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_splash);

		// データベースを準備する
		DatabaseHelper.resetTimeNames(this);

		// 現在時刻とデータベースファイルの時刻を取得
		Calendar nowDate = Calendar.getInstance();
		Calendar databaseDate = DatabaseHelper.getNextChangeDate(this, false);

		// On this branch startTask stays null, so onStart posts nothing and the screen moves on
		// only through the dialog's buttons.
		if(databaseDate != null){
			// データベースファイルの時刻が取得できた場合は警告のダイアログを表示する
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			StringBuilder message = new StringBuilder();
			message.append(getResources().getString(R.string.caution_message_database_1));
			message.append(getResources().getString(R.string.caution_message_database_footer_1));
			message.append(format.format(nowDate.getTime())).append("\n");
			message.append(getResources().getString(R.string.caution_message_database_footer_2));
			message.append(format.format(databaseDate.getTime())).append("\n\n");
			message.append(getResources().getString(R.string.caution_message_database_footer_3));
			// setCancelable(false) stops Back or an outside tap from dismissing the dialog, so one
			// of its two buttons must be pressed.
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.caution)
			.setMessage(message.toString())
			.setPositiveButton(R.string.yes, new SplashAlarmListener(this, nowDate))
			.setNegativeButton(R.string.no, new SplashExitListener(this))
			.setCancelable(false)
			.show();
		}
		else {
			// アラームをセットする
			AlarmReceiver.scheduleNextMedicineAlarm(getApplicationContext());
			// Alarms are scheduled only when no date came back.
			AlarmReceiver.scheduleReservationAlarm(getApplicationContext());
			startTask = new SplashClearRunnable(this);
		}
	}

	@Override
	protected void onStart() {
		// onStart runs after onCreate, so startTask is already set here whenever the no-date
		// branch ran.
		super.onStart();

		// ハンドラを利用して、一定時間経過後にActivityを開始する
		if (startTask != null)
			handler.postDelayed(startTask, delayMillis);

		// Analyticsを開始
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		// 待機中のタスクを解除する
		if (startTask != null)
			handler.removeCallbacks(startTask);
		// The callback is removed before super.onStop, so leaving the screen during the 3000 ms
		// wait cancels it; the next onStart posts it again and the full wait starts over.
		super.onStop();

		// Analyticsを停止
		EasyTracker.getInstance().activityStop(this);
	}
}
