/*
 * Shows the user's current medicines, each loaded from a medicine_table row whose sort_index is
 * set, in sort_index order, together with its time slots from medicine_time_table joined to
 * time_table. The medicines list is handed to MedicineListAdapter and gets a trailing null
 * placeholder in onCreate, so real items sit below size()-1. When an edit screen returns OK,
 * onActivityResult inserts a new row for the medicine with a fresh create_time instead of updating
 * it in place. It also hides the old version, copies the time links, records the change date,
 * repoints today's check rows, reschedules alarms and then refreshes the in-memory item. The right
 * button flips editMode and redraws the list. The left button, and in initial-setting mode the
 * Back key, leaves the screen.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.database.InitialSettingStore;
import jp.co.fenvelin.android.diabetesnote.receiver.AlarmReceiver;
import com.google.analytics.tracking.android.EasyTracker;

public class MedicineList extends Activity implements View.OnClickListener
{
	// パーツ
	private Button leftButton = null;
	private Button rightButton = null;
	private TextView informationView = null;
	ListView listView = null;
	private Button guideButton;

	// データ
	private boolean initialSetting = false;
	boolean editMode = false;
	/**
	 * Holds MedicineItem objects in display order, followed by the null placeholder added in
	 * onCreate; new items are inserted at size()-1 so that placeholder stays last.
	 */
	private ArrayList medicines = new ArrayList();

	// 説明文を更新する
	final void updateInformation()
	{
		// The threshold is 2, not 1, because the list given to the adapter in onCreate ends with a
		// null placeholder; one real medicine plus the placeholder gives size 2 and selects the
		// normal text.
		if (((MedicineListAdapter)listView.getAdapter()).items.size() < 2)
		{
			informationView.setText(R.string.medicine_list_information_none);
		}
		else
		{
			informationView.setText(R.string.medicine_list_information);
		}
	}

	// リスト変更日を記録
	final void recordChangeDate()
	{
		// Called after each saved add or edit; only the day is stored, not the time.
		SQLiteDatabase db = DatabaseHelper.getInstance(
				getApplicationContext()).getWritableDatabase();
		ContentValues values = new ContentValues();

		DateFormat format = new SimpleDateFormat("yyyyMMdd");
		values.put("date", format.format(Calendar.getInstance().getTime()));
		// Today's date as eight digits, year first, is the key: the first change of a day adds its
		// row, and later ones that day find it there. Earlier rows are kept.
		db.insert("medicine_change_table", null, values);
	}

	// Activityより呼び出される
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// OKが押された場合のみ処理する
		if (resultCode != RESULT_OK)
		{
			// A cancelled edit screen leaves both the database and the list untouched.
			return;
		}

		// Any non-null result from getNextChangeDate drops the edit before anything is written.
		if (DatabaseHelper.getNextChangeDate(this, true) != null)
		{
			return;
		}

		// One timestamp feeds create_time, today's check_table date and insertCheckIfComplete, so
		// all three agree.
		long nowTime = Calendar.getInstance().getTimeInMillis();

		// All writes below use this one writable handle, in a fixed order: medicine row, time
		// links, change date, check rows, then the alarm.
		SQLiteDatabase db = DatabaseHelper.getInstance(
				getApplicationContext()).getWritableDatabase();

		// 編集の場合は一旦sort_indexを外す
		int position = data.getIntExtra("Position", -1);
		// Position -1 means a new medicine; any other value is the index in medicines of the item
		// being edited, passed through unchanged by MedicineListEdit.
		int sortIndex;
		int medicineId;
		if (position != -1)
		{
			// The edited medicine keeps its slot, so its new version row reuses the list index as
			// sort_index.
			sortIndex = position;
			medicineId = ((MedicineItem) medicines.get(position)).getId();

			ContentValues values = new ContentValues();
			// Nulling sort_index removes the old version from the onCreate query, which loads only
			// rows with sort_index set, while leaving the row in the table.
			values.putNull("sort_index");
			db.update("medicine_table", values, "id="
					+ medicineId + " AND create_time="
					+ ((MedicineItem) medicines.get(position)).getCreateTime(),
					null);
		}
		else
		{
			// The new item goes just before the placeholder; with three medicines the list size is
			// 4, so the new one gets sort_index 3.
			sortIndex = medicines.size() - 1;

			// An empty table gives id 0; otherwise the id is one above the highest id, read from a
			// single row ordered by id descending.
			medicineId = 0;
			Cursor medicineCursor =
				db.query("medicine_table", new String[] { "id", },
						null, null, null, null, "id DESC", "1");
			try
			{
				if (medicineCursor.moveToNext())
				{
					medicineId = DatabaseHelper.getInt(medicineCursor, "id") + 1;
				}
			}
			finally
			{
				medicineCursor.close();
			}
		}

		// Adds and edits both insert a row; an edit reuses the id with a new create_time, so id
		// together with create_time identifies one version.
		ContentValues values = new ContentValues();
		values.put("id", medicineId);
		values.put("create_time", Long.valueOf(nowTime));
		values.put("sort_index", Integer.valueOf(sortIndex));
		values.put("name", data.getStringExtra("Name"));
		// Dosage falls back to 1 when the extra is missing.
		values.put("dosage", Float.valueOf(data.getFloatExtra("Dosage", 1f)));
		values.put("unit", data.getStringExtra("Unit"));
		values.put("alarm", data.getBooleanExtra("Alarm", false));
		values.put("now", data.getBooleanExtra("Now", false));
		values.put("deleted", Integer.valueOf(0));

		// 同じidとcreate_timeの行が無くなるまでcreate_timeをずらす
		while (true)
		{
			Cursor medicineCursor = db.rawQuery(
					"SELECT 'X' FROM medicine_table WHERE id="
							+ medicineId + " AND create_time="
							+ values.getAsLong("create_time"), null);
			try
			{
				if (medicineCursor.getCount() == 0)
				{
					break;
				}

				// Two saves of the same id in the same millisecond would collide, so the second
				// gets nowTime+1, and it is checked again until it is free.
				values.put("create_time",
						Long.valueOf(values.getAsLong("create_time")
								.longValue() + 1));
			}
			finally
			{
				medicineCursor.close();
			}
		}

		db.insert("medicine_table", null, values);

		// Each selected time id gets a link row keyed by the new version's id and final
		// create_time, so the old version's links stay attached to it.
		ArrayList timeIds = new ArrayList(
				data.getIntegerArrayListExtra("Time"));
		for (int i = 0; i < timeIds.size(); i++)
		{
			ContentValues timeValues = new ContentValues();
			timeValues.put("medicine_id", Integer.valueOf(medicineId));
			timeValues.put("medicine_create_time", values.getAsLong("create_time"));
			timeValues.put("time_id", (Integer) timeIds.get(i));
			db.insert("medicine_time_table", null, timeValues);
		}

		recordChangeDate();

		if (position != -1)
		{
			// For an edit, today's check_table rows that referenced the old create_time are moved
			// to the new one; the date key is nowTime formatted as yyyyMMdd, and earlier days keep
			// the old version.
			ContentValues checkValues = new ContentValues();
			checkValues.put("medicine_create_time", values.getAsLong("create_time"));

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(nowTime);

			db.update("check_table", checkValues,
					"date="
							+ new SimpleDateFormat("yyyyMMdd").format(cal
									.getTime()) + " AND medicine_id="
							+ medicineId + " AND medicine_create_time="
							+ ((MedicineItem) medicines.get(position))
									.getCreateTime(), null);
		}

		// Runs after all rows are written, with the same nowTime used above.
		DatabaseHelper.insertCheckIfComplete(
				getApplicationContext(), nowTime);
		AlarmReceiver.scheduleNextMedicineAlarm(getApplicationContext());

		// Only an add needs a new MedicineItem; inserting at sortIndex pushes the null placeholder
		// back to the end. An edit reuses the object already at its index.
		if (position == -1)
		{
			medicines.add(sortIndex, new MedicineItem(this));
		}
		((MedicineItem) medicines.get(sortIndex)).setId(medicineId);
		((MedicineItem) medicines.get(sortIndex)).setCreateTime(values
				.getAsLong("create_time").longValue());
		((MedicineItem) medicines.get(sortIndex)).setName(values
				.getAsString("name"));
		((MedicineItem) medicines.get(sortIndex)).setDosage(values
				.getAsFloat("dosage").floatValue());
		((MedicineItem) medicines.get(sortIndex)).setUnit(values
				.getAsString("unit"));
		((MedicineItem) medicines.get(sortIndex)).setTimeIds(data
				.getIntegerArrayListExtra("Time"));
		((MedicineItem) medicines.get(sortIndex)).setTimeNames(data
				.getStringArrayListExtra("TimeName"));
		((MedicineItem) medicines.get(sortIndex)).setAlarm(values.getAsBoolean(
				"alarm").booleanValue());
		((MedicineItem) medicines.get(sortIndex)).setNow(values.getAsBoolean(
				"now").booleanValue());

		// The adapter still holds the same list, so redrawing the views is enough to show the
		// changed item.
		listView.invalidateViews();
		updateInformation();
	}

	// ボタンが押されたときに呼び出される（OnClickListener）
	@Override
	public void onClick(View v)
	{
		if (v == leftButton)
		{
			if (this.initialSetting)
			{
				// In initial-setting mode the left button returns to InitialSetting, clearing
				// activities above it, and finishes this one; otherwise it asks the parent
				// TabActivity to show the TabSetting tab.
				Intent intent =
					new Intent(getApplicationContext(), InitialSetting.class);
				intent.putExtra("InitialSetting", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
			}
			else
			{
				// 戻るボタンが押されたときはタブを変更する
				((TabActivity) getParent()).showTabActivity(
						TabSetting.class, null);
			}
		}
		else if (v == rightButton)
		{
			// The label shrinks to 10dip while in edit mode and goes back to 12dip afterwards;
			// invalidateViews redraws every row afterwards.
			editMode = !editMode;

			if (editMode)
			{
				rightButton.setText(R.string.navigation_button_edit_end);
				rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			}
			else
			{
				rightButton.setText(R.string.navigation_button_edit);
				rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}

			listView.invalidateViews();
		}
		else if (v == guideButton)
		{
			// アプリガイドを表示済みにする
			InitialSettingStore initStore =
				new InitialSettingStore(getApplicationContext());
			// The guide is marked as shown before it is opened.
			initStore.setInitialized(true);

			// アプリガイドを表示する
			Intent intent =
				new Intent(getApplicationContext(), TabActivity.class);
			// Opens TabActivity on the ApplicationGuide tab, index 4, clearing activities above
			// it, and finishes this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Tab", ApplicationGuide.class);
			intent.putExtra("TabIndex", 4);
			intent.putExtra("InitialSetting", true);
			startActivity(intent);

			finish();
		}
	}

	// Activity生成時に呼び出される
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// ソフトキーボードを自動的に出さない
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_medicine_list);

		// ボタン・アイテムを取得
		leftButton = (Button) findViewById(R.id.navigationButtonLeft);
		rightButton = (Button) findViewById(R.id.navigationButtonRight);
		informationView = (TextView) findViewById(R.id.information);
		listView = (ListView) findViewById(R.id.list);
		guideButton = (Button) findViewById(R.id.buttonNext);

		Intent intent = getIntent();
		// This extra decides whether the initial-setup area stays visible and how the left button
		// and Back key behave.
		initialSetting = intent.getBooleanExtra("InitialSetting", false);
		if (!initialSetting)
		{
			findViewById(R.id.initial).setVisibility(View.GONE);
		}

		// データベースを読み込む
		SQLiteDatabase db = DatabaseHelper.getInstance(
				getApplicationContext()).getReadableDatabase();
		// Rows with sort_index set are the current versions; sorting by sort_index restores the
		// saved list order.
		Cursor medicineCursor = db.query(
				"medicine_table", null,
				"sort_index IS NOT NULL", null, null, null, "sort_index");
		try
		{
			while (medicineCursor.moveToNext())
			{
				ArrayList timeIds = new ArrayList();
				ArrayList timeNames = new ArrayList();

				// Time slots are matched on both id and create_time, so each version gets only its
				// own links; the names come back ordered by time_table.sort_index, and timeIds and
				// timeNames stay aligned by index.
				Cursor medicineTimeCursor = db.rawQuery(
						"SELECT medicine_time_table.time_id, time_table.name FROM medicine_time_table INNER JOIN time_table ON medicine_time_table.time_id = time_table.id WHERE medicine_time_table.medicine_id = "
								+ DatabaseHelper.getInt(medicineCursor, "id")
								+ " AND medicine_time_table.medicine_create_time = "
								+ DatabaseHelper.getLong(medicineCursor,
										"create_time")
								+ " ORDER BY time_table.sort_index", null);
				try
				{
					while (medicineTimeCursor.moveToNext())
					{
						timeIds.add(Integer.valueOf(DatabaseHelper.getInt(
								medicineTimeCursor, "medicine_time_table.time_id")));
						timeNames.add(DatabaseHelper.getString(
								medicineTimeCursor, "time_table.name"));
					}
				}
				finally
				{
					medicineTimeCursor.close();
				}

				// now and alarm are stored as integers, and only 1 counts as true.
				medicines.add(new MedicineItem(this, DatabaseHelper.getInt(
						medicineCursor, "id"), DatabaseHelper.getLong(
						medicineCursor, "create_time"), DatabaseHelper.getString(
						medicineCursor, "name"), DatabaseHelper.getFloat(
						medicineCursor, "dosage"), DatabaseHelper.getString(
						medicineCursor, "unit"), timeIds, timeNames,
						DatabaseHelper.getInt(medicineCursor, "now") == 1,
						DatabaseHelper.getInt(medicineCursor, "alarm") == 1));
			}
		}
		finally
		{
			medicineCursor.close();
		}

		// アイテムにアダプターを設定
		medicines.add(null);
		// The adapter receives the list right after the null placeholder is appended.
		listView.setAdapter(new MedicineListAdapter(this, this, 0, medicines));

		// 説明文を更新
		updateInformation();

		// リスナーを登録
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		guideButton.setOnClickListener(this);
	}

	// Activity破棄時に呼び出される
	@Override
	protected void onDestroy()
	{
		// Detaches the adapter before the activity is torn down.
		listView.setAdapter(null);

		super.onDestroy();
	}

	// キーが押されたときに呼び出される
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 戻るキーの場合
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// In initial-setting mode Back does what the left button does; otherwise it returns
			// false without calling super, so this activity skips its default Back handling and
			// reports the key as unhandled.
			if (this.initialSetting)
			{
				Intent intent =
					new Intent(getApplicationContext(), InitialSetting.class);
				intent.putExtra("InitialSetting", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
				return true;
			}

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/*
	 * onStart
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		// Analytics tracking is started here and stopped in onStop, pairing with the visible
		// lifetime.
		EasyTracker.getInstance().activityStart(this);
    }

	/*
	 * onStop
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
        EasyTracker.getInstance().activityStop(this);
	}
}
