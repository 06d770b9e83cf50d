/*
 * Drives the calendar tab: a NoteCalendar month view plus a summary of the selected day. Each
 * selection change reaches onSelectDateChanged, which writes the year-month header and builds the
 * numerical button text from numerical_table. It also picks the three meal icons from meal_table,
 * shows the reservation button only when ReservationStore's date is that day, and then refreshes
 * the month markers. The three marker loaders cache the date they last read for and query again
 * only when the year or month changes, or when a reset is asked for. Buttons and the day dialog
 * open NumericalRecord, MealRecord or ReservationSetting for a result, and onActivityResult
 * refreshes the summary, the reservation and the numerical markers whatever the result.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.database.MealKeys;
import jp.co.fenvelin.android.diabetesnote.database.ReservationStore;
import jp.co.fenvelin.android.diabetesnote.widget.ArrowButton;
import jp.co.fenvelin.android.diabetesnote.widget.DateRangeListener;
import jp.co.fenvelin.android.diabetesnote.widget.NoteCalendar;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * One object listens to its own buttons, to the day dialog's item list and to the calendar's date
 * changes.
 */
public class TabCalendar
extends
Activity
implements
DialogInterface.OnClickListener,
View.OnClickListener,
DateRangeListener {
	/**
	 * 画像の朝・昼・晩のアイコン
	 */
	private final int MEAL_MORNING = 0;
	/**
	 * These indices serve both mealImages and mealIcons, and onSelectDateChanged pairs index i
	 * with the i-th entry of each MealKeys array.
	 */
	private final int MEAL_DAYTIME = 1;
	private final int MEAL_NIGHT = 2;
	/**
	 * Icon shown for meal i once any of its columns holds data; otherwise norecord is used.
	 */
	private final int[] mealIcons = {
		R.drawable.record_morning,
		R.drawable.record_daytime,
		R.drawable.record_night
	};

	/**
	 * Several methods declare a local named calendar, so there this view is reached as
	 * this.calendar.
	 */
	private NoteCalendar calendar = null;
	private Button navigationLeftButton = null;
	private ImageButton navigationRightButton = null;
	private ImageButton informationButton = null;
	private TextView dateText = null;
	private Button dateLeftButton = null;
	private Button dateRightButton = null;
	private ArrowButton	numericalButton = null;
	private ArrowButton mealButton = null;
	private ImageView[] mealImages = new ImageView[3];
	private ArrowButton reservationButton = null;

	/**
	 * Selected date captured at each marker list's last load; null forces the first load.
	 */
	private Calendar numericalMonth = null;
	private Calendar takeMedicineMonth = null;
	private Calendar changeMonth = null;

	/**
	 * 予約日を読み込む
	 */
	private void loadReservation() {
		// The store keeps the date as a yyyyMMdd string; an empty string, or one that fails to
		// parse, clears the reservation mark.
		ReservationStore store = new ReservationStore(getApplicationContext());
		if (!store.getDate().equals("")) {
			Calendar calendar = Calendar.getInstance();
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				calendar.setTime(format.parse(store.getDate()));
				this.calendar.setReservationDate(calendar);
			} catch (ParseException e) {
				this.calendar.setReservationDate(null);
			}
		} else {
			this.calendar.setReservationDate(null);
		}
	}

	/**
	 * 数値記録のある日付リストを読み込む
	 * @param resetFlag
	 * 年月が変わっていなくても読み込み直すかどうかのフラグ
	 */
	private void loadNumericalDates(boolean resetFlag) {
		// リセットフラグが設定されている場合か、年月が変更された場合データを更新する
		if (resetFlag == true || numericalMonth == null || numericalMonth.get(Calendar.YEAR) != this.calendar.getSelectDate().get(Calendar.YEAR) ||
		numericalMonth.get(Calendar.MONTH) != this.calendar.getSelectDate().get(Calendar.MONTH)) {
			// 表示しているカレンダーの年月の数値記録から、日の部分を数字の文字列にして設定する
			ArrayList<String>list = new ArrayList<String>();
			SQLiteDatabase database = DatabaseHelper.getInstance(getApplicationContext()).getReadableDatabase();
			// The LIKE pattern is the selected year and month as yyyyMM followed by %, so it
			// matches every yyyyMMdd date in that month, returned in date order.
			Cursor cursor = database.query("numerical_table", new String[]{"date"}, "date Like '" + String.format("%1$tY%1$tm", this.calendar.getSelectDate().getTimeInMillis()) + "%'", null, null, null, "date");
			try {
				while (cursor.moveToNext()) {
					// substring(6) keeps the day digits of yyyyMMdd and parseInt drops a leading
					// zero, so a day part of 07 is added as 7.
					list.add(String.valueOf(Integer.parseInt(DatabaseHelper.getString(cursor, "date").substring(6))));
				}
			}
			finally{
				cursor.close();
			}

			// カレンダーを更新
			this.calendar.setNumericalDate(list);
			// Recorded only after the read completes, so the next call for the same month skips
			// the query.
			this.numericalMonth = this.calendar.getSelectDate();
		}
	}

	/**
	 * 数値記録画面を開く
	 */
	private void openNumericalRecord() {
		Intent intent = new Intent(getApplicationContext(), NumericalRecord.class);
		intent.putExtra("Date", this.calendar.getSelectDate().getTimeInMillis());
		// Request code 0. onActivityResult ignores request codes and refreshes the same way for 0,
		// 1 and 2.
		startActivityForResult(intent, 0);
	}

	/**
	 * 服薬確認の日付リストを読み込む
	 * @param resetFlag
	 * 年月が変わっていなくても読み込み直すかどうかのフラグ
	 */
	private void loadTakeMedicineDates(boolean resetFlag) {
		// リセットフラグが設定されている場合か、年月が変更された場合データを更新する
		if (resetFlag == true || takeMedicineMonth == null || takeMedicineMonth.get(Calendar.YEAR) != this.calendar.getSelectDate().get(Calendar.YEAR) ||
		takeMedicineMonth.get(Calendar.MONTH) != this.calendar.getSelectDate().get(Calendar.MONTH)) {
			// 表示しているカレンダーの年月の服薬確認から、日の部分を数字の文字列にして設定する
			String dateString = new SimpleDateFormat("yyyyMM").format(this.calendar.getSelectDate().getTimeInMillis());
			ArrayList<String>list = new ArrayList<String>();
			SQLiteDatabase database = DatabaseHelper.getInstance(getApplicationContext()).getReadableDatabase();
			// A numeric BETWEEN from yyyyMM00 to yyyyMM31 spans every day of any month; only rows
			// whose medicine_id is NULL are marked.
			Cursor cursor = database.query("check_table", new String[]{"date"},
					"date BETWEEN " + dateString + "00 AND " + dateString + "31 AND medicine_id IS NULL", null, null, null, "date");
			try {
				while (cursor.moveToNext()) {
					// The date column is read as an int, so % 100 gives the day: a value ending in
					// 15 yields 15, already without a leading zero.
					list.add(String.valueOf(DatabaseHelper.getInt(cursor, "date") % 100));
				}
			}
			finally{
				cursor.close();
			}

			// カレンダーを更新
			this.calendar.setTakeMedicineDate(list);
			this.takeMedicineMonth = this.calendar.getSelectDate();
		}
	}

	/**
	 * 食事記録画面を開く
	 */
	private void openMealRecord() {
		Intent intent = new Intent(getApplicationContext(), MealRecord.class);
		intent.putExtra("Date", this.calendar.getSelectDate().getTimeInMillis());
		// Request code 1, opened with the selected day in milliseconds, like the numerical record.
		startActivityForResult(intent, 1);
	}

	/**
	 * 薬の変更のある日付リストを読み込む
	 * @param resetFlag
	 * 年月が変わっていなくても読み込み直すかどうかのフラグ
	 */
	private void loadChangeDates(boolean resetFlag) {
		// リセットフラグが設定されている場合か、年月が変更された場合データを更新する
		if (resetFlag == true || changeMonth == null || changeMonth.get(Calendar.YEAR) != this.calendar.getSelectDate().get(Calendar.YEAR) ||
		changeMonth.get(Calendar.MONTH) != this.calendar.getSelectDate().get(Calendar.MONTH)) {
			// 表示しているカレンダーの年月の薬の変更から、日の部分を数字の文字列にして設定する
			ArrayList<String>list = new ArrayList<String>();
			SQLiteDatabase database = DatabaseHelper.getInstance(getApplicationContext()).getReadableDatabase();
			Cursor cursor = database.query("medicine_change_table", new String[]{"date"}, "date Like '" + String.format("%1$tY%1$tm", this.calendar.getSelectDate().getTimeInMillis()) + "%'", null, null, null, "date");
			try {
				while (cursor.moveToNext()) {
					list.add(String.valueOf(Integer.parseInt(DatabaseHelper.getString(cursor, "date").substring(6))));
				}
			}
			finally{
				cursor.close();
			}

			// カレンダーを更新
			this.calendar.setChangeDate(list);
			this.changeMonth = this.calendar.getSelectDate();
		}
	}

	/**
	 * アプリ内通知設定画面を開く
	 */
	private void openReservationSetting() {
		Intent intent = new Intent(getApplicationContext(), ReservationSetting.class);
		// ReservationSetting receives the selected day as a yyyyMMdd string rather than in
		// milliseconds.
		intent.putExtra("DefaultDate", new SimpleDateFormat("yyyyMMdd").format(this.calendar.getSelectDate().getTime()));
		startActivityForResult(intent, 2);
	}

	/**
	 * Only newDate is used: the summary shows that single day and its month.
	 */
	@Override
	public void onSelectDateChanged(Calendar newDate, Calendar oldDate) {
		// 選択日付を表わすテキストを変更
		dateText.setText(String.format("%1$tY/%1$tm", newDate.getTimeInMillis()));

		// 数値記録の文字列
		String pressureHigh = null;
		String pressureLow = null;
		String weight = null;
		String bloodSugar = null;

		// 食事記録の画像
		int[] mealImage = new int[]{
				R.drawable.norecord,
				R.drawable.norecord,
				R.drawable.norecord
		};

		SQLiteDatabase database = DatabaseHelper.getInstance(getApplicationContext()).getReadableDatabase();
		// The selected day as yyyyMMdd, matched against the date column of both numerical_table
		// and meal_table; only the first matching row of each is read.
		String dateString = String.format("%1$tY%1$tm%1$td", newDate.getTimeInMillis());

		// 数値記録を読み込む
		Cursor cursor = database.query("numerical_table", null, "date=" + dateString, null, null, null, null);
		try {
			// 数値記録がある場合
			if (cursor.moveToNext() == true) {
				// 文字列フォーマットを設定
				DecimalFormat decimalFormat1 = new DecimalFormat("#0.###");
				// #0.00# always prints at least two decimals for weight, so 60 shows as 60.00 and
				// 60.125 as 60.125.
				DecimalFormat decimalFormat2 = new DecimalFormat("#0.00#");

				// 血圧上
				if (!DatabaseHelper.isNull(cursor, "pressure_high")) {
					pressureHigh = decimalFormat1.format(DatabaseHelper.getDouble(cursor, "pressure_high"));
				} else {
					// Missing values become dashes; weight uses --.-- to match its two-decimal
					// shape.
					pressureHigh = "---";
				}

				// 血圧下
				if (!DatabaseHelper.isNull(cursor, "pressure_low")) {
					pressureLow = decimalFormat1.format(DatabaseHelper.getDouble(cursor, "pressure_low"));
				} else {
					pressureLow = "---";
				}

				// 体重
				if (!DatabaseHelper.isNull(cursor, "weight")) {
					weight = decimalFormat2.format(DatabaseHelper.getDouble(cursor, "weight"));
				} else {
					weight = "--.--";
				}

				// 血糖
				if (!DatabaseHelper.isNull(cursor, "blood_sugar")) {
					bloodSugar = decimalFormat1.format(DatabaseHelper.getDouble(cursor, "blood_sugar"));
				} else {
					bloodSugar = "---";
				}
			}
			else {
				// With no row for the day, all four fields fall back to dashes.
				pressureHigh = "---";
				pressureLow = "---";
				weight = "--.--";
				bloodSugar = "---";
			}

		} finally {
			cursor.close();
		}

		// 数値記録のボタンのテキストを更新
		StringBuilder builder = new StringBuilder();
		// Builds two lines, high and low pressure and then weight and blood sugar, each followed
		// by its unit string.
		builder.append(getResources().getString(R.string.pressure_high_mini));
		builder.append(" : ").append(pressureHigh).append(getResources().getString(R.string.pressure_unit));
		builder.append(" / ").append(getResources().getString(R.string.pressure_low_mini));
		builder.append(" : ").append(pressureLow).append(getResources().getString(R.string.pressure_unit)).append("\n");
		builder.append(getResources().getString(R.string.weight));
		builder.append(" ").append(weight).append(getResources().getString(R.string.weight_unit));
		builder.append(" / ").append(getResources().getString(R.string.blood_sugar_mini));
		builder.append(" ").append(bloodSugar).append(getResources().getString(R.string.blood_sugar_unit));
		numericalButton.setText(builder.toString());

		// 食事記録のボタンの画像を変更する
		cursor = database.query("meal_table", null, "date=" + dateString, null, null, null, null);
		try {
			// 食事記録がある場合
			if (cursor.moveToNext() == true) {
				// Meal i counts as recorded when any one of its picture, eat or calorie columns is
				// not null.
				for (int i = 0; i < 3; i++) {
					// 食事のデータがある場合
					if (!DatabaseHelper.isNull(cursor, MealKeys.pictureKeys[i]) ||
							!DatabaseHelper.isNull(cursor, MealKeys.eatKeys[i]) ||
							!DatabaseHelper.isNull(cursor, MealKeys.calorieKeys[i])) {
						// 食事記録の画像の配列に朝・昼・晩のアイコンを設定する
						mealImage[i] = mealIcons[i];
					}
				}
			}
		} finally {
			cursor.close();
		}
		// Applied after the cursor block, so on days without a meal row every icon goes back to
		// norecord.
		for (int i = 0; i < 3; i++) {
			mealImages[i].setImageResource(mealImage[i]);
		}

		// アプリ内予約を読み込む
		// 選択されている日付がアプリ内予約日の場合表示する
		ReservationStore store = new ReservationStore(getApplicationContext());
		// A plain string comparison of the stored yyyyMMdd with the selected day's yyyyMMdd.
		if (store.getDate().equals(new SimpleDateFormat("yyyyMMdd").format(newDate.getTime()))) {
			try {
				// 予約のテキストを変更する
				StringBuilder reservationText = new StringBuilder("");
				reservationText.append(getResources().getString(R.string.calendar_reservation));
				reservationText.append(" : ");
				reservationText.append(new SimpleDateFormat("yyyy/MM/dd (E)").format(new SimpleDateFormat("yyyyMMdd").parse(store.getDate())));
				reservationText.append("  ");
				// The stored time is an HHmm integer: 930 gives 930 / 100 = 9 and 930 % 100 = 30,
				// printed as 09:30.
				reservationText.append(String.format("%02d:%02d", store.getTime() / 100, store.getTime() % 100));
				reservationText.append(" ");
				reservationText.append(getResources().getString(R.string.calendar_reservation_next));
				reservationButton.setText(reservationText.toString());
			} catch (Exception e) {
			}
			reservationButton.setVisibility(View.VISIBLE);
		} else {
			reservationButton.setVisibility(View.GONE);
		}

		// カレンダーの画像更新を要求
		loadNumericalDates(false);
		loadTakeMedicineDates(false);
		loadChangeDates(false);
		// Forces the calendar to redraw with the updated marker lists.
		calendar.invalidate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// カレンダーを更新する
		onSelectDateChanged(calendar.getSelectDate(), calendar.getSelectDate());
		loadReservation();
		// Only the numerical markers are forced to reload here; the medicine and change markers
		// keep their cached month.
		loadNumericalDates(true);
		calendar.invalidate();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the item's position in R.array.calendar_dialog, so that array's order must
		// match these three openers in this order.
		switch (which) {
		// 数値記録
		case 0:
			openNumericalRecord();
			break;

			// 食事記録
		case 1:
			openMealRecord();
			break;

			// アプリ内通知予約
		case 2:
			openReservationSetting();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == navigationLeftButton) {
			// 今日を選択する
			calendar.selectToday();
		} else if (v == navigationRightButton) {
			// カレンダーのナビゲーションボタンの右ボタンが押されたらダイアログを表示する
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog title is the selected day as yyyy/MM/dd; picking an item calls
			// onClick(DialogInterface, int) on this object.
			builder.setTitle(String.format("%1$tY/%1$tm/%1$td", calendar.getSelectDate().getTimeInMillis()));
			builder.setItems(R.array.calendar_dialog, this);
			builder.show();
		} else if (v == informationButton) {
			// カレンダーの説明ダイアログを表示する
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_calendar, null);
			new AlertDialog.Builder(this)
			.setTitle(R.string.calendar_information)
			.setView(view)
			.setPositiveButton(android.R.string.ok, null)
			.show();
		} else if(v == dateLeftButton) {
			// 選択日付を前の月に変更する
			calendar.setSelectDateAddMonth(-1);
		} else if(v == dateRightButton) {
			// 選択日付を次の月に変更する
			calendar.setSelectDateAddMonth(1);
		} else if(v == numericalButton) {
			// 数値記録を押されたら
			openNumericalRecord();
		} else if(v == mealButton) {
			// 食事記録を押されたら
			openMealRecord();
		} else if(v == reservationButton) {
			// アプリ内通知を押されたら
			openReservationSetting();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_tab_calendar);

		// カレンダーの部品を取得する
		navigationLeftButton = (Button)findViewById(R.id.navigationButtonLeft);
		navigationRightButton = (ImageButton)findViewById(R.id.navigationButtonRight);
		informationButton = (ImageButton)findViewById(R.id.navigationInformation);
		calendar = (NoteCalendar)findViewById(R.id.calendar);
		dateText = (TextView)findViewById(R.id.dateText);
		dateLeftButton = (Button)findViewById(R.id.dateLeft);
		dateRightButton = (Button)findViewById(R.id.dateRight);
		numericalButton = (ArrowButton)findViewById(R.id.buttonNumerical);
		mealButton = (ArrowButton)findViewById(R.id.buttonMeal);
		mealImages[MEAL_MORNING] = (ImageView)findViewById(R.id.imageMealMorning);
		mealImages[MEAL_DAYTIME] = (ImageView)findViewById(R.id.imageMealDaytime);
		mealImages[MEAL_NIGHT] = (ImageView)findViewById(R.id.imageMealNight);
		reservationButton = (ArrowButton)findViewById(R.id.buttonReservation);

		// リスナーを設定する
		navigationLeftButton.setOnClickListener(this);
		navigationRightButton.setOnClickListener(this);
		informationButton.setOnClickListener(this);
		// Every listener is attached before the initial refresh below.
		calendar.setOnChangeSelectDateListner(this);
		dateLeftButton.setOnClickListener(this);
		dateRightButton.setOnClickListener(this);
		numericalButton.setOnClickListener(this);
		mealButton.setOnClickListener(this);
		reservationButton.setOnClickListener(this);

		// カレンダーの画像更新を要求
		loadReservation();
		onSelectDateChanged(calendar.getSelectDate(), calendar.getSelectDate());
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
