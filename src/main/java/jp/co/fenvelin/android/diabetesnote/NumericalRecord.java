/*
 * Shows and edits one day's health record (weight, high and low blood pressure, blood sugar, memo,
 * exercise choice and any added blood sugar rows) and stores it in SQLite. loadRecord reads the
 * day held in calendar from numerical_table and bsadd_table into the views. saveRecord writes the
 * views back to numerical_table, to medical_table when a pressure or sugar box is filled, and to
 * bsadd_table. Text and radio listeners set the changed flag, which the back button, date buttons
 * and back key check before showing a save or discard dialog. Both loadRecord and saveRecord clear
 * changed at their end, and dateStep holds the direction a date button asked for while the save
 * dialog is open.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;

import jp.co.fenvelin.android.diabetesnote.database.ConsultCounter;
import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import com.google.analytics.tracking.android.EasyTracker;

public class NumericalRecord extends Activity implements TextWatcher, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Position in this array is the number kept in the exercise column: loadRecord indexes it with
     * the stored number and saveRecord stores the index of the checked button, so reordering the
     * entries changes the meaning of rows already saved.
     */
    private final int [] exerciseRadioIds = {
            R.id.radioExercise1,
            R.id.radioExercise2,
            R.id.radioExercise3,
            R.id.radioExercise4,
            R.id.radioExercise5
    };
    
    /**
     * 戻るボタン
     */
    private Button backButton = null;
    /**
     * 完了ボタン
     */
    private Button forwardButton = null;
    /**
     * 日付テキスト
     */
    private TextView dateText = null;
    /**
     * 前の日付ボタン
     */
    private Button prevDateButton = null;
    /**
     * 次の日付ボタン
     */
    private Button nextDateButton = null;
    /**
     * 体重テキストボックス
     */
    private EditText weightEdit = null;
    /**
     * 最高血圧テキストボックス
     */
    private EditText pressureHighEdit = null;
    /**
     * 最低血圧テキストボックス
     */
    private EditText pressureLowEdit = null;
    /**
     * 血糖値テキストボックス
     */
    private EditText bloodSugarEdit = null;
    /**
     * メモテキストボックス
     */
    private EditText memoEdit = null;
    /**
     * 運動ラジオグループ
     */
    private RadioGroup exerciseGroup = null;
    /**
     * 削除ボタン
     */
    private Button deleteButton = null;
    /**
     * テーブルレイアウト
     */
    private TableLayout recordTable = null;
    /**
     * テーブルレイアウト(血糖値追加用)
     */
    private ViewGroup bsAddTable = null;
    
    /**
     * カレンダ
     */
    Calendar calendar = Calendar.getInstance();
    
    /**
     * 日付ボタン操作後の移動方向<br>
     * -1: 前の日の記録へ<br>
     * 1 : 次の日の記録へ<br>
     */
    int dateStep = 0;
    
    /**
     * データが変更されたかどうかを表すフラグ
     */
    boolean changed = false;
    
    /**
     * テーブルの内容を指定の日付のデータで更新する。
     */
    final void loadRecord() {
        // Builds the day key as four year digits, two month digits and two day digits with no
        // separators. It goes into the SQL below without quotes, as a numeric literal, and the
        // same pattern is used by saveRecord.
        String date = String.format("%1$tY%1$tm%1td", calendar.getTimeInMillis());
        /*
         * 日付テキストの設定
         */
        dateText.setText(String.format("%1$tY/%1$tm/%1td", calendar.getTimeInMillis()));

        /*
         * テーブルデータの初期化
         */
        weightEdit.setText("");
        // Once onCreate has attached the listeners, each setText here fires onTextChanged and sets
        // changed; the reset at the end of this method is what keeps a plain load or date move
        // from counting as an edit.
        pressureHighEdit.setText("");
        pressureLowEdit.setText("");
        bloodSugarEdit.setText("");
        memoEdit.setText("");
        // Resets exercise to the first button, index 0, which is what a day without a saved row
        // keeps showing.
        exerciseGroup.check(findViewById(R.id.radioExercise1).getId());

        /*
         * データ取得用のSQLiteクエリーを構築、および実行
         */
        DatabaseHelper openHelper = DatabaseHelper.getInstance(getApplicationContext());
        // The handle comes from the shared helper instance and is not closed in this method.
        SQLiteDatabase db = openHelper.getReadableDatabase();

        /*
         * 数値データテーブルのデータを更新
         */
        Cursor result = db.query("numerical_table", null,
                "date=" + String.format("%1$tY%1$tm%1td", calendar.getTimeInMillis()), null, null, null, null);
        // Only the first matching row is read, and the cursor is closed in finally even if a
        // getter throws.
        try {
        	/*
        	 * 取得できた行が存在する場合
        	 */
        	if (result.moveToNext()) {
        		/*
        		 * データテーブル内の列を取得し、取得したデータでテキストを設定する。
        		 */
        		if (!DatabaseHelper.isNull(result, "weight")) {
        			// DecimalFormat "#0.###" prints at most three decimals and drops trailing
        			// zeros, so 65.5 shows as 65.5, 70.0 as 70 and 0.25 as 0.25; columns that are
        			// NULL skip this and stay blank.
        			weightEdit.setText(new DecimalFormat("#0.###").format(DatabaseHelper.getFloat(result, "weight")));
        		}
        		if (!DatabaseHelper.isNull(result, "pressure_high")) {
        			pressureHighEdit.setText(new DecimalFormat("#0.###").format(DatabaseHelper.getFloat(result, "pressure_high")));
        		}
        		if (!DatabaseHelper.isNull(result, "pressure_low")) {
        			pressureLowEdit.setText(new DecimalFormat("#0.###").format(DatabaseHelper.getFloat(result, "pressure_low")));
        		}
        		if (!DatabaseHelper.isNull(result, "blood_sugar")) {
        			bloodSugarEdit.setText(new DecimalFormat("#0.###").format(DatabaseHelper.getFloat(result, "blood_sugar")));
        		}
        		if (!DatabaseHelper.isNull(result, "memo")) {
        			memoEdit.setText(DatabaseHelper.getString(result, "memo"));
        		}
        		// The stored exercise number indexes exerciseRadioIds directly, so it has to lie
        		// in 0 to 4 or the array access throws.
        		exerciseGroup.check(exerciseRadioIds[DatabaseHelper.getInt(result, "exercise")]);
        	}
        } finally {
            result.close();
        }

        /*
         * 血糖値データテーブルのデータを更新
         */
        Cursor result2 = db.rawQuery("SELECT * FROM bsadd_table WHERE date = " + Integer.parseInt(date), null);
        // The rows added for the day shown before go first, so the table holds only its six fixed
        // rows when this day's rows are appended.
        bsAddTable.removeViews(6, bsAddTable.getChildCount() - 6);
        // count is the number of extra rows appended so far and picks the child index of the row
        // that was just inflated.
        int count = 0;
        try {
        	while (result2.moveToNext()) {
        		System.out.println(count + 1 + "個目の血糖値");
        		// Inflating with bsAddTable as root attaches the bs_table layout as its last
        		// child; the lookup below expects this to add exactly one TableRow.
        		getLayoutInflater().inflate(R.layout.bs_table, bsAddTable);
        		/*
        		 * 2列目のデータ列取得
        		 * 0は項目名、1がここにとった血糖値
        		 * テーブルの中身は６の場所から生成していく
        		 */
        		TableRow addRow = (TableRow)bsAddTable.getChildAt(5+(count+1));
        		// The index 5+(count+1) equals 6+count. The first six children are fixed rows, so
        		// the first added value sits at 6 and the second at 7. The table holds only those
        		// six rows plus rows from this loop.
        		EditText addEdit = (EditText)addRow.getChildAt(1);
        		// Column index 1 of SELECT * is taken as the value, so this depends on the column
        		// order of bsadd_table rather than on a column name.
        		addEdit.setText(result2.getString(1));
        		count++;
        	}	
        } finally {
        	result2.close();
        }
        
        /*
         * データ変更フラグを下げる
         */
        changed = false;
    }
    
    /**
     * テーブルの内容を指定の日付のデータとして保存する。
     */
    final void saveRecord() {
        /*
         *  構築用インスタンスの生成
         */
    	ContentValues values = new ContentValues();
        // values2 is shared by every extra-row insert; each pass overwrites both of its keys
        // before inserting.
        ContentValues values2 = new ContentValues();
        
        /*
         *  日付文字列（８桁の７桁目が上の桁）
         */
        String date = String.format("%1$tY%1$tm%1td", calendar.getTimeInMillis());
        /*
         * データをインスタンスにセットする
         */
        values.put("date", date);
        // 体重をセット
        try {
            // The text is trimmed and parsed; an empty or non-numeric box throws
            // NumberFormatException, which stores SQL NULL instead, so clearing a box clears the
            // column. The same holds for the three boxes below.
            values.put("weight", Float.parseFloat(weightEdit.getText().toString().trim()));    
        } catch (NumberFormatException e) {
            values.putNull("weight");
        }
        // 最高血圧をセット
        try {
            values.put("pressure_high", Float.parseFloat(pressureHighEdit.getText().toString().trim()));
        } catch (NumberFormatException e) {
            values.putNull("pressure_high");
        }
        // 最低血圧をセット
        try {
            values.put("pressure_low", Float.parseFloat(pressureLowEdit.getText().toString().trim()));
        } catch (NumberFormatException e) {
            values.putNull("pressure_low");
        }
        // 血糖値をセット
        try {
            values.put("blood_sugar", Float.parseFloat(bloodSugarEdit.getText().toString().trim()));
        } catch (NumberFormatException e) {
            values.putNull("blood_sugar");
        }
        // メモをセット
        try {
            values.put("memo", memoEdit.getText().toString());
        } catch (NumberFormatException e) {
            values.put("memo", "");
        }
        // 運動をセット
        for (int i = 0; i < exerciseRadioIds.length; i++) {
        	// If no button id matches, for example when getCheckedRadioButtonId returns -1,
        	// exercise is left out of values: insert then leaves the column to its default and
        	// update keeps the old value.
        	if (exerciseRadioIds[i] == exerciseGroup.getCheckedRadioButtonId()) {
        		values.put("exercise", i); 
        		break;
        	}
        }
        
        /*
         * データ取得用のSQLiteクエリーを構築、および実行
         */
        DatabaseHelper openHelper = DatabaseHelper.getInstance(getApplicationContext());
        // Same helper as loadRecord, opened for writing because the steps below insert, update and
        // delete.
        SQLiteDatabase db = openHelper.getWritableDatabase();

        //DB書き込み準備

        int id = -1;
        // Looks up this day's existing row so each day keeps one numerical_table row: insert when
        // none is found, otherwise update it by id.
        Cursor result  = db.query("numerical_table", new String[]{"id"},
                "date=" + values.getAsString("date"), null, null, null, null);
        try {
            //レコードが存在してればID列を取得
            if (result.moveToNext()) {
                id = DatabaseHelper.getInt(result, "id");
            }
        } finally {
            result.close();
        }

        //既存のレコードがなければinsert、あればupdate
        if (id == -1) {
            db.insert("numerical_table", null, values);
        } else {
            db.update("numerical_table", values, "id=" + id, null);
        }

        /*
         * データがあれば、medicalテーブルも更新
         */
        if (!pressureHighEdit.getText().toString().trim().equals("") || !pressureLowEdit.getText().toString().trim().equals("") || !bloodSugarEdit.getText().toString().trim().equals("")) {
            // medical_table is touched only when at least one of the two pressures or blood sugar
            // is non-blank; a day with only weight, memo or exercise leaves it alone.
            boolean haveRecord = false;

            //medicalデータの存在チェック
            Cursor cursor = db.rawQuery("SELECT 'X' FROM medical_table WHERE date=" + date, null);
            try{
                // The 'X' query returns one row per medical_table row with this date, so any count
                // above zero means the day already exists there.
                haveRecord = (cursor.getCount() > 0);
            } finally {
                cursor.close();
            }

            // values is cleared and reused so only date and the numbers that parse reach
            // medical_table; unlike numerical_table, a field that does not parse is left out
            // rather than set to NULL, so an update keeps that column's old value.
            values.clear();
            //日付、最高血圧、最低血圧、血糖値
            values.put("date", date);
            try {
                values.put("pressure_high", Float.parseFloat(pressureHighEdit.getText().toString().trim()));
            } catch (NumberFormatException e) {
            }
            try {
                values.put("pressure_low", Float.parseFloat(pressureLowEdit.getText().toString().trim()));
            } catch (NumberFormatException e) {
            }
            try {
                values.put("blood_sugar", Float.parseFloat(bloodSugarEdit.getText().toString().trim()));
            } catch (NumberFormatException e) {
            }

            // Insert when the day had no medical_table row, otherwise update every row with this
            // date.
            if (!haveRecord) {
                db.insert("medical_table", null, values);
            } else {
                db.update("medical_table",values,"date=" + date, null);
            }
        }
        
        /*
         *  追加してある血糖値表の当日データを全削除
         */
        db.execSQL("DELETE FROM bsadd_table WHERE date = " + Integer.parseInt(date));
        /*
         * 追加表のデータを保存する
         * 6行目以降
         */
        int listNum = bsAddTable.getChildCount()-6;
        // listNum counts the appended blood sugar rows, the children after the six fixed ones. The
        // day's old bsadd_table rows were deleted just above, so the rows on screen replace them
        // in full; with no added rows the day ends up with none.
        System.out.println(listNum + "個");
        
        /*
         * 追加行の個数でループ
         */
		if (listNum > 0) {
	        // Child 6 + i walks the added rows in screen order, the same layout loadRecord builds.
	        for (int i=0; i<listNum; i++) {
	        	/*
				 * データ列取得 ０は項目名、１がここにとった血糖値
				 * テーブルの中身は６の場所から生成していく
				 */
				TableRow addRow = (TableRow) bsAddTable.getChildAt(6 + i);
				// Child 1 of each added row is the value box; child 0 is the label.
				EditText addEdit = (EditText) addRow.getChildAt(1);

				/*
				 * 日付と血糖値をSQL準備
				 */
				if (!addEdit.getText().toString().trim().equals("")) {
					// Blank rows are skipped by the check above and rows that do not parse by
					// continue, so only numeric values become bsadd_table rows.
					try {
						System.out.println("add");
						values2.put("date", Integer.parseInt(date));
						values2.put("blood_sugar", Float.parseFloat(addEdit.getText().toString().trim()));
					} catch (NumberFormatException e) {
						System.out.println("add失敗");
						continue;
					}

					/*
					 * 血糖値を追加する
					 */
					System.out.println("insert");
					// One insert per non-blank added row; date is put again on each pass though it
					// is the same for all of them.
					db.insert("bsadd_table", null, values2);
				}
	        }
        }

        /*
         * データ変更フラグを下げる
         */
        changed = false;
    }
    
    /**
     * 記録の保存確認ダイアログを表示する
     */
    private void showSaveConfirm() {
        // Shown when a date button is pressed with unsaved edits. Yes and no hand this activity to
        // their listeners; cancel only dismisses, so calendar stays on the current day and the
        // edits remain, with dateStep still set.
        new AlertDialog.Builder(this)
        .setTitle(R.string.confirm)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(R.string.confirm_message_save)
        .setPositiveButton(R.string.yes, new NumericalRecordSaveListener(this))
        .setNeutralButton(R.string.no, new NumericalRecordAddListener(this))
        .setNegativeButton(R.string.cancel, null)
        .show();
    }
    
    /**
     * 記録の保存破棄確認ダイアログを表示する
     */
    private void showCancelConfirm() {
        // Yes passes this activity to NumericalRecordCancelListener; no only dismisses, leaving
        // the edits on screen.
        new AlertDialog.Builder(this)
        .setTitle(R.string.confirm)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(R.string.confirm_message_cancel)
        .setPositiveButton(R.string.yes, new NumericalRecordCancelListener(this))
        .setNegativeButton(R.string.no, null)
        .show();
    }
    
    /**
     * 相談メッセージ
     */
    private void showConsultOrFinish() {
        ConsultCounter counter = new ConsultCounter(this);
        
        // The consultation prompt shows only when the count before this save is a multiple of 3,
        // such as 0, 3 or 6. Otherwise the screen closes at once.
        if (0 == counter.increment(counter.getCount()) % 3) {
            // On this path finish is not called here; the screen stays until one of the two
            // listeners, each given this activity, acts on the choice.
            new AlertDialog.Builder(this)
            .setTitle(R.string.confirm)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(R.string.note_consult)
            .setPositiveButton(R.string.note_consult_positive, new NumericalRecordTabListener(this))
            .setNegativeButton(R.string.note_consult_negative, new NumericalRecordFinishListener(this))
            .show();
            
        } else {
            // No prompt this time, so the activity closes straight after the save.
            finish();
        }
    }
    
    /* (非 Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable arg0) {
    }

    /* (非 Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /* (非 Javadoc)
     * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any exercise change marks the record as edited, including the check made by loadRecord
        // once this listener is set.
        changed = true;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Dispatch is by view identity against the fields set in onCreate, so only those six views
        // are handled and any other view does nothing.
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
                finish();
            }
        } else if (v == forwardButton) {
            // Completing always saves, even when nothing changed, before the consult check decides
            // whether to prompt or close.
            saveRecord();
            showConsultOrFinish();
        } else if (v == prevDateButton) {
            /*
             * データが変更されている場合は確認ダイアログを出す。
             */
            if (changed) {
                // The direction is stored before the dialog opens because the move happens only
                // after the user answers; calendar is not moved yet.
                dateStep = -1;
                showSaveConfirm();
            /*
             * データが変更されていない場合は前日のデータをロードする。
             */
            } else {
                // Calendar.add rolls across month and year ends, so stepping back from the first
                // of a month lands on the last day of the month before.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                loadRecord();
            }
        } else if (v == nextDateButton) {
            /*
             * データが変更されている場合は確認ダイアログを出す。
             */
            if (changed) {
                // Same as the previous-day branch with the opposite direction; calendar is moved
                // only once the dialog is answered.
                dateStep = 1;
                showSaveConfirm();
            /*
             * データが変更されていない場合は翌日のデータをロードする。
             */
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                loadRecord();
            }
        } else if (v == deleteButton) {
            // The message ends with the date text shown on screen, in the slash form set by
            // loadRecord.
            new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.confirm)
            .setMessage(getResources().getString(R.string.confirm_message_delete_date) + dateText.getText())
            .setPositiveButton(R.string.yes, new NumericalRecordDeleteListener(this))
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
        // Keeps the soft keyboard hidden when the screen opens, even though several text boxes are
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_numerical_record);

        backButton = (Button)findViewById(R.id.navigationButtonLeft);
        forwardButton = (Button)findViewById(R.id.navigationButtonRight);
        dateText = (TextView)findViewById(R.id.dateText);
        prevDateButton = (Button)findViewById(R.id.dateLeft);
        nextDateButton = (Button)findViewById(R.id.dateRight);
        weightEdit = (EditText)findViewById(R.id.editWeight);
        pressureHighEdit = (EditText)findViewById(R.id.editPressureHigh);
        pressureLowEdit = (EditText)findViewById(R.id.editPressureLow);
        bloodSugarEdit = (EditText)findViewById(R.id.editBloodSugar);
        memoEdit = (EditText)findViewById(R.id.memo);
        exerciseGroup = (RadioGroup)findViewById(R.id.radioGroupExercise);
        deleteButton = (Button)findViewById(R.id.buttonDelete);
        recordTable = (TableLayout)findViewById(R.id.TableLayout_Record);
        // bsAddTable and recordTable are found by the same id, so both refer to one view; the six
        // fixed rows that loadRecord and saveRecord skip are children of this layout.
        bsAddTable = (ViewGroup)findViewById(R.id.TableLayout_Record);
        
        // 日付を取得する
        calendar.setTimeInMillis(getIntent().getLongExtra("Date", calendar.getTimeInMillis()));
        
        // レコードをロードする
        loadRecord();
        
        // Listeners are attached only after the first loadRecord, so filling the fields from the
        // database at start does not set changed.
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        prevDateButton.setOnClickListener(this);
        nextDateButton.setOnClickListener(this);
        weightEdit.addTextChangedListener(this);
        pressureHighEdit.addTextChangedListener(this);
        pressureLowEdit.addTextChangedListener(this);
        bloodSugarEdit.addTextChangedListener(this);
        exerciseGroup.setOnCheckedChangeListener(this);
        deleteButton.setOnClickListener(this);
        memoEdit.addTextChangedListener(this);
    }

	/* (非 Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    /*
	     * 戻るボタンが押された場合
	     */
	    if (keyCode == KeyEvent.KEYCODE_BACK && changed) {
            // With unsaved changes the back key is consumed and the discard dialog shows;
            // otherwise the key goes on to the default handling.
            showCancelConfirm();
            return true;
        }
	    return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen to EasyTracker when it becomes visible; onStop sends the matching
        // stop call.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /* (非 Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any keystroke in the five watched boxes marks the record as edited; the other two
        // TextWatcher methods do nothing.
        changed = true;
    }
}
