/*
 * Edits one medicine's name, dosage and unit, time slots and two yes/no toggles, starting from the
 * values in the launch intent. It sends them back as result extras to MedicineList. Dosage and
 * times are chosen in sub-screens started for result, and their answers arrive in
 * onActivityResult, told apart by the two request codes. Any text change, toggle change or
 * sub-screen OK sets modified. While modified is set, the left button and the Back key ask for
 * confirmation before leaving. Saving requires a non-blank name and returns the Position extra it
 * was launched with.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.widget.ArrowStatusButton;
import jp.co.fenvelin.android.diabetesnote.widget.ToggleCheckedListener;
import jp.co.fenvelin.android.diabetesnote.widget.YesNoToggle;
import com.google.analytics.tracking.android.EasyTracker;

public class MedicineListEdit extends Activity implements TextWatcher,
		View.OnClickListener, ToggleCheckedListener
{
	// 定数
	private final int dosageRequestCode = 0;
	private final int timeRequestCode = 1;

	// パーツ
	private Button leftButton = null;
	private Button rightButton = null;
	private EditText nameEdit = null;
	private ArrowStatusButton dosageButton = null;
	private ArrowStatusButton timeButton = null;
	private YesNoToggle alarmToggle = null;
	private YesNoToggle nowToggle = null;

	// データ
	boolean modified = false;
	private float dosage = 0f;
	private String unit = "";
	private ArrayList timeIds = new ArrayList();
	private ArrayList timeNames = new ArrayList();

	// 確認ダイアログを表示
	private void showCancelDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Yes is handled by MedicineListEditCancelListener; No has no listener and only closes the
		// dialog.
		DialogInterface.OnClickListener listener = new MedicineListEditCancelListener(this);
		builder.setTitle(R.string.confirm).setIcon(
				android.R.drawable.ic_dialog_alert).setMessage(
				R.string.confirm_message_cancel).setPositiveButton(
				R.string.yes, listener)
				.setNegativeButton(R.string.no, null).show();
	}

	// 選択時間を設定
	private void setSelectedTimes(ArrayList ids)
	{
		// 選択したIDを保持
		if (ids != null)
		{
			// The ids are copied into a new list; null means no times are selected.
			timeIds = new ArrayList(ids);
		}
		else
		{
			timeIds = new ArrayList();
		}

		// 選択したIDに対応する時間の名前を取得
		timeNames = new ArrayList();
		SQLiteDatabase db = DatabaseHelper.getInstance(this).getReadableDatabase();
		for (int i = 0; i < timeIds.size(); i++)
		{
			// One lookup per id; an id with no time_table row adds no name, so timeNames can end
			// up shorter than timeIds.
			Cursor timeCursor = db.query("time_table", null,
					"id=" + timeIds.get(i), null, null, null, null);
			try
			{
				if (timeCursor.moveToNext())
				{
					timeNames.add(DatabaseHelper.getString(
							timeCursor, "name"));
				}
			}
			finally
			{
				timeCursor.close();
			}
		}

		// 選択したIDに対応する時間の名前をステータスボタンに表示
		String statusText = "";
		// Names are joined with commas, for example two slots named A and B show as "A,B"; no
		// slots give an empty status.
		for (int i = 0; i < timeNames.size(); i++)
		{
			statusText += timeNames.get(i);
			if (i < timeNames.size() - 1)
			{
				statusText += ",";
			}
		}
		timeButton.setStatusText(statusText);
	}

	// テキストが変更された後に呼び出される（TextWatcher）
	@Override
	public void afterTextChanged(Editable s)
	{
	}

	// テキストが変更される前に呼び出される（TextWatcher）
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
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
			return;
		}

		if (requestCode == dosageRequestCode)
		{
			// 服用量と単位を保持
			dosage = data.getFloatExtra("Dosage", 1f);
			unit = data.getStringExtra("Unit");
			// A null unit becomes empty, so the status shows only the number.
			if (unit == null)
			{
				unit = "";
			}

			// 服用量と単位をステータスボタンに表示
			dosageButton.setStatusText(new DecimalFormat("#0.###").format(
					Double.valueOf(dosage)) + unit);
		}
		else if (requestCode == timeRequestCode)
		{
			// Any OK result from a sub-screen marks the screen modified, even if the values are
			// unchanged.
			setSelectedTimes(data.getIntegerArrayListExtra("ResultSelectID"));
		}

		// 変更されたことにする
		modified = true;
	}

	// 切り替え式ボタンの状態が変化したときに呼び出される（ToggleCheckedListener）
	@Override
	public void onCheckedChanged(View v)
	{
		if (v == alarmToggle || v == nowToggle)
		{
			modified = true;
		}
	}

	// ボタンが押されたときに呼び出される（OnClickListener）
	@Override
	public void onClick(View v)
	{
		if (v == leftButton)
		{
			if (modified)
			{
				showCancelDialog();
				return;
			}
			finish();
		}
		else if (v == rightButton)
		{
			// A name that is blank after trimming shows an error and returns nothing.
			if (nameEdit.getText().toString().trim().equals(""))
			{
				new AlertDialog.Builder(this).setIcon(
						android.R.drawable.ic_dialog_alert).setTitle(
						R.string.error).setMessage(
						R.string.okusuri_list_edit_error).setPositiveButton(
						android.R.string.ok, null).show();
			}
			else
			{
				Intent intent = new Intent();
				// Position is passed back untouched so MedicineList can tell an edit (an index)
				// from an add (-1).
				intent.putExtra("Position", getIntent().getIntExtra("Position",
						-1));
				intent.putExtra("Name", nameEdit.getText().toString().trim());
				intent.putExtra("Dosage", dosage);
				intent.putExtra("Unit", unit);
				intent.putExtra("Time", timeIds);
				// Time names go back with the ids so the list can show them without querying
				// time_table again.
				intent.putExtra("TimeName", timeNames);
				intent.putExtra("Alarm", alarmToggle.getChecked());
				intent.putExtra("Now", nowToggle.getChecked());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		else if (v == dosageButton)
		{
			Intent intent = new Intent(getApplicationContext(),
					MedicineListEditDosage.class);
			// The current dosage and unit are passed so the sub-screen opens with them filled in.
			intent.putExtra("Dosage", dosage);
			intent.putExtra("Unit", unit);
			startActivityForResult(intent, dosageRequestCode);
		}
		else if (v == timeButton)
		{
			Intent intent = new Intent(getApplicationContext(),
					TakeMedicineTime.class);
			// SelectMode and the current ids let the time screen act as a picker with those ids
			// preselected.
			intent.putExtra("SelectMode", true);
			intent.putExtra("SelectedID", timeIds);
			startActivityForResult(intent, timeRequestCode);
		}
	}

	// Activity生成時に呼び出される
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_medicine_list_edit);

		// ボタン・アイテムを取得
		leftButton = (Button) findViewById(R.id.navigationButtonLeft);
		rightButton = (Button) findViewById(R.id.navigationButtonRight);
		nameEdit = (EditText) findViewById(R.id.editName);
		dosageButton = (ArrowStatusButton) findViewById(R.id.buttonDosage);
		timeButton = (ArrowStatusButton) findViewById(R.id.buttonTime);
		alarmToggle = (YesNoToggle) findViewById(R.id.buttonAlarm);
		nowToggle = (YesNoToggle) findViewById(R.id.buttonNow);

		// ボタン・アイテムに初期値をセット
		Intent intent = getIntent();
		if (intent != null)
		{
			String name = intent.getStringExtra("Name");
			if (name != null)
			{
				nameEdit.setText(name);
			}

			// With no extras, as for a new medicine, dosage is 1, the unit is the first unit
			// string resource, and both toggles start as yes.
			dosage = intent.getFloatExtra("Dosage", 1f);
			unit = intent.getStringExtra("Unit");
			if (unit == null)
			{
				unit = this.getResources().getString(
						R.string.okusuri_list_edit_dosage_unit_1);
			}

			dosageButton.setStatusText(new DecimalFormat("#0.###").format(Double
					.valueOf(dosage)) + unit);

			// A missing Time extra gives null, which setSelectedTimes turns into an empty
			// selection.
			setSelectedTimes(intent.getIntegerArrayListExtra("Time"));

			alarmToggle.setChecked(intent.getBooleanExtra("Alarm", true));
			nowToggle.setChecked(intent.getBooleanExtra("Now", true));
		}

		// リスナーを登録
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// Listeners are registered only after the fields are filled, so loading the initial values
		// does not set modified.
		nameEdit.addTextChangedListener(this);
		dosageButton.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		alarmToggle.setOnCheckedChangeListener(this);
		nowToggle.setOnCheckedChangeListener(this);
	}

	// キーが押されたときに呼び出される
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 戻るキーの場合
		if (keyCode == KeyEvent.KEYCODE_BACK && modified)
		{
			// Back with unsaved changes shows the dialog and consumes the key; without changes it
			// falls through to the default handling.
			showCancelDialog();
			return true;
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

	// テキストが変更されたときに呼び出される（TextWatcher）
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Every text change sets modified, including one that restores the original name.
		modified = true;
	}
}
