/*
 * Edits the single stored reservation reminder: date, time, repeat interval, alarm on or off, and
 * memo. onCreate reads ReservationStore into reservationDate (yyyyMMdd text, empty when unset),
 * reservationTime (hours times 100 plus minutes, -1 when unset) and alarmInterval; the refresh
 * methods turn these into button status text. The date, time, interval, reset and cancel dialogs
 * each hand this activity to a listener. Saving requires a date and a time, writes every field to
 * ReservationStore, schedules the alarm through AlarmReceiver and leaves through returnToMain. In
 * this class only the alarm toggle sets changed, which makes back and the back key ask before
 * discarding.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.fenvelin.android.diabetesnote.database.ReservationStore;
import jp.co.fenvelin.android.diabetesnote.receiver.AlarmReceiver;
import jp.co.fenvelin.android.diabetesnote.widget.ArrowStatusButton;
import jp.co.fenvelin.android.diabetesnote.widget.ToggleCheckedListener;
import jp.co.fenvelin.android.diabetesnote.widget.YesNoToggle;
import com.google.analytics.tracking.android.EasyTracker;

public class ReservationSetting extends Activity implements View.OnClickListener, ToggleCheckedListener {
    /**
     * 戻るボタン
     */
    private Button backButton = null;
    /**
     * 完了ボタン
     */
    private Button saveButton = null;
    /**
     * リマインド日付ボタン
     */
    private ArrowStatusButton dateButton = null;
    /**
     * リマインド時刻ボタン
     */
    private ArrowStatusButton timeButton = null;
    /**
     * リマインドアラーム繰り返し間隔ボタン
     */
    private ArrowStatusButton alarmIntervalButton = null;
    /**
     * アラームオンオフボタン
     */
    private YesNoToggle alarmToggle = null;
    /**
     * リセットボタン
     */
    private Button deleteButton = null;
    
    /**
     * 日付
     */
    String reservationDate = "";
    /**
     * 時間
     */
    int reservationTime = -1;
    /**
     * 繰り返し間隔
     */
    int alarmInterval = 0;
    
    /**
     * メモ
     */
    private EditText memoEdit = null;
    
    /**
     * 保存しない場合のデフォルトの日付
     */
    private String defaultDate = "";

    /**
     * データが変更されたかどうかを表すフラグ
     */
    boolean changed = false;
    
    /**
     * 日付テキストを更新する。
     */
    final void refreshDateText() {
        // An empty date shows blank, and a string that does not parse as yyyyMMdd also falls
        // through to a blank status.
        if (!reservationDate.equals("")) {
            try {
                Date date = new SimpleDateFormat("yyyyMMdd").parse(reservationDate);
                // The (E) part adds the short weekday name in the default locale.
                dateButton.setStatusText(new SimpleDateFormat("yyyy/MM/dd(E)").format(date));
                return;
            } catch (ParseException e) { }
        }
        dateButton.setStatusText("");
    }
    
    /**
     * 時間テキストを更新する。
     */
    final void refreshTimeText() {
        if (reservationTime != -1) {
            // Splits the packed time, so 930 prints as 09:30 and 1405 as 14:05.
            timeButton.setStatusText(String.format("%02d:%02d", reservationTime/100, reservationTime%100));
        } else {
            timeButton.setStatusText("");
        }
    }
    
    /**
     * 繰り返し間隔を更新する。
     */
    final void refreshIntervalText() {
        // 0 shows blank; a value outside 0 to 3 matches no case and leaves the previous status
        // text in place.
        switch (alarmInterval) {
        case 0:
            alarmIntervalButton.setStatusText("");
            break;
        case 1:
            alarmIntervalButton.setStatusText(getResources().getString(R.string.reservation_item_alarm_interval_1));
            break;
        case 2:
            alarmIntervalButton.setStatusText(getResources().getString(R.string.reservation_item_alarm_interval_2));
            break;
        case 3:
            alarmIntervalButton.setStatusText(getResources().getString(R.string.reservation_item_alarm_interval_3));
            break;
        }
    }

    /**
     * 記録の保存破棄確認ダイアログを表示する
     */
    private void showCancelConfirm() {
        new AlertDialog.Builder(this)
        .setTitle(R.string.confirm)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(R.string.confirm_message_cancel)
        .setPositiveButton(R.string.yes, new ReservationCancelListener(this))
        .setNegativeButton(R.string.no, null)
        .show();
    }

    /**
     * メイン画面へ戻る
     */
    final void returnToMain() {
    	/*
    	 *  アラームから起動された場合のみ、メイン画面を起動する
    	 */
    	if (getIntent().getBooleanExtra("FromAlarm", false)){
			// CLEAR_TOP brings an existing TabActivity in the task to the front and closes the
			// activities above it; DataCheck is passed along as true.
			Intent i = new Intent(getApplicationContext(), TabActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("DataCheck", true);
			
			startActivity(i);
    	}
    	// finish runs in both cases; when the screen was not opened from an alarm it simply closes
    	// back to whatever started it.
    	finish();
    }

    /* (非 Javadoc)
     * @see jp.co.fenvelin.android.diabetesnote.widget.ToggleCheckedListener#onCheckedChanged(android.view.View)
     */
    @Override
    public void onCheckedChanged(View view) {
        // Only the alarm toggle is watched; changing date, time, interval or memo on this screen
        // does not set changed here.
        if (view == alarmToggle) {
            changed = true;
        }
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            /*
             * データが変更されている場合は確認ダイアログを出す。
             */
            if (changed) {
                showCancelConfirm();
            /*
             * データが変更されていない場合は保存せずに閉じる。
             */
            } else {
                returnToMain();
            }
        } else if (v == saveButton) {
            // The date is checked before the time, so with both missing only the date alert shows
            // and nothing is saved.
            if (reservationDate.equals("")) {
                new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.confirm)
                .setMessage(R.string.reservation_alert_date)
                .setPositiveButton(R.string.yes, null)
                .show();
            } else if (reservationTime == -1) {
                new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.confirm)
                .setMessage(R.string.reservation_alert_time)
                .setPositiveButton(R.string.yes, null)
                .show();
            } else {
                ReservationStore store = new ReservationStore(getApplicationContext());
                store.setDate(reservationDate);
                store.setTime(reservationTime);
                store.setAlarmInterval(alarmInterval);
                store.setAlarm(alarmToggle.getChecked());
                store.setMemo(memoEdit.getText().toString());
                // Cleared before leaving so the back-key path cannot ask about changes that are
                // now stored.
                changed = false;
                // Scheduling happens after every field has been written to the store.
                AlarmReceiver.scheduleReservationAlarm(getApplicationContext());
                returnToMain();
            }
        } else if (v == dateButton) {
            // With no saved date the picker opens on defaultDate. DatePickerDialog takes a 0-based
            // month, so month digits 03 become 2, while the day digits are passed as they are.
            String date = reservationDate;
            if (date.equals("")) {
                date = defaultDate;
            }
            DatePickerDialog dialog = new DatePickerDialog(
                    this,
                    new ReservationDateListener(this),
                    Integer.parseInt(date.substring(0,4)),
                    Integer.parseInt(date.substring(4,6))-1,
                    Integer.parseInt(date.substring(6,8)));
            dialog.show();
        } else if (v == timeButton) {
            int time = reservationTime;
            if (time == -1) {
                // An unset time opens the picker at the current clock time, formatted as HHmm and
                // split back by /100 and %100, so 1405 gives hour 14 and minute 5.
                time = Integer.parseInt(new SimpleDateFormat("HHmm").format(Calendar.getInstance().getTime()));
            }
            // The final true selects the 24-hour view, matching the HHmm form kept in
            // reservationTime.
            TimePickerDialog dialog = new TimePickerDialog(
                    this,
                    new ReservationTimeListener(this),
                    time/100,
                    time%100,
                    true);
            dialog.show();
        } else if (v == alarmIntervalButton) {
            // Order matters: positions 0 to 2 are the three interval labels in the same order as
            // refreshIntervalText's cases 1 to 3, and position 3 is cancel;
            // ReservationRepeatListener receives the chosen position.
            String [] items = {
                    getResources().getString(R.string.reservation_item_alarm_interval_1),
                    getResources().getString(R.string.reservation_item_alarm_interval_2),
                    getResources().getString(R.string.reservation_item_alarm_interval_3),
                    getResources().getString(R.string.cancel)};
            new AlertDialog.Builder(this)
            .setTitle(R.string.reservation_item_date)
            .setItems(items, new ReservationRepeatListener(this))
            .show();
        } else if (v == deleteButton) {
            new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.confirm)
            .setMessage(R.string.reservation_confirm_message)
            .setPositiveButton(R.string.yes, new ReservationResetListener(this))
            .setNegativeButton(R.string.no, null)
            .show();
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_reservation_setting);

        backButton = (Button)findViewById(R.id.navigationButtonLeft);
        saveButton = (Button)findViewById(R.id.navigationButtonRight);
        dateButton = (ArrowStatusButton)findViewById(R.id.buttonDate);
        timeButton = (ArrowStatusButton)findViewById(R.id.buttonTime);
        alarmIntervalButton = (ArrowStatusButton)findViewById(R.id.buttonAlarmInterval);
        alarmToggle = (YesNoToggle)findViewById(R.id.buttonAlarm);
        deleteButton = (Button)findViewById(R.id.buttonDelete);
        memoEdit = (EditText)findViewById(R.id.memo);

        /*
         * 国地域毎にボタンの文字サイズを変更する。
         */
        if (!Locale.getDefault().equals(Locale.JAPAN)) {
            // Outside the ja_JP locale the status text size is 14 multiplied by screen density,
            // which converts 14 dp to pixels.
            alarmIntervalButton.setStatusTextSize(14 * getResources().getDisplayMetrics().density);
        }
        
        /*
         * デフォルトの日付を取得する。
         */
        defaultDate = getIntent().getStringExtra("DefaultDate");
        // A missing or empty DefaultDate extra falls back to today in yyyyMMdd form, which the
        // date picker branch slices by position.
        if (defaultDate == null || defaultDate.equals("")) {
            defaultDate = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        }

        /*
         * ステータスデータを入力フィールドに設定する。
         */
        ReservationStore store = new ReservationStore(getApplicationContext());
        reservationDate = store.getDate();
        reservationTime = store.getTime();
        memoEdit.setText(store.getMemo());
        alarmInterval = store.getAlarmInterval();
        // A stored interval of 0 is replaced by 1, so the blank case of refreshIntervalText is not
        // reached from here and saving without picking an interval writes 1.
        if (alarmInterval == 0) {
            alarmInterval = 1;
        }
        alarmToggle.setChecked(store.isAlarm());

        refreshDateText();
        refreshTimeText();
        refreshIntervalText();

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        dateButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        alarmIntervalButton.setOnClickListener(this);
        alarmToggle.setOnCheckedChangeListener(this);
        deleteButton.setOnClickListener(this);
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
            // With changes the key is consumed and the discard dialog shows; without them
            // returnToMain runs and the event still goes on to the default handling.
            if (changed) {
                showCancelConfirm();
                return true;
            } else {
                returnToMain();
            }
        }
	    return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen to EasyTracker when it becomes visible, paired with the stop call in
        // onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
