/*
 * Lets the user enter a dosage and a unit, where three buttons copy their own label into the unit
 * field. When the entered number parses to a value above zero, it returns both as the Dosage and
 * Unit extras. Editing either field sets modified, and then the left button and the Back key ask
 * for confirmation before leaving.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.text.DecimalFormat;
import com.google.analytics.tracking.android.EasyTracker;

public class MedicineListEditDosage extends Activity implements TextWatcher,
		View.OnClickListener
{
	// パーツ
	private Button leftButton = null;
	private Button rightButton = null;
	private EditText dosageEdit = null;
	private EditText unitEdit = null;
	private Button unitButton1 = null;
	private Button unitButton2 = null;
	private Button unitButton3 = null;

	// データ
	boolean modified = false;

	// 確認ダイアログを表示
	private void showCancelDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener listener = new MedicineListEditDosageCancelListener(
				this);
		builder.setTitle(R.string.confirm).setIcon(
				android.R.drawable.ic_dialog_alert).setMessage(
				R.string.confirm_message_cancel).setPositiveButton(
				R.string.yes, listener)
				.setNegativeButton(R.string.no, null).show();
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

	// ボタンが押されたときに呼び出される（OnClickListener）
	@Override
	public void onClick(View v)
	{
		// Copying a button label into the unit field fires the TextWatcher, so it also marks the
		// screen modified.
		if (v == this.unitButton1 || v == unitButton2 || v == unitButton3)
		{
			unitEdit.setText(((Button) v).getText());
		}
		else if (v == leftButton)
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
			// Text that fails to parse leaves dosage at 0, so non-numeric, zero and negative input
			// all fail the same check below; for example "abc" gives the error and "0.5" is
			// accepted.
			float dosage = 0f;
			try
			{
				dosage = Float.parseFloat(dosageEdit.getText().toString()
						.trim());
			}
			catch (NumberFormatException e)
			{
			}

			if (dosage <= 0f)
			{
				new AlertDialog.Builder(this).setIcon(
						android.R.drawable.ic_dialog_alert).setTitle(
						R.string.error).setMessage(
						R.string.okusuri_list_edit_dosage_error)
						.setPositiveButton(android.R.string.ok, null).show();
			}
			else
			{
				Intent intent = new Intent();
				// The same trimmed text is parsed again here, so it yields the value that just
				// passed the check.
				intent.putExtra("Dosage", Float.parseFloat(dosageEdit.getText()
						.toString().trim()));
				// The unit is trimmed and may be empty; MedicineListEdit then shows the number
				// alone.
				intent.putExtra("Unit", unitEdit.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	// Activity生成時に呼び出される
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_medicine_list_edit_dosage);

		// ボタン・アイテムを取得
		leftButton = (Button) findViewById(R.id.navigationButtonLeft);
		rightButton = (Button) findViewById(R.id.navigationButtonRight);
		dosageEdit = (EditText) findViewById(R.id.editDosage);
		unitEdit = (EditText) findViewById(R.id.editUnit);
		unitButton1 = (Button) findViewById(R.id.buttonUnit1);
		unitButton2 = (Button) findViewById(R.id.buttonUnit2);
		unitButton3 = (Button) findViewById(R.id.buttonUnit3);

		// ボタン・アイテムに初期値をセット
		Intent intent = getIntent();
		if (intent != null)
		{
			// "#0.###" drops trailing zeros and keeps at most three decimals, so 1 shows as "1"
			// and 0.25 as "0.25"; a missing extra shows 1.
			dosageEdit.setText(new DecimalFormat("#0.###")
					.format(intent.getFloatExtra("Dosage", 1f)));

			String unit = intent.getStringExtra("Unit");
			// With no Unit extra the field keeps whatever the layout gives it.
			if (unit != null)
			{
				unitEdit.setText(unit);
			}
		}

		// リスナーを登録
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// Watchers are added after the initial text is set, so filling the fields does not set
		// modified.
		dosageEdit.addTextChangedListener(this);
		unitEdit.addTextChangedListener(this);
		unitButton1.setOnClickListener(this);
		unitButton2.setOnClickListener(this);
		unitButton3.setOnClickListener(this);
	}

	// キーが押されたときに呼び出される
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 戻るキーの場合
		if (keyCode == KeyEvent.KEYCODE_BACK && modified)
		{
			// Back with unsaved changes shows the dialog and consumes the key; otherwise the
			// default handling runs.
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
		// Analytics tracking starts here and is stopped in onStop.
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
		// Every change to either field sets modified, even one that restores the original text.
		modified = true;
	}
}
