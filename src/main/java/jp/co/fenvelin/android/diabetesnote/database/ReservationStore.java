/*
 * Persists one reservation in the private "ReservationSetting" preferences file: a date string, a
 * time int, an alarm-interval int, an alarm on/off flag and a memo. Each setter puts one key and
 * commits at once. The getters fall back to "" for the date and memo, -1 for the time, 0 for the
 * interval and false for the alarm. The clear methods remove a key, so its getter returns that
 * default again; the memo has no clear method. AlarmReceiver.scheduleReservationAlarm treats an
 * empty date, a time of -1 or a false alarm flag as nothing to schedule.
 */
package jp.co.fenvelin.android.diabetesnote.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 予約設定データストアクラス
 */
public class ReservationStore {
	/** 日付キー */
	private final String dateKey = "Date";
	/** 時間キー */
	private final String timeKey = "Time";
	/** アラームインターバルキー */
	private final String alarmIntervalKey = "AlarmInterval";
	/** アラームキー */
	private final String alarmKey = "Alarm";
	/** メモキー */
	private final String memoKey = "Memo";
	/** プリファレンス */
	private SharedPreferences preferences = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public ReservationStore(Context context) {
		// プリファレンスを読み込む
		preferences = context.getSharedPreferences("ReservationSetting", Context.MODE_PRIVATE);
	}

	/**
	 * 予約日を取得する
	 * 
	 * @return 予約日
	 */
	public String getDate() {
		// プリファレンスから取得して返す
		return preferences.getString(dateKey, "");
	}

	/**
	 * 予約時間を設定する
	 * 
	 * @param time
	 */
	public void setTime(int time) {
		// プリファレンスを編集して保存する
		SharedPreferences.Editor editor = preferences.edit();
		// The receiver reads the time as HHmm packed in an int and splits it with / 100 and % 100,
		// so 930 means 09:30.
		editor.putInt(timeKey, time);
		editor.commit();
	}

	/***
	 * 予約日を設定する
	 * 
	 * @param date
	 */
	public void setDate(String date) {
		// プリファレンスを編集して保存する
		SharedPreferences.Editor editor = preferences.edit();
		// The receiver parses this string with the pattern yyyyMMdd and also passes it to
		// Integer.parseInt, so it must hold only those eight digits.
		editor.putString(dateKey, date);
		editor.commit();
	}

	/**
	 * アラームを設定する
	 * 
	 * @param alarm
	 */
	public void setAlarm(boolean alarm) {
		// プリファレンスを編集して保存する
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(alarmKey, alarm);
		editor.commit();
	}

	/**
	 * 予約時間を取得する
	 * 
	 * @return 予約時間
	 */
	public int getTime() {
		// プリファレンスから取得して返す
		return preferences.getInt(timeKey, -1);
	}

	/**
	 * アラームインターバルを設定する
	 * 
	 * @param alarmInterval
	 */
	public void setAlarmInterval(int alarmInterval) {
		// プリファレンスを編集して保存する
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(alarmIntervalKey, alarmInterval);
		editor.commit();
	}

	/**
	 * メモを設定する.
	 * 
	 * @param memo
	 */
	public void setMemo(String memo) {
		// プリファレンスを編集して保存する
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(memoKey, memo);
		editor.commit();
	}

	/**
	 * アラームインターバルを取得する
	 * 
	 * @return アラームインターバル
	 */
	public int getAlarmInterval() {
		// プリファレンスから取得して返す
		return preferences.getInt(alarmIntervalKey, 0);
	}

	/**
	 * アラームを取得する
	 * 
	 * @return アラーム
	 */
	public boolean isAlarm() {
		// プリファレンスから取得して返す
		return preferences.getBoolean(alarmKey, false);
	}

	/**
	 * メモを取得する.
	 * 
	 * @return メモ
	 */
	public String getMemo() {
		// プリファレンスから取得して返す
		return preferences.getString(memoKey, "");
	}

	/**
	 * 予約日を破棄する
	 */
	public void clearDate() {
		// プリファレンスを編集して保存する
		SharedPreferences.Editor editor = preferences.edit();
		// After removal getDate returns "" again, and that alone stops a reservation alarm from
		// being scheduled.
		editor.remove(dateKey);
		editor.commit();
	}

	/**
	 * 予約時間を破棄する
	 */
	public void clearTime() {
		// プリファレンスを編集して保存する
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(timeKey);
		editor.commit();
	}

	/**
	 * アラームインターバルを破棄する
	 */
	public void clearAlarmInterval() {
		// プリファレンスを編集して保存する
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(alarmIntervalKey);
		editor.commit();
	}

	/**
	 * アラームを破棄する
	 */
	public void clearAlarm() {
		// プリファレンスを編集して保存する
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(alarmKey);
		editor.commit();
	}
}
