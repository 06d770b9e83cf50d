/*
 * Posts a notification when an alarm broadcast arrives and keeps the next alarm of each kind
 * registered with AlarmManager. The "Code" extra picks the kind. A medicine alarm opens the check
 * tab and then schedules the following medicine time. A reservation alarm opens the reservation
 * screen with a text built from its "Rest" and "Date" extras. The static schedule methods work out
 * the moment from ReservationStore or the database and cancel the earlier alarm of the same code
 * first, so at most one alarm per code is pending.
 */
package jp.co.fenvelin.android.diabetesnote.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.fenvelin.android.diabetesnote.R;
import jp.co.fenvelin.android.diabetesnote.ReservationSetting;
import jp.co.fenvelin.android.diabetesnote.TabActivity;
import jp.co.fenvelin.android.diabetesnote.TabCheck;
import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.database.ReservationStore;

/**
 * アラームを受け取って通知を発行するレシーバ
 */
public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Each code serves as the "Code" extra, the PendingIntent request code and the notification
	 * id.
	 */
	public static final int TAKE_MEDICINE = 0;
	public static final int RESERVATION = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing or unknown code gives -1, which falls to the default branch and posts nothing.
		int actionCode = intent.getIntExtra("Code", -1);

		NotificationManager manager;
		Notification notification;
		PendingIntent pendingIntent;
		CharSequence label;
		String text;

		switch (actionCode) {
		case TAKE_MEDICINE:
			// 薬のアラーム
			Intent i = new Intent(context.getApplicationContext(), TabActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// チェック画面に切り替える
			i.putExtra("DataCheck", true);
			i.putExtra("Tab", TabCheck.class);
			i.putExtra("TabIndex", 1);
			// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so the
			// tapped notification carries these extras.
			pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), TAKE_MEDICINE, i,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// テキストを取得
			text = context.getResources().getText(R.string.alarm_take_medicine_text).toString();
			break;
		// The Date extra is a yyyyMMdd number, split as / 10000 for the year, / 100 % 100 for the
		// month and % 100 for the day; Rest is the interval in days taken from the reservation.
		case RESERVATION:
			// 予約アラーム
			Intent i2 = new Intent(context.getApplicationContext(), ReservationSetting.class);
			i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// アラームから来たことを通知
			i2.putExtra("FromAlarm", true);
			pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), RESERVATION, i2,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// テキストを取得
			text = String.format(context.getResources().getText(R.string.alarm_reservation_text).toString(), intent
					.getIntExtra("Rest", 0), intent.getIntExtra("Date", 0) / 10000,
					intent.getIntExtra("Date", 0) / 100 % 100, intent.getIntExtra("Date", 0) % 100);
			break;
		default:
			return;
		}
		// レシーバからNotificationを発行する
		manager = (NotificationManager) context.getApplicationContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		label = context.getResources().getText(R.string.app_name);
		// アイコンと上部に表示されるテキストを登録
		notification = new Notification(R.drawable.ic_launcher, text, System.currentTimeMillis());
		// 下部に表示されるテキスト
		notification.setLatestEventInfo(context.getApplicationContext(), label, text, pendingIntent);
		// アラーム音を登録
		notification.sound = Settings.System.DEFAULT_ALARM_ALERT_URI;
		// 振動、ライトを登録
		notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
		// 消去可能に設定
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Notification発行
		manager.cancel(actionCode);
		manager.notify(actionCode, notification);

		// Only the medicine alarm re-arms itself here; a reservation alarm fires once until
		// scheduleReservationAlarm runs again.
		if (actionCode == TAKE_MEDICINE) {
			// 次のアラームがあれば登録する
			scheduleNextMedicineAlarm(context);
		}
	}

	/**
	 * 予約アラームを設定する
	 * 
	 * @param context
	 */
	public static void scheduleReservationAlarm(Context context) {
		// まずは登録解除
		cancelAlarm(context, RESERVATION);

		// 予約を読み込む
		ReservationStore reservationStore = new ReservationStore(context);
		// If any piece is missing (an empty date, a time of -1 or the alarm turned off), the
		// method returns with the old alarm already cancelled.
		if (reservationStore.getDate().equals("") || reservationStore.getTime() == -1
				|| !reservationStore.isAlarm()) {
			return;
		}

		// 予約日と時間を作る
		Calendar c = Calendar.getInstance();
		try {
			// The HHmm int is zero-padded before it is appended, so time 930 becomes "0930" and
			// the whole string fits the yyyyMMddHHmm pattern.
			String timeText = String.format("%02d%02d", reservationStore.getTime() / 100,
					reservationStore.getTime() % 100);
			c.setTime(new SimpleDateFormat("yyyyMMddHHmm").parse(reservationStore.getDate() + timeText));
		} catch (ParseException e) {
			return;
		}

		// インターバル分戻す
		c.add(Calendar.DATE, -reservationStore.getAlarmInterval());

		// 現在日時より前だったら登録しない
		if (c.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
			// The interval moves the alarm that many days earlier at the same clock time; for
			// example, an interval of 3 fires three days before the reservation. A moment that has
			// already passed is not registered.
			return;
		}
		// 登録する
		scheduleAlarm(context, RESERVATION, c.getTimeInMillis(), reservationStore.getAlarmInterval(),
				Integer.parseInt(reservationStore.getDate()));
	}

	/**
	 * 次の薬のアラームを登録する
	 * 
	 * @param context
	 */
	public static void scheduleNextMedicineAlarm(Context context) {
		// まずは前のものを登録解除
		cancelAlarm(context, TAKE_MEDICINE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar thisTime = Calendar.getInstance();
		Calendar tomorrow = Calendar.getInstance();
		try {
			// Formatting to yyyyMMdd and parsing back drops the clock time, giving today's
			// midnight; the empty catch keeps the current time if parsing fails.
			tomorrow.setTime(sdf.parse(sdf.format(thisTime.getTime())));
		} catch (ParseException e) {
		}
		// Midnight of the next day is the create_time cutoff in the query, so medicine versions
		// created at any time today still count.
		tomorrow.add(Calendar.DATE, 1);
		// DBからアラーム時間を読み込む
		DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		// Uses each medicine's newest version created before tomorrow (the NOT EXISTS), with alarm
		// and now both 1; rows are sorted by time ascending, and a joined check_table row of today
		// makes column 1 non-null.
		Cursor cursor = db
				.rawQuery(
						"SELECT time_table.time,check_table.date FROM medicine_table INNER JOIN medicine_time_table,time_table ON medicine_time_table.medicine_id=medicine_table.id AND medicine_time_table.medicine_create_time=medicine_table.create_time AND time_table.id=medicine_time_table.time_id LEFT OUTER JOIN check_table ON check_table.date=? AND check_table.medicine_id=medicine_table.id AND check_table.medicine_create_time=medicine_table.create_time AND check_table.time_id=medicine_time_table.time_id WHERE medicine_table.create_time<"
								+ tomorrow.getTimeInMillis()
								+ " AND medicine_table.alarm= "
								+ 1
								+ " AND medicine_table.now= "
								+ 1
								+ " AND NOT EXISTS (SELECT 'X' FROM medicine_table AS a WHERE a.id=medicine_table.id AND a.create_time<"
								+ tomorrow.getTimeInMillis()
								+ " AND a.create_time>medicine_table.create_time) ORDER BY time_table.time", new String[] { sdf.format(thisTime.getTime()) });
		// 時間リストを作る
		List<Integer> timeArray = new ArrayList<Integer>();
		// This list stays index-aligned with timeArray; an entry is true when the medicine already
		// has a check row for today at that time.
		List<Boolean> checkArray = new ArrayList<Boolean>();
		try {
			while (cursor.moveToNext()) {
				timeArray.add(cursor.getInt(0));
				checkArray.add(!cursor.isNull(1));
			}
		} finally {
			cursor.close();
		}
		// 登録がなければ帰る
		if (timeArray.size() == 0) {
			// With no alarm-enabled time nothing is registered, and the earlier medicine alarm was
			// already cancelled at the start.
			return;
		}
		// 現在の時間より進んでいる一番近い時間を見つけて登録する
		int nowTime = Integer.parseInt(new SimpleDateFormat("HHmm").format(thisTime.getTime()));
		for (int i = 0; i < timeArray.size(); i++) {
			// Rows come sorted by time, so the first unchecked time strictly after now wins. At
			// 1415 with times 800, 1200 and 1900, the first two are skipped and 1900 is chosen; a
			// time equal to now is skipped.
			if (checkArray.get(i) || nowTime >= timeArray.get(i)) {
				continue;
			}
			// 計算してアラームを登録
			try {
				// Resets to today's midnight and then adds the HHmm parts, so 1900 adds 19 hours
				// and 0 minutes.
				thisTime.setTime(sdf.parse(sdf.format(thisTime.getTime())));
			} catch (ParseException e) {
			}
			thisTime.add(Calendar.HOUR_OF_DAY, timeArray.get(i) / 100);
			thisTime.add(Calendar.MINUTE, timeArray.get(i) % 100);
			scheduleAlarm(context, AlarmReceiver.TAKE_MEDICINE, thisTime.getTimeInMillis(), 0, 0);
			return;
		}
		// もしない場合には次の日の登録してある一番最初の時間で登録する
		// 計算してアラームを登録
		try {
			thisTime.setTime(sdf.parse(sdf.format(thisTime.getTime())));
		} catch (ParseException e) {
		}
		// When every time today has passed or is checked, the earliest time is used on the next
		// day without looking at checks; for example, 800 gives 08:00 tomorrow.
		thisTime.add(Calendar.DATE, 1);
		thisTime.add(Calendar.HOUR_OF_DAY, timeArray.get(0) / 100);
		thisTime.add(Calendar.MINUTE, timeArray.get(0) % 100);
		scheduleAlarm(context, AlarmReceiver.TAKE_MEDICINE, thisTime.getTimeInMillis(), 0, 0);
	}

	/**
	 * TAKE_MEDICINEかRESERVATIONを指定して登録する
	 * 
	 * @param context
	 * @param actionCode
	 * @param atTime
	 */
	public static void scheduleAlarm(Context context, int actionCode, long atTime, int rest, int dateInt) {
		// まずは登録解除
		cancelAlarm(context, actionCode);
		// 登録
		AlarmManager manager = (AlarmManager) context.getApplicationContext().getSystemService(
				Context.ALARM_SERVICE);
		// rest and dateInt are used only for reservations, and any other code registers nothing.
		// RTC_WAKEUP fires at wall-clock time and wakes the device.
		if (actionCode == TAKE_MEDICINE) {
			manager.set(AlarmManager.RTC_WAKEUP, atTime, createMedicineIntent(context.getApplicationContext()));
		} else if (actionCode == RESERVATION) {
			manager.set(AlarmManager.RTC_WAKEUP, atTime, createReservationIntent(context
					.getApplicationContext(), rest, dateInt));
		}
	}

	/**
	 * 登録解除
	 * 
	 * @param context
	 */
	public static void cancelAlarm(Context context, int actionCode) {
		AlarmManager manager = (AlarmManager) context.getApplicationContext().getSystemService(
				Context.ALARM_SERVICE);
		if (actionCode == TAKE_MEDICINE) {
			manager.cancel(createMedicineIntent(context.getApplicationContext()));
		} else if (actionCode == RESERVATION) {
			// AlarmManager.cancel matches by request code and the intent's component and ignores
			// extras, so these rest and date values still cancel the registered reservation alarm.
			manager.cancel(createReservationIntent(context.getApplicationContext(), 1, 2345));
		}
	}

	/**
	 * RESERVATIONのアラームコールバックを作る
	 * 
	 * @param context
	 * @return pendingIntent
	 */
	private static PendingIntent createReservationIntent(Context context, int rest, int date) {
		Intent i = new Intent(context.getApplicationContext(), AlarmReceiver.class);
		i.putExtra("Code", RESERVATION);
		i.putExtra("Rest", rest);
		i.putExtra("Date", date);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
				RESERVATION, i, PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	/**
	 * TAKE_MEDICINEのアラームコールバックを作る
	 * 
	 * @param context
	 * @return pendingIntent
	 */
	private static PendingIntent createMedicineIntent(Context context) {
		Intent i = new Intent(context.getApplicationContext(), AlarmReceiver.class);
		// Only the code is sent; scheduleNextMedicineAlarm works out the next medicine time again
		// after this alarm fires.
		i.putExtra("Code", TAKE_MEDICINE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
				TAKE_MEDICINE, i, PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}
}
