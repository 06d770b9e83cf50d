/*
 * Supplies the rows of the take-medicine time list and handles taps and check changes on them.
 * Each row's layout depends on selectMode. In select mode a check change is written to its entry;
 * otherwise a tap opens TakeMedicineTimeEdit for that time or for a new one. In edit mode, rows at
 * position 12 and later open a menu whose delete choice asks for confirmation, and
 * DeleteTimeConfirmListener then does the delete.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.widget.CheckStatusButton;
import jp.co.fenvelin.android.diabetesnote.widget.ImageStatusButton;
import jp.co.fenvelin.android.diabetesnote.widget.ViewClickListener;

class TakeMedicineTimeAdapter extends ArrayAdapter implements DialogInterface.OnClickListener, View.OnClickListener, ViewClickListener
{
	final TakeMedicineTime takeMedicineTime;
	private Activity activity = null;
	/**
	 * Shared TakeMedicineEntry rows followed by a null entry that is drawn as the add row.
	 */
	ArrayList items = null;

	/**
	 * The row chosen by the last edit-menu tap; the menu handler and DeleteTimeConfirmListener
	 * read it.
	 */
	int selectedPosition = 0;

	private AlertDialog.Builder dialogBuilder = null;

	@SuppressWarnings("unchecked")
	public TakeMedicineTimeAdapter(TakeMedicineTime takeMedicineTime, Activity activity, int textViewResourceId, ArrayList items)
	{
		super(activity.getApplicationContext(), textViewResourceId, items);
		this.takeMedicineTime = takeMedicineTime;
		this.activity = activity;
		this.items = items;

		this.dialogBuilder = new AlertDialog.Builder(this.activity);
		this.dialogBuilder.setIcon(android.R.drawable.ic_menu_edit);
		this.dialogBuilder.setTitle(R.string.navigation_button_edit);
	}

	@Override
	public void onCheckedChanged(View view)
	{
		// Copies the button's checked state into the entry at the tagged position; the add row has
		// no tag and is skipped.
		if (view.getTag() != null)
		{
			int position = (Integer)view.getTag();
			((TakeMedicineEntry)items.get(position)).setChecked(((CheckStatusButton)view).getChecked());
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		activity = null;
		super.finalize();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The layout follows selectMode only when a row is inflated; a recycled row keeps the
		// layout it was first inflated with.
		if (convertView == null)
		{
			if (takeMedicineTime.selectMode)
			{
				convertView = activity.getLayoutInflater().inflate(R.layout.adapter_take_medicine_time_check, null);
				((CheckStatusButton)convertView.findViewById(R.id.button)).setOnCheckedChangeListener(this);
			}
			else
			{
				convertView = activity.getLayoutInflater().inflate(R.layout.adapter_take_medicine_time, null);
				((ImageStatusButton)convertView.findViewById(R.id.button)).setOnClickListener(this);
			}
		}
		// Both layouts' buttons are read through the ImageStatusButton type.
		ImageStatusButton button_item = (ImageStatusButton)convertView.findViewById(R.id.button);
		if (items.get(position) != null)
		{
			button_item.setTag(new Integer(position));
			button_item.setText(((TakeMedicineEntry)items.get(position)).getName());
			// Times are stored as hour * 100 + minute, so 730 is shown as 07:30.
			button_item.setStatusText(String.format("%02d", ((TakeMedicineEntry)items.get(position)).getTime() / 100) 
					+ ":" + String.format("%02d", ((TakeMedicineEntry)items.get(position)).getTime() % 100));
			button_item.setStatusImage(takeMedicineTime.getResources().getDrawable(android.R.drawable.ic_menu_edit));
			if (takeMedicineTime.selectMode)
			{
				((CheckStatusButton)button_item).setChecked(((TakeMedicineEntry)items.get(position)).isChecked());
			}
			else
				button_item.setStatusImageVisible(takeMedicineTime.editMode && position >= 12);
		}
		else
		{
			button_item.setTag(null);
			button_item.setText(takeMedicineTime.getResources().getString(R.string.hukuyaku_time_add));
			button_item.setStatusText(null);
			button_item.setStatusImage(takeMedicineTime.getResources().getDrawable(android.R.drawable.ic_input_add));
			button_item.setStatusImageVisible(true);
		}

		return convertView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The menu offers one action: index 0 deletes and every other index is ignored.
		switch (which)
		{
			case 0://削除
				// The delete confirmation appears only when getNextChangeDate returns null; otherwise
				// nothing happens here.
				if (DatabaseHelper.getNextChangeDate(activity,true) == null)
				{
					new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.delete)
					.setMessage(takeMedicineTime.getResources().getString(R.string.hukuyaku_time_confirm)
							+ ((TakeMedicineEntry)items.get(selectedPosition)).getName() + " "
							+ String.format("%02d:%02d",
								((TakeMedicineEntry)items.get(selectedPosition)).getTime() / 100,
								((TakeMedicineEntry)items.get(selectedPosition)).getTime() % 100))
					.setPositiveButton(R.string.yes, new DeleteTimeConfirmListener(this))
					.setNegativeButton(R.string.no, null)
					.show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view)
	{
		Intent intent;
		int position;
		if (view.getTag() != null)
		{
			position = (Integer)view.getTag();
			// 編集モードでは12番目以降の項目のみ編集ダイアログを表示する
			if (takeMedicineTime.editMode && position >= 12)
			{
				selectedPosition = position;
				dialogBuilder.setItems(R.array.hukuyaku_time_dialog, this);
				dialogBuilder.show();
			}
			else
			{
				// Rows before position 12, and all rows outside edit mode, open the editor with
				// the entry's name and time; request code 0.
				intent = new Intent(activity.getApplicationContext(), TakeMedicineTimeEdit.class);
				intent.putExtra("Position", position);
				intent.putExtra("Name", ((TakeMedicineEntry)items.get(position)).getName());
				intent.putExtra("Time", ((TakeMedicineEntry)items.get(position)).getTime());
				takeMedicineTime.startActivityForResult(intent, 0);
			}
		}
		else
		{
			// The add row opens an empty editor.
			intent = new Intent(activity.getApplicationContext(), TakeMedicineTimeEdit.class);
			takeMedicineTime.startActivityForResult(intent, 0);
		}
	}
}
