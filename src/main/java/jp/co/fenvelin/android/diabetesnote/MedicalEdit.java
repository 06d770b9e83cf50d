/*
 * Shows and edits one day's lab values (blood sugar, HbA1c, blood pressure, lipids, liver enzymes,
 * urine protein and glycosuria), stored as one row per yyyyMMdd integer date in medical_table.
 * loadDate fills the form from that row and saveRecord writes it back, copying blood pressure and
 * blood sugar into numerical_table. The date button's yyyy/MM/dd text is the current date that
 * save, step-back, step-forward and the date picker all read. The dirty flag is set by text
 * watchers and cleared by loading or saving, and it decides whether leaving or stepping to another
 * date asks first. finishWithResult returns the dates saved or deleted in this session to the
 * caller.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;

/**
 * 検査値入力Activity
 */
public class MedicalEdit extends Activity implements TextWatcher,
		View.OnClickListener {
	private Button backButton = null;
	private Button saveButton = null;
	private Button previousDateButton = null;
	private Button nextDateButton = null;
	/**
	 * Holds the shown date as yyyy/MM/dd; every save, navigation and delete takes its date from
	 * this text, with slashes removed where an integer is needed.
	 */
	Button dateButton = null;
	private EditText hungryBloodSugarEdit = null;
	private EditText bloodSugarEdit = null;
	private EditText hba1cEdit = null;
	private EditText pressureHighEdit = null;
	private EditText pressureLowEdit = null;
	private EditText serumEdit = null;
	/**
	 * The tag holds an Integer index into R.array.medical_edit_urine and the text shows that
	 * label; empty text means no value, and saveRecord then leaves the column out.
	 */
	private Button proteinButton = null;
	private EditText cholesterolLdlEdit = null;
	private EditText cholesterolHdlEdit = null;
	private EditText fatEdit = null;
	private EditText astGotEdit = null;
	private EditText altGptEdit = null;
	private EditText ygtpEdit = null;
	private Button glycosuriaButton = null;
	private Button deleteButton = null;
	/**
	 * True once any watched field changes after the last load or save; back, previous and next
	 * consult it before discarding input.
	 */
	boolean dirty = false;
	boolean moveToNext = false;
	/**
	 * Integer yyyyMMdd dates written by saveRecord, without duplicates, handed back through
	 * finishWithResult.
	 */
	private ArrayList savedDates = new ArrayList();
	/**
	 * yyyyMMdd date of a deleted record; 0 means none, and finishWithResult reports it only when
	 * positive.
	 */
	int deletedDate = 0;
	/** 保存・逃走確認ダイアログを表示 */
	private void showSaveDialog() {
		// Yes goes to SaveClickListener and No to ConfirmSaveListener; Cancel has no listener, so
		// it only closes the dialog and keeps the unsaved input on screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.confirm)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.confirm_message_save)
				.setPositiveButton(R.string.yes, new SaveClickListener(this));
		builder.setNeutralButton(R.string.no,
				new ConfirmSaveListener(this));
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * 指定した日付の記録を画面に表示します
	 *
	 * @param dateString
	 *            日付(yyyyMMdd)
	 */
	private void loadDate(String dateString) {
		SimpleDateFormat display = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat storage = new SimpleDateFormat("yyyyMMdd");

		// Enabled first so a date without a record can be picked freely; it is disabled again
		// further down only when a stored row exists for this date.
		dateButton.setEnabled(true);
		try {
			dateButton.setText(display.format(storage.parse(dateString)));
		} catch (ParseException e) {
			Calendar calendar = Calendar.getInstance();
			dateButton.setText(display.format(calendar.getTime()));
		}

		// 入力フィールド初期化
		hungryBloodSugarEdit.setText("");
		bloodSugarEdit.setText("");
		hba1cEdit.setText("");
		pressureHighEdit.setText("");
		pressureLowEdit.setText("");
		serumEdit.setText("");
		// Tag 0 with empty text means unset: saveRecord checks the text, not the tag, so the index
		// 0 is not stored.
		proteinButton.setTag(new Integer(0));
		proteinButton.setText("");
		cholesterolLdlEdit.setText("");
		cholesterolHdlEdit.setText("");
		fatEdit.setText("");
		astGotEdit.setText("");
		altGptEdit.setText("");
		ygtpEdit.setText("");
		glycosuriaButton.setTag(new Integer(0));
		glycosuriaButton.setText("");

		SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext())
				.getReadableDatabase();
		// The date column is compared as an integer with the yyyyMMdd digits. saveRecord deletes
		// before it inserts, so there is at most one row, and only the first is read.
		Cursor cursor = db.query(
				"medical_table", // table
				null, // columns
				"date=" + dateString, // selection
				null, // selectionArgs
				null, // groupBy
				null, // having
				null); // orderBy

		try {
			if (cursor.moveToNext()) {
				// Prints up to three decimals and drops trailing zeros: 6.50 gives "6.5", 120.0
				// gives "120", 0.1234 gives "0.123".
				DecimalFormat format = new DecimalFormat("#0.###");
				String urineChoice[] = getResources().getStringArray(
						R.array.medical_edit_urine);

				if (!DatabaseHelper.isNull(cursor, "date")) {
					try {
						// Shows the stored date reformatted; disabling the button keeps an
						// existing record from being moved to another date through the picker.
						dateButton.setText(""
								+ display.format(storage.parse(""
										+ DatabaseHelper.getInt(cursor, "date"))));
						dateButton.setEnabled(false);
					} catch (ParseException e) {
						// no action
					}
				}
				if (!DatabaseHelper.isNull(cursor, "hungry_blood_sugar")) {
					hungryBloodSugarEdit.setText(""
							+ format.format(DatabaseHelper.getDouble(cursor,
									"hungry_blood_sugar")));
				}
				if (!DatabaseHelper.isNull(cursor, "blood_sugar")) {
					bloodSugarEdit.setText(""
							+ format.format(DatabaseHelper.getDouble(cursor,
									"blood_sugar")));
				}
				if (!DatabaseHelper.isNull(cursor, "hba1c")) {
					hba1cEdit.setText(""
							+ format.format(DatabaseHelper.getDouble(cursor,
									"hba1c")));
				}
				if (!DatabaseHelper.isNull(cursor, "pressure_high")) {
					pressureHighEdit.setText(""
							+ format.format(DatabaseHelper.getDouble(cursor,
									"pressure_high")));
				}
				if (!DatabaseHelper.isNull(cursor, "pressure_low")) {
					pressureLowEdit.setText(""
							+ format.format(DatabaseHelper.getDouble(cursor,
									"pressure_low")));
				}
				if (!DatabaseHelper.isNull(cursor, "serum")) {
					serumEdit.setText(""
							+ format.format(DatabaseHelper.getDouble(cursor,
									"serum")));
				}
				if (!DatabaseHelper.isNull(cursor, "protein")) {
					// The stored integer is an index into urineChoice; the label shown is the
					// entry at that index.
					proteinButton.setTag(new Integer(DatabaseHelper.getInt(
							cursor, "protein")));
					proteinButton
							.setText(urineChoice[((Integer) proteinButton
									.getTag()).intValue()]);
				}
				if (!DatabaseHelper.isNull(cursor, "cholesterol_ldl")) {
					cholesterolLdlEdit.setText(""
							+ format.format(DatabaseHelper.getDouble(cursor,
									"cholesterol_ldl")));
				}
				if (!DatabaseHelper.isNull(cursor, "cholesterol_hdl")) {
					cholesterolHdlEdit.setText(""
							+ format.format(DatabaseHelper.getDouble(cursor,
									"cholesterol_hdl")));
				}
				if (!DatabaseHelper.isNull(cursor, "fat")) {
					fatEdit.setText(""
							+ format.format(DatabaseHelper.getDouble(cursor,
									"fat")));
				}
				if (!DatabaseHelper.isNull(cursor, "ast_got")) {
					astGotEdit.setText(""
							+ format.format(DatabaseHelper.getDouble(cursor,
									"ast_got")));
				}
				if (!DatabaseHelper.isNull(cursor, "alt_gpt")) {
					altGptEdit.setText(""
							+ format.format(DatabaseHelper.getDouble(cursor,
									"alt_gpt")));
				}
				if (!DatabaseHelper.isNull(cursor, "y_gtp")) {
					ygtpEdit.setText(""
							+ format.format(DatabaseHelper.getDouble(cursor,
									"y_gtp")));
				}
				if (!DatabaseHelper.isNull(cursor, "glycosuria")) {
					glycosuriaButton.setTag(new Integer(DatabaseHelper
							.getInt(cursor, "glycosuria")));
					glycosuriaButton
							.setText(urineChoice[((Integer) glycosuriaButton
									.getTag()).intValue()]);
				}
			}
		} finally {
			cursor.close();
		}
		// Every setText above fires onTextChanged and sets dirty, so it is cleared only after the
		// form is filled.
		dirty = false;
	}

	/** 取り消し確認ダイアログを表示 */
	private void showCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.confirm)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.confirm_message_cancel)
				.setPositiveButton(R.string.yes,
						new ReloadListener(this));
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}

	/**
	 * 記録を保存します
	 */
	final void saveRecord() {
		// Converts the button's yyyy/MM/dd text to a yyyyMMdd integer; if parsing fails it stays 0
		// and the row is stored under date 0.
		int dateValue =0;
		try{
			dateValue = Integer.parseInt((new SimpleDateFormat("yyyyMMdd")).format((new SimpleDateFormat("yyyy/MM/dd"))
				.parse(dateButton.getText().toString().trim())));
		}catch(NumberFormatException  e){
		// nothing to do
		} catch (ParseException e) {
			// nothing to do
		}
		// Numeric fields are put as their trimmed text, and empty ones are left out of the row
		// entirely.
		ContentValues values = new ContentValues();
		values.put("date", dateValue);
		if (!hungryBloodSugarEdit.getText().toString().trim().equals("")) {
			values.put("hungry_blood_sugar", hungryBloodSugarEdit.getText()
					.toString().trim());
		}
		if (!bloodSugarEdit.getText().toString().trim().equals("")) {
			values.put("blood_sugar", bloodSugarEdit.getText().toString().trim());
		}
		if (!hba1cEdit.getText().toString().trim().equals("")) {
			values.put("hba1c", hba1cEdit.getText().toString().trim());
		}
		if (!pressureHighEdit.getText().toString().trim().equals("")) {
			values.put("pressure_high", pressureHighEdit.getText().toString()
					.trim());
		}
		if (!pressureLowEdit.getText().toString().trim().equals("")) {
			values.put("pressure_low", pressureLowEdit.getText().toString()
					.trim());
		}
		if (!serumEdit.getText().toString().trim().equals("")) {
			values.put("serum", serumEdit.getText().toString().trim());
		}
		if (!proteinButton.getText().toString().trim().equals("")) {
			values.put("protein", (Integer) proteinButton.getTag());
		}
		if (!cholesterolLdlEdit.getText().toString().trim().equals("")) {
			values.put("cholesterol_ldl", cholesterolLdlEdit.getText()
					.toString().trim());
		}
		if (!cholesterolHdlEdit.getText().toString().trim().equals("")) {
			values.put("cholesterol_hdl", cholesterolHdlEdit.getText()
					.toString().trim());
		}
		if (!fatEdit.getText().toString().trim().equals("")) {
			values.put("fat", fatEdit.getText().toString().trim());
		}
		if (!astGotEdit.getText().toString().trim().equals("")) {
			values.put("ast_got", astGotEdit.getText().toString().trim());
		}
		if (!altGptEdit.getText().toString().trim().equals("")) {
			values.put("alt_gpt", altGptEdit.getText().toString().trim());
		}
		if (!ygtpEdit.getText().toString().trim().equals("")) {
			values.put("y_gtp", ygtpEdit.getText().toString().trim());
		}
		if (!glycosuriaButton.getText().toString().trim().equals("")) {
			values.put("glycosuria", (Integer) glycosuriaButton.getTag());
		}
		SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext())
				.getWritableDatabase();
		// Delete then insert replaces the whole day's row, so a field cleared on screen is absent
		// from the new row rather than kept.
		db.delete("medical_table", "date=" + dateValue, null);
		db.insert("medical_table", null, values);

		// numerical_table is touched only if at least one of systolic, diastolic or blood sugar
		// was entered.
		if (!(pressureHighEdit.getText().toString().trim().equals("")
				&& pressureLowEdit.getText().toString().trim().equals("") && bloodSugarEdit
				.getText().toString().trim().equals(""))) {
			// 同じ日付の汎用記録があるかチェックし、まだなければ insert、あれば update します
			boolean exists = false;
			// Only the count matters; any row for this date switches the write below from insert
			// to update.
			Cursor cursor = db.rawQuery("SELECT 'X' FROM numerical_table WHERE date="
					+ dateValue, null);
			try {
				if (cursor.getCount() > 0) {
					exists = true;
				}
			} finally {
				cursor.close();
			}
			// values is reused for the second table, keeping only the date and the three shared
			// fields.
			values.clear();
			values.put("date", dateValue);
			if (!pressureHighEdit.getText().toString().trim().equals("")) {
				values
						.put("pressure_high", pressureHighEdit.getText()
								.toString().trim());
			}
			if (!pressureLowEdit.getText().toString().trim().equals("")) {
				values
						.put("pressure_low", pressureLowEdit.getText()
								.toString().trim());
			}
			if (!bloodSugarEdit.getText().toString().trim().equals("")) {
				values.put("blood_sugar", bloodSugarEdit.getText().toString()
						.trim());
			}
			if (!exists) {
				db.insert("numerical_table", null, values);
			} else {
				// An update sets only the columns present in values, so a field left empty here
				// keeps whatever numerical_table already held for that date.
				db.update("numerical_table", values, "date="
						+ dateValue, null);
			}
		}
		// dateValue is autoboxed to Integer, so contains matches earlier entries and each date is
		// listed once.
		if (!savedDates.contains(dateValue)) {
			savedDates.add(new Integer(dateValue));
		}
		dirty = false;
	}

	/**
	 * ひとつ前の記録を表示します
	 */
	final void loadPreviousDate() {
		int prevDate = 0;
		SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext())
				.getReadableDatabase();
		// Sorting by date DESC with limit 1 selects the closest stored date before the shown one.
		Cursor cursor = db.query(
				"medical_table", // table
				new String[] { "date" }, // columns
				"date<"+dateButton.getText().toString().replaceAll("/", ""), // selection
				null, // selectionArgs
				null, // groupBy
				null, // having
				"date DESC", // orderBy
				"1"); // limit

		try {
			if (cursor.moveToNext()) {
				prevDate = DatabaseHelper.getInt(cursor, "date");
			}
		} finally {
			cursor.close();
		}
		// 0 means no earlier record exists, and the screen is left unchanged.
		if (prevDate != 0) {
			loadDate("" + prevDate);
		}
	}

	/**
	 * ひとつ後の記録を表示します
	 */
	final void loadNextDate() {
		// Kept to compare with today when no later record exists.
		int currentDate =
			Integer.parseInt(dateButton.getText().toString().replaceAll("/", ""));
		int nextDate = 0;
		SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext())
				.getReadableDatabase();
		// Ascending order with limit 1 returns the closest stored date after the shown one.
		Cursor cursor = db.query(
				"medical_table", // table
				new String[] { "date" }, // columns
				"date>"+dateButton.getText().toString().replaceAll("/", ""), // selection
				null, // selectionArgs
				null, // groupBy
				null, // having
				"date", // orderBy
				"1"); // limit

		try {
			if (cursor.moveToNext()) {
				nextDate = DatabaseHelper.getInt(cursor, "date");
			}
		} finally {
			cursor.close();
		}
		if (nextDate != 0) {
			loadDate("" + nextDate);
		}else{
			SimpleDateFormat storageDateFormat = new SimpleDateFormat("yyyyMMdd");
			Calendar now = Calendar.getInstance();
			int nowValue = 0;
			nowValue = Integer.parseInt(
					storageDateFormat.format(now.getTime()));
			if(currentDate < nowValue){
				loadDate(""+nowValue);
			}
		}
	}

	/**
	 * 保存された記録の日付を引き渡して終了します
	 */
	final void finishWithResult() {
		// When nothing was saved or deleted no result is set, and the caller receives the default
		// canceled result.
		if (savedDates.size() > 0 || deletedDate > 0) {
			Intent intent = new Intent();
			intent.putExtra("SavedDate", savedDates);
			intent.putExtra("DeletedDate", deletedDate);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 必要ない
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// 必要ない
	}

	@Override
	public void onClick(View view) {
		// With unsaved changes the cancel dialog asks first; otherwise the activity closes at once
		// and reports what was saved.
		if (view == backButton) {
			if (dirty) {
				showCancelDialog();
			} else {
				finishWithResult();
			}
		} else if (view == saveButton) {
			// Saving always ends the activity, with the date just saved included in the result.
			saveRecord();
			finishWithResult();
		} else if (view == previousDateButton) {
			// moveToNext records which way to move once the save dialog has been answered.
			if (dirty) {
				moveToNext = false;
				showSaveDialog();
			} else {
				loadPreviousDate();
			}
		} else if (view == nextDateButton) {
			if (dirty) {
				moveToNext = true;
				showSaveDialog();
			} else {
				loadNextDate();
			}
		} else if (view == dateButton) {
			// Seeds the picker from the shown date; if that text does not parse, the calendar
			// keeps the current time.
			Calendar calendar = Calendar.getInstance();
			try {
				calendar.setTime((new SimpleDateFormat("yyyy/MM/dd"))
						.parse(dateButton.getText().toString()));
			} catch (ParseException e) {
				// no problem
			}
			// Calendar.MONTH is zero-based, matching what DatePickerDialog expects.
			DatePickerDialog dialog = new DatePickerDialog(this,
					new MedicalDateSetListener(this), calendar
							.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		} else if (view == proteinButton || view == glycosuriaButton) {
			// One list dialog serves both urine buttons; the clicked view is passed to
			// UrineChoiceListener and only the title differs.
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setItems(R.array.medical_edit_urine,
							new UrineChoiceListener(this, view));
			if (view == proteinButton) {
				builder.setTitle(R.string.medical_edit_protein);
			} else {
				builder.setTitle(R.string.medical_edit_glycosuria);
			}
			builder.show();
		} else if (view == deleteButton) {
			// The message ends with the shown date so the user sees which day will be deleted.
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert).setTitle(
							R.string.confirm).setMessage(
							getResources().getString(
									R.string.confirm_message_delete_date)
									+ dateButton.getText()).setPositiveButton(
							R.string.yes, new DeleteMedicalListener(this));
			builder.setNegativeButton(R.string.no, null);
			builder.show();
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The soft keyboard stays hidden when the screen opens and appears only once a field is
		// touched.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_medical_edit);

		// Get UI parts
		backButton = (Button) findViewById(R.id.navigationButtonLeft);
		saveButton = (Button) findViewById(R.id.navigationButtonRight);
		previousDateButton = (Button) findViewById(R.id.dateLeft);
		nextDateButton = (Button) findViewById(R.id.dateRight);
		dateButton = (Button) findViewById(R.id.buttonDate);
		hungryBloodSugarEdit = (EditText) findViewById(R.id.editHungryBloodSugar);
		bloodSugarEdit = (EditText) findViewById(R.id.editBloodSugar);
		hba1cEdit = (EditText) findViewById(R.id.editHbA1c);
		pressureHighEdit = (EditText) findViewById(R.id.editPressureHigh);
		pressureLowEdit = (EditText) findViewById(R.id.editPressureLow);
		serumEdit = (EditText) findViewById(R.id.editSerum);
		proteinButton = (Button) findViewById(R.id.buttonProtein);
		cholesterolLdlEdit = (EditText) findViewById(R.id.editCholesterolLDL);
		cholesterolHdlEdit = (EditText) findViewById(R.id.editCholesterolHDL);
		fatEdit = (EditText) findViewById(R.id.editFat);
		astGotEdit = (EditText) findViewById(R.id.editAstGot);
		altGptEdit = (EditText) findViewById(R.id.editAltGpt);
		ygtpEdit = (EditText) findViewById(R.id.editYgtp);
		glycosuriaButton = (Button) findViewById(R.id.buttonGlycosuria);
		deleteButton = (Button) findViewById(R.id.buttonDelete);

		// UI initialize
		Intent intent = getIntent();
		// The Date extra is expected in yyyyMMdd form, the same as loadDate takes; without it
		// today's date is shown.
		if (intent != null && intent.hasExtra("Date")) {
			loadDate(intent.getStringExtra("Date"));
		} else {
			Calendar now = Calendar.getInstance();
			SimpleDateFormat storageDateFormat = new SimpleDateFormat(
					"yyyyMMdd");
			loadDate(storageDateFormat.format(now.getTime()));
		}
		// Listeners are attached after the first load, so filling the form does not count as a
		// user change.
		backButton.setOnClickListener(MedicalEdit.this);
		saveButton.setOnClickListener(MedicalEdit.this);
		previousDateButton.setOnClickListener(MedicalEdit.this);
		nextDateButton.setOnClickListener(MedicalEdit.this);
		dateButton.setOnClickListener(MedicalEdit.this);
		hungryBloodSugarEdit.addTextChangedListener(MedicalEdit.this);
		bloodSugarEdit.addTextChangedListener(MedicalEdit.this);
		hba1cEdit.addTextChangedListener(MedicalEdit.this);
		pressureHighEdit.addTextChangedListener(MedicalEdit.this);
		pressureLowEdit.addTextChangedListener(MedicalEdit.this);
		serumEdit.addTextChangedListener(MedicalEdit.this);
		// Changing a protein choice updates the button's text, which fires this watcher and marks
		// the form dirty.
		proteinButton.addTextChangedListener(MedicalEdit.this);
		cholesterolLdlEdit.addTextChangedListener(MedicalEdit.this);
		cholesterolHdlEdit.addTextChangedListener(MedicalEdit.this);
		fatEdit.addTextChangedListener(MedicalEdit.this);
		astGotEdit.addTextChangedListener(MedicalEdit.this);
		altGptEdit.addTextChangedListener(MedicalEdit.this);
		ygtpEdit.addTextChangedListener(MedicalEdit.this);
		proteinButton.setOnClickListener(MedicalEdit.this);
		glycosuriaButton.setOnClickListener(MedicalEdit.this);
		deleteButton.setOnClickListener(MedicalEdit.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same path as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// "戻る"ボタンが押された
			if (dirty) {
				// データが変更されている
				showCancelDialog();
			} else {
				finishWithResult();
			}
			// Returning true consumes the key, so the default back handling does not close the
			// activity behind the dialog.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Starts and stops the analytics session in step with the activity's visible lifetime.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Any edit in a watched field sets the flag; only loadDate and saveRecord clear it.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 変更されたとみなしてフラグを立てます
		dirty = true;
	}
}
